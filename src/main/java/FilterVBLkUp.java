/*
 * Runs a modal lookup dialog that searches one of seven server-side lookup tables, picked by
 * outerparent.special_table, and hands the chosen code and value back to the owning SetCompare.
 * TestIt and ShowIt set the table code, column names and title. myshow then lays out the controls
 * and runs an initial search through setSearchString. Every search goes through docall, which
 * requests rows over HTTP and either fills three parallel lists (display text, code, true value)
 * or, in test mode, accepts a single match. Row selection is tracked in m_nSelectedRow. OK writes
 * special_code and special_value, and OK, Cancel or closing the window removes the dialog's
 * controls.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

class FilterVBLkUp extends Dialog{
	private static final long serialVersionUID = -7992682690800473917L;
	/**
	 * Owning component; its special_table selects the lookup table and layout, and it receives the
	 * chosen special_code and special_value.
	 */
	SetCompare outerparent;
	private String m_csLogin  ="";
	private String m_csFile   ="";
	private String m_csCol    ="";
	private String m_csSearch ="";
	/**
	 * Table number read by getTableNumber and sent as TableNum by getTableValues, so it must be
	 * filled first.
	 */
	private String m_csFieldNumber = "";
	/**
	 * Index of the chosen row in the three parallel lists, or -1 when none is chosen; OK does
	 * nothing while it is -1.
	 */
	private int m_nSelectedRow;
	private int m_nRow;
	/**
	 * Display list; row n here matches row n of m_listCode and m_listTrueVals, which are never
	 * shown and keep the raw code and value.
	 */
	private CustomList m_listValue = new CustomList(20,false);
	private List m_listCode = new List(20,false);
	private List m_listTrueVals = new List(20,false);
	private TextField m_textSearch=new TextField("");
	private Label m_labelSearch = new Label("Search String:");
	private Label m_labelHint = new Label("");
	
	private CheckboxGroup m_group = new CheckboxGroup();
	private Checkbox m_checkCode = new Checkbox("Code", m_group, false);
	private Checkbox m_checkValue = new Checkbox("Value", m_group, true);
	private Checkbox m_checkAccount = new Checkbox("Account Number", m_group, false);
	
	Button OK = new Button("OK");
	Button Cancel = new Button("Cancel");
	Button Retry = new Button("Retry");
	private String val_colname;
	private String code_colname;
	/**
	 * Set while docall empties the lists so list-select events in that window do not copy text
	 * into the search field; Cancel leaves it set until myshow clears it again.
	 */
	private boolean clearing_box = false;
	private CustomChoice m_listGroup = new CustomChoice();
	/**
	 * Group codes kept in the same order as the entries of m_listGroup, one per line read by
	 * getTableValues.
	 */
	private List m_listGroupCodes = new List(20, false);
	
	FilterVBLkUp(Frame parent,SetCompare cparent){
		super(parent,"Select Attribute Type",true);
		outerparent = cparent;
		// Once any window listener is added (AWT's input methods add one when the search box takes
		// focus), the window's close no longer reaches handleEvent, so it is always passed on here.
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				handleEvent(new Event(FilterVBLkUp.this, Event.WINDOW_DESTROY, null));
			}
		});
		}
        /**
         * Switches to absolute positioning so the setBounds calls in addObject decide where each
         * control sits.
         */
        public void init(){
		setLayout(null);
		setBackground(Color.white);
		}
        private void addObject(Component C, int x, int y, int w, int h){
		add(C);
		C.setBounds(x,y,w,h);
		}
    	/**
    	 * Builds the layout and runs the first search with the current text, so val_colname and
    	 * m_csFile must already be set by TestIt or ShowIt. Table 5 hides the checkboxes and turns
    	 * Code on. Table 3 adds the Account Number choice. Table 1 adds the attribute-group
    	 * dropdown after its data loads.
    	 */
    	public void myshow(){
        setLayout(null);
        addObject(m_labelSearch,4,29,300,16);
		addObject(m_textSearch,4,47,300,20);
		addObject(m_listValue,4,70,300,130);
		m_checkValue.setState(true);
		if ((outerparent.special_table != 5)){
	    	addObject(m_checkCode,4,200,75,15);
	        addObject(m_checkValue,92,200,70,15);
		} else {
	    	m_checkCode.setState(true);
		}
		if ((outerparent.special_table == 3)){
	    	addObject(m_checkAccount,162,200,105,19);
		}
		addObject(m_labelHint,4,238,300,20);
		addObject(OK,50,264,70,20);
		addObject(Retry,130,264,70,20);
		addObject(Cancel,210,264,70,20);
		m_labelHint.setAlignment(Label.CENTER);
		setSearchString(m_textSearch.getText());
		if ((outerparent.special_table == 1)){
		    addObject(m_listGroup,150,218,130,20);
		    // getTableNumber fills m_csFieldNumber, which getTableValues sends as TableNum, so the
		    // two calls stay in this order.
		    getTableNumber();
		    getTableValues();
		    if (m_listGroup.getItemCount() > 0){
			m_listGroup.select(0);
			}
			m_listGroup.setVisible(true);
			}
		// Resets the flag in case an earlier Cancel left it set, so list clicks copy text again.
		clearing_box = false;
		m_listValue.requestFocus();
		return;
    	}
       public void set_text_string(String s){
         m_textSearch.setText(s);

       }
	public void update(Graphics g1){
		super.update(g1);
		paint(g1);
		}

	public void paint(Graphics g){
		setBackground(Color.white);
		if ((outerparent.special_table == 1)){
		    g.drawString("Search in Attribute Group:",5,232);
			}
		}
    /**
     * Re-runs the search using the column of the checked radio button. An empty search field does
     * nothing, because the row reset and docall sit inside the length check. Only the second
     * assignment to m_csSearch takes effect, so the server receives the search text with
     * apostrophes doubled, and the column name goes in m_csCol.
     */
    private void RetrySearch(){
		String s = m_textSearch.getText();
		if (s.length() > 0){
		    if (m_checkValue.getState()){
		        m_csSearch = "upper(" + val_colname + ") like upper('" + m_textSearch.getText() + "%')";
				m_csSearch = double_quote(s);
		        m_csCol = val_colname + "}";
		    } else if (m_checkCode.getState()){
		        m_csSearch = "upper(" + code_colname + ") like upper('" + m_textSearch.getText() + "%')";
				m_csSearch = double_quote(s);
		        m_csCol = code_colname + "}";
		    } else if (m_checkAccount.getState()){
				if ((outerparent.special_table == 3)){
		            m_csSearch = "upper(chart_acct) like upper('" + double_quote(s) + "%') order by upper(chart_acct)";
					m_csSearch = double_quote(s);
		            m_csCol = "chart_acct}";
		        } else {
		            m_csSearch = "upper(sol_accnt) like upper('" + double_quote(s) + "%') order by upper(sol_accnt)";
					m_csSearch = double_quote(s);
		            m_csCol = "sol_accnt}";
				}
			}
		m_nSelectedRow = -1;
		docall(0);
	}
}
        /**
         * Copies a clicked list row into the search field and records its index. A window-close
         * event removes the controls and tells the owner to dispose of the lookup. Every event
         * returns true after the superclass sees it.
         */
        public boolean handleEvent(Event evt){
		int id = evt.id;
		if ((id == Event.LIST_SELECT) && evt.target == m_listValue){
	    	if (!clearing_box){
	    	    m_nSelectedRow = m_listValue.getSelectedIndex();
	    	    m_textSearch.setText(m_listValue.getItem(m_nSelectedRow));
		    }
		} else if (id == Event.WINDOW_DESTROY){
                    remove_components();
		    outerparent.SpLookup_killme();
                    return(true);
		}
 		super.handleEvent(evt);
		return(true);
	}
       /**
        * Dispatches button presses and radio changes. OK needs a selected row, and it takes the
        * code and value from the hidden parallel lists at m_nSelectedRow, each cut at its first
        * '<'; for example code "R01<4000" becomes "R01". Changing the search column clears all
        * three lists so stale rows cannot be picked.
        */
       public  boolean action(Event evt, Object what){
	    String s;
			if (evt.target instanceof Button){
				s = (String)what;
				if (s.equals("Cancel")){
                                    remove_components();
				    clearing_box = true;
				    m_listValue.removeAll();
				    outerparent.SpLookup_killme();
				} else if (s.equals("OK")){
		    			if (m_listValue.getSelectedIndex() == -1){
						return true;
						}
		    			if (m_nSelectedRow == -1){
						return true;
						}
		    			s = m_listCode.getItem(m_nSelectedRow);
		    			int x = s.indexOf("<");
					if (x == -1){
							x = s.length();
		    					}
		    			outerparent.special_code = s.substring(0,x);
		    			s = m_listTrueVals.getItem(m_nSelectedRow);
		    			x = s.indexOf("<");
					if (x == -1){
							x = s.length();
		    					}
		    			outerparent.special_value = s.substring(0,x);
					outerparent.finished_edit();
					remove_components();
				} else if (s.equals("Retry")){
					RetrySearch();
				}
			} else if (evt.target instanceof Checkbox){
                        if (evt.target == m_checkCode || evt.target == m_checkValue || evt.target == m_checkAccount){
				m_listValue.removeAll();
				m_listCode.removeAll();
				m_listTrueVals.removeAll();
				m_labelHint.setText("Enter new Search text and press Retry.");
				m_textSearch.selectAll();
				m_textSearch.requestFocus();
                        }
		} else if (m_listValue.getSelectedIndex() != -1 && ((evt.target == m_listValue) || m_nSelectedRow != m_listValue.getSelectedIndex())){
				m_textSearch.setText(m_listValue.getSelectedItem());
				m_nSelectedRow = m_listValue.getSelectedIndex();
		}
	return true;
   }
   /**
    * Doubles every apostrophe, so "O'Neil" becomes "O''Neil". Empty input returns "", and a null
    * argument throws NullPointerException at equals.
    */
   public String double_quote(String s)
   {
       int i;
       String s1;
       String sl;

       sl  = "";
       if (s.equals("") == true) 
	    return("");
       for (i = 0; i < s.length(); i++){
          s1 = s.substring(i,i+1);
          sl = sl + s1;
          if (s.charAt(i) == '\'')
             sl += "'";
       }
       return(sl);
    }
	/**
	 * Runs a list search (docall mode 0) on the value column and clears the selection first; it
	 * also refreshes the login from the applet.
	 */
	public boolean setSearchString(String s){
		m_nSelectedRow = -1;
		m_csLogin = outerparent.outerparent.user_id;
		m_csSearch = "upper(" + val_colname + ") like upper('" + s + "%') order by upper(" + val_colname + ")";
		m_csSearch = double_quote(s);
		m_csCol = val_colname + "}";
		docall(0);
		return(true);
	}
	
	/**
	 * Looks for exactly one row matching s and stores it in outerparent.special_code and
	 * special_value. It tries the code column, then the value column, then for tables 3 and 4 an
	 * account column. It returns true at the first docall(1) that finds exactly one row, and false
	 * if none does.
	 */
	public boolean TestIt(String s){
		m_csLogin = outerparent.outerparent.user_id;
		val_colname = "table_val";
		code_colname = "table_code";
		if ((outerparent.special_table == 1)){
	    	m_csFile = "attribute_types";
			// The second assignment wins, so the table is sent to the server by this numeric code.
			m_csFile = "97";
	    	setTitle("Select Attribute Type");
		} else if ((outerparent.special_table == 2)){
	    	m_csFile = "institutions";
			m_csFile = "96";
	    	setTitle("Select Institution");
		} else if ((outerparent.special_table == 3)){
	    	m_csFile = "chart_of_accounts";
			m_csFile = "98";
	    	setTitle("Select Account");
	    	val_colname = "chart_val";
	    	code_colname = "chart_code";
		} else if ((outerparent.special_table == 4)){
	    	m_csFile = "solicitations";
			m_csFile = "99";
	    	setTitle("Select Solicitation");
	    	val_colname = "sol_val";
       		code_colname = "sol_code";
		} else if ((outerparent.special_table == 5)){
	    	// Table 5 has two batch tables, chosen by the owner's fieldname; batch lookups use the
	    	// same column for code and value.
	    	if ((outerparent.fieldname.equals("giftbatch"))){
				m_csFile = "gift_batch_number";
				m_csFile = "95";
	    	} else {
				m_csFile = "dues_batch_number";
				m_csFile = "94";
		    }
	    	setTitle("Select Batch Number");
	    	val_colname = "table_val";
	    	code_colname = "table_val";
		} else if ((outerparent.special_table == 6)){
	    	m_csFile = "circle_definition";
			m_csFile = "93";
	    	setTitle("Select Circles");
	    	val_colname = "cir_val";
	    	code_colname = "cir_code";
		} else if ((outerparent.special_table == 7)){
			m_csFile = "campaign_division";
			m_csFile = "92";
			setTitle("Select Division");
			val_colname = "table_val";
			code_colname = "table_val";
		}
		m_csSearch = code_colname + " = '" + s + "' order by upper(" + val_colname + ")";
		m_csSearch = double_quote(s);
		// The '=' marker goes with the equality clause assigned just above; list searches send '}'
		// instead.
		m_csCol = code_colname + "=";
		if (docall(1)){
	    	return(true);
		}
		m_csSearch = val_colname + " = '" + s + "' order by upper(" + val_colname + ")";
		m_csSearch = double_quote(s);
		m_csCol = val_colname + "=";
		if (docall(1)){
	    	return(true);
		}
		if ((outerparent.special_table == 3)){
			m_csSearch = "chart_acct = '" + s + "'";
			m_csSearch = double_quote(s);
			m_csCol = "chart_acct="; 
	    	if (docall(1)){
				return(true);
	    	}
		}
		if ((outerparent.special_table == 4)){
			m_csSearch = "sol_accnt = '" + double_quote(s) + "'";
			m_csSearch = double_quote(s);
			m_csCol = "sol_accnt=";
	    	if (docall(1)){
				return(true);
	    	}
		}
		return(false);
	}
	/**
	 * Sets up the same table, title and columns as TestIt, then fills the list with rows whose
	 * value column matches s, through docall mode 0. It always returns true, even when no row is
	 * found.
	 */
	public boolean ShowIt(String s){
		m_csLogin = outerparent.outerparent.user_id;
		val_colname = "table_val";
		code_colname = "table_code";
		if ((outerparent.special_table == 1)){
	    	m_csFile = "attribute_types";
			m_csFile = "97";
	    	setTitle("Select Attribute Type");
		} else if ((outerparent.special_table == 2)){
	    	m_csFile = "institutions";
			m_csFile = "96";
	    	setTitle("Select Institution");
		} else if ((outerparent.special_table == 3)){
	    	m_csFile = "chart_of_accounts";
			m_csFile = "98";
	    	setTitle("Select Account");
	    	val_colname = "chart_val";
	    	code_colname = "chart_code";
		} else if ((outerparent.special_table == 4)){
	    	m_csFile = "solicitations";
			m_csFile = "99";
	    	setTitle("Select Solicitation");
	    	val_colname = "sol_val";
	    	code_colname = "sol_code";
		} else if ((outerparent.special_table == 5)){
	    	if ((outerparent.fieldname.equals("giftbatch"))){
				m_csFile = "gift_batch_number";
				m_csFile = "95";
	    	} else {
				m_csFile = "dues_batch_number";
				m_csFile = "94";
		    }
	    	setTitle("Select Batch Number");
	    	val_colname = "table_val";
	    	code_colname = "table_val";
		} else if ((outerparent.special_table == 6)){
	    	m_csFile = "circle_definition";
			m_csFile = "93";
	    	setTitle("Select Circles");
	    	val_colname = "cir_val";
	    	code_colname = "cir_code";
		} else if ((outerparent.special_table == 7)){
			m_csFile = "campaign_division";
			m_csFile = "92";
			setTitle("Select Division");
			val_colname = "table_val";
			code_colname = "table_val";
		}
		m_csSearch = val_colname + " = '" + s + "' order by upper(" + val_colname + ")";
		m_csSearch = double_quote(s);
		m_csCol = val_colname + "}";
		docall(0);
		return(true);
	}
	/**
	 * Removes the controls that myshow added, following the same special_table rules so that only
	 * controls actually added are removed.
	 */
	private void remove_components(){
            remove(OK);
	    remove(Retry);
	    remove(Cancel);
	    remove(m_textSearch);
	  if ((outerparent.special_table == 1)){
	    remove(m_listGroup);
	  }
	  if ((outerparent.special_table != 5)){
		  remove(m_checkCode);
		  remove(m_checkValue);
	  }
	  if ((outerparent.special_table == 3)){
		  remove(m_checkAccount);
	  }
	}
	/**
	 * Sends the current m_csLogin, m_csFile, m_csSearch and m_csCol to the lookup service and
	 * reads one row per line. Mode 0 fills the three lists and updates the hint and focus. Mode 1
	 * keeps only the last row's code and value and succeeds only if exactly one row came back. Any
	 * URL, connection or read failure, or a server "Error:" line, shows a status message and
	 * returns false.
	 */
	private boolean docall(int i){
		String code = "";
		String line = "";
		String value = "";
		int idx = 0;
		// Clearing the lists can fire selection events; the flag stops handleEvent from copying a
		// row while the lists are emptied.
		clearing_box = true;
		m_listValue.removeAll();
		m_listCode.removeAll();
		m_listTrueVals.removeAll();
		clearing_box = false;
		// The search text is percent-encoded for the characters EncodeURLChars handles, then
		// passed through the applet's go_tilde before it goes into the query string.
		String url0 = outerparent.basepos + "../../scripts/mill/millsys.dll?GetTLookup?gtlLogin=" + m_csLogin + "&gtlTable=" + m_csFile + "&gtlSearch=" + outerparent.outerparent.go_tilde(EncodeURLChars(m_csSearch)) + "&gtlArg=" + m_csCol;
		URL url;
		try{
	    	url = new URL(url0);
		} catch(MalformedURLException e) {
	    	show_message("URL Error: " + e);
	    	return(false);
		}
		URLConnection uc;
		try {
	    	uc = url.openConnection();
		} catch (IOException e) {
	    	show_message("Connection Error: " + e);
	    	return(false);
		}
		uc.setUseCaches(false);
		BufferedReader br;
		try{
	    	br = new BufferedReader(new InputStreamReader(uc.getInputStream()));
		} catch (IOException e) {
	    	show_message("Stream Error: " + e);
	    	return(false);
		}
		m_nRow = 0;
		while (true){
		    try{
				line = br.readLine();
			} catch (IOException e) {
				show_message("readline Error: " + e);
				return(false);
			}
			if (line == null){
				break;
			}
			// Empty lines and lines starting with '*' are skipped and are not counted as rows.
			if (line.length() == 0 || line.charAt(0) == '*'){
				continue;
			}
			// A line longer than six characters that starts with "Error:" stops the read and is
			// shown in the status bar; rows added before it stay in the lists.
			if (line.length() > 6){
				if (line.substring(0,6).equals("Error:")){
		    			System.out.println(line);
		    			show_message(line);
					return(false);
				}
			}
			// m_nRow counts every data row.
			m_nRow++;
			code = "";
			value = "";
			switch (i){
		    	case 0:
					// Batch rows keep only the text before the first '<', and the same string goes
					// into all three lists, so OK returns it as both code and value.
					if ((outerparent.special_table == 5)){
						idx = line.indexOf("<");
						if (idx > 0){
							value = line.substring(0,idx);
						}
						m_listCode.add(value);
						m_listTrueVals.add(value);
		        			m_listValue.add(value);
					} else {
						// Rows have the form value<code<...; for example, "Red<R01<4000" gives
						// value "Red" and code "R01<4000". A row with no '<' after the first
						// character leaves both empty.
						idx = line.indexOf("<");
						if (idx > 0){
							code = line.substring(idx + 1);
							value = line.substring(0,idx);
		        			}
						m_listCode.add(code);
						m_listTrueVals.add(value);
		        			// The display shows "code--value", with the code cut at its next '<';
		        			// for "Red<R01<4000" this is "R01--Red", while m_listCode still keeps
		        			// "R01<4000".
		        			if (m_checkCode.getState()){
							idx = code.indexOf("<");
							if (idx > 0){
								code = code.substring(0,idx);
								}
		        				value = code + "--" + value;
							m_listValue.add(value);
		        			} else if (m_checkAccount.getState()){
				        		// Shows the field after the second '<', cut at the next one;
				        		// "Red<R01<4000<x" displays "4000".
				        		code = line.substring(line.indexOf("<",idx + 1) + 1).trim();
		        				idx = code.indexOf("<");
							if (idx > 0){
								code = code.substring(0,idx);
								}
							m_listValue.add(code);
		        			} else {
				        		m_listValue.add(value);
		        			}
					}
					continue;
		    		// Only the last row's code and value survive the loop, which is why mode 1
		    		// requires m_nRow == 1.
		    		case 1:
					if ((outerparent.special_table != 5)){
			        		idx = line.indexOf("<");
						if (idx > 0){
		        				code = line.substring(idx + 1);
							if (code.indexOf("<") > -1){
		        					code = code.substring(0,code.indexOf("<"));
							}
		        				value = line.substring(0,idx);
		        			}
					} else {
		        			idx = line.indexOf("<");
					if (idx > 0){
						value = line.substring(0,idx);
						}
		        			code = value;
					}
					continue;
		    		default:
					continue;
			}
		}
		// After a list search, no rows prompts for new text, one row is selected and copied into
		// the search field, and more rows ask the user to choose.
		if (i == 0){
	    	if (m_nRow == 0){
				m_labelHint.setText("No matching values located.  " +
			    		"Please respecify.");
				m_textSearch.selectAll();
		m_textSearch.requestFocus();
	    	} else if (m_nRow == 1){
				m_nSelectedRow = 0;
				m_listValue.select(m_nSelectedRow);
				m_textSearch.setText(m_listValue.getItem(m_nSelectedRow));
				m_textSearch.requestFocus();
	    	} else {
				m_labelHint.setText("Choose a value from the list and click Ok.");
				m_listValue.requestFocus();
	    	}
		} else {
	    		if (m_nRow != 1){
				return(false);
	    	}
	    	outerparent.special_code = code;
	    	outerparent.special_value = value;
		}
		return(true);
	}
	/**
	 * Reports errors in the browser status bar through the applet context, not in the dialog.
	 */
	public void show_message(String s){
		outerparent.outerparent.getAppletContext().showStatus(s);
		return;
	}
	           		
    /**
     * Asks the server for the lookup table number of field table_type. Every line read overwrites
     * m_csFieldNumber, so the last line wins. An "Error:" line or any failure leaves the previous
     * value in place.
     */
    private void getTableNumber(){
		String line = "";
		String codebase = outerparent.outerparent.getCodebase();
		URL url;
		String url0 = codebase + "../../scripts/mill/millevt.dll?GetLookupNumber?Login=" + outerparent.outerparent.user_id +
		    "&FieldName=table_type";
		try {
	    	url = new URL(url0);
		}catch(MalformedURLException e){
	    	outerparent.outerparent.show_message("URL Error: " + e);
	    	return;
		}
		URLConnection uc;
		try {
	    	uc = url.openConnection();
		} catch(IOException e) {
	    	outerparent.outerparent.show_message("Connection Error: " + e);
	    	return;
		}
		uc.setUseCaches(false);
		BufferedReader br;
		try	{
	    	br = new BufferedReader(new InputStreamReader(uc.getInputStream()));
		} catch(IOException e) {
	    	outerparent.outerparent.show_message("Open Error: " + e);
	    	return;
		}
		for (;;){
		    try {
	    	    line = br.readLine();
		    } catch(IOException e) {
	    	    outerparent.outerparent.show_message("Read Error: " + e);
		    		return;
		    }
		    if (line == null) break;
		    if (line.length() >= 6){
	    		if (line.substring(0,6).equals("Error:")){
				outerparent.outerparent.show_message(line);
				return;
	    		}
		    }
		    m_csFieldNumber = line;
		}
	}
    /**
     * Loads the attribute-group dropdown for table m_csFieldNumber. Each line holds a 6-character
     * code followed by a 30-character description.
     */
    private void getTableValues(){
			String line = "";
			String codebase = outerparent.outerparent.m_csCodebase;
			URL url;
			String url0 = codebase + "../../scripts/mill/windata.dll?" +
	    		"WinLookup?" +
	    		"User=" + outerparent.outerparent.user_id + "&" +
	    		"TableNum=" + m_csFieldNumber + "&" +
	    		"Access=&" +
	    		"Mode=57&" +
	    		"TableValue=";
			try {
				url = new URL(url0);
			}
			catch(MalformedURLException e) {
				outerparent.outerparent.show_message("URL Error: " + e);
				return;
			}

			URLConnection uc;
			try {
				uc = url.openConnection();
			}
			catch(IOException e) {
				outerparent.outerparent.show_message("Connection Error: " + e);
				return;
			}

			uc.setUseCaches(false);
			BufferedReader br;
			try	{
				br = new BufferedReader(new InputStreamReader(uc.getInputStream()));
			}
			catch(IOException e) {
					outerparent.outerparent.show_message("Open Error: " + e);
					return;
			}
			String desc_str;
			String code_str;
			for (;;){
				try {
					line = br.readLine();
		   	}
		    	catch(IOException e){
	    	    	outerparent.outerparent.show_message("Read Error: " + e);
		    		return;
		    	}
		    	if (line == null) break;
				if (line.length() >= 6 && line.substring(0,6).equals("Error:")){
	    			outerparent.outerparent.show_message(line);
					return;
	    		}
		    	// Padding to 60 characters lets the fixed substrings below work on short lines;
		    	// for example "AB" gives code "AB" and a blank description.
		    	line = outerparent.outerparent.pad_string(line,60);
				desc_str = outerparent.outerparent.pad_string(line.substring(6,36).trim(),50);
				code_str = outerparent.outerparent.pad_string(line.substring(0,6).trim(),6);
	    		// A blank code is kept as " " so both lists stay in step, and a blank description
	    		// is shown as " (blank)".
	    		if (code_str.trim().equals("")){
					m_listGroupCodes.add(" ");
					if (desc_str.trim().equals("")){
			    		m_listGroup.add(" (blank)");
					} else {
						m_listGroup.add(desc_str);
					}
		    	} else {
		    		m_listGroupCodes.add(code_str);
		    		m_listGroup.add(desc_str);
	    		}
		    }
		}
    /*===========================================================================
    EncodeURLChars

    This  method  is used to  URL Encode  a string.  URL  encoding  replaces
    special  characters  with  equivalent sequences  of  characters  prefixed
    with  a   percent  sign  (%).   The  following  special  characters  must
    be translated for purposes of this applications:

	% -> %25
	& -> %26
	< -> %3C
	> -> %3E
	' -> %27

    Parameters  Use

    WorkString	String whose value is to be translated.

    Return string

    The translated string.
    ===========================================================================*/
    private String EncodeURLChars(String WorkString)
    {
    String TempString;

    // '%' is replaced first; otherwise the '%' in the "%26" and other codes added later would be
    // encoded again. For example "a&b%" becomes "a%26b%25".
    TempString  = WorkString.replace("%", "%25");
    TempString  = TempString.replace("&", "%26");
    TempString  = TempString.replace("<", "%3C");
    TempString  = TempString.replace(">", "%3E");
    TempString  = TempString.replace("'", "%27");

    return( TempString );
    }

}
