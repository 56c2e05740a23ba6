/*
 * An AWT Choice that adds nothing beyond its serial version.
 */
import java.awt.Choice;

class CustomChoice extends Choice {
	private static final long serialVersionUID = -4482302431093513872L;
}
