/*
 * Shows an error message in a non-modal dialog by word-wrapping it across five fixed labels under
 * an OK button. setlabel breaks the text into the labels, and init or myshow places them and the
 * button at absolute positions before showing the dialog. Pressing OK or closing the window both
 * hand control back through outerparent.killme(), so the two ways out behave the same.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Label;

//
// Display an error message string.  This is displayed in a dialog so we can break
// up the error messages into multiple lines.

class ErrDialog extends Dialog {
	private static final long serialVersionUID = -2672303287468370492L;
	Button Close = new Button("OK");
	Filter outerparent;

	Label    l1 = new Label();
	Label    l2 = new Label();
	Label    l3 = new Label();
	Label    l4 = new Label();
	Label    l5 = new Label();

	ErrDialog(Frame parent, Filter bparent) {
		// The false flag makes the dialog non-modal, so showing it does not block the calling
		// thread.
		super(parent, "Hello", false);
		outerparent = bparent;
	}

	public void init() {
		setLayout(null);
		myshow();
	}

	public void myshow() {
		// A null layout is needed for the setBounds calls in addPosition to hold; any layout
		// manager would reposition the labels.
		setLayout(null);

		// The labels sit 15 pixels apart and are 300 wide, while setlabel wraps at 295 pixels,
		// which leaves a small margin at the right edge.
		addPosition(l1,10,30,300,15);
		addPosition(l2,10,45,300,15);
		addPosition(l3,10,60,300,15);
		addPosition(l4,10,75,300,15);
		addPosition(l5,10,90,300,15);

		addPosition(Close,145,125,60,25);

		super.setVisible(true);
	}

	/**
	 * Greedy word wrap: each line starts with the next word whatever its width, then takes
	 * following words while the line plus a space and the word measures under 295 pixels in the
	 * 10-point font. Any text left after the fifth line is dropped. Consecutive spaces yield empty
	 * words, which add an extra space to the line.
	 */
	public void setlabel(String new_text) {
		String line1, line2, line3, line4, line5;
		Font font = new Font("Dialog", Font.PLAIN, 10);
		FontMetrics fm = getFontMetrics(font);
		// The labels draw in the font the lines are measured in.
		l1.setFont(font);
		l2.setFont(font);
		l3.setFont(font);
		l4.setFont(font);
		l5.setFont(font);
		// Reset labels
		l1.setText("");
		l2.setText("");
		l3.setText("");
		l4.setText("");
		l5.setText("");
		// Put in the first line
		String tmpstr = new_text;
		// The first word goes on line one unconditionally, so a single word wider than 295 pixels
		// is still shown rather than looping forever.
		int first = tmpstr.indexOf(' ');
		if (first == -1) {
			line1 = tmpstr;
			tmpstr = "";
		}
		else {
			line1 = tmpstr.substring(0, first);
			tmpstr = tmpstr.substring(first + 1);
		}
		while (!tmpstr.equals("")) {
			int i = tmpstr.indexOf(' ');
			// For the last word, it is appended only if it fits; otherwise it stays in tmpstr and
			// starts the next line.
			if (i == -1) {
				if (fm.stringWidth(line1 + " " + tmpstr) < 295) {
					line1 += " " + tmpstr;
					tmpstr = "";
				}
				break;
			}
			// The width test includes the joining space, since that space is part of what will be
			// drawn.
			if (fm.stringWidth(line1 + " " + tmpstr.substring(0, i)) < 295) {
				line1 += " " + tmpstr.substring(0, i);
				tmpstr = tmpstr.substring(i + 1);
			}
			else
				break;
		}
		l1.setText(line1);
		// line 2
		if (tmpstr.equals(""))
			return;
		else {
			// Lines two to five repeat the line-one rule: the first remaining word is taken whole,
			// then words are added while they fit.
			int i = tmpstr.indexOf(' ');
			if (i == -1) {
				line2 = tmpstr;
				tmpstr = "";
			}
			else {
				line2 = tmpstr.substring(0, i);
				tmpstr = tmpstr.substring(i + 1);
				if (!tmpstr.equals("")) {
					while (!tmpstr.equals("")) {
						i = tmpstr.indexOf(' ');
						if (i == -1)  {
							if (fm.stringWidth(line2 + " " + tmpstr) < 295) {
								line2 += " " + tmpstr;
								tmpstr = "";
							}
							break;
						}
						if (fm.stringWidth(line2 + " " + tmpstr.substring(0, i)) < 295) {
							line2 += " " + tmpstr.substring(0, i);
							tmpstr = tmpstr.substring(i + 1);
						}
						else
							break;
					}
				}
			}
		}
		l2.setText(line2);
		// line 3
		if (tmpstr.equals(""))
			return;
		else {
			int i = tmpstr.indexOf(' ');
			if (i == -1) {
				line3 = tmpstr;
				tmpstr = "";
			}
			else {
				line3 = tmpstr.substring(0, i);
				tmpstr = tmpstr.substring(i + 1);
				if (!tmpstr.equals("")) {
					while (!tmpstr.equals("")) {
						i = tmpstr.indexOf(' ');
						if (i == -1) {
							if (fm.stringWidth(line3 + " " + tmpstr) < 295) {
								line3 += " " + tmpstr;
								tmpstr = "";
							}
							break;
						}
						if (fm.stringWidth(line3 + " " + tmpstr.substring(0, i)) < 295) {
							line3 += " " + tmpstr.substring(0, i);
							tmpstr = tmpstr.substring(i + 1);
						}
						else
							break;
					}
				}
			}
		}
		l3.setText(line3);
		// line 4
		if (tmpstr.equals(""))
			return;
		else {
			int i = tmpstr.indexOf(' ');
			if (i == -1) {
				line4 = tmpstr;
				tmpstr = "";
			}
			else {
				line4 = tmpstr.substring(0, i);
				tmpstr = tmpstr.substring(i + 1);
				if (!tmpstr.equals("")) {
					while (!tmpstr.equals("")) {
						i = tmpstr.indexOf(' ');
						if (i == -1) {
							if (fm.stringWidth(line4 + " " + tmpstr) < 295) {
								line4 += " " + tmpstr;
								tmpstr = "";
							}
							break;
						}
						if (fm.stringWidth(line4 + " " + tmpstr.substring(0, i)) < 295) {
							line4 += " " + tmpstr.substring(0, i);
							tmpstr = tmpstr.substring(i + 1);
						}
						else
							break;
					}
				}
			}
		}
		l4.setText(line4);

		// line 5
		if (tmpstr.equals(""))
			return;
		else {
			int i = tmpstr.indexOf(' ');
			if (i == -1) {
				line5 = tmpstr;
				tmpstr = "";
			}
			else {
				line5 = tmpstr.substring(0, i);
				tmpstr = tmpstr.substring(i + 1);
				if (!tmpstr.equals("")) {
					while (!tmpstr.equals("")) {
						i = tmpstr.indexOf(' ');
						if (i == -1) {
							if (fm.stringWidth(line5 + " " + tmpstr) < 295) {
								line5 += " " + tmpstr;
								tmpstr = "";
							}
							break;
						}
						if (fm.stringWidth(line5 + " " + tmpstr.substring(0, i)) < 295) {
							line5 += " " + tmpstr.substring(0, i);
							tmpstr = tmpstr.substring(i + 1);
						}
						else
							break;
					}
				}
			}
		}
		// Whatever remains in tmpstr at this point does not fit in five lines and is not shown.
		l5.setText(line5);
	}

	/**
	 * Container.add moves a component that is already present rather than adding it twice, so
	 * calling myshow again does not duplicate the labels.
	 */
	private void addPosition(Component component, int x, int y, int width, int height) {
		component.setVisible(false);
		add(component);
		component.setBounds(x,y,width,height);
		component.setVisible(true);
	}

	/**
	 * Under the AWT 1.0 event model, what holds a button's label, so the button is matched by its
	 * text, and returning true marks the event as handled.
	 */
	public boolean action(Event e, Object what) {
		if (e.target instanceof Button) {
			String label = (String) what;
			if (label.equals("OK"))
				outerparent.killme();
		}
		return true;
	}

	public boolean handleEvent(Event e) {
		if (e.id == Event.WINDOW_DESTROY) {
			outerparent.killme();
			return true;
		}
		// Other events are forwarded to Dialog but are still reported as handled.
		super.handleEvent(e);
		return true;
	}

}
