/*
 * Checks the snapshot setup screen itself: which tables are available or chosen, how choosing a
 * table updates its sort and filter lists, labels and boxes, the messages given when nothing is
 * chosen, and what OK and Cancel store. Each test opens the screen for one user on a fresh
 * database through Harness, drives it with click and choose, and reads the stored settings back
 * with query. OK and Cancel are also checked through the last document the host was asked to show.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Label;
import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

class SnapshotSetupTest extends Harness {

	@Test
	void openingShowsTablesAndBoxesFromTheSettings() throws Exception {
		open("dave");
		assertEquals("Addresses,Attributes,Basic Data,Death,Dues,Education,Employment,Gift Tree", items(get(setup, "m_listIn")));
		assertEquals("Gifts", items(get(setup, "m_listOut")));
		assertFalse(((Checkbox) get(setup, "m_cbPopupMenu")).getState());
		assertTrue(((Checkbox) get(setup, "m_cbLinkedData")).getState());
	}

	@Test
	void userWithoutSettingsGetsARow() throws Exception {
		open("carol");
		// A user with no settings row gets one when the screen opens. o'neil checks that a name
		// with an apostrophe is stored too, with the query doubling the quote as SQL requires.
		assertEquals("1", query("select count(*) from user_settings where user_name = 'carol'"));
		assertEquals("", items(get(setup, "m_listOut")));
		close();
		open("o'neil");
		assertEquals("1", query("select count(*) from user_settings where user_name = 'o''neil'"));
	}

	@Test
	void addRemoveMoveAndClearAll() throws Exception {
		open("bob");
		choose("m_listIn", "Dues", 1);
		// A single click and m_buttonIn add Dues, and a double click on Death adds it without a
		// button.
		click("m_buttonIn");
		choose("m_listIn", "Death", 2);
		assertEquals("Basic Data,Gifts,Dues,Death", items(get(setup, "m_listOut")));
		choose("m_listOut", "Death", 1);
		click("m_buttonMoveUp");
		// Death moves up from the end twice to index 1, then down once.
		click("m_buttonMoveUp");
		assertEquals("Basic Data,Death,Gifts,Dues", items(get(setup, "m_listOut")));
		click("m_buttonMoveDown");
		assertEquals("Basic Data,Gifts,Death,Dues", items(get(setup, "m_listOut")));

		choose("m_listOut", "Gifts", 1);
		click("m_buttonOut");
		assertEquals("Basic Data,Death,Dues", items(get(setup, "m_listOut")));
		// Gifts returns to its alphabetical place among the available tables. Bob's snapshot sort
		// and filter are cleared, and both of his sorts are made inactive.
		assertEquals("Addresses,Attributes,Education,Employment,Gift Tree,Gifts", items(get(setup, "m_listIn")));
		assertEquals("-1,-1", query("select coalesce(snap_sort03, -1) || ',' || coalesce(snap_filter03, -1) "
				+ "from user_settings where user_name = 'bob'"));
		assertEquals("N,N", query("select snapshot_active from sorts where userid = 'bob'"));

		choose("m_listOut", "Dues", 1);
		// Enter on the hint label, with Dues chosen, removes Dues.
		setup.keyPressed(new KeyEvent((Label) get(setup, "m_hint1"), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		assertEquals("Basic Data,Death", items(get(setup, "m_listOut")));

		click("m_buttonClearAll");
		assertEquals("", items(get(setup, "m_listOut")));
		// Clear All puts every table back, nine in all.
		assertEquals(9, ((java.awt.List) get(setup, "m_listIn")).getItemCount());
	}

	@Test
	void choosingATableShowsItsSortsFiltersAndBoxes() throws Exception {
		open("bob");
		choose("m_listOut", "Gifts", 1);
		assertEquals("(none),By Amount,By Date", items(get(setup, "m_listSorts")));
		assertEquals("(none),Big Gifts,Recent", items(get(setup, "m_listFilters")));
		assertEquals("Snapshot Sort: By Amount", ((Label) get(setup, "m_snapshotSortLabel")).getText());
		assertEquals("Snapshot Filter: Big Gifts", ((Label) get(setup, "m_snapshotFilterLabel")).getText());
		assertTrue(((Checkbox) get(setup, "m_cbHeader")).getState());
		assertTrue(((Button) get(setup, "m_buttonNewSort")).isEnabled());

		choose("m_listOut", "Basic Data", 1);
		// For Basic Data, the header box is unticked and the sort and filter buttons are disabled.
		assertFalse(((Checkbox) get(setup, "m_cbHeader")).getState());
		assertFalse(((Button) get(setup, "m_buttonNewSort")).isEnabled());
		assertFalse(((Button) get(setup, "m_buttonSetFilter")).isEnabled());
	}

	@Test
	void setSnapshotSortAndFilterAndNone() throws Exception {
		open("bob");
		choose("m_listOut", "Gifts", 1);
		choose("m_listSorts", "By Date", 1);
		click("m_buttonSetSort");
		// By Date's key, 2, goes into snap_sort03 and its sort is marked active.
		assertEquals("2", query("select snap_sort03 from user_settings where user_name = 'bob'"));
		assertEquals("Y", query("select snapshot_active from sorts where sort_name = 'By Date'"));
		assertEquals("Snapshot Sort: By Date", ((Label) get(setup, "m_snapshotSortLabel")).getText());

		choose("m_listFilters", "(none)", 1);
		click("m_buttonSetFilter");
		assertEquals("-1", query("select coalesce(snap_filter03, -1) from user_settings where user_name = 'bob'"));
		// Choosing (none) leaves both of bob's filters inactive.
		assertEquals("N,N", query("select snapshot_active from filters where user_name = 'bob'"));
		assertEquals("Snapshot Filter: (none)", ((Label) get(setup, "m_snapshotFilterLabel")).getText());
	}

	@Test
	void messagesWhenNothingIsChosenCloseWithOk() throws Exception {
		open("bob");
		ModalDialog box = get(setup, "myMessage");
		click("m_buttonNewFilter");
		assertEquals("Choose a table name from the Snapshot Tables list before continuing.", message(box));
		assertTrue(box.isVisible());
		// OK is sent as an old-style action from the box's Close button.
		box.postEvent(new java.awt.Event(box.Close, java.awt.Event.ACTION_EVENT, "OK"));
		waitFor(() -> !box.isVisible());

		choose("m_listOut", "Gifts", 1);
		click("m_buttonSetSort");
		assertEquals("Choose a Sort from the Sorts list to use in the Snapshot.", message(box));

		// A double click on (none) gives a message instead of opening a filter.
		choose("m_listFilters", "(none)", 2);
		assertEquals("The sole purpose of the (none) designator is to reset the Filter to use no filter in the Snapshot display.",
				message(box));

		click("m_buttonClearAll");
		// With no tables chosen, New Sort asks for a table to be added first.
		click("m_buttonNewSort");
		assertEquals("Add a table name from the Available Tables list to the Snapshot Tables list before continuing.",
				message(box));
	}

	@Test
	void okSavesTheSetupAndShowsTheDisplay() throws Exception {
		open("bob");
		choose("m_listIn", "Dues", 2);
		choose("m_listOut", "Gifts", 1);
		((Checkbox) get(setup, "m_cbSep")).setState(true);
		((Checkbox) get(setup, "m_cbLinkedData")).setState(true);
		choose("m_listSorts", "(none)", 1);
		click("m_buttonSetSort");
		click("m_buttonOk");
		// OK stores the display list, separators and the two boxes. The (none) sort leaves every
		// sort inactive while Big Gifts stays active, and the host is sent a control URL ending in
		// Open=S.
		assertEquals("01030498", query("select snap_defdisplay from user_settings where user_name = 'bob'"));
		assertEquals("0001", query("select separators from user_settings where user_name = 'bob'").substring(0, 4));
		assertEquals("1,1", query("select popup_menus || ',' || linked_data from user_settings where user_name = 'bob'"));
		assertEquals("N,N", query("select snapshot_active from sorts where userid = 'bob'"));
		assertEquals("Y", query("select snapshot_active from filters where filter_name = 'Big Gifts'"));
		assertTrue(host.m_csLastDocument.startsWith("control http://"));
		assertTrue(host.m_csLastDocument.endsWith("/mill/java/../../scripts/mill/MillMoon.dll?Snapshot?user=bob&Open=S"));
	}

	@Test
	void cancelPutsTheOriginalSettingsBack() throws Exception {
		open("bob");
		choose("m_listOut", "Gifts", 1);
		choose("m_listSorts", "By Date", 1);
		click("m_buttonSetSort");
		choose("m_listFilters", "(none)", 1);
		click("m_buttonSetFilter");
		click("m_buttonCancel");
		// Cancel brings back the values bob opened with, sort 1 and filter 2, even though By Date
		// and (none) had been set, and sends Open=RESTORE.
		assertEquals("010398,1,2,1,0", query("select snap_defdisplay || ',' || snap_sort03 || ',' || snap_filter03 || ',' "
				+ "|| popup_menus || ',' || linked_data from user_settings where user_name = 'bob'"));
		assertTrue(host.m_csLastDocument.endsWith("user=bob&Open=RESTORE"));
	}

	@Test
	void copyToUsersShowsForAdministratorsOnly() throws Exception {
		open("bob");
		// A button never added to the screen has no parent. For admin1 and sa it sits on setup,
		// and admin1's chosen tables are Gifts, then Addresses.
		assertEquals(null, ((Button) get(setup, "m_buttonCopyToUsers")).getParent());
		close();
		open("admin1");
		assertEquals(setup, ((Button) get(setup, "m_buttonCopyToUsers")).getParent());
		assertEquals("Gifts,Addresses", items(get(setup, "m_listOut")));
		close();
		open("sa");
		assertEquals(setup, ((Button) get(setup, "m_buttonCopyToUsers")).getParent());
	}
}
