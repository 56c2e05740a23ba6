/*
 * Applet panel where a user picks which tables appear in a snapshot display, in what order, and
 * which saved sort and filter each table uses; it writes those choices to the user_settings table
 * through HTTP calls to server scripts. init loads the table catalogue and the user's stored
 * settings, builds a Cancel restore statement and lays out two table lists with buttons. Selecting
 * a snapshot table runs GetSortsFilters, which fills the sort and filter lists and records that
 * table in m_nLastFileNum for SetSnapshot and SetCheckboxFlags. Editing a sort, filter or user
 * copy hides the panel behind a child page, and a polling thread from start() notices when that
 * page clears its visible flag and refreshes the lists. Per-table header, separator, sort and
 * filter states are 100-character strings indexed by two-digit table number, and Ok or Cancel
 * saves or restores them before navigating the control frame.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The panel registers itself as the action, mouse, focus and key listener for its own lists,
 * buttons and text fields, and as the Runnable of the polling thread, so each handler below tells
 * cases apart by event source or action command.
 */
public class SnapshotSetup extends BApplet implements ActionListener,
		MouseListener, FocusListener, KeyListener, Runnable {

	private static final long serialVersionUID = 7823358718254627541L;
	/**
	 * One dialog serves every message: CallMyMessage raises it and run() hides it once its active
	 * flag drops.
	 */
	private ModalDialog myMessage;
	/**
	 * Nearest enclosing Frame, handed to the sort and copy pages as their parent.
	 */
	Frame topFrame;

	/**
	 * Keeps the polling loop in run() going; stop() clears it and start() sets it again.
	 */
	private boolean m_bRun = true;

	/**
	 * SaveChanges adds the headers or separators strings to its statements only while these are
	 * true; it sets both true itself before building them, and InitializeFilelist sets them when
	 * it had to pad a stored string.
	 */
	private boolean m_bChangedHeader = false;
	private boolean m_bChangedSep = false;
	private Thread thread;
	/**
	 * Frame name passed to showDocument when mode 3 navigates away.
	 */
	private String m_csTarget = "control";
	// general
	private String m_csBackColor = "";
	/**
	 * The "url" parameter with "&Open=" appended in init; Ok and Cancel add "S" or "RESTORE" to it
	 * before navigating there.
	 */
	private String m_csURL = "";
	/**
	 * Everything after "user=" in the url parameter; every server request is sent under this name.
	 */
	private String m_csLogin = "";
	/**
	 * Stored snap_defdisplay value: two digits per snapshot table in display order, closed by 98,
	 * so "071298" means tables 7 then 12.
	 */
	private String m_csSnapshotFiles = "";
	/**
	 * Primary keys of the snapshot sort and filter stored for m_nLastFileNum, read by
	 * GetSortsFilters to label the current choices.
	 */
	private String m_csCurrentSnapshotSort = "";
	private String m_csCurrentSnapshotFilter = "";
	/**
	 * UPDATE statement rebuilt from the settings as loaded; Cancel runs it to put them back, and
	 * UpdateSettingsKey swaps a deleted key for null inside it.
	 */
	private String m_csOriginalSettings = "";
	/**
	 * 100 characters, one per table number; any character other than '0' at a table's position
	 * checks the header box for that table.
	 */
	private String m_csHeaders = "";
	private String m_csSeparators = "";
	/**
	 * SELECT of every snap_sortNN and snap_filterNN column, built in InitializeFilelist and run
	 * once by SetSortsFiltersState.
	 */
	private String m_csSnapshotColumns = "";
	/**
	 * 100 characters indexed by table number: '1' when the table has a snapshot sort (or filter),
	 * '0' when it has none, 'x' for numbers never offered; sent with the second statement in
	 * SaveChanges.
	 */
	private String m_csSortsState = "";
	private String m_csFiltersState = "";

	// Labels
	private Label m_hint1 = new Label("");
	private Label m_hint2 = new Label("");
	private Label m_highlightText = new Label("");
	private Label m_availableTablesLabel = new Label("Available Tables");
	private Label m_snapshotTablesLabel = new Label("Snapshot Tables");
	private Label m_hintSlot1 = new Label("");
	private Label m_hintSlot2 = new Label("");
	private Label m_sortsLabel = new Label("Sorts");
	private Label m_filtersLabel = new Label("Filters");
	private Label m_snapshotSortLabel = new Label("Snapshot Sort:");
	private Label m_snapshotFilterLabel = new Label("Snapshot Filter:");
	private Label m_statusLabel = new Label("");
	private Label m_allTablesLabel = new Label(
			"___________________________For All Snapshot Tables_________________________________________________");
	private Label m_eachTableLabel = new Label(
			"___________________________For Each Snapshot Table_________________________________________________");
	
	// Buttons
	private Button m_buttonIn = new Button("Add >>");
	private Button m_buttonOut = new Button("<< Remove");
	private Button m_buttonAlias = new Button("Change Alias");
	private Button m_buttonClearAll = new Button("<< Clear All");
	private Button m_buttonMoveUp = new Button("Move Up >>");
	private Button m_buttonMoveDown = new Button("Move Down >>");
	private Button m_buttonGetSorts = new Button("Sorts and Filters");
	private Button m_buttonCopyToUsers = new Button("Copy To Users");
	private Button m_buttonOk = new Button("Ok");
	private Button m_buttonSave = new Button("Save");
	private Button m_buttonCancel = new Button("Cancel");
	private Button m_buttonCancelAlias = new Button("Cancel");
	private Button m_buttonNewSort = new Button("New Sort");
	private Button m_buttonNewFilter = new Button("New Filter");
	private Button m_buttonEditSort = new Button("Edit Sort");
	private Button m_buttonEditFilter = new Button("Edit Filter");
	private Button m_buttonSetSort = new Button("Set Snapshot Sort");
	private Button m_buttonSetFilter = new Button("Set Snapshot Filter");
	private Button m_buttonGetDefaultSort = new Button("Get Sytem Default");
	private Button m_buttonGetDefaultFilter = new Button("Get Sytem Default");

	// Checkboxes
	private Checkbox m_cbPopupMenu = new Checkbox("Display Popup Menu");
	private Checkbox m_cbLinkedData = new Checkbox("Display Linked Data");
	private Checkbox m_cbHeader = new Checkbox("Display Table Header");
	private Checkbox m_cbSep = new Checkbox("Display Record Separators");

	// Lists
	private List m_listIn = new List(20, false);
	/**
	 * Snapshot tables in display order; this order becomes the saved snap_defdisplay list.
	 */
	private List m_listOut = new List(20, false);
	private List m_listSorts = new List(10, false);
	/**
	 * Hidden lists parallel to the visible ones: the item at each index is the primarykey of the
	 * sort or filter shown at that index, with "(none)" at index 0 in both.
	 */
	private List m_listSortsKeys = new List(10, false);
	private List m_listFilters = new List(10, false);
	private List m_listFiltersKeys = new List(10, false);
	/**
	 * Indexed by table number: -1 marks that the table's snapshot sort (or filter) is (none), 0
	 * that one is set; SaveChanges turns these into the state strings.
	 */
	private int[] m_nNoneSorts = new int[100];
	private int[] m_nNoneFilters = new int[100];
        
	// TextFields
	private TextField m_textAlias = new TextField("");
	private TextField m_textSort = new TextField("");
	private TextField m_textFilter = new TextField("");

	// others
	private int m_nFilterCount = 0;
	private int m_nSortCount = 0;
	private int m_nCopyCount = 0;
	private int m_nSnapshotFileCount = 0;
	private int m_nLabelCount = 0;
	private int m_nLastFileNum = -1;
	/**
	 * Indexed by table number: 1 marks a table removed from the snapshot list since loading;
	 * SaveChanges clears the mark for tables that were added back and nulls the columns of the
	 * rest.
	 */
	private int[] nRemovedFiles = new int[100];
 
	/**
	 * Last list to gain focus, set by focusGained; keyPressed uses it to decide what Enter does.
	 */
	private Component m_componentFocus;

	private boolean m_bChange = false;

	/**
	 * Each flag marks a child page or the message dialog as open, so run() knows which one to
	 * watch for closing.
	 */
	private boolean m_bFilterOn = false;
	private boolean m_bSortOn = false;
	private boolean m_bUsersOn = false;
	private boolean m_bMessageOn = false;
	/**
	 * When true, mode 3 reports to the status line instead of navigating; init sets it false.
	 */
	private boolean m_bWindows = false;

	public Sort sortpage = new Sort();
	public Filter filterpage = new Filter();
	public CopyToUsers copyUsers = new CopyToUsers();

	/**
	 * Table catalogue from the server: number, name and location (1 once the table is in the
	 * snapshot list); the entry after the last table has number -2 and an empty name.
	 */
	public FileNames[] myFileList = new FileNames[100];

	/**
	 * Asks the userlist table for the login's admin flag; any '1' anywhere in the reply counts, so
	 * an empty or "error" reply means not an administrator. Every call is a server round trip, and
	 * many handlers call it.
	 */
	private boolean isAdmin() {
		// returns true if user is an administrator, otherwise false
		String csUser = m_csLogin;
		if (dllcall(0, "select user_mill_admin from userlist where upper(user_name) = upper(?)", "", csUser).indexOf("1") > -1) {
			return true;
		}
		return false;
	}

	/** The user the snapshot settings are kept under: MILLENNIUM_ADMIN for sa, millora and administrators. */
	private String getSnapshotUser() {
		return (m_csLogin.equalsIgnoreCase("sa")) || (m_csLogin.equalsIgnoreCase("millora")) || isAdmin() ? "MILLENNIUM_ADMIN" : m_csLogin;
	}
	// ------------------------------------------------------------------------

	public void init() {
		// nDown moves every row down 20 pixels and nUp moves the right-hand column right 80, so
		// the snapshot list sits at x = 246 + 80 = 326.
		int nDown = 20;
		int nUp = 80;

		if (m_bWindows)
			getAppletContext().showStatus(""); // clear status line
		topFrame = getParentFrame(this);

		m_csBackColor = getParameter("background");

		try {
			// Any failure building the dialog or parsing the colour is ignored so the panel still
			// loads.
			myMessage = new ModalDialog(getParentFrame(this));
			myMessage.setBackground(stringToColor(m_csBackColor));
		} catch (Exception e) {
		}

		m_csURL = getParameter("url");
		m_bWindows = false; // set to true to use window display instead of control's code

		// get the user
		String csSearch = "user=";
		// The search ignores case and takes the rest of the URL: ".../page?id=3&user=bob" gives
		// the login "bob".
		int nSearch = m_csURL.toLowerCase().indexOf(csSearch);
		if (nSearch > -1) {
			m_csLogin = m_csURL.substring(nSearch + csSearch.length());
		}
		// Appended after the login is read so the suffix never becomes part of m_csLogin.
		m_csURL += "&Open=";

		// clear the start screen
		filterpage.SetMyVisibleFlag(false);

		// set popdown controls to parameters
		filterpage.setBackColor(m_csBackColor);
		filterpage.setLogin(getSnapshotUser());
		filterpage.setParam(true);

		sortpage.setBackColor(m_csBackColor);
		sortpage.setParentFrame(topFrame);

		super.init();

		// getParameter returns null when the page gives no background, in which case white is
		// used.
		if (m_csBackColor != null)
			setBackground(stringToColor(m_csBackColor));
		else
			setBackground(stringToColor("FFFFFF"));

		// With no layout manager, addObject places each component at the absolute x, y, width and
		// height given.
		setLayout(null);
		m_hint1.setAlignment(Label.CENTER);
		m_hint2.setAlignment(Label.CENTER);
		m_highlightText.setAlignment(Label.CENTER);
		m_hintSlot1.setAlignment(Label.CENTER);
		m_hintSlot2.setAlignment(Label.CENTER);

		addObject(m_availableTablesLabel, 12, 5, 200, 16);
		addObject(m_listIn, 12, 2 + nDown, 203, 270);
		addObject(m_snapshotTablesLabel, 246 + nUp, 5, 200, 16);
		addObject(m_listOut, 246 + nUp, 2 + nDown, 203, 270);

		addObject(m_buttonIn, 139 + nUp, 7 + nDown, 100, 20);
		addObject(m_buttonOut, 139 + nUp, 32 + nDown, 100, 20);
		addObject(m_buttonMoveUp, 139 + nUp, 57 + nDown, 100, 20);
		addObject(m_buttonMoveDown, 139 + nUp, 82 + nDown, 100, 20);

		// Only the two built-in logins (the first compared case-sensitively) or an administrator
		// get the Copy To Users button on screen; its listeners are attached below either way.
		if (m_csLogin.compareTo("sa") == 0 || m_csLogin.toLowerCase().compareTo("millora") == 0 || isAdmin()) {
			addObject(m_buttonCopyToUsers, 139 + nUp, 107 + nDown, 100, 20);
		}

		addObject(m_buttonClearAll, 139 + nUp, 132 + nDown, 100, 20);
		addObject(m_buttonOk, 139 + nUp, 225 + nDown, 100, 20);
		addObject(m_buttonCancel, 139 + nUp, 250 + nDown, 100, 20);
		addObject(m_hint1, 14, 278 + nDown, 500, 16);
		addObject(m_hintSlot1, 124, 278 + nDown, 270, 16);
		addObject(m_hint2, 14, 292 + nDown, 500, 16);
		addObject(m_hintSlot2, 124, 292 + nDown, 270, 16);
		addObject(m_textAlias, 114 + nUp, 316 + nDown, 150, 20);
		addObject(m_buttonSave, 74 + nUp, 340 + nDown, 100, 20);
		addObject(m_buttonCancelAlias, 184 + nUp, 340 + nDown, 100, 20);

		addObject(m_eachTableLabel, 12, 300 + 15 + nDown, 510, 16);
		addObject(m_cbHeader, 13, 320 + 15 + nDown, 150, 16);
		addObject(m_cbSep, 246 + nUp, 320 + 15 + nDown, 200, 16);

		addObject(m_sortsLabel, 12, 340 + 15 + nDown, 100, 16);
		addObject(m_listSorts, 12, 356 + 15 + nDown, 203, 80);

		addObject(m_filtersLabel, 246 + nUp, 340 + 15 + nDown, 100, 16);
		addObject(m_listFilters, 246 + nUp, 356 + 15 + nDown, 203, 80);

		addObject(m_buttonNewSort, 12, 420 + 15 + 20 + nDown, 98, 20);
		addObject(m_buttonNewFilter, 246 + nUp, 420 + 15 + 20 + nDown, 98, 20);
		addObject(m_buttonEditSort, 116, 420 + 15 + 20 + nDown, 98, 20);
		addObject(m_buttonEditFilter, 350 + nUp, 420 + 15 + 20 + nDown, 98, 20);

		addObject(m_buttonSetSort, 12, 444 + 15 + 20 + nDown, 203, 20);
		addObject(m_buttonSetFilter, 245 + nUp, 444 + 15 + 20 + nDown, 203, 20);

		addObject(m_snapshotSortLabel, 12, 468 + 15 + 20 + nDown, 200, 16);
		addObject(m_snapshotFilterLabel, 246 + nUp, 468 + 15 + 20 + nDown, 200, 16);

		addObject(m_allTablesLabel, 12, 500 + 15 + 20 + nDown, 510, 16);
		addObject(m_cbPopupMenu, 13, 520 + 15 + 20 + nDown, 150, 16);
		addObject(m_cbLinkedData, 246 + nUp, 520 + 15 + 20 + nDown, 200, 16);


		// These stay hidden until used; ShowMyComponents also keeps the alias controls hidden.
		m_statusLabel.setVisible(false);
		m_textAlias.setVisible(false);
		m_buttonSave.setVisible(false);
		m_buttonCancelAlias.setVisible(false);

		m_hintSlot1.setVisible(false);
		m_hintSlot2.setVisible(false);

		m_hint1.setText("Use the buttons, or double-click to add and remove Snapshot tables.");
		m_hint2.setText("For each table, choose a Sort and Filter below to use on the Snapshot display.");

		// Lists also get a focus listener so focusGained can record which list Enter should act
		// on; buttons and text fields do not.
		addListListeners(m_listIn);
		addListListeners(m_listOut);
		addListListeners(m_listSorts);
		addListListeners(m_listFilters);
		addButtonListeners(m_buttonIn);
		addButtonListeners(m_buttonOut);
		addButtonListeners(m_buttonMoveUp);
		addButtonListeners(m_buttonMoveDown);
		addButtonListeners(m_buttonGetSorts);
		addButtonListeners(m_buttonClearAll);

		addButtonListeners(m_buttonOk);
		addButtonListeners(m_buttonAlias);
		addButtonListeners(m_buttonSave);
		addButtonListeners(m_buttonCancel);
		addButtonListeners(m_buttonCancelAlias);
		addButtonListeners(m_buttonNewSort);
		addButtonListeners(m_buttonEditSort);
		addButtonListeners(m_buttonSetSort);
		addButtonListeners(m_buttonNewFilter);
		addButtonListeners(m_buttonEditFilter);
		addButtonListeners(m_buttonSetFilter);
		addButtonListeners(m_buttonCopyToUsers);
		addButtonListeners(m_buttonGetDefaultSort);
		addButtonListeners(m_buttonGetDefaultFilter);

		addTextListeners(m_textAlias);
		addTextListeners(m_textAlias);
		addTextListeners(m_textAlias);
		addTextListeners(m_textSort);
		addTextListeners(m_textSort);
		addTextListeners(m_textFilter);
		addTextListeners(m_textFilter);

		// If loading fails, the error goes to the status line and standard output and stop() ends
		// the polling thread.
		try {
			InitializeFilelist();
			SetSortsFiltersState();
		} catch (Exception e) {
			getAppletContext().showStatus("Init and Load error: " + e);
			System.out.println("Init and Load error" + e.toString());
			stop();
		}
		m_listIn.requestFocus();
	}

	/**
	 * Creates a new polling thread on each start and re-arms m_bRun after an earlier stop().
	 */
	public void start() {
		thread = new Thread(this);
		m_bRun = true;
		thread.start();
	}

	/**
	 * Polls every 100 ms for a child page that has closed itself: an m_b...On flag says which page
	 * is open, and that page's own visible flag turning false says it is done. Only the first
	 * matching branch runs per pass, and the loop ends when stop() clears m_bRun or interrupts the
	 * sleep.
	 */
	public void run() {
		try {
			while (m_bRun) {
				if (!(filterpage.GetMyVisibleFlag()) && m_bFilterOn) {
					filterpage.setVisible(false);

					// Dirty means the page was opened and the lists must be reloaded; the
					// completed flag says whether a filter name came back to select.
					if (filterpage.getDirty()) {
						String csFilter = "";
						filterpage.setDirty(false);
						if (filterpage.getCompletedFlag())
							csFilter = filterpage.getFilterName();

						filterpage.setCompletedFlag(false);
						filterpage.setFilterName("");

						// A filter deleted on the page must also be cleared from user_settings and
						// from the Cancel restore statement.
						if (filterpage.getDeletedKey().length() > 0) {
							UpdateSettingsKey(1, filterpage.getDeletedKey());
						}

						// Reload first so a newly created filter is in the list; the first item
						// whose trimmed name matches is selected and then made the table's
						// snapshot filter.
						GetSortsFilters(0);
						if (csFilter.length() > 0) {
							int nIndex = 0;
							boolean bFound = false;
							while (!(bFound)
									&& nIndex < m_listFilters.getItemCount()) {
								if (csFilter.trim().compareTo(m_listFilters.getItem(nIndex).trim()) == 0) {
									bFound = true;
									m_listFilters.select(nIndex);
								}
								nIndex++;
							}
							SetSnapshot(m_listFilters);
						}
						ShowMyComponents(true);
					}

					// Clearing the flag stops this branch from firing again on the next pass.
					m_bFilterOn = false;
					m_statusLabel.setVisible(false);

					repaint();
					Thread.sleep(100);
				} else if (!(sortpage.GetMyVisibleFlag()) && m_bSortOn) {
					sortpage.setVisible(false);
					if (sortpage.getDirty()) {
						String csSort = "";
						sortpage.setDirty(false);
						if (sortpage.getCompletedFlag())
							csSort = sortpage.GetSortName();
						sortpage.setCompletedFlag(false);

						if (sortpage.getDeletedKey().length() > 0) {
							UpdateSettingsKey(0, sortpage.getDeletedKey());
						}
						// Same steps as the filter branch, for sorts: clear a deleted key, reload,
						// select the returned name and make it the snapshot sort.
						GetSortsFilters(1);
						if (csSort.length() > 0) {
							int nIndex = 0;
							boolean bFound = false;
							while (!(bFound)
									&& nIndex < m_listSorts.getItemCount()) {
								if (csSort.trim().compareTo(m_listSorts.getItem(nIndex).trim()) == 0) {
									bFound = true;
									m_listSorts.select(nIndex);
								}
								nIndex++;
							}
							SetSnapshot(m_listSorts);
						}
						ShowMyComponents(true);
					}

					m_bSortOn = false;
					m_statusLabel.setVisible(false);
					repaint();
					Thread.sleep(100);
				}
				else if (!(copyUsers.getMyVisibleFlag()) && m_bUsersOn) {
					copyUsers.setVisible(false);

					if (copyUsers.getDirty()) {
						copyUsers.setDirty(false);
						GetSortsFilters(1);
						ShowMyComponents(true);
					}

					m_bUsersOn = false;
					m_statusLabel.setVisible(false);

					repaint();
					Thread.sleep(100);
				} else if (m_bMessageOn) {
					if (!(myMessage.getMyActiveFlag())) {
						myMessage.setVisible(false);

						if (myMessage.getDirty()) {
							myMessage.setDirty(false);
						}
						m_bMessageOn = false;
					}
					Thread.sleep(100);
				} else
					Thread.sleep(100);
			}
		}

		catch (InterruptedException e) {
		}
	}

	// ------------------------------------------------------------------------

	private void CallCopyToUsers() {
		// First open adds the copy page over the whole panel and gives it codebase and login;
		// later opens re-show its controls and re-run init. m_bUsersOn lets run() notice when it
		// closes.
		ShowMyComponents(false);
		// Post-increment means only the open that finds the count at zero does the one-time setup.
		if (m_nCopyCount++ == 0) {
			addPosition(copyUsers, 0, 0, getBounds().width,
					getBounds().height);
			copyUsers.SetCodebase(getCodeBase().toString());
			copyUsers.SetLogin(m_csLogin);
			copyUsers.setSnapshotFlag(true);
		} else {
			copyUsers.ShowUserComponents(true);
			copyUsers.init();
		}
			
		copyUsers.setParentFrame(topFrame);
		copyUsers.setDirty(true);
		copyUsers.setVisible(true);
		copyUsers.setEnabled(true);
		copyUsers.setMyVisibleFlag(true);
		copyUsers.setBackColor(m_csBackColor);

		m_bUsersOn = true;
	}

	/**
	 * Opens the filter page for the selected snapshot table, either empty for a new filter or
	 * loaded with the selected filter's name; checkList must pass first.
	 */
	private void CallFilter() {
		if (!(checkList())) return;

		// "(none)" is the placeholder GetSortsFilters puts first, not a stored filter, so it
		// cannot be opened for editing.
		if (m_listFilters.getSelectedIndex() > -1 && m_listFilters.getSelectedItem().trim().compareTo("(none)") == 0) {
			myMessage.setDispMode(0);
			CallMyMessage("Snapshot Error", "The sole purpose of the (none) designator is to reset the Filter to use no filter in the Snapshot display.");
			return;
		}

		// The table number is sent as two digits: 7 becomes "07" and 12 stays "12".
		int nTable = GetFileNumber(m_listOut.getSelectedItem());

		String csTable = "";
		if (nTable < 10)
			csTable = "0" + nTable;
		else
			csTable = "" + nTable;

		filterpage.setFileNum(csTable);
		ShowMyComponents(false);

		// The new-filter flag is set true by a click on New Filter in mouseClicked and false by a
		// double-click on the filter list; only when it is false is the selected name handed over
		// for editing.
		if (filterpage.getNewFilterFlag()) {
			filterpage.setNewFilterFlag(true);
		}
		else {
			filterpage.setFilterName(m_listFilters.getSelectedItem());
			filterpage.setNewFilterFlag(false);
		}
		m_bFilterOn = true;
		filterpage.SetMyVisibleFlag(true);
		filterpage.setDirty(true);

		// The first open adds and places the page once; later opens reuse it and re-run init,
		// start and show_screen.
		if (m_nFilterCount++ == 0) {
			addPosition(filterpage, 2, 25, 515, 570);
			filterpage.setCodebase(getCodeBase().toString());
			filterpage.init();
			filterpage.start();
		} else {
			filterpage.setVisible(true);
			filterpage.ShowFilterComponents(true);
			filterpage.setMenuEnable(true);
			filterpage.init();
			filterpage.start();
			filterpage.show_screen();
		}
	}

	/**
	 * Opens the sort page for the selected snapshot table; setParam slot 2 carries the sort name
	 * (empty for a new sort), slot 1 the two-digit table number and slot 0 the settings user,
	 * which is set only on the first open.
	 */
	private void CallSort() {
		if (!(checkList()))
			return;
		m_bSortOn = true;
		sortpage.setDirty(true);
		sortpage.SetMyVisibleFlag(true);

		ShowMyComponents(false);

		// Callers set slot 2 before calling; for an edit the selected name is set again so the
		// status label shows it.
		if (sortpage.GetNewSortFlag())
			AddLabel("Sort Name: (New Sort)");
		else {
			sortpage.setParam(true, 2, m_listSorts.getSelectedItem());
			AddLabel("Edit Sort: " + sortpage.GetSortName());
		}
		// The sort page gets the current header and separator checkbox states for this table.
		sortpage.setHeader(m_cbHeader.getState());
		sortpage.setSep(m_cbSep.getState());

		int nTable = GetFileNumber(m_listOut.getSelectedItem());

		String csTable = "";
		if (nTable < 10)
			csTable = "0" + nTable;
		else
			csTable = "" + nTable;

		sortpage.setParam(true, 1, csTable);

		if (m_nSortCount++ == 0) {
			addPosition(sortpage, 4, 25, 522, 640);
			sortpage.setCodeBase(getCodeBase().toString());
			sortpage.setParam(true, 0, getSnapshotUser());
			sortpage.init();
			sortpage.start();
			sortpage.setShow();
		} else {
			sortpage.setVisible(true);
			sortpage.init();
			sortpage.start();
		}
	}

	/**
	 * Shows myMessage as a 370 by 184 box; y centres it vertically while x = width/2 - 100, so a
	 * 1920 by 1080 screen gives x 860, y 448. m_bMessageOn lets run() hide it once closed.
	 */
	public void CallMyMessage(String csTitle, String css) {
		int x, y;
		m_bMessageOn = true;
		myMessage.setDirty(true);
		myMessage.setMyActiveFlag(true);
		myMessage.setVisible(true);
		myMessage.setEnabled(true);
		myMessage.setDispMode(0);

		myMessage.setTitle(csTitle);
		y = (Toolkit.getDefaultToolkit().getScreenSize().height / 2) - 92;
		x = (Toolkit.getDefaultToolkit().getScreenSize().width / 2) - 100;

		myMessage.pack();
		myMessage.setBounds(x, y, 370, 184);
		myMessage.myshow();
		myMessage.setlabel(css);
	}

	/**
	 * The first call places the status label at the top of the panel and sets its alignment and
	 * font; later calls only update the text and show it.
	 */
	private void AddLabel(String csText) {
		m_statusLabel.setText(csText);
		m_statusLabel.setVisible(true);

		if (m_nLabelCount++ == 0) {
			addPosition(m_statusLabel, 25, 5, 480, 20);
			m_statusLabel.setAlignment(Label.CENTER);
			m_statusLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		} else
			m_statusLabel.setVisible(true);
	}

	// ------------------------------------------------------------------------

	private boolean checkList() {
		// Returns false and explains when the snapshot list is empty or has no selection; an empty
		// list gives "Add a table name from the Available Tables list to the Snapshot Tables list
		// before continuing." The sort and filter pages depend on a selected table.
		boolean bGood = true;
		String csMessage = "";

		if (m_listOut.getItemCount() == 0) {
			bGood = false;
			csMessage = "Add a table name from the Available Tables list to ";
		} else if (m_listOut.getSelectedIndex() == -1) {
			bGood = false;
			csMessage = "Choose a table name from ";
		}
		if (!(bGood)) {
			CallMyMessage("Table List Error", csMessage + "the Snapshot Tables list before continuing.");
		}
		return bGood;
	}
	// ------------------------------------------------------------------------

	public void paint(Graphics g) {
		// Draws a border 1 pixel inside the panel, then either outlines a 90-pixel-tall box
		// starting at the first hint slot, widened 5 pixels each side, while m_bChange is set, or
		// fills that area with the background colour to erase the outline.
		g.setColor(Color.black);
		Rectangle r = getBounds();
		g.drawRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2);

		r = m_hintSlot1.getBounds();
		r.x -= 5;
		r.y -= 1;
		r.width += 10;
		r.height = 90;

		if (m_bChange) {
			g.drawRect(r.x, r.y, r.width, r.height);
		} else {
			if (m_csBackColor != null)
				g.setColor(stringToColor(m_csBackColor));
			else
				g.setColor(stringToColor("FFFFFF"));
			g.fillRect(r.x - 1, r.y - 1, r.width + 2, r.height + 2);
		}
		super.paint(g);
	}



	/**
	 * Interrupting breaks the sleep in run() with InterruptedException, so the loop ends at once
	 * rather than after the next check.
	 */
	public void stop() {
		m_bRun = false;
		if (thread != null)
			thread.interrupt();
	}

	/**
	 * Walks up the container chain from comp and returns the first Frame found, comp itself
	 * included, or null when none encloses it.
	 */
	public Frame getParentFrame(Component comp) {
		Frame myFrame;
		Component myParent;

		myParent = comp;

		if (myParent instanceof Frame) {
			myFrame = (Frame) myParent;
			return myFrame;
		}
		while ((myParent = myParent.getParent()) != null) {
			if (myParent instanceof Frame) {
				myFrame = (Frame) myParent;
				return myFrame;
			}
		}
		return null;
	}

	public void killme() {
		setVisible(true);
	}

	public void show_message(String s) {
		getAppletContext().showStatus(s);
	}

	/**
	 * Each registration routes that component's events to the handlers of this panel.
	 */
	private void addListListeners(List comp) {
		comp.addKeyListener(this);
		comp.addMouseListener(this);
		comp.addActionListener(this);
		comp.addFocusListener(this);
	}

	private void addButtonListeners(Button comp) {
		comp.addKeyListener(this);
		comp.addMouseListener(this);
		comp.addActionListener(this);
	}

	private void addTextListeners(TextField comp) {
		comp.addKeyListener(this);
		comp.addMouseListener(this);
		comp.addActionListener(this);
	}

	// ------------------------------------------------------------------------

	public void keyPressed(KeyEvent e) {
		// Enter adds from the available list or removes from the snapshot list, depending on which
		// list last gained focus; focusGained must have set m_componentFocus before.
		m_highlightText.setText("");
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			if (m_componentFocus.equals(m_listIn))
				AddToList();
			if (m_componentFocus.equals(m_listOut)) {
				RemoveFromList();
			}
		}
	}

	// ------------------------------------------------------------------------

	public void keyReleased(KeyEvent e) {
		// Only navigation keys move the selection, so only they reload the sorts and filters for
		// the newly selected table.
		if (m_componentFocus == m_listOut) {
			if (e.getKeyCode() == KeyEvent.VK_DOWN
					|| e.getKeyCode() == KeyEvent.VK_UP
					|| e.getKeyCode() == KeyEvent.VK_HOME
					|| e.getKeyCode() == KeyEvent.VK_END
					|| e.getKeyCode() == KeyEvent.VK_PAGE_DOWN
					|| e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
				GetSortsFilters(2);
			}
		}
	}

	public void keyTyped(KeyEvent e) {
	}

	public void focusLost(FocusEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Only lists are recorded, so keyPressed acts only on the list that last had focus.
	 */
	public void focusGained(FocusEvent e) {
		Component comp = e.getComponent();

		if (comp instanceof List) {
			m_componentFocus = comp;
		}
	}

	/**
	 * A press on either table list clears the highlight text.
	 */
	public void mousePressed(MouseEvent e) {
		Component comp = e.getComponent();
		if (comp.equals(m_listIn) || comp.equals(m_listOut))
			m_highlightText.setText("");
	}

	// ------------------------------------------------------------------------

	public void mouseClicked(MouseEvent e) {

		// A single click on a selected snapshot table reloads its sorts and filters; a
		// double-click adds, removes, or opens the sort or filter editor, returning early for the
		// editors.
		Component comp = e.getComponent();

		if (comp.equals(m_listOut) && m_listOut.getSelectedIndex() > -1 && e.getClickCount() == 1) {
			GetSortsFilters(3);
		}

		if (e.getClickCount() >= 2) {
			if (comp.equals(m_listIn)) {
				AddToList();
			}
			if (comp.equals(m_listOut)) {
				RemoveFromList();
			}
			if (comp.equals(m_listSorts)) {
				if (m_listSorts.getSelectedIndex() > -1) {
					sortpage.setParam(true, 2, m_listSorts.getSelectedItem());
				} else {
					sortpage.setParam(true, 2, "");
				}
				CallSort();
				return;
			}
			if (comp.equals(m_listFilters)) {
				filterpage.setNewFilterFlag(false);
				CallFilter();
				return;
			}
		}
		// Button clicks also arrive here: New Sort clears the sort name, the Set buttons store the
		// selection, Copy To Users saves first so the copy works from current settings, and New
		// Filter raises the new-filter flag.
		if (comp.equals(m_buttonNewSort)) {
			sortpage.setParam(true, 2, "");
		}
		if (comp.equals(m_buttonSetSort)) {

			SetSnapshot(m_listSorts);
		}
		if (comp.equals(m_buttonSetFilter)) {
			SetSnapshot(m_listFilters);
		}

		if (comp.equals(m_buttonCopyToUsers)) {
			SaveChanges();
			CallCopyToUsers();
		}

		if (comp.equals(m_buttonNewFilter))
			filterpage.setNewFilterFlag(true);
		return;
	}

	// ------------------------------------------------------------------------

	private void SaveChanges() {
		// Writes the edited setup back: nulls the sort and filter columns of tables removed since
		// loading, stores the snapshot list, header and separator strings and checkbox flags in
		// one update, then sends those settings again with the sort and filter state strings
		// through mode 2.
		String csList = "", csTemp = "", csTemp2 = "";
		int nTable = 0, I = 0;
		String csUser = "";
		if ((m_csLogin.equalsIgnoreCase("sa")) || (m_csLogin.equalsIgnoreCase("millora")) || isAdmin()) {
			csUser = "MILLENNIUM_ADMIN";
		}
		else {
			csUser = m_csLogin;
		}

		// Forced true so headers and separators are always part of both statements.
		m_bChangedHeader = true;
		m_bChangedSep = true;

		// The state strings are rebuilt: 100 zeros, then for each listed table the character at
		// its number becomes '0' if its sort (or filter) is (none), else '1'. For table 7,
		// characters 0-6 are kept, the flag goes at 7 and the rest follows from 8.
		m_csSortsState = "";
		m_csFiltersState = "";
		for (I = 0; I < 100; I++) {
			m_csSortsState += "0";
			m_csFiltersState += "0";
		}
		for (I = 0; I < m_listOut.getItemCount(); I++) {
			String csFile = m_listOut.getItem(I).trim();
			nTable = GetFileNumber(csFile);

			csTemp = m_csSortsState;
			m_csSortsState = "";
			if (nTable > 0)
				m_csSortsState = csTemp.substring(0, nTable);
			if (m_nNoneSorts[nTable] == -1)
				m_csSortsState += "0";
			else
				m_csSortsState += "1";
			m_csSortsState += csTemp.substring(nTable + 1);
			
			csTemp = m_csFiltersState;
			m_csFiltersState = "";
			if (nTable > 0)
				m_csFiltersState = csTemp.substring(0, nTable);
			if (m_nNoneFilters[nTable] == -1)
				m_csFiltersState += "0";
			else
				m_csFiltersState += "1";
			m_csFiltersState += csTemp.substring(nTable + 1);

			
			// Two digits per table in list order: tables 7 then 12 give "0712", and the closing
			// "98" below makes "071298".
			if (nTable < 10 && nTable > -1)
				csList += "0" + nTable;
			else
				csList += nTable;
		}
		csList += "98";

		// Stores the checkbox states of the table shown last before the strings are written.
		if (m_nLastFileNum > -1)
			SetCheckboxFlags();

		// A table removed and then added back is no longer treated as removed; each two-digit pair
		// is checked, the closing 98 included.
		for (I = 0; I < csList.length(); I += 2) {
			String csValue = csList.substring(I, I + 2);
			int nValue = Integer.parseInt(csValue);
			if (nValue > -1)
				if (nRemovedFiles[nValue] == 1) nRemovedFiles[nValue] = 0;
		}

		// Numbers 44, 45, 50, 83 and 84 are passed over, matching the column list from
		// InitializeFilelist, which leaves them out.
		for (I = 0; I < nRemovedFiles.length; I++) {
			csTemp = "";
			csTemp2 = "";
			if (nRemovedFiles[I] == 1) {
				switch (I) {
					case 44:
					case 45:
					case 50:
					case 83:
					case 84:
						break;
					default:
						csTemp = "update user_settings set ";
						if (I < 10)
							csTemp2 = "0" + I;
						else
							csTemp2 = "" + I;
						csTemp += "snap_sort" + csTemp2 + " = null, snap_filter" + csTemp2 + " = null";
					}
				}

			if (csTemp.length() > 0) {
				csTemp += " where upper(user_name) = upper(?)";
				dllcall(0, csTemp, "", csUser);
			}
		}

		// For example: update user_settings set snap_defdisplay = '071298', headers = '...',
		// separators = '...', popup_menus = '1', linked_data = '0' where upper(user_name) =
		// upper(?).
		csTemp = "update user_settings set snap_defdisplay = '" + csList + "'";

		if (m_bChangedHeader)
			csTemp += ", headers = '" + m_csHeaders + "'";

		if (m_bChangedSep)
			csTemp += ", separators = '" + m_csSeparators + "'";

		if (m_cbPopupMenu.getState())
			csTemp += ", popup_menus = '1'";
		else csTemp += ", popup_menus = '0'";

		if (m_cbLinkedData.getState())
			csTemp += ", linked_data = '1'";
		else csTemp += ", linked_data = '0'";

		csTemp += " where upper(user_name) = upper(?)";
		dllcall(0, csTemp, "", csUser);

		// The second statement repeats the first, appends the quoted sort and filter state strings
		// after linked_data, and goes to the user-settings update script through mode 2 instead of
		// the statement runner.
		csTemp = "update user_settings set snap_defdisplay = '" + csList + "'";

		if (m_bChangedHeader)
			csTemp += ", headers = '" + m_csHeaders + "'";

		if (m_bChangedSep)
			csTemp += ", separators = '" + m_csSeparators + "'";

		if (m_cbPopupMenu.getState())
			csTemp += ", popup_menus = '1'";
		else csTemp += ", popup_menus = '0'";

		if (m_cbLinkedData.getState())
			csTemp += ", linked_data = '1'";
		else csTemp += ", linked_data = '0'";

		csTemp += "'" + m_csSortsState + "','" + m_csFiltersState + "'";

		csTemp += " where upper(user_name) = upper(?)";

		dllcall(2, csTemp, "", csUser);

	}


	/**
	 * Dispatches on the button label used as action command; several branches also need a
	 * selection, so Move Up with nothing selected does nothing.
	 */
	public void actionPerformed(ActionEvent e)

	{
		String ActionCommand = e.getActionCommand();
		String csList = "";
		int nIndex = 0;
		String csUser = "";

		if ((m_csLogin.equalsIgnoreCase("sa")) || (m_csLogin.equalsIgnoreCase("millora")) || isAdmin()) {
			csUser = "MILLENNIUM_ADMIN";
		}
		else {
			csUser = m_csLogin;
		}

		m_highlightText.setText("");

		if ((nIndex = m_listIn.getSelectedIndex()) > -1)
			if (ActionCommand.compareTo("Add >>") == 0) {
				AddToList();
			}

		if (m_listOut.getSelectedIndex() > -1)
			if (ActionCommand.compareTo("<< Remove") == 0) {
				RemoveFromList();
			}

		// Move Up swaps the item with the one above and keeps it selected: index 2 goes to 1,
		// index 0 stays put; Move Down mirrors this at the bottom.
		if ((nIndex = m_listOut.getSelectedIndex()) > -1)
			if (ActionCommand.compareTo("Move Up >>") == 0) {
				if (nIndex > 0) { // only move up
					csList = m_listOut.getItem(nIndex);
					m_listOut.remove(nIndex);
					m_listOut.add(csList, nIndex - 1);
					m_listOut.select(nIndex - 1);
				}
			}

		if ((nIndex = m_listOut.getSelectedIndex()) > -1)
			if (ActionCommand.compareTo("Move Down >>") == 0) {
				if (nIndex < m_listOut.getItemCount() - 1) { // only move down
					csList = m_listOut.getItem(nIndex);
					m_listOut.remove(nIndex);
					m_listOut.add(csList, nIndex + 1);
					m_listOut.select(nIndex + 1);
				}
			}

		if (ActionCommand.compareTo("<< Clear All") == 0) {
			RemoveAllFromList();
		}
		// Ok saves, then navigates the control frame to the stored URL with "S" after "&Open=".
		if (ActionCommand.compareTo("Ok") == 0)
		{
			SaveChanges();
			m_csURL += "S";
			dllcall(3, "", "");
		}

		// Cancel runs m_csOriginalSettings to put back the loaded settings before leaving with
		// "RESTORE"; both Cancel buttons carry this label.
		if (ActionCommand.compareTo("Cancel") == 0 && !m_bChange)
		{

			// restore original user settings
			dllcall(0, m_csOriginalSettings, "", csUser);

			m_csURL += "RESTORE";
			dllcall(3, "", "");
		}

		// Edit needs an index above 0 because index 0 is the (none) placeholder; New always clears
		// the name so the sort page opens empty.
		if (ActionCommand.compareTo("New Sort") == 0 || (ActionCommand.compareTo("Edit Sort") == 0 && m_listSorts.getSelectedIndex() > 0)) {
			if (m_listSorts.getSelectedIndex() > -1)
				{
				sortpage.setParam(true, 2, m_listSorts.getSelectedItem());
				}
			if (m_listSorts.getSelectedIndex() == -1 || ActionCommand.compareTo("New Sort") == 0)
				{
				sortpage.setParam(true, 2, "");
				}
			CallSort();
		}
		if (ActionCommand.compareTo("New Filter") == 0
				|| (ActionCommand.compareTo("Edit Filter") == 0 && m_listFilters
						.getSelectedIndex() > 0))
			CallFilter();

		if ((ActionCommand.compareTo("Sorts and Filters") == 0)
				&& (m_listOut.getSelectedIndex() > -1))
			GetSortsFilters(4);

		if (ActionCommand.compareTo("Copy To Users") == 0)
			{
			CallCopyToUsers();
			}
	}

	// ------------------------------------------------------------------------

	private void HighlightMessage(String csHighlight) {
		// Wraps the text in arrow markers with padding, for example "<<<            Saved
		// >>>".
		m_highlightText.setText("<<<            " + csHighlight + "            >>>");
	}
	// ------------------------------------------------------------------------

	private void HighlightMessage2(String csHighlight) {
		m_hintSlot2.setText("<<<            " + csHighlight + "            >>>");
	}
	// ------------------------------------------------------------------------

	private void UpdateSettingsKey(int nMode, String csKey) {
		// called when a sort or filter is deleted
		String csSearch = "", csSearch2 = "null", csSearch3 = "", csNumber = "", csUser = "";
		// nMode 0 means a sort key and 1 a filter key was deleted for table m_nLastFileNum. If the
		// restore statement still holds that key for the table, it is replaced by null so Cancel
		// cannot bring it back; the column is then nulled in user_settings and mode 4 sends the
		// kind digit and the two-digit table number.
		int nIndex = 0, I = 0;

		if ((m_csLogin.equalsIgnoreCase("sa")) || (m_csLogin.equalsIgnoreCase("millora")) || isAdmin()) {
			csUser = "MILLENNIUM_ADMIN";
		}
		else {
			csUser = m_csLogin;
		}

		if (nMode == 0) {
			csSearch = "snap_sort";
			csSearch3 = "0";
		} else {
			csSearch = "snap_filter";
			csSearch3 = "1";
		}
		if (m_nLastFileNum < 10) {
			csSearch += "0" + m_nLastFileNum + " = ";
			csNumber += "0" + m_nLastFileNum;
		} else {
			csSearch += m_nLastFileNum + " = ";
			csNumber += m_nLastFileNum;
		}

		if ((nIndex = m_csOriginalSettings.indexOf(csSearch)) > -1) {
			String csTemp = "";
			I = nIndex + csSearch.length();

			// Reads the value up to the next comma or space: in "snap_sort07 = 17 , snap_filter07
			// = 22" it is "17", and with key "17" the text becomes "snap_sort07 = null , ...".
			while (I < m_csOriginalSettings.length()) {
				if (m_csOriginalSettings.charAt(I) == ',' || m_csOriginalSettings.charAt(I) == ' ')
					break;
				csTemp += m_csOriginalSettings.charAt(I++);
			}
			if (csKey.compareTo(csTemp) == 0 && csKey.length() == csTemp.length())
			{
				// the deleted key is not put back by Cancel; I is at the end of its value
				csTemp = m_csOriginalSettings.substring(0, nIndex + csSearch.length());
				csTemp += csSearch2;
				csTemp += m_csOriginalSettings.substring(I);
				m_csOriginalSettings = csTemp;
			}
		}

		csSearch2 = "update user_settings set " + csSearch + " null where upper(user_name) = upper(?)";
		dllcall(0, csSearch2, "", csUser);
		dllcall(4, csSearch3, csNumber);
	}

	// ------------------------------------------------------------------------

	private void SetSnapshot(List listComponent)
	{
		// Makes the selected item of listComponent the snapshot sort or filter of m_nLastFileNum,
		// the table GetSortsFilters loaded last. It writes the primary key from the parallel key
		// list at the same index into user_settings, flags the chosen row snapshot_active 'Y' and
		// updates the label.
		List listKeys;
		Label labelSnapshot;
		String csSortFilter = "", csKey = "", csFileField = "", csTemp = "", csNumber = "", csUser = "";
		String csUserField = "";

		// get new user when loggin in as "SA", otherwise not

		if ((m_csLogin.equalsIgnoreCase("sa")) || (m_csLogin.equalsIgnoreCase("millora")) || isAdmin()) {
			csUser = "MILLENNIUM_ADMIN";
		}
		else {
			csUser = m_csLogin;
		}

		// The sorts and filters tables name their user and file-number columns differently, so the
		// names are picked here along with the list pair and label.
		if (listComponent.equals(m_listSorts)) {
			listKeys = m_listSortsKeys;
			csSortFilter = "Sort";
			csUserField = "userid";
			csKey = "sort_name";
			csFileField = "filenum";
			labelSnapshot = m_snapshotSortLabel;
		} else {
			listKeys = m_listFiltersKeys;
			csSortFilter = "Filter";
			csUserField = "user_name";
			csKey = "filter_name";
			csFileField = "file_number";
			labelSnapshot = m_snapshotFilterLabel;
		}

		if (listComponent.getSelectedIndex() == -1 || listComponent.getItemCount() == 0) {
			if (listComponent.getItemCount() == 0) {
				CallMyMessage("Set Snapshot Sort and Filter", "Click the New " + csSortFilter + " button to create a " + csSortFilter + " to use in the Snapshot.");
			} else
				CallMyMessage("Set Snapshot Sort and Filter", "Choose a " + csSortFilter + " from the " + csSortFilter + "s list to use in the Snapshot.");
			return;
		}

		if (m_nLastFileNum < 10)
			csNumber += "0" + m_nLastFileNum;
		else csNumber += m_nLastFileNum;

		// Choosing (none) nulls the column, sets snapshot_active 'N' on every sort or filter of
		// that user and table, and records -1 so SaveChanges writes '0' into the state string.
		if (listComponent.getSelectedItem().compareTo("(none)") == 0)
		{
			// indexOf("ort") > 0 holds only for "Sort".
			if (csSortFilter.indexOf("ort") > 0)
				m_nNoneSorts[m_nLastFileNum] = -1;
			else
				m_nNoneFilters[m_nLastFileNum] = -1;
			csTemp = "update user_settings set snap_" + csSortFilter.toLowerCase() + csNumber + " = null where upper(user_name) = upper(?)";
			dllcall(0, csTemp, "", csUser);
			csTemp = "update " + csSortFilter.toLowerCase() + "s set snapshot_active = 'N' where upper(" + csUserField + ") = upper(?) and " + csFileField + " = '" + csNumber + "'";
			dllcall(0, csTemp, "", csUser);
		}
		else
		{
			if (csSortFilter.indexOf("ort") > 0)
				m_nNoneSorts[m_nLastFileNum] = 0;
			else
				m_nNoneFilters[m_nLastFileNum] = 0;
			// For table 7 and key 17 this gives "update user_settings set snap_sort07 = 17 where
			// upper(user_name) = upper(?)".
			csTemp = "update user_settings set snap_" + csSortFilter.toLowerCase() + csNumber + " = "+ listKeys.getItem(listComponent.getSelectedIndex()) + " where upper(user_name) = upper(?)";
			dllcall(0, csTemp, "", csUser);
			csTemp = "update " + csSortFilter.toLowerCase() + "s set snapshot_active = 'Y' where " + csKey + " = ? and upper(" + csUserField + ") = upper(?) and " + csFileField + " = '" + csNumber + "'";
			dllcall(0, csTemp, "", listComponent.getSelectedItem().trim(), csUser);
		}
		labelSnapshot.setText("Snapshot " + csSortFilter + ": " + listComponent.getSelectedItem());
	}
	// ------------------------------------------------------------------------

	public void ShowOut(String cs)
		{
		// Prints cs to standard output with control characters shown as their codes, so "a\tb"
		// prints as a<9>b, followed by ===== and a line break.
		int I=0;
		for (I=0;I < cs.length();I++)
			{
			if (cs.charAt(I) < ' ')
				{
				char c=cs.charAt(I);
				System.out.print("<"+(int)c+">");
				}
			else
				{
				System.out.print(cs.charAt(I));
				}
			}
		System.out.println("=====");
		}
	// ------------------------------------------------------------------------

	private void AddToList() {
		// Moves the selected available table to the end of the snapshot list and selects it,
		// selects the item that slid into the vacated index of the available list, then loads
		// sorts and filters for the new table. Blank items are not moved.
		int nIndex = 0;

		if ((nIndex = m_listIn.getSelectedIndex()) > -1) {
			if (m_listIn.getItem(nIndex).trim().length() > 0) {
				m_listOut.add(m_listIn.getItem(nIndex));
				m_listOut.select(m_listOut.getItemCount() - 1);
				m_listIn.remove(nIndex);
				m_listIn.select(nIndex);
				GetSortsFilters(5);
			}
		}
	}
	// ------------------------------------------------------------------------

	private void RemoveFromList() {
		// Returns the selected snapshot table to the available list: its sorts and filters become
		// inactive, its user_settings sort and filter columns are nulled except for numbers 44,
		// 45, 50, 83 and 84, and nRemovedFiles records it for SaveChanges.
		int nValue = m_listOut.getSelectedIndex();
		int nIndex = 0;
		boolean bFound = false;
		String csSql = "", csNumber = "";
		String csUser = getSnapshotUser();

		if (nValue > -1) {
			int nSelect = nValue;
			// Selection passes to the item that takes the removed one's place, or to the one above
			// when the last goes: removing index 2 of 3 selects index 1.
			if (nValue == m_listOut.getItemCount() - 1)
				nValue = nValue - 1;
			String csFile = m_listOut.getItem(nSelect).trim();
			if (csFile.length() > 0) {
				nIndex = GetFileNumber(csFile);

				// Pads to two digits, so table 7 becomes "07".
				if (nIndex < 10)
					csNumber = "0";
				csNumber += nIndex;

				csSql = "update sorts set snapshot_active = 'N' where upper(userid) = upper(?) and filenum = '" + csNumber + "'";
				dllcall(0, csSql, "", csUser);

				csSql = "update filters set snapshot_active = 'N' where upper(user_name) = upper(?) and file_number = '" + csNumber + "'";
				dllcall(0, csSql, "", csUser);

				csSql = "update user_settings set snap_sort" + csNumber + " = null, snap_filter" + csNumber + " = null where upper(user_name) = upper(?)";

				switch (nIndex)
				{
					case 44:
					case 45:
					case 50:
					case 83:
					case 84:
					break;
					default:
						dllcall(0, csSql, "", csUser);

				}

				nRemovedFiles[nIndex] = 1;
				m_listOut.remove(nSelect);
				if (m_listOut.getItemCount() > 0)
					m_listOut.select(nValue);
				else
					m_buttonIn.requestFocus();

				// The name goes in before the first item that sorts after it by case-sensitive
				// String.compareTo, so "Gifts" lands before "Notes"; with no such item it is
				// appended.
				if (m_listIn.getItemCount() == 0 || m_listIn.getItem(0).trim().length() == 0) {
					m_listIn.add(csFile);
				} else { // insert in correct alpha order
					nIndex = 0;
					while (!(bFound) && nIndex < m_listIn.getItemCount()) {
						if (csFile.compareTo(m_listIn.getItem(nIndex)) < 0) {
							bFound = true;
							m_listIn.add(csFile, nIndex);
						}
						nIndex++;
					}
					if (!(bFound)) // not in the list
						m_listIn.add(csFile);
				}
				// Sorts and filters are reloaded only while a snapshot table remains to be
				// selected.
				if (m_listOut.getItemCount() > 0) {
					GetSortsFilters(6);
				}
			}
		}
	}

	// ------------------------------------------------------------------------

	public void RemoveAllFromList() {
		// Removes every snapshot table in turn with the same updates as RemoveFromList; the outer
		// switch has only a default, and the inner one skips the user_settings update for the five
		// excluded numbers. A name already in the available list is not added twice.
		int nIndex = 0, nValue = 0;
		boolean bFound = false;
		String csSql = "";
		String csFile = "";
		String csUser = getSnapshotUser();

		while (m_listOut.getItemCount() > 0) {
			csFile = m_listOut.getItem(0);
			// need to remove sort and filter from database

			nValue = GetFileNumber(csFile);
			String csNumber = "";

			switch (nValue) {
			default:

				if (nValue < 10) {
					csNumber += "0";
				}

				csNumber += nValue;
				csSql = "update sorts set snapshot_active = 'N' where upper(userid) = upper(?) and filenum = '" + csNumber + "'";

				dllcall(0, csSql, "", csUser);

				csSql = "update filters set snapshot_active = 'N' where upper(user_name) = upper(?) and file_number = '" + csNumber + "'";

				dllcall(0, csSql, "", csUser);

				csSql = "update user_settings set snap_sort" + csNumber + " = null, snap_filter" + csNumber + " = null where upper(user_name) = upper(?)";

				switch (nValue)
				{
					case 44:
					case 45:
					case 50:
					case 83:
					case 84:
					break;
					default:

						dllcall(0, csSql, "", csUser);
				}
			}
			nRemovedFiles[nValue] = 1;
			m_listOut.remove(0);

			if (m_listIn.getItemCount() == 0
					|| m_listIn.getItem(0).trim().length() == 0) {
				m_listIn.add(csFile);
			} else { // insert in correct alpha order
				nIndex = 0;
				bFound = false;

				while (!(bFound) && nIndex < m_listIn.getItemCount()) {
					if (csFile.compareTo(m_listIn.getItem(nIndex)) == 0)
						bFound = true;
					else if (csFile.compareTo(m_listIn.getItem(nIndex)) < 0) {
						bFound = true;
						m_listIn.add(csFile, nIndex);
					}
					nIndex++;
				}
				if (!(bFound)) // not in the list
					m_listIn.add(csFile);
			}
		}
	}
	// ------------------------------------------------------------------------

	private int GetFileNumber(String csValue)
		{
		// Linear search of myFileList by exact name; returns the table number, or -1 once all 100
		// entries fail to match.
		int I = 0;
		while (I < myFileList.length) {
			if (csValue.compareTo(myFileList[I].name) == 0)
				return myFileList[I].number;
			I++;
			}
		return -1;
		}

	// ------------------------------------------------------------------------

	private void SetCheckboxFlags() { // set checkbox flags in memory
		// Copies the header and separator checkbox states into position m_nLastFileNum of
		// m_csHeaders and m_csSeparators; it must run before m_nLastFileNum moves to another
		// table, as GetSortsFilters and SaveChanges do.
		boolean bUpdate = false;
		String csNew = "";

		// Headers are rewritten when the string is too short to hold the position or its character
		// differs from the box; the rewrite pads to 100 with '0'. With headers "0100..." and table
		// 1 unchecked, position 1 becomes '0'.
		if (m_cbHeader.getState()) {
			if (m_csHeaders.length() <= m_nLastFileNum)
				bUpdate = true;
			else
			if (m_csHeaders.charAt(m_nLastFileNum) == '0') bUpdate = true;
		} else {
			if (m_csHeaders.length() <= m_nLastFileNum)
				bUpdate = true;
			else if (m_csHeaders.charAt(m_nLastFileNum) == '1') bUpdate = true; }
				if (bUpdate) {
					m_bChangedHeader = true;
					for (int I = 0; I < 100; I++) {
						if (I >= m_csHeaders.length()) csNew += "0";
						else if (I != m_nLastFileNum) csNew += m_csHeaders.charAt(I);
						 else {
							if (m_cbHeader.getState())
								csNew += "1";
							else
								csNew += "0"; }
					}
		m_csHeaders = csNew;
	}

	csNew = "";

	bUpdate = false;
	// Separators are rewritten only when the string already reaches the position, and they keep
	// their existing length.
	if (m_cbSep.getState()) {
		if (m_csSeparators.length() > m_nLastFileNum && m_csSeparators.charAt(m_nLastFileNum) == '0') bUpdate = true;
		} else {
			if (m_csSeparators.length() > m_nLastFileNum && m_csSeparators.charAt(m_nLastFileNum) == '1') bUpdate = true; }

			if (bUpdate) {
				m_bChangedSep = true;
				for (int I = 0; I < m_csSeparators.length(); I++) {
					if (I != m_nLastFileNum) csNew += m_csSeparators.charAt(I);
					else {
						if (m_cbSep.getState())
							csNew += "1";
						else
							csNew += "0"; }
			}
			m_csSeparators = csNew;
		}
	}

	// ------------------------------------------------------------------------

	private void GetSortsFilters(int nMode) {
		// Resets both lists to the (none) placeholder, finds the number of the selected snapshot
		// table, stores the previous table's checkbox states, then loads this table's sorts,
		// filters, current snapshot sort and filter, and checkbox states.
		int nTemp = -1, I = 0;
		String csTemp = "", csList = "", csFile = "", csName = "";
		String csTemp2 = "";
		String csTemp3 = "";
		boolean bFound = false, bActionOn = true;

		m_listSorts.removeAll();
		m_listSortsKeys.removeAll();
		m_listSorts.add("(none)");
		m_listSortsKeys.add("(none)");
		m_listFilters.removeAll();
		m_listFiltersKeys.removeAll();
		m_listFilters.add("(none)");
		m_listFiltersKeys.add("(none)");

		// Clears the sort name so the sort page gets no name left over from another table.
		sortpage.setParam(true, 2, "");

		if (m_listOut.getSelectedIndex() > -1) {
			I = 0;
			// The scan stops only on a match, so it needs the selected name to be among the
			// myFileList names, which is where both lists get their items.
			while (!(bFound)) {
				csFile = m_listOut.getSelectedItem();
				csFile = csFile.trim();
				csName = csFile;
				if (csFile.compareTo(myFileList[I].name) == 0) {
					bFound = true;
					nTemp = myFileList[I].number;
				}
				I++;
			}
		}


		if (nTemp > -1) {
			// Stores the previous table's checkbox states before m_nLastFileNum changes.
			if (m_nLastFileNum > -1)
				SetCheckboxFlags();


			m_nLastFileNum = nTemp;
			// csList is the quoted SQL literal such as '07'; the loop below strips the quotes into
			// csTemp2, giving 07 for column names.
			if (nTemp < 10)
				csList = "'0" + nTemp + "'";
			else
				csList = "'" + nTemp + "'";

// file number without quotes
			for (I = 0; I < csList.length(); I++) {
				if (csList.charAt(I) != '\'')
					csTemp2 += csList.charAt(I); }

// skip these files
			switch (nTemp)
			{
				case 44:
				case 45:
				case 50:
				case 83:
				case 84:
				bActionOn = false;
			}
			// Tables 44, 45, 50, 83 and 84 have no columns in m_csSnapshotColumns, so their
			// lookups are skipped and both lists keep only (none).
			if (bActionOn) {
				int I2 = 0;
				String csUser = "";
				csTemp3 = "";
				// The shared admin user does not see or pick the "Profile Default" sort or filter.
				csFile = "select sort_name, primarykey from sorts where filenum = " + csList + " and upper(userid) = upper(?)";
				if ((m_csLogin.equalsIgnoreCase("sa")) || (m_csLogin.equalsIgnoreCase("millora")) || isAdmin()) {
					csUser = "MILLENNIUM_ADMIN";
					csFile += " and sort_name <> 'Profile Default'";
				}
				else {
					csUser = m_csLogin;
				}

				csTemp = dllcall(0, csFile + "order by sort_name", "", csUser);
				I = 0;
				// Each reply row is a name, a tab and a key, ending in CR LF; the key runs to the
				// next character at or below tab. A row "Zip Order\t17\t\r\n" adds "Zip Order" and
				// key "17", keeping both lists aligned by index.
				while ((I2 = csTemp.indexOf("\r", I)) > -1) {
					int nTab = csTemp.indexOf("\t", I);
					if (nTab > I) {
						m_listSorts.add(csTemp.substring(I, I + (nTab - I)), -1);
					}
					String csK = "";
					nTab++;
					while (nTab < csTemp.length() && csTemp.charAt(nTab) > '\t') {
						csK += csTemp.charAt(nTab++);
					}
					m_listSortsKeys.add(csK, -1);
					I = I2 + 2;
				}

				// filters
				csFile = "select filter_name, primarykey from filters where file_number = " + csList;
				csFile += " and upper(user_name) = upper(?)";

				if (csUser.equalsIgnoreCase("MILLENNIUM_ADMIN")) {
					csFile += " and filter_name <> 'Profile Default'";
				}

				csTemp = dllcall(0, csFile + " and line_number = 1 order by filter_name", "", csUser);
				I = 0;
				while ((I2 = csTemp.indexOf("\r", I)) > -1) {
					int nTab = csTemp.indexOf("\t", I);
					if (nTab > I) {
						m_listFilters.add(csTemp.substring(I, I + (nTab - I)),-1);
					}
					String csK = "";
					nTab++;
					while (nTab < csTemp.length() && csTemp.charAt(nTab) > '\t') {
						csK += csTemp.charAt(nTab++);
					}
					m_listFiltersKeys.add(csK,-1);
					I = I2 + 2;
				}

				// Reads this table's stored snapshot sort and filter keys as the first two
				// tab-separated fields; the loop body runs once.
				csFile = "select snap_sort" + csTemp2 + ", snap_filter" + csTemp2 + ", headers, separators from user_settings where upper(user_name) = upper(?)";

				csTemp = dllcall(0, csFile, "", csUser);
				I2 = I = 0;
				while ((I = csTemp.indexOf("\t", I2)) > -1)
				{
					if (I > -1) {
						m_csCurrentSnapshotSort = "";
						if (I > I2) {
							m_csCurrentSnapshotSort = csTemp.substring(I2, I2 + I - I2);
						}
					}
					I++;

					I2 = I;
					I = csTemp.indexOf("\t", I2);
					if (I > -1) {
						m_csCurrentSnapshotFilter = "";
						if (I > I2) {
							m_csCurrentSnapshotFilter = csTemp.substring(I2, I2 + I - I2);
						}
					}
					I++;
					break;
				}


				// The stored key is looked up by primarykey to show the sort's name in the label.
				if (m_csCurrentSnapshotSort.length() > 0) {
					csTemp = "select sort_name from sorts where upper(userid) = upper(?) and primarykey = "
						+ m_csCurrentSnapshotSort;
					csTemp = dllcall(0, csTemp, "", csUser);
					I2 = 0;

					if ((I = csTemp.indexOf("\t", I2)) > -1)
						m_snapshotSortLabel.setText("Snapshot Sort: " + csTemp.substring(I2, I));
				}
				else
					m_snapshotSortLabel.setText("Snapshot Sort: (none)");

				if (m_csCurrentSnapshotFilter.length() > 0) {
					csTemp = "select filter_name from filters where upper(user_name) = upper(?) and primarykey = "
						+ m_csCurrentSnapshotFilter;
					csTemp = dllcall(0, csTemp, "", csUser);
					I2 = 0;
					if ((I2 = csTemp.indexOf("\t", I2)) > -1) {
						m_snapshotFilterLabel.setText("Snapshot Filter: " + csTemp.substring(0, I2));
					}
				}
				else
					m_snapshotFilterLabel.setText("Snapshot Filter: (none)");
			} // bActionOn check
		}

		setButtonState();

// disable sort and filter buttons for these tables
		csName = csName.toLowerCase();
		// Any character other than '0' at the table's position checks the box; a short string or
		// no selected table leaves it cleared.
		if (nTemp != -1 && m_csHeaders.length() > nTemp && m_csHeaders.charAt(nTemp) != '0')
			m_cbHeader.setState(true);
		else
			m_cbHeader.setState(false);
		if (nTemp != -1 && m_csSeparators.length() > nTemp && m_csSeparators.charAt(nTemp) != '0')
			m_cbSep.setState(true);
		else
			m_cbSep.setState(false);

		// Tables with these names, compared in lower case, cannot take sorts or filters, so their
		// six buttons are disabled.
		boolean bEnable=true;
		if ((csName.compareTo("basic data") == 0) || (csName.compareTo("death") == 0) ||
			(csName.compareTo("tracking") == 0) || (csName.compareTo("relation tree") == 0) ||
			(csName.compareTo("gift tree") == 0) || (csName.compareTo("giving trends") == 0) ||
			(csName.compareTo("dues tree") == 0) || (csName.compareTo("dues trends") == 0) ||
			(csName.compareTo("prospect tree") == 0))
			bEnable=false;

		m_buttonNewSort.setEnabled(bEnable);
		m_buttonEditSort.setEnabled(bEnable);
		m_buttonSetSort.setEnabled(bEnable);
		m_buttonNewFilter.setEnabled(bEnable);
		m_buttonEditFilter.setEnabled(bEnable);
		m_buttonSetFilter.setEnabled(bEnable);
	}

	// ------------------------------------------------------------------------

	private void ShowMyComponents(boolean bVisible) {
		// Shows or hides every child of the panel, then hides the alias field and its two buttons
		// whatever bVisible is.
		Component[] c = getComponents();
		int I;
		for (I = 0; I < c.length; I++) {
			Component componentToShow = c[I];
			componentToShow.setVisible(bVisible);
		}
		m_textAlias.setVisible(false);
		m_buttonSave.setVisible(false);
		m_buttonCancelAlias.setVisible(false);
	}

	// ------------------------------------------------------------------------

	private void setButtonState() {



		// Called from GetSortsFilters after both lists got their (none) item, so there both counts
		// are at least one; the name check that follows may disable the buttons again.
		if (m_listSorts.getItemCount() == 0) {
			m_buttonEditSort.setEnabled(false);
			m_buttonSetSort.setEnabled(false);
		} else {
			m_buttonEditSort.setEnabled(true);
			m_buttonSetSort.setEnabled(true);
		}

		if (m_listFilters.getItemCount() == 0) {
			m_buttonEditFilter.setEnabled(false);
			m_buttonSetFilter.setEnabled(false);
		} else {
			m_buttonEditFilter.setEnabled(true);
			m_buttonSetFilter.setEnabled(true);
		}
	}
	// ------------------------------------------------------------------------

	public String ReplaceBlanks(String csSource, boolean bOn) {
		// Maps characters that would break the query string: space to "~", "&" to "|", "#" to "^",
		// and with bOn a single quote is doubled. "a b&c" becomes "a~b|c".
		String csTemp = "";
		int nLength = csSource.length();

		for (int I = 0; I < nLength; I++) {
			if (csSource.charAt(I) == ' ')
				csTemp += "~";
			else if (csSource.charAt(I) == '&')
				csTemp += "|";
			else if (csSource.charAt(I) == '#')
				csTemp += "^";
			else if (bOn && csSource.charAt(I) == '\'')
				csTemp += "''";
			else
				csTemp += csSource.charAt(I);
		}
		return csTemp;
	}

	// ------------------------------------------------------------------------

	/** values: what the statement's ? marks stand for, in order, sent apart from it as Param1, Param2, ... */
	public String dllcall(int nMode, String csString, String csString2, String... values) {
		BufferedReader in;
		URL url = null;
		URLConnection urlConn;
		String url_list = "", csTemp = "", csResult = "";
		int nLength = 0;

		url_list = getCodeBase().toString();

		// Both strings go into the URL without encoding, so spaces, ampersands and hashes are
		// replaced first.
		csString = ReplaceBlanks(csString, false);
		csString2 = ReplaceBlanks(csString2, false);

		switch (nMode) {
		case 0: // send back delimited list of sql columns

			url_list += "../../scripts/mill/millsys.dll?CallExecuteStatementTab?User=" + m_csLogin + "&Mode=0&ParamString=" + csString;
			break;

		case 2: // update user_settings string

			url_list += "../../scripts/mill/millsys.dll?UpdateUserSettings?User=" + m_csLogin + "&Mode=1&List1=" + csString;
			break;

		case 3: // no error check
			url_list += "../../" + m_csURL;
			break;

		case 4: // snapshot off
			url_list += "../../scripts/mill/millsys.dll?TurnSnapshotOff?User=" + m_csLogin + "&Mode=" + csString + "&File=" + csString2;
			break;
		}
		for (int nParam = 0; nParam < values.length; nParam++)
			url_list += "&Param" + (nParam + 1) + "=" + URLEncoder.encode(values[nParam], StandardCharsets.ISO_8859_1).replace("+", "~");

		// With window display on, mode 3 reports the login on the status line instead of
		// navigating.
		if (m_bWindows && nMode == 3) {
			getAppletContext().showStatus("SN|" + m_csLogin);
			return "";
		}

		try {
			url = new URL(url_list);
		} catch (MalformedURLException e) {
			show_message("URL Error: " + url_list + e);
			System.out.println("Error -- URL: " + url_list + e);
			return "error";
		}

		try {
			urlConn = url.openConnection();

		} catch (IOException e) {
			show_message("Connection Error: " + url_list + e);
			System.out.println("Error -- openconnection: " + url_list + e);
			return "error";
		}

		urlConn.setUseCaches(false);
		// Mode 3 hands the URL to the browser and returns "" without reading a reply.
		if (nMode == 3) {
			getAppletContext().showDocument(url, m_csTarget);
			return "";
		}

		try {
			in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
		} catch (IOException e) {
			show_message("Stream Error: " + url_list + e);
			System.out.println("Error -- datainputstream: " + url_list + e);
			return "error";
		}

		try {
			do {
				try {
					csTemp = in.readLine();
				} catch (IOException err) {
					show_message("readline Error: " + url_list + err);
					System.out.println("Error -- readline: " + url_list + err);
					return "error";
				}

				if (csTemp != null) {
					nLength = csTemp.length();
					String csCompare = "";

					if (nLength > 4)
						csCompare = csTemp.substring(0, 5);

					// A reply line starting with "*" or "Error" ends the call with the string
					// "error", which callers receive as ordinary text.
					if ((csTemp.startsWith("*")
							&& nMode != 19 && nMode != 17 && nMode != 23) ||
							(csCompare.length() > 4 && csCompare.compareTo("Error") == 0)) {
						if (nMode != 10 || csString.indexOf("drop table") == -1) {
							show_message(csTemp);
							System.out.println("Error running: " + nMode + "==" + url_list);
							System.out.println("Snapshot Error -- ODBC error: " + url_list+ csTemp);
							return "error";
						}
					}

					// Only modes 0 and 1 keep line text, but every line adds CR LF, so a two-row
					// reply in mode 0 reads "row1\r\nrow2\r\n".
					switch (nMode)
					{
					case 0: // dllcall
					case 1: // send back a single value answer
						csResult += csTemp;
						break;
					default:
					}
					csResult += "\r\n";
				}
			} while (csTemp != null);
		} catch (Exception e) {
			System.out.println("dllcall do while exception: " + e);
		} finally {
			try { in.close(); } catch (IOException e) { }
		}
		return csResult;
	}

	// ------------------------------------------------------------------------

	private void SetSortsFiltersState() {
		// Runs m_csSnapshotColumns and walks the reply alongside that SELECT text: for each
		// snap_sortNN column it reads NN and takes the next tab-separated value, then does the
		// same for the following snap_filter column. A value marks '1' at NN and adds ",
		// snap_sortNN = value " to the restore statement; an empty field marks '0' and sets the
		// none flag.
		String csTemp = dllcall(0, m_csSnapshotColumns, "", getSnapshotUser());
		String csValue = "", csTemp2 = "", csNumber = "";
		int nColumn = 2, nSearch = 0, nF = 0;
		boolean bTest = true;

		while ((nColumn = csTemp.indexOf("\t")) > -1 && bTest) {
			nF = m_csSnapshotColumns.indexOf("snap_sort", nF);
			if (nF == -1)
				bTest = false;
			if (bTest) {
				// Skips the 9 letters of "snap_sort" and reads the two digits after them, so
				// "snap_sort07" gives 7.
				nF += 9;
				int nLength = nF + 2;
				csValue = "";
				while (nF < nLength) {
					csValue += m_csSnapshotColumns.charAt(nF++);
				}
				int nNumber = Integer.parseInt(csValue);
				csValue = "";
				while (csTemp.charAt(nColumn) != '\t')
					nColumn++;
				// A tab at index 0 means an empty field; csValue then holds just "\t", which the
				// test below reads as no key.
				if (nColumn > 0)
					csValue = csTemp.substring(0, nColumn);
				else
					csValue = "\t";
				csTemp = csTemp.substring(nColumn + 1);
				// The flag is spliced in at position nNumber, keeping the characters before and
				// after it.
				csTemp2 = m_csSortsState.substring(nNumber + 1);
				if (nNumber > 0)
					m_csSortsState = m_csSortsState.substring(0, nNumber);
				else
					m_csSortsState = "";
				if (nNumber < 10)
					csNumber = "0" + nNumber;
				else
					csNumber = "" + nNumber;

				if (csValue.charAt(0) != '\t') {
					m_csSortsState += "1";

					m_csOriginalSettings += ", snap_sort" + csNumber + " = " + csValue + " ";
				}
				else
				{
					m_csSortsState += "0";

					m_nNoneSorts[nNumber] = -1;
				}
					m_csSortsState += csTemp2;
					nColumn = m_csSnapshotColumns.indexOf("snap_filter", nSearch);

				if (nColumn > -1) {
					nSearch = nColumn + 11; // advance over text (note starts at the 'f')
					nColumn = csTemp.indexOf("\t");

					if (nColumn > -1) {
						while (csTemp.charAt(nColumn) != '\t')
							nColumn++;
						if (nColumn > 0)
							csValue = csTemp.substring(0, nColumn);
						else
							csValue = "\t";
						csTemp = csTemp.substring(nColumn + 1);
						csTemp2 = m_csFiltersState.substring(nNumber + 1);
						if (nNumber > 0)
							m_csFiltersState = m_csFiltersState.substring(0, nNumber);
						else
							m_csFiltersState = "";

						if (csValue.charAt(0) != '\t') {
							m_csFiltersState += "1";

							m_csOriginalSettings += ", snap_filter" + csNumber +" = " + csValue + " ";
						}
						else
						{
							m_csFiltersState += "0";

							m_nNoneFilters[nNumber] = -1;
						}

						m_csFiltersState += csTemp2;
					}
				}
			}
		}
		// Drops the trailing space and appends the where clause, so Cancel can run the statement
		// with the user as its parameter.
		m_csOriginalSettings = m_csOriginalSettings.substring(0, m_csOriginalSettings.length() - 1) + " where upper(user_name) = upper(?)";
	}

	// ------------------------------------------------------------------------

	private void InitializeFilelist()
	{

		// Loads the table catalogue, makes sure the user has a user_settings row, reads the stored
		// snapshot list and display flags, starts the Cancel restore statement, builds the
		// 100-character state strings and the snap column SELECT, and fills both lists.
		URL url = null;
		URLConnection urlConn;
		String url_list = "", csUser = "";
		int I = 0, I2 = 0, I3 = 0;

		// All 100 entries get a fresh object and both none flags start at 0 before anything is
		// read.
		for (I = 0; I < 100; I++)
		{
			myFileList[I] = new FileNames();
			m_nNoneSorts[I] = 0;
			m_nNoneFilters[I] = 0;
		}

		I = 0;
		String csTemp = getCodeBase().toString();
		url_list += csTemp + "../../scripts/mill/MillMoon.dll?GetTables";

		try {
			url = new URL(url_list);
		} catch (MalformedURLException err) {
			System.out.println("URL Error: " + err);
			return;
		}

		try {
			urlConn = url.openConnection();
		} catch (IOException e) {
			System.out.println("Connection Error: " + e);
			return;
		}

		urlConn.setUseCaches(false);

		BufferedReader in;
		try {
			in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
		} catch (IOException err) {
			System.out.println("Open Error: " + err);
			return;
		}

		do {
			try {
				csTemp = in.readLine();
			} catch (IOException err) {
				System.out.println("Read Error: " + err);
				return;
			}
			if (csTemp != null && csTemp.trim().length() > 0) { // a blank line names no table
				if (csTemp.startsWith("Error:")) {
					System.out.println(csTemp);
					return;
				}
				// Each line holds a two-digit number, then the name in the next 25 characters:
				// "07Gifts" gives number 7 and name "Gifts".
				String csTemp2 = csTemp.substring(0, 2);
				csTemp2 = csTemp2.trim();

				int nValue = Integer.parseInt(csTemp2);

				myFileList[I].number = nValue;
				csTemp2 = csTemp.substring(2, Math.min(csTemp.length(), 27));
				csTemp2 = csTemp2.trim();

				myFileList[I].name = csTemp2;
				I++;
			}
		} while (csTemp != null);

		// The entry after the last table gets number -2 and an empty name, which keeps it out of
		// the available list.
		myFileList[I].number = -2;
		myFileList[I].name = "";

		if ((m_csLogin.equalsIgnoreCase("sa")) || (m_csLogin.equalsIgnoreCase("millora")) || isAdmin()) {
			csUser = "millennium_admin";
		}
		else {
			csUser = m_csLogin;
		}

		csTemp = dllcall(0, "select user_name from user_settings where upper(user_name) = upper(?)", "", csUser);
		I2 = 0;
		// A user with no settings row gets one, so the selects and updates below have a row to
		// work on.
		if (csTemp.indexOf(csUser) == -1)
			dllcall(0, "insert into user_settings(user_name) values (?)", "", csUser);

		csTemp = "select snap_defdisplay, headers, separators, popup_menus, linked_data from user_settings where upper(user_name) = upper(?)";

		m_csOriginalSettings = "update user_settings set snap_defdisplay = '";

		csTemp = dllcall(0, csTemp, "", csUser);
		I = I2 = 0;

		if ((I = csTemp.indexOf("\t", I2)) > -1) {
			m_csSnapshotFiles = csTemp.substring(0, I);
			m_csOriginalSettings += m_csSnapshotFiles + "', ";
			I2 = I + 1;
		}
		if ((I = csTemp.indexOf("\t", I2)) > -1) {
			m_csHeaders = "";
			if (I > I2) {
				m_csHeaders = csTemp.substring(I2, I);
			}
			// Shorter strings are padded with '0' to 100 so every table number has a position, and
			// the padded string is marked for saving.
			if (m_csHeaders.length() < 100) {
				m_bChangedHeader = true;
				for (int nAdd = m_csHeaders.length(); nAdd < 100; nAdd++)
					m_csHeaders += "0";
			}

			m_csOriginalSettings += "headers = '" + m_csHeaders + "', ";
			I2 = I + 1;
		}
		if ((I = csTemp.indexOf("\t", I2)) > -1) {
			m_csSeparators = "";
			if (I > I2) {
				m_csSeparators = csTemp.substring(I2, I);
			}
			if (m_csSeparators.length() < 100) {
				m_bChangedSep = true;
				for (int nAdd = m_csSeparators.length(); nAdd < 100; nAdd++)
					m_csSeparators += "0";
			}
			m_csOriginalSettings += "separators = '" + m_csSeparators
					+ "', ";
			I2 = I + 1;
		}

		// snap_defdisplay holds two-digit numbers ending in 98: "071298" adds tables 7 then 12 to
		// the snapshot list in that order. An unparsable pair also ends the list.
		for (I = 0; I < m_csSnapshotFiles.length(); I += 2) {
			String csValue = "", csValue2 = "";
			int nSnapshot = 0;
			try {
				nSnapshot = Integer.parseInt(m_csSnapshotFiles.substring(I, I + 2));
			} catch (java.lang.Exception e) {
				nSnapshot = 98;
			}
			if (nSnapshot == 98)   // done flag
				I = m_csSnapshotFiles.length(); // done
			else {
				int nIndex = 0;
				while (nIndex < 100 && nIndex < myFileList.length && nSnapshot != myFileList[nIndex].number) {
					if (myFileList[nIndex].number == nSnapshot) {
						break;
					}
					nIndex++;
				}
				// location 1 keeps the table out of the available list filled at the end.
				if (nIndex < 100 && myFileList[nIndex].number == nSnapshot) {
					myFileList[nIndex].location = 1;

					m_listOut.add(myFileList[nIndex].name, -1);

					m_nSnapshotFileCount++;
				}
			}
		}


		// The popup and linked-data fields follow the separators; a leading '1' checks the box and
		// is recorded in the restore statement.
		if ((I = csTemp.indexOf("\t", I2)) > -1 && csTemp.charAt(I2) == '1') {
			m_cbPopupMenu.setState(true);

			m_csOriginalSettings += "popup_menus = '1', ";


		} else	m_csOriginalSettings += "popup_menus = '0', ";
		I2 = I + 1;

		if ((I = csTemp.indexOf("\t", I2)) > -1 && csTemp.charAt(I2) == '1') {
			m_cbLinkedData.setState(true);
			I2 = I + 1;

			m_csOriginalSettings += "linked_data = '1' ";

		} else	m_csOriginalSettings += "linked_data = '0' ";

		int[] nTables = new int[100];

		I = 0;
		// nRemovedFiles starts cleared, and nTables is filled with -1 so the column loop below
		// stops at the first unused slot.
		while (I < 100) {
			nRemovedFiles[I] = 0;
			nTables[I++] = -1;
		}
			I = I3 = 0;
		while (I < 100)
		{
		// Numbers 21, 23, 35, 36, 40, 41, 80, 43-68 except 44 and 45, 72-78, 82 and 85-99 get 'x'
		// in both state strings; the rest get '0' and go into nTables in ascending order.
		switch (I)
			{
			case 21:
			case 23:
			case 35:
			case 36:
			case 40:
			case 41:
			case 80:
				m_csSortsState += "x";
				m_csFiltersState += "x";
				break;

			default:
				if (I > 42 && I < 69 && I != 44 && I != 45)
					{
					m_csSortsState += "x";
					m_csFiltersState += "x";
					break;
					}
				if (I > 71 && I < 79)
					{
					m_csSortsState += "x";
					m_csFiltersState += "x";
					break;
					}
				if (I == 82 || I > 84)
					{
					m_csSortsState += "x";
					m_csFiltersState += "x";
					}
				else {
					m_csSortsState += "0";
					m_csFiltersState += "0";
					nTables[I3++] = I;
				}
			}
			I++;
			}

		// Builds "select snap_sort00, snap_filter00, snap_sort01, snap_filter01, ..." leaving out
		// 44, 45, 50, 83 and 84; table 0 comes first, so it gets no leading comma.
		m_csSnapshotColumns = "select ";

		I = 0;
		while (nTables[I] > -1)
			{
			switch (nTables[I])
				{
				case 44:
				case 45:
				case 50:
				case 83:
				case 84:
				break;
				default:
					String csNumber;
					if (nTables[I] < 10)
						csNumber = "0" + nTables[I];
					else
						csNumber = "" + nTables[I];
					if (nTables[I] > 0)
						m_csSnapshotColumns += ", ";
					m_csSnapshotColumns += "snap_sort" + csNumber + ", snap_filter" + csNumber;
				}
			I++;
			}

		m_csSnapshotColumns += " from user_settings where upper(user_name) = upper(?)";

		// Tables not already in the snapshot list, with a real number and a non-blank name, go to
		// the available list in catalogue order.
		for (I = 0; I < 100; I++)
		{
			if (myFileList[I].location == 0 && myFileList[I].number > -1)
			{
				if (myFileList[I].name.trim().length() > 0)
				{
						m_listIn.add(myFileList[I].name, -1);
				}
			}
		}
	}
}
