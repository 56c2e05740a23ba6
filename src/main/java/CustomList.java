/*
 * An AWT List made with a row count and a multiple-selection mode.
 */
import java.awt.List;

class CustomList extends List {
	private static final long serialVersionUID = 6019370455431870284L;

	CustomList(int rows, boolean multipleMode) {
		super(rows, multipleMode);
	}
}
