/*
 * Drives the sort editor of the snapshot setup: each test opens the setup for a user, opens the
 * editor on a new or a stored Gifts sort, works the controls by their field names, then checks the
 * screen lists and the database rows. openSort must run first in a test, since press, add and
 * closed all use the sort field it fills.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Label;
import java.awt.TextField;

import org.junit.jupiter.api.Test;

class SortTest extends Harness {
	Sort sort;

	/**
	 * A null csSort presses New; otherwise the named sort is chosen in m_listSorts and opened with
	 * Edit.
	 */
	void openSort(String csUser, String csSort) throws Exception {
		open(csUser);
		choose("m_listOut", "Gifts", 1);
		if (csSort == null)
			click("m_buttonNewSort");
		else {
			choose("m_listSorts", csSort, 1);
			click("m_buttonEditSort");
		}
		sort = setup.sortpage;
	}

	void press(String csButton) {
		press(sort, button(sort, csButton));
	}

	/**
	 * Selects every item whose text equals csAlias, then presses "Add >>" whether or not anything
	 * matched.
	 */
	void add(String csAlias) {
		java.awt.List fields = get(sort, "m_listFields");
		for (int I = 0; I < fields.getItemCount(); I++)
			if (fields.getItem(I).equals(csAlias))
				fields.select(I);
		press("Add >>");
	}

	/** SnapshotSetup's thread, which the host starts, shows the setup again. */
	void closed() throws Exception {
		waitFor(() -> !(Boolean) get(setup, "m_bSortOn") && ((java.awt.Button) get(setup, "m_buttonOk")).isVisible());
		assertFalse(sort.isVisible());
	}

	@Test
	void newSortIsSavedAndBecomesTheSnapshotSort() throws Exception {
		openSort("bob", null);
		assertEquals("Sort Name: (New Sort)", ((Label) get(setup, "m_statusLabel")).getText());
		assertTrue(sort.isVisible());
		((TextField) get(sort, "m_textName")).setText("By Tom's Type");
		add("Gift Type");
		add("Gift Amount");
		((java.awt.List) get(sort, "m_listSortBy")).select(1);
		press("Move Up");
		assertEquals("Gift Amount,Gift Type", items(get(sort, "m_listSortBy")));
		press("Save");
		closed();
		// The stored field list is lower case and keeps the order shown; the name's quote is
		// doubled for the SQL literal.
		assertEquals("giftamount,gifttype", query("select sort_fields from sorts where sort_name = 'By Tom''s Type'"));
		assertEquals("(none),By Amount,By Date,By Tom's Type", items(get(setup, "m_listSorts")));
		assertEquals("Snapshot Sort: By Tom's Type", ((Label) get(setup, "m_snapshotSortLabel")).getText());
		assertEquals("Y", query("select snapshot_active from sorts where sort_name = 'By Tom''s Type'"));
		// The user's snap_sort03 setting must hold the new sort's primary key.
		assertEquals(query("select primarykey from sorts where sort_name = 'By Tom''s Type'"),
				query("select snap_sort03 from user_settings where user_name = 'bob'"));
	}

	@Test
	void editSortChangesItsFields() throws Exception {
		openSort("bob", "By Date");
		assertEquals("Edit Sort: By Date", ((Label) get(setup, "m_statusLabel")).getText());
		assertEquals("Gift Date,Gift Amount", items(get(sort, "m_listSortBy")));
		((java.awt.List) get(sort, "m_listSortBy")).select(0);
		press("<< Remove");
		press("Save");
		closed();
		assertEquals("giftamount", query("select sort_fields from sorts where sort_name = 'By Date'"));
		// A count of one shows that saving an edited sort changed its row in place rather than
		// adding a second.
		assertEquals("1", query("select count(*) from sorts where sort_name = 'By Date'"));
	}

	@Test
	void deleteSortClearsTheSnapshotSort() throws Exception {
		openSort("bob", "By Amount");
		press("Delete Sort");
		closed();
		assertEquals("(none),By Date", items(get(setup, "m_listSorts")));
		assertEquals("0", query("select count(*) from sorts where sort_name = 'By Amount'"));
		// coalesce turns null into -1, so "-1" means the setting was cleared.
		assertEquals("-1", query("select coalesce(snap_sort03, -1) from user_settings where user_name = 'bob'"));
	}

	@Test
	void closeReturnsToTheSetupAndTheSortIsRefusedWithoutNameOrField() throws Exception {
		openSort("bob", null);
		press("Save");
		// The checks come in order: a missing name is refused before an empty field list, and
		// deleting a sort never saved is refused too.
		assertEquals("Enter a name for the sort.", ((Label) sort.m_labelMessage).getText());
		((TextField) get(sort, "m_textName")).setText("Empty");
		press("Save");
		assertEquals("Choose at least one field to sort by.", sort.m_labelMessage.getText());
		press("Delete Sort");
		assertEquals("This sort has not been saved.", sort.m_labelMessage.getText());
		// Restarting the setup replaces its thread; the old one must end within a second, and
		// Close must still lead back to the setup.
		Thread first = get(setup, "thread");
		setup.stop();
		setup.start();
		press("Close");
		closed();
		first.join(1000);
		assertFalse(first.isAlive());
		assertEquals("0", query("select count(*) from sorts where sort_name = 'Empty'"));
	}

	@Test
	void administratorSavesUnderMillenniumAdmin() throws Exception {
		openSort("admin1", null);
		((TextField) get(sort, "m_textName")).setText("Admin Date");
		add("Gift Date");
		press("Save");
		closed();
		assertEquals("(none),Admin Date,Admin Sort", items(get(setup, "m_listSorts")));
		// An administrator's sort is stored under MILLENNIUM_ADMIN, not under admin1.
		assertEquals("MILLENNIUM_ADMIN", query("select userid from sorts where sort_name = 'Admin Date'"));
		assertEquals("Y", query("select snapshot_active from sorts where sort_name = 'Admin Date'"));
		// After m_buttonOut, millennium_admin's snap_sort03 is null and both of MILLENNIUM_ADMIN's
		// sorts have snapshot_active set to N.
		click("m_buttonOut");
		assertEquals("-1", query("select coalesce(snap_sort03, -1) from user_settings where user_name = 'millennium_admin'"));
		assertEquals("N,N", query("select snapshot_active from sorts where userid = 'MILLENNIUM_ADMIN'"));
	}
}
