/*
 * Lets a user pick and order the fields that make up a named sort, then saves or deletes the sort
 * on the server. Two pairs run side by side: field names with the shown list of fields, and sort
 * names with the Sort By list. Every move keeps each name at the same index as its shown text.
 * init lays out the page once, then on each open reloads the fields and, for a named sort, moves
 * its saved fields across in order. Save and Delete close the page only when the server call
 * succeeds.
 */
import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;

/**
 * The sort page: a named sort of one table for one user, the table's fields that order the
 * snapshot display, in order. Read, saved and deleted through the server's vrisapi.dll.
 */
public class Sort extends BApplet {
	private static final long serialVersionUID = 3470281625095233186L;

	private String m_csLogin = "";
	private String m_csFileNum = "";
	private String m_csSortName = "";
	private String m_csCodeBase = "";
	private String m_csDeletedKey = "";
	private Frame m_parentFrame;
	private boolean m_bHeader = false;
	private boolean m_bSep = false;
	private boolean m_bDirty = false;
	private boolean m_bCompleted = false;
	/**
	 * Guards the layout so init adds the parts only once.
	 */
	private boolean m_bBuilt = false;

	// the table's field names, beside the aliases shown
	private java.util.List<String> m_fieldNames = new java.util.ArrayList<String>();
	private java.util.List<String> m_sortNames = new java.util.ArrayList<String>();

	private Label m_labelName = new Label("Sort Name:");
	private TextField m_textName = new TextField("");
	private Label m_labelFields = new Label("Fields");
	private Label m_labelSortBy = new Label("Sort By");
	private List m_listFields = new List(15, false);
	private List m_listSortBy = new List(15, false);
	private Button m_buttonAdd = new Button("Add >>");
	private Button m_buttonRemove = new Button("<< Remove");
	private Button m_buttonUp = new Button("Move Up");
	private Button m_buttonDown = new Button("Move Down");
	private Button m_buttonSave = new Button("Save");
	private Button m_buttonDelete = new Button("Delete Sort");
	private Button m_buttonClose = new Button("Close");
	Label m_labelMessage = new Label("");

	public void setBackColor(String csColor) {
		if (csColor != null)
			setBackground(stringToColor(csColor));
	}

	public void setParentFrame(Frame frame) {
		m_parentFrame = frame;
	}

	/** nParam 0 the user, 1 the file number, 2 the sort name ("" for a new sort). */
	public void setParam(boolean bOn, int nParam, String csValue) {
		// Any nParam above 1 sets the name, and a null name becomes "", which marks a new sort.
		if (nParam == 0)
			m_csLogin = csValue;
		else if (nParam == 1)
			m_csFileNum = csValue;
		else
			m_csSortName = csValue == null ? "" : csValue.trim();
	}

	public boolean GetNewSortFlag() {
		// An empty name marks a new sort, so Delete refuses it and init reads no saved fields.
		return m_csSortName.length() == 0;
	}

	public String GetSortName() {
		return m_csSortName;
	}

	public void setHeader(boolean bHeader) {
		m_bHeader = bHeader;
	}

	public void setSep(boolean bSep) {
		m_bSep = bSep;
	}

	public void setCodeBase(String csCodeBase) {
		m_csCodeBase = csCodeBase;
	}

	public void SetMyVisibleFlag(boolean bVisible) {
		setMyVisible(bVisible);
	}

	public boolean GetMyVisibleFlag() {
		return isMyVisible();
	}

	public void setDirty(boolean bDirty) {
		m_bDirty = bDirty;
	}

	public boolean getDirty() {
		return m_bDirty;
	}

	public void setCompletedFlag(boolean bCompleted) {
		m_bCompleted = bCompleted;
	}

	public boolean getCompletedFlag() {
		return m_bCompleted;
	}

	public String getDeletedKey() {
		return m_csDeletedKey;
	}

	// ------------------------------------------------------------------------

	/** Called each time the page opens: the table's fields, and the sort's own when it has a name. */
	public void init() {
		if (!m_bBuilt) {
			m_bBuilt = true;
			setLayout(null);
			addObject(m_labelName, 10, 10, 80, 20);
			addObject(m_textName, 95, 10, 250, 22);
			addObject(m_labelFields, 10, 40, 200, 16);
			addObject(m_listFields, 10, 58, 200, 250);
			addObject(m_buttonAdd, 220, 100, 90, 22);
			addObject(m_buttonRemove, 220, 130, 90, 22);
			addObject(m_buttonUp, 220, 160, 90, 22);
			addObject(m_buttonDown, 220, 190, 90, 22);
			addObject(m_labelSortBy, 320, 40, 190, 16);
			addObject(m_listSortBy, 320, 58, 190, 250);
			addObject(m_buttonSave, 10, 320, 90, 22);
			addObject(m_buttonDelete, 110, 320, 90, 22);
			addObject(m_buttonClose, 210, 320, 90, 22);
			addObject(m_labelMessage, 10, 350, 500, 20);
		}
		// Everything is cleared on each open, so the lists of an earlier sort do not remain.
		m_csDeletedKey = "";
		m_labelMessage.setText("");
		m_textName.setText(m_csSortName);
		m_listFields.removeAll();
		m_listSortBy.removeAll();
		m_fieldNames.clear();
		m_sortNames.clear();
		String csAnswer = call("GetFields?User=" + m_csLogin + "&Fnum=" + m_csFileNum);
		// A failed read or an Error: answer leaves both lists empty.
		if (csAnswer == null)
			return;
		String[] lines = csAnswer.split("\n");
		for (int I = 1; I < lines.length; I++) {
			String[] field = lines[I].split("\t", -1);
			if (field.length >= 6) {
				m_fieldNames.add(field[0]);
				m_listFields.add(field[5]);
			}
		}
		if (!GetNewSortFlag()) {
			csAnswer = call("ReadSort?User=" + m_csLogin + "&Fnum=" + m_csFileNum + "&SortName=" + go_tilde(m_csSortName));
			// The ReadSort answer's second tab column lists the field names by comma, in sort
			// order. trim drops the line's closing newline, and move skips any name that is not
			// among the fields. E.g. "Main\tCUSTNO,DATE\n" moves CUSTNO, then DATE.
			if (csAnswer != null && csAnswer.indexOf('\t') > -1)
				for (String csField : csAnswer.split("\t")[1].split(","))
					move(csField.trim(), m_fieldNames, m_listFields, m_sortNames, m_listSortBy);
		}
	}

	public void start() {
		repaint();
	}

	/** Shows the page's parts once it is first laid out. */
	public void setShow() {
		validate();
		repaint();
	}

	// ------------------------------------------------------------------------

	private String go_tilde(String s) {
		return s.replace(' ', '~');
	}

	/** A vrisapi.dll call; null (and the message shown) when it fails or answers Error:. */
	private String call(String csCall) {
		String csAnswer = readAnswer(m_csCodeBase + "../../scripts/mill/vrisapi.dll?" + csCall);
		// An Error: answer goes to the message label, and readAnswer shows a failed read on the
		// status line; both give null.
		if (csAnswer != null && csAnswer.startsWith("Error:")) {
			m_labelMessage.setText(csAnswer.trim());
			return null;
		}
		return csAnswer;
	}

	/** Moves a field from one list to the other, its name with it. */
	private void move(String csName, java.util.List<String> fromNames, List from, java.util.List<String> toNames, List to) {
		// The name's index in fromNames is its row in from, which holds because every change goes
		// through this method or moveWithin. The text is read before the row is removed, and an
		// unknown name changes nothing.
		int nIndex = fromNames.indexOf(csName);
		if (nIndex == -1)
			return;
		to.add(from.getItem(nIndex));
		toNames.add(csName);
		from.remove(nIndex);
		fromNames.remove(nIndex);
	}

	private void moveWithin(int nBy) {
		int nIndex = m_listSortBy.getSelectedIndex();
		// Stops at either end: with 3 rows, Move Down from row 2 would go to row 3, past the end,
		// so nothing moves.
		if (nIndex == -1 || nIndex + nBy < 0 || nIndex + nBy >= m_listSortBy.getItemCount())
			return;
		String csItem = m_listSortBy.getItem(nIndex);
		m_listSortBy.remove(nIndex);
		m_listSortBy.add(csItem, nIndex + nBy);
		// The name moves the same way as the row, and the row is chosen again so repeated clicks
		// keep moving it.
		m_sortNames.add(nIndex + nBy, m_sortNames.remove(nIndex));
		m_listSortBy.select(nIndex + nBy);
	}

	public boolean action(Event e, Object what) {
		// A double-click on either list moves its chosen field across; Add or Remove with nothing
		// chosen matches no branch, so the event is not handled.
		if (e.target == m_listFields || (e.target == m_buttonAdd && m_listFields.getSelectedIndex() > -1))
			move(m_fieldNames.get(m_listFields.getSelectedIndex()), m_fieldNames, m_listFields, m_sortNames, m_listSortBy);
		else if (e.target == m_listSortBy || (e.target == m_buttonRemove && m_listSortBy.getSelectedIndex() > -1))
			move(m_sortNames.get(m_listSortBy.getSelectedIndex()), m_sortNames, m_listSortBy, m_fieldNames, m_listFields);
		else if (e.target == m_buttonUp)
			moveWithin(-1);
		else if (e.target == m_buttonDown)
			moveWithin(1);
		else if (e.target == m_buttonSave)
			save();
		else if (e.target == m_buttonDelete)
			delete();
		else if (e.target == m_buttonClose)
			SetMyVisibleFlag(false);
		else
			return false;
		return true;
	}

	private void save() {
		String csName = m_textName.getText().trim();
		if (csName.length() == 0) {
			m_labelMessage.setText("Enter a name for the sort.");
			return;
		}
		if (m_sortNames.size() == 0) {
			m_labelMessage.setText("Choose at least one field to sort by.");
			return;
		}
		// The sort is written under the typed name with the field names, not their shown text,
		// joined by commas in Sort By order, e.g. Fields=CUSTNO,DATE; on failure the page stays
		// open with the message.
		if (call("WriteSort?User=" + m_csLogin + "&Fnum=" + m_csFileNum + "&SortName=" + go_tilde(csName) + "&Fields="
				+ String.join(",", m_sortNames)) == null)
			return;
		// Recorded only after a successful write.
		m_csSortName = csName;
		setCompletedFlag(true);
		SetMyVisibleFlag(false);
	}

	private void delete() {
		if (GetNewSortFlag()) {
			m_labelMessage.setText("This sort has not been saved.");
			return;
		}
		String csAnswer = call("DeleteSort?User=" + m_csLogin + "&Fnum=" + m_csFileNum + "&SortName=" + go_tilde(m_csSortName));
		if (csAnswer == null)
			return;
		// The trimmed DeleteSort answer is kept for getDeletedKey, and the page closes with the
		// completed flag off.
		m_csDeletedKey = csAnswer.trim();
		setCompletedFlag(false);
		SetMyVisibleFlag(false);
	}
}
