import java.awt.Component;
import java.awt.Panel;

/**
 * Base of the filter page's own panels.
 */
class BPanel extends Panel {
	private static final long serialVersionUID = -3526427010836527614L;

	/**
	 * Kept hidden while added and sized, so it shows only at its final bounds.
	 */
	public void addPosition(Component c, int x, int y, int w, int h) {
		c.setVisible(false);
		add(c);
		c.setBounds(x, y, w, h);
		c.setVisible(true);
	}
}
