/*
 * Lists the users the server returns for this login and, on Copy, asks the server once per chosen
 * user to copy the snapshot setup to that user, counting the calls that succeed. The page is laid
 * out and filled by init on its first showing. Each server call goes through call, which turns an
 * Error: answer into the message label and a null result.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;

/**
 * The Copy To Users page: an administrator copies the snapshot setup saved under MILLENNIUM_ADMIN
 * to the users chosen from the user list.
 */
public class CopyToUsers extends BApplet {
	private static final long serialVersionUID = -6075203541651728349L;

	private String m_csCodebase = "";
	private String m_csLogin = "";
	private Frame m_parentFrame;
	/**
	 * Copy makes its server calls only while this is true; otherwise every chosen user counts as
	 * not copied.
	 */
	private boolean m_bSnapshotFlag = false;
	private boolean m_bDirty = false;
	/**
	 * Set by the first init, so the layout is added once and later showings do not read the users
	 * again.
	 */
	private boolean m_bLoaded = false;

	private Label m_labelTitle = new Label("Choose the users to copy the snapshot setup to, then click Copy.");
	List m_listUsers = new List(20, true);
	private Button m_buttonCopy = new Button("Copy");
	private Button m_buttonClose = new Button("Close");
	Label m_labelMessage = new Label("");
	private Component[] m_userComponents = { m_labelTitle, m_listUsers, m_buttonCopy, m_buttonClose, m_labelMessage };

	public void SetCodebase(String csCodebase) {
		m_csCodebase = csCodebase;
	}

	public void SetLogin(String csLogin) {
		m_csLogin = csLogin;
	}

	public void setSnapshotFlag(boolean bSnapshot) {
		m_bSnapshotFlag = bSnapshot;
	}

	public void setParentFrame(Frame frame) {
		m_parentFrame = frame;
	}

	public void setBackColor(String csColor) {
		if (csColor != null)
			setBackground(stringToColor(csColor));
	}

	public void setDirty(boolean bDirty) {
		m_bDirty = bDirty;
	}

	public boolean getDirty() {
		return m_bDirty;
	}

	/** The first open calls no init, so the users are read when the page first shows. */
	public void setMyVisibleFlag(boolean bVisible) {
		setMyVisible(bVisible);
		if (bVisible && !m_bLoaded)
			init();
	}

	public boolean getMyVisibleFlag() {
		return isMyVisible();
	}

	public void ShowUserComponents(boolean bVisible) {
		for (Component c : m_userComponents)
			c.setVisible(bVisible);
	}

	/** Lists the users. */
	public void init() {
		if (!m_bLoaded) {
			m_bLoaded = true;
			setLayout(null);
			addObject(m_labelTitle, 10, 10, 500, 20);
			addObject(m_listUsers, 10, 35, 250, 320);
			m_listUsers.setBackground(Color.white);
			addObject(m_buttonCopy, 280, 35, 90, 22);
			addObject(m_buttonClose, 280, 65, 90, 22);
			addObject(m_labelMessage, 10, 365, 500, 20);
		}
		m_labelMessage.setText("");
		// The list is emptied first so a repeated init does not list the users twice; blank answer
		// lines are skipped and the rest are trimmed.
		m_listUsers.removeAll();
		String csAnswer = call("GetUsers?User=" + m_csLogin);
		if (csAnswer != null)
			for (String csUser : csAnswer.split("\n"))
				if (csUser.trim().length() > 0)
					m_listUsers.add(csUser.trim());
	}

	private String call(String csCall) {
		String csAnswer = readAnswer(m_csCodebase + "../../scripts/mill/millsys.dll?" + csCall);
		// An answer starting with Error: goes to the message label, while a failed read has
		// already shown its error on the status line; both give null.
		if (csAnswer != null && csAnswer.startsWith("Error:")) {
			m_labelMessage.setText(csAnswer.trim());
			return null;
		}
		return csAnswer;
	}

	public boolean action(Event e, Object what) {
		if (e.target == m_buttonCopy) {
			String[] users = m_listUsers.getSelectedItems();
			int nCopied = 0;
			// A copy counts when call gives any non-null answer, so an empty answer counts as
			// copied; e.g. 3 chosen users with one Error: answer give 2 of 3.
			for (String csUser : users)
				if (m_bSnapshotFlag && call("CopySnapshot?User=" + m_csLogin + "&To=" + csUser) != null)
					nCopied++;
			m_labelMessage.setText(users.length == 0 ? "Choose the users to copy to." : "The snapshot setup was copied to "
					+ nCopied + " of " + users.length + " users.");
		} else if (e.target == m_buttonClose)
			setMyVisibleFlag(false);
		else
			return false;
		return true;
	}
}
