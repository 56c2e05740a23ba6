/*
 * Edits a filter as fixed-width criteria lines, shown in CritList and kept by FilterList. The page
 * switches between five screens by hiding the criteria parts and adding another screen's parts,
 * and m_nScreen tells paint which screen is up. init builds the layout once; then, on each open,
 * it reads the table's fields from the server and, for a saved filter, its lines. Add Criteria
 * runs show_fields, next_field and show_compare, and SetCompare then calls back done_criteria,
 * which builds lines with make_line and inserts them. show_screen returns to the criteria from any
 * screen.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Toolkit;

/**
 * The filter page: the criteria of one filter of one table, built a line at a time. Step 1 chooses
 * a field of the table, step 2 (SetCompare) its comparison; the lines are kept by FilterList,
 * copied and pasted through CBuffer, and saved through FSaveAs and SaveFrame.
 *
 * A criteria line holds the sentence in columns 0-148, the field name in 149-178, the relator in
 * 179-180 (numbered as SetCompare.set_compare numbers them), the value in 181-230, the code or the
 * second value in 231-280, '*' at 281 on a list's first line, 'D' at 282 for a date field and the
 * date part at 313.
 */
public class Filter extends BApplet {
	private static final long serialVersionUID = -1419744305712254913L;

	// read by the filter's parts
	String user_id = "";
	String file_number = "";
	String link_file = null;
	String filter_name = "";
	String table_name = "";
	String m_csCodebase = "";
	String m_csBackground = null;
	boolean m_fAllLoaded = false;
	boolean m_bProfileFlag = false;
	boolean m_bSnapshotFlag = false;
	boolean clearing_listbox = false;
	boolean bCheckBoxField = false;
	/**
	 * 0 when no criteria is being entered, 1 while adding one (Add Criteria or Next Line), 2 while
	 * editing the line at m_nEditLine; done_criteria reads it to choose where the new lines go.
	 */
	int edit_type = 0;
	List CritList = new List(15, false);
	FilterList filterList;
	CBuffer cpBuffer;
	SaveFrame save_screen;
	Frame theParent;
	Dimension screenSize;
	Image step1;
	Image step2;

	ErrDialog m_errDialog;
	SetCompare m_compare;
	FSaveAs m_saveAs;

	private boolean m_bDirty = false;
	private boolean m_bCompleted = false;
	private boolean m_bNewFilter = false;
	/**
	 * The trimmed answer of a successful DeleteFilter, emptied on each init.
	 */
	private String m_csDeletedKey = "";
	/**
	 * The first line of the criteria being edited, set by edit_criteria; done_criteria deletes
	 * there and inserts the new lines in its place.
	 */
	private int m_nEditLine = -1;
	// 0 the criteria, 1 the field list (step 1), 2 the comparison (step 2), 3 save as, 4 saving
	private int m_nScreen = 0;

	// the table's fields, from the server
	private java.util.List<String[]> m_fields = new java.util.ArrayList<String[]>();
	/**
	 * Name, type, lookup and display of the field being compared, as given to set_main_fields;
	 * make_line reads the name and type, so this must be set before done_criteria runs.
	 */
	private String[] m_mainField;

	private Label m_labelName = new Label("");
	private Label m_labelStep = new Label("");
	private List m_listFields = new List(12, false);
	private Button m_buttonAdd = new Button("Add Criteria");
	private Button m_buttonEdit = new Button("Edit");
	private Button m_buttonCut = new Button("Cut");
	private Button m_buttonCopy = new Button("Copy");
	private Button m_buttonPaste = new Button("Paste");
	private Button m_buttonDelete = new Button("Delete");
	private Button m_buttonGroup = new Button("Add Group");
	private Button m_buttonSave = new Button("Save");
	private Button m_buttonSaveAs = new Button("Save As");
	private Button m_buttonDeleteFilter = new Button("Delete Filter");
	private Button m_buttonClose = new Button("Close");
	private Button m_buttonNext = new Button("Next >>");
	private Button m_buttonCancel = new Button("Cancel");
	/**
	 * The criteria screen's parts, hidden and shown, disabled and enabled together.
	 */
	private Component[] m_criteriaComponents = { m_labelName, CritList, m_buttonAdd, m_buttonEdit, m_buttonCut,
			m_buttonCopy, m_buttonPaste, m_buttonDelete, m_buttonGroup, m_buttonSave, m_buttonSaveAs,
			m_buttonDeleteFilter, m_buttonClose };

	// ------------------------------------------------------------------------
	// set and read by SnapshotSetup

	public void setBackColor(String csColor) {
		m_csBackground = csColor;
		if (csColor != null)
			setBackground(stringToColor(csColor));
	}

	public void setLogin(String csLogin) {
		user_id = csLogin;
	}

	public void setParam(boolean bSnapshot) {
		m_bSnapshotFlag = bSnapshot;
	}

	public void setFileNum(String csFile) {
		file_number = csFile;
	}

	public void setCodebase(String csCodebase) {
		m_csCodebase = csCodebase;
	}

	public String getCodebase() {
		return m_csCodebase;
	}

	public void setFilterName(String csName) {
		filter_name = csName;
	}

	public String getFilterName() {
		return filter_name;
	}

	public void setNewFilterFlag(boolean bNew) {
		m_bNewFilter = bNew;
	}

	public boolean getNewFilterFlag() {
		return m_bNewFilter;
	}

	public void setCompletedFlag(boolean bCompleted) {
		m_bCompleted = bCompleted;
	}

	public boolean getCompletedFlag() {
		return m_bCompleted;
	}

	public void setDirty(boolean bDirty) {
		m_bDirty = bDirty;
	}

	public boolean getDirty() {
		return m_bDirty;
	}

	public String getDeletedKey() {
		return m_csDeletedKey;
	}

	public void SetMyVisibleFlag(boolean bVisible) {
		setMyVisible(bVisible);
	}

	public boolean GetMyVisibleFlag() {
		return isMyVisible();
	}

	// ------------------------------------------------------------------------

	/** Called each time the page opens: loads the table's fields and the filter, then shows the criteria. */
	public void init() {
		// filterList is null only before the first init, so this block lays out the page and makes
		// the parts just once.
		if (filterList == null) {
			setLayout(null);
			// The nearest Frame above the page, or null if there is none; ErrDialog is made with
			// it.
			theParent = findFrame();
			screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			step1 = Toolkit.getDefaultToolkit().getImage(Filter.class.getResource("step1.gif"));
			step2 = Toolkit.getDefaultToolkit().getImage(Filter.class.getResource("step2.gif"));
			cpBuffer = new CBuffer(this);
			save_screen = new SaveFrame(this, m_csCodebase);
			m_errDialog = new ErrDialog(theParent, this);
			m_compare = new SetCompare(this, m_csCodebase);
			addObject(m_labelName, 5, 2, 500, 20);
			addObject(CritList, 5, 24, 505, 320);
			addObject(m_buttonAdd, 5, 352, 97, 22);
			addObject(m_buttonEdit, 107, 352, 97, 22);
			addObject(m_buttonCut, 209, 352, 97, 22);
			addObject(m_buttonCopy, 311, 352, 97, 22);
			addObject(m_buttonPaste, 413, 352, 97, 22);
			addObject(m_buttonDelete, 5, 380, 97, 22);
			addObject(m_buttonGroup, 107, 380, 97, 22);
			addObject(m_buttonSave, 209, 380, 97, 22);
			addObject(m_buttonSaveAs, 311, 380, 97, 22);
			addObject(m_buttonDeleteFilter, 413, 380, 97, 22);
			addObject(m_buttonClose, 413, 408, 97, 22);
		}
		filterList = new FilterList(this, m_csCodebase);
		cpBuffer.reset();
		m_csDeletedKey = "";
		edit_type = 0;
		// Fields are read before the filter's lines so that findField can later match those lines'
		// field names.
		getFields();
		if (!m_bNewFilter)
			filterList.get_filter();
		CritList.removeAll();
		filterList.myshow();
		m_fAllLoaded = true;
		show_screen();
	}

	public void start() {
		repaint();
	}

	private Frame findFrame() {
		Component c = this;
		while (c != null && !(c instanceof Frame))
			c = c.getParent();
		return (Frame) c;
	}

	private void getFields() {
		m_fields.clear();
		m_listFields.removeAll();
		String csAnswer = isapi("GetFields?User=" + user_id + "&Fnum=" + file_number);
		// A failed read or an Error: answer leaves both lists empty and table_name as it was.
		if (csAnswer == null || csAnswer.startsWith("Error:"))
			return;
		// The first line is the table's name; each later line is one field, tab-separated.
		String[] lines = csAnswer.split("\n");
		table_name = lines[0].trim();
		for (int I = 1; I < lines.length; I++) {
			// The -1 limit keeps trailing empty columns, so a line like
			// "CUSTNO\tint\t4\t\t\tCustomer" still has six. Shorter lines are dropped from both
			// lists together, which keeps an index in m_listFields the same as in m_fields.
			String[] field = lines[I].split("\t", -1);
			if (field.length >= 6) {
				m_fields.add(field);
				m_listFields.add(field[5]);
			}
		}
	}

	private String[] findField(String csName) {
		for (String[] field : m_fields)
			if (field[0].equals(csName))
				return field;
		return null;
	}

	// ------------------------------------------------------------------------
	// the screens

	/** The criteria screen. */
	public void show_screen() {
		// Removing a part that is not on the page has no effect, so this works from any screen;
		// m_saveAs exists only after the first Save As.
		remove(m_compare);
		remove(save_screen);
		if (m_saveAs != null)
			remove(m_saveAs);
		remove(m_listFields);
		remove(m_labelStep);
		remove(m_buttonNext);
		remove(m_buttonCancel);
		m_nScreen = 0;
		m_labelName.setText("Filter Name: " + (filter_name.trim().length() > 0 ? filter_name.trim() : "(New Filter)"));
		ShowFilterComponents(true);
		setMenuEnable(true);
		repaint();
	}

	public void ShowFilterComponents(boolean bVisible) {
		for (Component c : m_criteriaComponents)
			c.setVisible(bVisible);
	}

	public void setMenuEnable(boolean bEnable) {
		for (Component c : m_criteriaComponents)
			c.setEnabled(bEnable);
	}

	/** Step 1: the table's fields. */
	private void show_fields() {
		ShowFilterComponents(false);
		m_nScreen = 1;
		m_labelStep.setText("Choose a field of the " + table_name + " table and click Next >>.");
		addPosition(m_labelStep, 5, 125, 400, 20);
		addPosition(m_listFields, 5, 150, 300, 200);
		addPosition(m_buttonNext, 420, 8, 85, 21);
		addPosition(m_buttonCancel, 420, 34, 85, 21);
		// The first field is chosen when none is, so Next >> works without a click; a choice made
		// earlier, as on << Back, stays.
		if (m_listFields.getSelectedIndex() == -1 && m_listFields.getItemCount() > 0)
			m_listFields.select(0);
		repaint();
	}

	/** Step 2 for the chosen field. */
	private void show_compare(String[] field, int nEditType) {
		remove(m_listFields);
		remove(m_labelStep);
		remove(m_buttonNext);
		remove(m_buttonCancel);
		ShowFilterComponents(false);
		m_nScreen = 2;
		// Column 2 must hold a whole number, or parseInt throws.
		m_compare.set_fieldname(field[0], field[1], Integer.parseInt(field[2].trim()), field[3], field[4], field[5]);
		m_compare.set_edit_type(nEditType);
		addPosition(m_compare, 5, 0, 510, 330);
	}

	public void paint(Graphics g) {
		// Only the field list screen draws anything itself: its heading, two double rules and the
		// step 1 picture.
		if (m_nScreen == 1) {
			g.drawString("Select the field to compare from the " + table_name + " table", 5, 24);
			g.drawLine(5, 0, 509, 0);
			g.drawLine(5, 2, 509, 2);
			g.drawLine(5, 113, 509, 113);
			g.drawLine(5, 115, 509, 115);
			g.drawImage(step1, 45, 40, this);
		}
	}

	public boolean action(Event e, Object what) {
		// A List sends an action on a double-click, so double-clicking a criteria line edits it,
		// and double-clicking a field goes on to step 2.
		if (e.target == CritList) {
			edit_criteria();
			return true;
		}
		if (e.target == m_listFields) {
			next_field();
			return true;
		}
		if (!(e.target instanceof Button))
			return false;
		// For a Button the action's argument is its label, so buttons are told apart by their
		// label text.
		String csLabel = (String) what;
		if (csLabel.equals("Add Criteria")) {
			edit_type = 1;
			show_fields();
		} else if (csLabel.equals("Edit"))
			edit_criteria();
		else if (csLabel.equals("Cut"))
			cut_criteria(true);
		else if (csLabel.equals("Delete"))
			cut_criteria(false);
		else if (csLabel.equals("Copy"))
			copy_criteria();
		else if (csLabel.equals("Paste")) {
			if (cpBuffer.has_lines())
				cpBuffer.paste_lines();
		} else if (csLabel.equals("Add Group"))
			filterList.add_group();
		else if (csLabel.equals("Save")) {
			// A named filter is saved at once under its name; an unnamed one asks for a name
			// first.
			if (filter_name.trim().length() > 0) {
				save_screen.set_name(filter_name.trim());
				saveas_save_file();
			} else
				save_as();
		} else if (csLabel.equals("Save As"))
			save_as();
		else if (csLabel.equals("Delete Filter"))
			delete_filter();
		else if (csLabel.equals("Close"))
			close();
		else if (csLabel.equals("Next >>"))
			next_field();
		else if (csLabel.equals("Cancel"))
			show_screen();
		else
			return false;
		return true;
	}

	/** SetCompare's Cancel: back to the criteria. */
	public void action(SetCompare from) {
		show_screen();
	}

	/** SetCompare's << Back: the field list again. */
	public void back_to_template() {
		remove(m_compare);
		show_fields();
	}

	private void next_field() {
		int nIndex = m_listFields.getSelectedIndex();
		if (nIndex == -1) {
			do_dialog("Add Criteria", "Choose a field from the list.");
			return;
		}
		// The list index finds the field because getFields adds to m_listFields and m_fields
		// together.
		show_compare(m_fields.get(nIndex), 1);
		m_compare.myshow();
	}

	private void close() {
		m_bNewFilter = false;
		killme();
		SetMyVisibleFlag(false);
	}

	// ------------------------------------------------------------------------
	// the criteria lines

	/** The first line of the list that line nIndex belongs to, or nIndex itself. */
	private int list_start(int nIndex) {
		String csCode = filterList.get_line(nIndex).substring(179, 181);
		if (csCode.equals("07") || csCode.equals("08"))
			while (nIndex > 0 && filterList.get_line(nIndex).charAt(281) != '*')
				nIndex--;
		return nIndex;
	}

	private boolean is_comparison(String csLine) {
		// Group, total and MANDA lines are not comparisons and cannot be edited; the line must
		// have at least five characters.
		String csHead = csLine.substring(0, 5);
		return !(csHead.equals("GROUP") || csHead.equals("TOTAL") || csHead.equals("MANDA"));
	}

	private void edit_criteria() {
		int nIndex = CritList.getSelectedIndex();
		if (nIndex == -1 || !is_comparison(filterList.get_line(nIndex))) {
			do_dialog("Edit Criteria", "Choose a comparison line to edit.");
			return;
		}
		// Editing any line of a list edits the whole list from its first line.
		nIndex = list_start(nIndex);
		String csLine = filterList.get_line(nIndex);
		String[] field = findField(csLine.substring(149, 179).trim());
		if (field == null) {
			do_dialog("Edit Criteria", "The field " + csLine.substring(149, 179).trim() + " is not in this table.");
			return;
		}
		edit_type = 2;
		m_nEditLine = nIndex;
		show_compare(field, 2);
		String csCode = csLine.substring(179, 181);
		m_compare.set_compare(csCode);
		// Column 313 is the date part that make_line writes from nDtype.
		String csType = csLine.substring(313, 314);
		if (csCode.equals("07") || csCode.equals("08")) {
			int I = nIndex;
			// Every line of the list goes back into SetCompare: the first always, then each next
			// one until a '*' line, the end of CritList, or a change of field or relator in
			// columns 149-180.
			do {
				String csItem = filterList.get_line(I);
				m_compare.fill_list(csItem.substring(181, 231).trim(), csItem.substring(231, 281).trim(), csType);
				I++;
			} while (I < CritList.getItemCount() && filterList.get_line(I).charAt(281) != '*'
					&& filterList.get_line(I).substring(149, 181).equals(csLine.substring(149, 181)));
		} else {
			// lookups hand back their code, but the titles table its text
			String csValue = csLine.substring(181, 231).trim();
			if (field[3].trim().length() > 0 && !field[3].trim().equals("titles") && m_compare.special_table == 0)
				csValue = csLine.substring(231, 281).trim();
			m_compare.set_equals(csValue, csType);
			// Between and not between (09, 10) keep their second value in columns 231-280.
			if (csCode.equals("09") || csCode.equals("10"))
				m_compare.set_between(csLine.substring(231, 281).trim());
		}
	}

	public void set_main_fields(String csField, String csType, String csLookup, String csDisp) {
		m_mainField = new String[] { csField, csType, csLookup, csDisp };
	}

	/**
	 * A relator's place in this array is its two-digit code: "between" is 9, written 09. indexOf
	 * gives 0 for "", so the blank entries at 13 and 14 are never chosen.
	 */
	private static final String[] RELATORS = { "", "equal to", "greater than", "less than", "greater than or equal to",
			"less than or equal to", "not equal to", "in the list of", "not in the list of", "between", "not between",
			"contains", "does not contain", "", "", "null", "not null", "checked", "not checked", "valid this month" };

	private String make_line(String csSentence, int nRelator, String csValue, String csValue2, boolean bFirst, int nDtype) {
		// Builds the line laid out in the class comment, 314 characters for a one-digit nDtype:
		// 149 and 30 columns, the relator as two digits (7 gives "07"), two 50-column values, '*'
		// only on a list's first line, 'D' when the field's type is datetime, 30 blank columns,
		// then nDtype.
		return pad_string(csSentence, 149) + pad_string(m_mainField[0], 30) + (nRelator < 10 ? "0" : "") + nRelator
				+ pad_string(csValue, 50) + pad_string(csValue2, 50) + (bFirst ? "*" : " ")
				+ (m_mainField[1].equals("datetime") ? "D" : " ") + pad_string("", 30) + nDtype;
	}

	/**
	 * SetCompare's Finished and Next Line: the line, or a line for each value of a list, added after
	 * the chosen line (or in place of the line being edited).
	 */
	public void done_criteria(int nType, String csRelator, int nDtype, int nNullable, String csAlias, boolean bNext) {
		int nRelator = java.util.Arrays.asList(RELATORS).indexOf(csRelator);
		String csHead = "    and where " + csAlias + " is " + csRelator;
		java.util.List<String> lines = new java.util.ArrayList<String>();
		// Types 4, 5 and 7 make one line per value from SetCompare's list. The first line carries
		// the sentence head and '*', and the rest read "or 'value'", each with its code when the
		// codes list has one.
		if (nType == 4 || nType == 5 || nType == 7) {
			List values = new List(), codes = new List();
			m_compare.return_list(values, codes);
			for (int I = 0; I < values.getItemCount(); I++) {
				String csItem = values.getItem(I).trim();
				String csStored = csItem;
				// For type 7, values other than "Today's date" are checked as a date when nDtype
				// is 0, or as a month when it is 1, and stored as returned.
				if (nType == 7 && !csItem.equals("Today's date"))
					csStored = nDtype == 0 ? m_compare.check_date(csItem) : nDtype == 1 ? m_compare.check_month(csItem) : csItem;
				lines.add(make_line(I == 0 ? csHead + " '" + csItem + "'" : "        or '" + csItem + "'", nRelator, csStored,
						I < codes.getItemCount() ? codes.getItem(I) : "", I == 0, nDtype));
			}
		} else if (nType == 3 || nType == 8)
			lines.add(make_line(csHead + " '" + m_compare.return_equal(0) + "' and '" + m_compare.return_between(0) + "'",
					nRelator, m_compare.return_equal(1), m_compare.return_between(1), false, nDtype));
		else if (nType == 0 || nType == 9 || nType == 10 || nType == 11)
			lines.add(make_line(csHead, nRelator, "", "", false, nDtype));
		else
			lines.add(make_line(csHead + " '" + m_compare.return_equal(0) + "'", nRelator, m_compare.return_equal(1),
					m_compare.return_equal(2), false, nDtype));

		int nAt = CritList.getItemCount();
		if (edit_type == 2) {
			nAt = m_nEditLine;
			filterList.del_crit(nAt);
		} else if (CritList.getSelectedIndex() > -1) {
			nAt = list_start(CritList.getSelectedIndex()) + 1;
			while (nAt < CritList.getItemCount() && filterList.get_line(nAt).charAt(281) == ' '
					&& filterList.get_line(nAt).substring(149, 181).equals(filterList.get_line(nAt - 1).substring(149, 181))
					&& filterList.get_line(nAt).substring(179, 181).matches("0[78]"))
				nAt++;
		}
		// nAt grows with each line, so the lines keep their order, and after the loop nAt - 1 is
		// the last line added, which is selected.
		for (String csLine : lines)
			filterList.add_line(csLine, nAt++);
		filterList.myshow();
		if (lines.size() > 0)
			CritList.select(nAt - 1);
		remove(m_compare);
		if (bNext) {
			edit_type = 1;
			show_fields();
		} else {
			edit_type = 0;
			show_screen();
		}
	}

	/** Cut keeps the lines for Paste; Delete leaves what was copied before. */
	private void cut_criteria(boolean bKeep) {
		int nIndex = CritList.getSelectedIndex();
		if (nIndex == -1) {
			do_dialog(bKeep ? "Cut" : "Delete", "Choose a line first.");
			return;
		}
		// The buffer is saved before the cut because the cut may reset it; Delete puts it back
		// afterwards so Paste still gives what was copied earlier.
		String[] kept = cpBuffer.copied_lines.clone();
		int nKept = cpBuffer.line_count;
		// A group cut is tried first; otherwise the line is cut by cut_total when any line up to
		// it starts with TOTAL, and by del_crit if none does.
		if (!filterList.group_cut(nIndex)) {
			boolean bTotal = false;
			for (int I = 0; I <= nIndex; I++)
				bTotal |= filterList.get_line(I).startsWith("TOTAL");
			cpBuffer.reset();
			if (bTotal)
				filterList.cut_total(nIndex);
			else
				filterList.del_crit(nIndex);
		}
		if (!bKeep) {
			cpBuffer.copied_lines = kept;
			cpBuffer.line_count = nKept;
		}
		filterList.make_sentences_correct();
		filterList.myshow();
	}

	private void copy_criteria() {
		int nIndex = CritList.getSelectedIndex();
		if (nIndex == -1) {
			do_dialog("Copy", "Choose a line first.");
			return;
		}
		// A group copy is tried first; otherwise the buffer is emptied and the single line is
		// copied.
		if (!filterList.group_copy(nIndex)) {
			cpBuffer.reset();
			filterList.copy_crit(nIndex);
		}
	}

	// ------------------------------------------------------------------------
	// saving and deleting

	private void save_as() {
		ShowFilterComponents(false);
		m_nScreen = 3;
		m_saveAs = new FSaveAs(this, m_csCodebase);
		addPosition(m_saveAs, 5, 0, 510, 260);
	}

	/** FSaveAs's OK (or Save of a named filter): SaveFrame saves under the name it was given. */
	public void saveas_save_file() {
		// Both Save of a named filter and FSaveAs's OK arrive here, so m_saveAs is removed only
		// when it exists.
		if (m_saveAs != null)
			remove(m_saveAs);
		ShowFilterComponents(false);
		m_nScreen = 4;
		addPosition(save_screen, 5, 0, 510, 130);
		save_screen.do_save();
		save_screen.repaint();
	}

	public void save_cancelled_from_saveas() {
		show_screen();
	}

	/** SaveFrame's OK: back to the criteria. */
	public void save_done() {
		show_screen();
	}

	private void delete_filter() {
		// Only a filter with a name has been saved and can be deleted.
		if (filter_name.trim().length() == 0) {
			do_dialog("Delete Filter", "This filter has not been saved.");
			return;
		}
		String csAnswer = isapi("DeleteFilter?User=" + user_id + "&FilterName=" + go_tilde(filter_name.trim()) + "&Fnum="
				+ file_number);
		if (csAnswer == null || csAnswer.startsWith("Error:")) {
			// A failed read gives a generic message; an Error: answer is shown as it came.
			do_dialog("Delete Filter", csAnswer == null ? "The filter could not be deleted." : csAnswer);
			return;
		}
		// The trimmed answer becomes the deleted key for getDeletedKey, and the flags and name are
		// cleared before the page closes.
		m_csDeletedKey = csAnswer.trim();
		setCompletedFlag(false);
		filter_name = "";
		close();
	}

	// ------------------------------------------------------------------------
	// for the parts

	public String go_tilde(String s) {
		return s.replace(' ', '~');
	}

	public String pad_string(String s, int nWidth) {
		// Relies on filterList, so it works only after init has run.
		return filterList.pad_string(s, nWidth);
	}

	/** A vrisapi.dll call: true unless it fails or answers Error:. */
	public boolean call_isapi(String s) {
		String csAnswer = isapi(s);
		// An Error: answer goes to the status line, where readAnswer has already shown any failed
		// read; any other answer, even an empty one, gives true.
		if (csAnswer != null && csAnswer.startsWith("Error:"))
			show_message(csAnswer);
		return csAnswer != null && !csAnswer.startsWith("Error:");
	}

	private String isapi(String s) {
		return readAnswer(m_csCodebase + "../../scripts/mill/vrisapi.dll?" + s);
	}

	public void show_message(String s) {
		getAppletContext().showStatus(s);
	}

	public void do_dialog(String csTitle, String csText) {
		m_errDialog.setTitle(csTitle);
		// Centres a 320 by 170 box: on a 1024 by 768 screen it goes at 352, 299.
		m_errDialog.setBounds(screenSize.width / 2 - 160, screenSize.height / 2 - 85, 320, 170);
		m_errDialog.myshow();
		m_errDialog.setlabel(csText);
	}

	/** ErrDialog's OK. */
	public void killme() {
		m_errDialog.setVisible(false);
	}
}
