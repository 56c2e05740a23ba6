import java.awt.Button;
import java.awt.Component;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;

/**
 * Starts the server stand-in on a free port with a fresh in-memory database, and opens
 * SnapshotSetup in the applet host for a user, as the program's start does.
 */
abstract class Harness {
	private static int s_nDatabase = 0;
	MillServer server;
	AppletHost host;
	SnapshotSetup setup;

	SnapshotSetup open(String csUser) throws Exception {
		server = new MillServer(0, "jdbc:h2:mem:snap" + (++s_nDatabase) + ";DB_CLOSE_DELAY=-1");
		Map<String, String> params = new HashMap<>();
		params.put("url", "scripts/mill/MillMoon.dll?Snapshot?user=" + csUser);
		params.put("background", "C0C0C0");
		host = AppletHost.open("SnapshotSetup", server.getCodeBase(), params);
		setup = (SnapshotSetup) host.getApplet();
		return setup;
	}

	@AfterEach
	void close() throws Exception {
		if (host != null) {
			setup.stop();
			host.dispose();
		}
		if (server != null)
			server.close();
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String csField) {
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(csField);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
	}

	/** A click on one of SnapshotSetup's buttons: its mouse click, then its action. */
	void click(String csButton) throws Exception {
		Button button = get(setup, csButton);
		setup.mouseClicked(new MouseEvent(button, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		setup.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
	}

	/** Chooses a row of one of SnapshotSetup's lists with a single (or double) click. */
	void choose(String csList, String csItem, int nClicks) throws Exception {
		java.awt.List list = get(setup, csList);
		for (int I = 0; I < list.getItemCount(); I++)
			if (list.getItem(I).trim().equals(csItem))
				list.select(I);
		setup.focusGained(new java.awt.event.FocusEvent(list, java.awt.event.FocusEvent.FOCUS_GAINED));
		setup.mouseClicked(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, nClicks, false));
	}

	static String items(Object list) {
		return String.join(",", ((java.awt.List) list).getItems());
	}

	/** A click on a button of a page that handles old-style actions. */
	static void press(Component page, Button button) {
		page.postEvent(new Event(button, Event.ACTION_EVENT, button.getLabel()));
	}

	static Button button(Component page, String csLabel) {
		for (Component c : ((java.awt.Container) page).getComponents())
			if (c instanceof Button && ((Button) c).getLabel().equals(csLabel) && c.getParent() != null)
				return (Button) c;
		throw new AssertionError("no button " + csLabel);
	}

	/** The first column of each row, joined by commas; "" for none. */
	String query(String csSql) throws Exception {
		StringBuilder out = new StringBuilder();
		try (Statement st = server.getConnection().createStatement(); ResultSet rs = st.executeQuery(csSql)) {
			while (rs.next())
				out.append(out.length() > 0 ? "," : "").append(rs.getString(1));
		}
		return out.toString();
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		for (int I = 0; I < 100 && !done.getAsBoolean(); I++)
			Thread.sleep(50);
		if (!done.getAsBoolean())
			throw new AssertionError("timed out");
	}

	/** The text of an ErrDialog (or ModalDialog) box, each line checked to fit its label as drawn. */
	static String message(ErrDialog dialog) {
		for (java.awt.Label l : new java.awt.Label[] { dialog.l1, dialog.l2, dialog.l3, dialog.l4, dialog.l5 })
			if (l.getFontMetrics(l.getFont()).stringWidth(l.getText()) >= l.getWidth())
				throw new AssertionError("cut off: " + l.getText());
		return (dialog.l1.getText() + " " + dialog.l2.getText() + " " + dialog.l3.getText() + " " + dialog.l4.getText()
				+ " " + dialog.l5.getText()).trim();
	}
}
