/*
 * Exercises the filter editor reached from the snapshot setup: adding, editing, cutting and
 * pasting criteria, grouping, date checks, the lookup dialog, and saving, reopening and deleting
 * filters. openFilter opens a user's setup and can run SQL first. It then picks Gifts, opens a new
 * or named filter, and keeps the editor in filter and its comparison page in compare for every
 * helper. criterion, relator, typed and pick stand for the clicks a user makes on that page. line
 * and sentences read the result back, either as fixed-width criteria records or as the shown
 * sentences.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Checkbox;
import java.awt.Event;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class FilterTest extends Harness {
	Filter filter;
	SetCompare compare;

	/** Opens the filter page from the setup screen: a new filter, or one of the Gifts filters. */
	void openFilter(String csUser, String csFilter, String... fieldChanges) throws Exception {
		open(csUser);
		for (String csSql : fieldChanges)
			server.getConnection().createStatement().execute(csSql);
		choose("m_listOut", "Gifts", 1);
		if (csFilter == null)
			click("m_buttonNewFilter");
		else {
			choose("m_listFilters", csFilter, 1);
			click("m_buttonEditFilter");
		}
		// Read only after the New or Edit click.
		filter = setup.filterpage;
		compare = filter.m_compare;
	}

	void press(String csButton) {
		// Finds the button by its label among the page's direct children that are added to it; an
		// unknown label fails the test with an AssertionError.
		press(filter, button(filter, csButton));
	}

	/** Step 1 chooses the field, step 2 the relator. */
	void criterion(String csAlias, String csRelator) throws Exception {
		press("Add Criteria");
		choose(csAlias);
		press("Next >>");
		// With null, the relator the page picks by itself is kept, which the tests that check a
		// default relator depend on.
		if (csRelator != null)
			relator(csRelator);
	}

	void choose(String csAlias) throws Exception {
		java.awt.List fields = get(filter, "m_listFields");
		// Every item equal to the alias is selected; if none matches, the selection is left as it
		// was.
		for (int I = 0; I < fields.getItemCount(); I++)
			if (fields.getItem(I).equals(csAlias))
				fields.select(I);
	}

	void relator(String csRelator) {
		// In AWT, select does not fire an item event, so each listener is called by hand with a
		// SELECTED event to let the page react to the new relator.
		compare.comp.select(csRelator);
		for (ItemListener l : compare.comp.getItemListeners())
			l.itemStateChanged(new ItemEvent(compare.comp, ItemEvent.ITEM_STATE_CHANGED, csRelator, ItemEvent.SELECTED));
	}

	void text(String csValue) {
		compare.theText.setText(csValue);
	}

	/** Each value typed and added with Add >>. */
	void typed(String... values) {
		for (String csValue : values) {
			text(csValue);
			press(compare, compare.Add);
		}
	}

	/** A value chosen from the lookup list and added with Add >>. */
	void pick(String csItem) {
		select(compare.lst, csItem);
		press(compare, compare.Add);
	}

	void select(java.awt.List list, String csItem) {
		for (int I = 0; I < list.getItemCount(); I++)
			if (list.getItem(I).trim().equals(csItem))
				list.select(I);
	}

	String sentences() {
		// The spaces in front of each '|' are removed so that trailing padding on a row doesn't
		// count, and trim clears both ends of the whole string. Indents at the start of later rows
		// stay: "'100'   " followed by "    and where..." gives "'100'|    and where...".
		return String.join("|", filter.CritList.getItems()).replaceAll(" +\\|", "|").trim();
	}

	/** Columns of a criteria line: the field, relator, value, code (or second value), '*', date flag, date part. */
	String line(int nLine) {
		// Fixed columns: field 149–179 (30 chars), relator 179–181, value 181–231 and code 231–281
		// (50 each), then two chars 281–283 holding the '*' and date flag together, so a dated
		// first list value reads "*D", and char 313. For example, "giftyear,01,2021,,,3".
		String s = filter.filterList.get_line(nLine);
		return s.substring(149, 179).trim() + "," + s.substring(179, 181) + "," + s.substring(181, 231).trim() + ","
				+ s.substring(231, 281).trim() + "," + s.substring(281, 283).trim() + "," + s.charAt(313);
	}

	@Test
	void newFilterAddsLinesWithFinishedAndNextLine() throws Exception {
		openFilter("bob", null);
		// A new filter starts with no criteria.
		assertEquals(0, filter.CritList.getItemCount());
		criterion("Gift Amount", null);
		text("100");
		// Next ends this criterion and goes back to choosing a field, which the field list showing
		// confirms.
		press(compare, compare.Next);
		assertTrue(((java.awt.List) get(filter, "m_listFields")).isShowing());
		choose("Gift Note");
		press("Next >>");
		relator("between");
		// Switching from between to contains must leave no second value box showing.
		relator("contains");
		assertFalse(compare.theText2.isShowing());
		text("gold");
		press(compare, compare.OK);
		// 01 pairs with "is equal to", and the value 100 has no code, no flag and date part 0.
		assertEquals("Select all Gifts where Gift Amount is equal to '100'|    and where Gift Note is contains 'gold'", sentences());
		assertEquals("giftamount,01,100,,,0", line(0));

		criterion("Gift Date", null);
		// Back returns to choosing a field, and Cancel leaves the comparison page without adding a
		// row, so the count stays at 2.
		press(compare, compare.Back);
		assertTrue(((java.awt.List) get(filter, "m_listFields")).isShowing());
		press("Next >>");
		press(compare, compare.Cancel);
		assertTrue(filter.CritList.isVisible());
		assertEquals(2, filter.CritList.getItemCount());
	}

	@Test
	void everyLayoutGivesALine() throws Exception {
		// The two SQL changes make gifttype nullable and add a Remark field before the editor
		// opens.
		openFilter("bob", null, "update mill_fields set nullable = 1 where field_name = 'gifttype'",
				"insert into mill_fields values (3, 12, 'giftremark', 'text', 0, '', 'T', 'Remark')");
		criterion("Remark", null);
		// Remark offers no relators at all, so this criterion is cancelled.
		assertEquals(0, compare.comp.getItemCount());
		press(compare, compare.Cancel);
		criterion("Gift Amount", "between");
		text("10");
		compare.theText2.setText("20");
		press(compare, compare.OK);
		criterion("Gift Type", null);
		pick("Check");
		press(compare, compare.OK);
		criterion("Receipt Status", null);
		assertEquals("Hold,No,Yes", items(compare.lst));
		pick("Yes");
		press(compare, compare.OK);
		criterion("Gift Note", "in the list of");
		typed("a", "b");
		press(compare, compare.OK);
		criterion("Gift Type", "not in the list of");
		pick("Cash");
		relator("null");
		relator("not in the list of");
		// Switching to null and back drops the Cash already added, as the saved line keeps only
		// Stock, and the lookup list still holds all three types.
		assertEquals(3, compare.lst.getItemCount());
		pick("Stock");
		press(compare, compare.OK);
		criterion("Gift Date", null);
		text("7/4/03");
		press(compare, compare.OK);
		criterion("Gift Date", "not between");
		text("1/1/2020");
		compare.theText2.setText("December 31, 2020");
		press(compare, compare.OK);
		criterion("Gift Note", "null");
		press(compare, compare.OK);
		criterion("Anonymous", null);
		assertEquals("checked", compare.comp.getSelectedItem());
		press(compare, compare.OK);
		criterion("Anonymous", "not checked");
		press(compare, compare.OK);
		criterion("Fiscal Year", null);
		text("21");
		press(compare, compare.OK);

		// Only the first value of a list gets '*'; a and b give "*" then "". Dates are stored as
		// yyyyMMdd: 7/4/03 becomes 20030704 and "December 31, 2020" becomes 20201231, each with D.
		// Lookup values keep their code beside them (Check with CHECK), and Fiscal Year 21 is
		// stored as 2021 with date part 3.
		String[] expected = { "giftamount,09,10,20,,0", "gifttype,01,Check,CHECK,,0", "giftreceipt,01,Yes,Y,,0",
				"giftnote,07,a,,*,0", "giftnote,07,b,,,0", "gifttype,08,Stock,STOCK,*,0", "giftdate,01,20030704,,D,0",
				"giftdate,10,20200101,20201231,D,0", "giftnote,15,,,,0", "giftanon,17,,,,0", "giftanon,18,,,,0",
				"giftyear,01,2021,,,3" };
		for (int I = 0; I < expected.length; I++)
			assertEquals(expected[I], line(I));
		assertEquals("Select all Gifts where Gift Amount is between '10' and '20'|    and where Gift Type is equal to 'Check'|"
				+ "    and where Receipt Status is equal to 'Yes'|    and where Gift Note is in the list of 'a'|        or 'b'|"
				+ "    and where Gift Type is not in the list of 'Stock'|    and where Gift Date is equal to 'July 04, 2003'|"
				+ "    and where Gift Date is not between 'January 01, 2020' and 'December 31, 2020'|"
				+ "    and where Gift Note is null|    and where Anonymous is checked|    and where Anonymous is not checked|"
				+ "    and where Fiscal Year is equal to '2021'", sentences());
	}

	@Test
	void dateListTakesTodayTheCalendarAndTypedDates() throws Exception {
		openFilter("bob", null);
		criterion("Gift Date", "in the list of");
		// Today adds the words "Today's date". Then mth and the day button at index 14 choose the
		// 15th of the current month, as the expected value built from LocalDate shows.
		compare.Today.setState(true);
		press(compare, compare.Add);
		press(compare, compare.mth);
		press(compare, compare.alldays[14]);
		// Exactly one day button may be bold, and it must be the one chosen.
		int nBold = 0;
		for (java.awt.Button day : compare.alldays)
			nBold += day.getFont() != null && day.getFont().isBold() ? 1 : 0;
		assertEquals(1, nBold);
		assertTrue(compare.alldays[14].getFont().isBold());
		press(compare, compare.Add);
		compare.UseCal.setState(false);
		// setState sends no event, so UseCal's action is posted by hand to turn the calendar off
		// before a date is typed.
		compare.postEvent(new Event(compare.UseCal, Event.ACTION_EVENT, Boolean.FALSE));
		text("2/3/2021");
		press(compare, compare.Add);
		press(compare, compare.OK);
		LocalDate day = LocalDate.now().withDayOfMonth(15);
		// Today is stored as words, flagged '*' as the first list value and D as a date.
		assertEquals("giftdate,07,Today's date,,*D,0", line(0));
		assertEquals("giftdate,07," + day.toString().replace("-", "") + ",,D,0", line(1));
		assertEquals("giftdate,07,20210203,,D,0", line(2));
	}

	@Test
	void dateChecksRefuseWithAMessage() throws Exception {
		openFilter("bob", null);
		criterion("Gift Date", null);
		press(compare, compare.OK);
		assertEquals("A date value must be entered.", message(filter.m_errDialog));
		// A window-closing event alone hides the error dialog.
		filter.m_errDialog.dispatchEvent(new WindowEvent(filter.m_errDialog, WindowEvent.WINDOW_CLOSING));
		assertFalse(filter.m_errDialog.isVisible());
		// Month 13 makes 13/45 invalid.
		text("13/45");
		press(compare, compare.OK);
		assertEquals("An invalid date value was entered", message(filter.m_errDialog));
		relator("between");
		text("1/1/2020");
		press(compare, compare.OK);
		assertEquals("The second value in a between comparison must be entered", message(filter.m_errDialog));
		// "2020" alone is not accepted as a second date.
		compare.theText2.setText("2020");
		press(compare, compare.OK);
		assertEquals("An invalid date was entered for the second value", message(filter.m_errDialog));
		relator("in the list of");
		// An empty in-the-list-of date list is refused when OK is pressed.
		press(compare, compare.OK);
		assertEquals("Date fields cannot be blank", message(filter.m_errDialog));
		compare.UseCal.setState(false);
		compare.postEvent(new Event(compare.UseCal, Event.ACTION_EVENT, Boolean.FALSE));
		compare.Chk_Month.setState(true);
		// With Chk_Month on, "Smarch" is refused as a month: the message goes to the host's status
		// label, the error dialog opens and nothing is added.
		compare.postEvent(new Event(compare.Chk_Month, Event.ACTION_EVENT, Boolean.TRUE));
		text("Smarch");
		press(compare, compare.Add);
		assertEquals("An invalid month value was entered", ((java.awt.Label) get(host, "m_status")).getText());
		assertEquals(0, compare.sellst.getItemCount());
		assertTrue(filter.m_errDialog.isVisible());
		press(filter.m_errDialog, filter.m_errDialog.Close);
		assertFalse(filter.m_errDialog.isVisible());
		// None of the refused attempts added a criterion.
		assertEquals(0, filter.CritList.getItemCount());
	}

	@Test
	void specialLookupsCheckTypedValuesOrOpenTheDialog() throws Exception {
		openFilter("bob", null);
		criterion("Restriction", null);
		// The typed code GEN is accepted without the lookup opening and is stored with its name,
		// General Fund.
		text("GEN");
		press(compare, compare.OK);
		assertEquals("giftrest,01,General Fund,GEN,,0", line(0));

		criterion("Solicitation", null);
		text("P");
		// P opens the lookup dialog, and the OK press does not return while it is open, so it runs
		// on its own thread while the test drives the dialog; join waits at most five seconds.
		Thread finished = new Thread(() -> press(compare, compare.OK));
		finished.start();
		FilterVBLkUp lookup = compare.SpLookup;
		waitFor(lookup::isVisible);
		java.awt.List values = get(lookup, "m_listValue");
		assertEquals("Phonathon", items(values));
		Checkbox code = get(lookup, "m_checkCode");
		// Turning on the code search empties the list until Retry searches codes for S, giving
		// "SPR--Spring Appeal".
		code.setState(true);
		lookup.postEvent(new Event(code, Event.ACTION_EVENT, Boolean.TRUE));
		assertEquals(0, values.getItemCount());
		TextField search = get(lookup, "m_textSearch");
		search.setText("S");
		search.postEvent(new Event(search, Event.ACTION_EVENT, "S"));
		press(lookup, lookup.Retry);
		assertEquals("SPR--Spring Appeal", items(values));
		press(lookup, lookup.OK);
		finished.join(5000);
		assertFalse(lookup.isVisible());
		// The chosen row is stored with its name as the value and SPR as the code.
		assertEquals("giftsolic,01,Spring Appeal,SPR,,0", line(1));

		criterion("Restriction", "in the list of");
		text("Gen");
		Thread add = new Thread(() -> press(compare, compare.Add));
		add.start();
		waitFor(lookup::isVisible);
		// Gen matches two restrictions; with the account search, 41 finds 4100, and OK adds
		// Scholarship Fund to the list.
		assertEquals("General Fund,General Reserve", items(values));
		Checkbox account = get(lookup, "m_checkAccount");
		account.setState(true);
		lookup.postEvent(new Event(account, Event.ACTION_EVENT, Boolean.TRUE));
		((TextField) get(lookup, "m_textSearch")).setText("41");
		press(lookup, lookup.Retry);
		assertEquals("4100", items(values));
		press(lookup, lookup.OK);
		add.join(5000);
		assertEquals("Scholarship Fund", items(compare.sellst));
		// Phony opens the lookup each time; Cancel, and then a window close with focus in the
		// search box, both hide it and let Add return.
		text("Phony");
		add = new Thread(() -> press(compare, compare.Add));
		add.start();
		waitFor(lookup::isVisible);
		press(lookup, lookup.Cancel);
		add.join(5000);
		assertFalse(lookup.isVisible());
		add = new Thread(() -> press(compare, compare.Add));
		add.start();
		waitFor(lookup::isVisible);
		search.requestFocus();
		waitFor(search::isFocusOwner);
		lookup.dispatchEvent(new WindowEvent(lookup, WindowEvent.WINDOW_CLOSING));
		add.join(5000);
		assertFalse(lookup.isVisible());
		press(compare, compare.OK);
		// The single list value keeps '*' and the code SCH.
		assertEquals("giftrest,07,Scholarship Fund,SCH,*,0", line(2));
	}

	@Test
	void lookupDialogRecordsTheClickedRow() throws Exception {
		openFilter("bob", null);
		criterion("Batch Number", null);
		text("B");
		Thread finished = new Thread(() -> press(compare, compare.OK));
		finished.start();
		FilterVBLkUp lookup = compare.SpLookup;
		waitFor(lookup::isVisible);
		java.awt.List values = get(lookup, "m_listValue");
		// B matches two batches. The LIST_SELECT event posted by hand records row 1, so OK stores
		// B1002 as both value and code.
		assertEquals("B1001,B1002", items(values));
		values.select(1);
		values.postEvent(new Event(values, Event.LIST_SELECT, Integer.valueOf(1)));
		press(lookup, lookup.OK);
		finished.join(5000);
		assertEquals("giftbatch,01,B1002,B1002,,0", line(0));
	}

	@Test
	void editReplacesALineOrAWholeList() throws Exception {
		openFilter("bob", "Recent");
		filter.CritList.select(0);
		press("Edit");
		// Editing loads the line's relator and shows its date in words.
		assertEquals("greater than", compare.comp.getSelectedItem());
		assertEquals("January 01, 2020", compare.theText.getText());
		text("2/2/2021");
		press(compare, compare.OK);
		assertEquals("giftdate,02,20210202,,D,0", line(0));
		// OK replaces the edited line in place, so the count stays at 1.
		assertEquals(1, filter.CritList.getItemCount());

		criterion("Gift Type", "not equal to");
		pick("Cash");
		press(compare, compare.OK);
		criterion("Gift Note", "in the list of");
		typed("a", "b");
		press(compare, compare.OK);
		filter.CritList.select(1);
		press("Edit");
		assertEquals("not equal to", compare.comp.getSelectedItem());
		assertEquals("Cash", compare.theText.getText().trim());
		press(compare, compare.OK);
		assertEquals("gifttype,06,Cash,CASH,,0", line(1));

		// Row 3 is the "or 'b'" row; editing it opens the whole a,b list, and the edited list a,c
		// replaces both lines, so there are still four rows.
		filter.CritList.select(3);
		press("Edit");
		assertEquals("a,b", items(compare.sellst));
		compare.sellst.select(1);
		press(compare, compare.Remove);
		text("c");
		press(compare, compare.Add);
		press(compare, compare.OK);
		assertEquals(4, filter.CritList.getItemCount());
		assertEquals("giftnote,07,a,,*,0", line(2));
		assertEquals("giftnote,07,c,,,0", line(3));
	}

	@Test
	void cutCopyPasteAndDeleteMoveAListAsOne() throws Exception {
		openFilter("bob", null);
		criterion("Gift Amount", null);
		text("1");
		press(compare, compare.OK);
		criterion("Gift Note", "in the list of");
		typed("x", "y");
		press(compare, compare.OK);
		criterion("Gift Amount", null);
		text("2");
		press(compare, compare.OK);
		filter.CritList.select(1);
		// Cutting row 1, the list's first value, removes both of its rows; Paste with row 0
		// selected puts the list back in front of that row.
		press("Cut");
		assertEquals("Select all Gifts where Gift Amount is equal to '1'|    and where Gift Amount is equal to '2'", sentences());
		filter.CritList.select(0);
		press("Paste");
		assertEquals("Select all Gifts where Gift Note is in the list of 'x'|        or 'y'|"
				+ "    and where Gift Amount is equal to '1'|    and where Gift Amount is equal to '2'", sentences());

		filter.CritList.select(3);
		press("Copy");
		filter.CritList.select(0);
		// Deleting row 0 removes the whole x,y list, leaving two rows, and the copied Gift Amount
		// 2 line is pasted at the end.
		press("Delete");
		assertEquals(2, filter.CritList.getItemCount());
		press("Paste");
		assertEquals("Select all Gifts where Gift Amount is equal to '1'|    and where Gift Amount is equal to '2'|"
				+ "    and where Gift Amount is equal to '2'", sentences());
		criterion("Gift Note", "in the list of");
		typed("x", "y");
		press(compare, compare.OK);
		// Row 3 is the first value of the new x,y list. Pasting its copy merges the values into
		// that list, so it reads x, y, x, y, and the third value, row 5, has no '*'.
		filter.CritList.select(3);
		press("Copy");
		press("Paste");
		assertTrue(sentences().endsWith("|    and where Gift Note is in the list of 'x'|        or 'y'|        or 'x'|        or 'y'"));
		assertEquals("giftnote,07,x,,,0", line(5));
	}

	@Test
	void groupsAreLetteredAnewAfterACut() throws Exception {
		openFilter("bob", null);
		criterion("Gift Amount", null);
		text("1");
		press(compare, compare.OK);
		filter.CritList.deselect(0);
		// With nothing selected, Add Group makes the criteria GROUP A and opens an empty GROUP B;
		// a second Add Group is refused while B is still empty.
		press("Add Group");
		assertEquals("GROUP A:|Select all Gifts where Gift Amount is equal to '1'|GROUP B:", sentences());
		press("Add Group");
		assertEquals("A new group has already been started.", message(filter.m_errDialog));
		criterion("Gift Amount", null);
		text("2");
		press(compare, compare.OK);
		filter.CritList.select(3);
		press("Add Group");
		assertEquals("GROUP A:|Select all Gifts where Gift Amount is equal to '1'|GROUP B:|Select all Gifts where Gift Amount is equal to '2'|GROUP C:",
				sentences());
		filter.CritList.select(2);
		// Cutting the GROUP B header at row 2 merges the two groups, and the letters run from A
		// again.
		press("Cut");
		assertEquals("GROUP A:|Select all Gifts where Gift Amount is equal to '1'|    and where Gift Amount is equal to '2'|GROUP B:",
				sentences());
		filter.CritList.select(3);
		press("Cut");
		filter.CritList.select(0);
		press("Cut");
		// After both headers are cut, Add Group puts back GROUP A around the criteria and opens a
		// new GROUP B.
		press("Add Group");
		assertEquals("GROUP A:|Select all Gifts where Gift Amount is equal to '1'|    and where Gift Amount is equal to '2'|GROUP B:",
				sentences());
	}

	@Test
	void saveAsRefusesAnEmptyNameThenSavesAndReturns() throws Exception {
		openFilter("bob", null);
		criterion("Gift Note", null);
		text("Tom's & Jerry's");
		press(compare, compare.OK);
		press("Save");
		FSaveAs saveAs = filter.m_saveAs;
		assertEquals("Big Gifts,Recent", items(saveAs.reports));
		// An unnamed filter opens Save As, which refuses an empty name; Add fills the name box
		// with Big Gifts before the name is replaced.
		press(saveAs, saveAs.OK);
		assertEquals("A filter name must be entered.", message(filter.m_errDialog));
		press(saveAs, saveAs.Add);
		assertEquals("Big Gifts", saveAs.rpt_name.getText());
		saveAs.rpt_name.setText("Toms");
		press(saveAs, saveAs.OK);
		assertEquals(1, filter.save_screen.whereat);
		String csStored = query("select criteria from filters where user_name = 'bob' and filter_name = 'Toms'");
		assertEquals(filter.filterList.get_line(0).substring(0, 349), csStored);
		press(filter.save_screen, filter.save_screen.OK);
		assertTrue(filter.CritList.isVisible());
		assertEquals("Filter Name: Toms", ((java.awt.Label) get(filter, "m_labelName")).getText());

		press("Close");
		waitFor(() -> !filter.isVisible() && ((java.awt.Button) get(setup, "m_buttonOk")).isVisible());
		// After Close, the new filter is listed in the setup and becomes bob's snapshot filter.
		assertEquals("(none),Big Gifts,Recent,Toms", items(get(setup, "m_listFilters")));
		assertEquals("Snapshot Filter: Toms", ((java.awt.Label) get(setup, "m_snapshotFilterLabel")).getText());
		assertEquals(query("select primarykey from filters where filter_name = 'Toms'"),
				query("select snap_filter03 from user_settings where user_name = 'bob'"));
		assertFalse(filter.isVisible());
	}

	@Test
	void savingANamedFilterAndSnapshotDefaultForSystemDefaultUsers() throws Exception {
		openFilter("bob", "Recent");
		criterion("Gift Amount", null);
		text("5");
		press(compare, compare.OK);
		press("Save");
		// Saving a filter that already has a name rewrites its lines under that name, so Recent
		// now has two lines.
		assertEquals("2", query("select count(*) from filters where user_name = 'bob' and filter_name = 'Recent'"));
		press(filter.save_screen, filter.save_screen.OK);
		press("Save As");
		filter.m_saveAs.rpt_name.setText("Snapshot Default");
		press(filter.m_saveAs, filter.m_saveAs.OK);
		assertEquals("bob,carol,dave", query("select user_name from filters where filter_name = 'Snapshot Default' "
				+ "and line_number = 2 order by user_name"));
		press(filter.save_screen, filter.save_screen.OK);
		filter.CritList.select(1);
		press("Delete");
		press("Save");
		assertEquals("1,1,1", query("select count(*) from filters where filter_name = 'Snapshot Default' group by user_name "
				+ "order by user_name"));
	}

	@Test
	void administratorSavesUnderMillenniumAdmin() throws Exception {
		openFilter("admin1", null);
		criterion("Gift Amount", null);
		text("9");
		press(compare, compare.OK);
		press("Save");
		filter.m_saveAs.rpt_name.setText("Nine");
		press(filter.m_saveAs, filter.m_saveAs.OK);
		press(filter.save_screen, filter.save_screen.OK);
		press("Close");
		waitFor(() -> items(get(setup, "m_listFilters")).contains("Nine"));
		// Filters saved by admin1 are stored under MILLENNIUM_ADMIN.
		assertEquals("MILLENNIUM_ADMIN", query("select user_name from filters where filter_name = 'Nine'"));
	}

	@Test
	void reopeningLoadsTheChosenFilter() throws Exception {
		openFilter("bob", null);
		server.getConnection().createStatement().execute("insert into filters (user_name, filter_name, file_number, "
				+ "line_number, criteria) values ('bob', 'Recent', '03', 2, ''), ('bob', 'Recent', '03', 3, 'TOTAL')");
		criterion("Gift Amount", null);
		text("3");
		press(compare, compare.OK);
		press("Close");
		waitFor(() -> ((java.awt.Button) get(setup, "m_buttonOk")).isVisible());
		choose("m_listFilters", "Recent", 1);
		click("m_buttonEditFilter");
		assertEquals("Filter Name: Recent", ((java.awt.Label) get(filter, "m_labelName")).getText());
		press("Close");
		waitFor(() -> ((java.awt.Button) get(setup, "m_buttonOk")).isVisible());
		// A double click on Recent opens the editor directly, without the Edit button.
		choose("m_listFilters", "Recent", 2);
		assertTrue(filter.isVisible());
		assertEquals("Filter Name: Recent", ((java.awt.Label) get(filter, "m_labelName")).getText());
		assertEquals("Select all Gifts where Gift Date is greater than 'January 01, 2020'|TOTAL", sentences());
	}

	@Test
	void deletingTheFilterClearsTheSnapshotFilter() throws Exception {
		openFilter("bob", "Big Gifts");
		press("Delete Filter");
		waitFor(() -> items(get(setup, "m_listFilters")).equals("(none),Recent"));
		assertEquals("0", query("select count(*) from filters where filter_name = 'Big Gifts'"));
		assertEquals("-1", query("select coalesce(snap_filter03, -1) from user_settings where user_name = 'bob'"));
		click("m_buttonCancel");
		// Cancel restores bob's sort 1, but the deleted filter's setting stays cleared.
		assertEquals("1,-1", query("select snap_sort03 || ',' || coalesce(snap_filter03, -1) from user_settings where user_name = 'bob'"));
	}
}
