/*
 * Drives the Copy To Users dialog that an administrator opens from the snapshot setup, on a fresh
 * database started by Harness for each test. openCopy must run first: it picks Gifts, sets a
 * snapshot sort and filter, clicks the button and leaves the dialog in copy. The tests then use
 * query to check that the chosen users' settings rows, sorts and filters match the
 * administrator's, or that nothing changes when no user is chosen.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

class CopyToUsersTest extends Harness {
	CopyToUsers copy;

	/** An administrator's setup with a snapshot sort and filter on Gifts, then a mouse click on Copy To Users. */
	void openCopy() throws Exception {
		open("admin1");
		choose("m_listOut", "Gifts", 1);
		choose("m_listSorts", "Admin Sort", 1);
		click("m_buttonSetSort");
		choose("m_listFilters", "Admin Filter", 1);
		click("m_buttonSetFilter");
		Button button = get(setup, "m_buttonCopyToUsers");
		// Only the mouse click is sent here, not the action that Harness.click also sends; the
		// dialog is read from setup.copyUsers after it.
		setup.mouseClicked(new MouseEvent(button, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		copy = setup.copyUsers;
	}

	/**
	 * Joins five settings columns with commas, so equal strings mean equal settings; a user with
	 * no row gives "", since query joins no rows into an empty string.
	 */
	String settings(String csUser) throws Exception {
		return query("select snap_defdisplay || ',' || headers || ',' || separators || ',' || popup_menus || ',' || linked_data "
				+ "from user_settings where user_name = '" + csUser + "'");
	}

	@Test
	void copiesTheSavedSetupToTheChosenUsers() throws Exception {
		openCopy();
		assertTrue(copy.isVisible());
		assertEquals("admin1,bob,carol,dave", items(copy.m_listUsers));
		copy.m_listUsers.select(1);
		copy.m_listUsers.select(2);
		press(copy, button(copy, "Copy"));
		assertEquals("The snapshot setup was copied to 2 of 2 users.", copy.m_labelMessage.getText());

		String csAdmin = settings("millennium_admin");
		assertTrue(csAdmin.startsWith("030298,"));
		assertEquals(csAdmin, settings("bob"));
		assertEquals(csAdmin, settings("carol"));
		for (String csUser : new String[] { "bob", "carol" }) {
			// Each copied sort must be a row owned by that user and reached through the user's own
			// snap_sort03, with the same name and fields and snapshot_active Y.
			assertEquals("Admin Sort,giftamount,Y", query("select s.sort_name || ',' || s.sort_fields || ',' || s.snapshot_active "
					+ "from sorts s join user_settings u on s.primarykey = u.snap_sort03 where u.user_name = '" + csUser
					+ "' and s.userid = '" + csUser + "'"));
			assertEquals(query("select criteria from filters where filter_name = 'Admin Filter' and user_name = 'MILLENNIUM_ADMIN'"),
					query("select f.criteria from filters f join user_settings u on f.primarykey = u.snap_filter03 "
							+ "where u.user_name = '" + csUser + "' and f.user_name = '" + csUser + "' and f.line_number = 1"));
		}

		press(copy, button(copy, "Close"));
		waitFor(() -> !copy.isVisible() && ((Button) get(setup, "m_buttonOk")).isVisible());
	}

	@Test
	void copyWithNoUserChosenCopiesNothing() throws Exception {
		openCopy();
		String csBob = settings("bob");
		press(copy, button(copy, "Copy"));
		assertEquals("Choose the users to copy to.", copy.m_labelMessage.getText());
		assertEquals(csBob, settings("bob"));
		assertEquals("", settings("carol"));
		// A count of one shows that no copy of the sort was made.
		assertEquals("1", query("select count(*) from sorts where sort_name = 'Admin Sort'"));
	}
}
