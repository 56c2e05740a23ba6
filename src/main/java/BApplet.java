import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Base of the applet and of the pages it adds inside itself. A page has no stub of its own, so it
 * answers getAppletContext() with that of the applet it stands in.
 */
public class BApplet extends Applet {
	private static final long serialVersionUID = 2871950245385913206L;
	/** A page's own visible flag: while it is off, the page stays hidden even when its container shows every child. */
	private boolean m_bMyVisible = true;

	void setMyVisible(boolean bVisible) {
		m_bMyVisible = bVisible;
		super.setVisible(bVisible);
	}

	boolean isMyVisible() {
		return m_bMyVisible;
	}

	public void setVisible(boolean bVisible) {
		super.setVisible(bVisible && m_bMyVisible);
	}

	public void addObject(Component c, int x, int y, int w, int h) {
		add(c);
		c.setBounds(x, y, w, h);
	}

	/**
	 * Kept hidden while added and sized, so it shows only at its final bounds.
	 */
	public void addPosition(Component c, int x, int y, int w, int h) {
		c.setVisible(false);
		add(c);
		c.setBounds(x, y, w, h);
		c.setVisible(true);
	}

	/**
	 * The hex RRGGBB of a colour parameter, such as "C0C0C0".
	 */
	public Color stringToColor(String csColor) {
		return new Color(Integer.parseInt(csColor.trim(), 16));
	}

	public AppletContext getAppletContext() {
		Container myParent = getParent();
		while (myParent != null && !(myParent instanceof Applet))
			myParent = myParent.getParent();
		if (myParent != null)
			return ((Applet) myParent).getAppletContext();
		return super.getAppletContext();
	}

	/**
	 * The answer of a server call, its lines ending in \n, or null when it could not be read (the
	 * error is shown on the status line).
	 */
	String readAnswer(String csUrl) {
		StringBuilder csAnswer = new StringBuilder();
		try {
			URLConnection uc = new URL(csUrl).openConnection();
			uc.setUseCaches(false);
			BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
			String csLine;
			while ((csLine = in.readLine()) != null)
				csAnswer.append(csLine).append('\n');
			in.close();
		} catch (IOException e) {
			getAppletContext().showStatus("Server Error: " + e);
			return null;
		}
		return csAnswer.toString();
	}
}
