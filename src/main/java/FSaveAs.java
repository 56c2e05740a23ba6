/*
 * Lets the user name the filter to save, offering existing filter names fetched from the server.
 * The constructor lays out the panel, and myshow fills the list through getFilterNames, which
 * makes an HTTP GET and reads one name per reply line. Add >> copies the selected name into the
 * text field. OK checks the name, caps it at 30 characters, stores it with save_screen.set_name
 * and calls saveas_save_file; Cancel calls save_cancelled_from_saveas. Both paths remove the
 * components first.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.TextField;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

class FSaveAs extends BPanel {
	private static final long serialVersionUID = -8296259999095640018L;
	Filter outerparent;
	/**
	 * Base URL that the relative script path in getFilterNames is appended to.
	 */
	String	basepos;
	Button OK = new Button("OK");
	Button Cancel = new Button("Cancel");
	Button Add = new Button("Add >>");
	CustomList	reports = new CustomList(6, false);
	TextField	rpt_name = new TextField("");

	FSaveAs(Filter bparent, String bpos) {
		outerparent = bparent;
		basepos = bpos;
		setLayout(null);
		myshow();
	}

	public void myshow() {
		reports.removeAll();
		reports.setBackground(Color.white);
		getFilterNames();
		addPosition(rpt_name,305,130,200,21);
		addPosition(Add,218,130,69,21);
		// The list and Add stay disabled unless at least one name was loaded, in which case the
		// first name is preselected and focused.
		Add.setEnabled(false);
		addPosition(reports,0,130,200,122);
		reports.setEnabled(false);
		addPosition(OK,420,11,85,21);
		addPosition(Cancel,420,37,85,21);
		if (reports.getItemCount() > 0) {
			reports.setEnabled(true);
			reports.select(0);
			reports.requestFocus();
			Add.setEnabled(true);
		}
		else
			rpt_name.requestFocus();
	}

	public void paint(Graphics g) {
		// Nothing is drawn until the parent's loaded flag is set.
		if (!outerparent.m_fAllLoaded)
			return;
		g.drawLine(0,0,504,0);
		g.drawLine(0,2,504,2);
		g.drawLine(0,113,504,113);
		g.drawLine(0,115,504,115);
		g.drawString("Enter the filter name and click OK to save the criteria.",0,20);
 	}

	private void remove_components() {
		remove(reports);
		remove(Add);
		remove(rpt_name);
	}

	public boolean action(Event e, Object what) {
		int index;
		if (e.target instanceof Button) {
			String label = (String) what;
			if (label.equals("Add >>")) {
				index = reports.getSelectedIndex ();
				if (index == -1)
					return true;
				rpt_name.setText(reports.getItem(index));
			}
			else {
				// OK and Cancel are removed before acting, so they are gone while the save or
				// cancel runs; only the empty-name path puts them back.
				remove(OK);
				remove(Cancel);
				if (label.equals("OK")) {
					// Save this report with this name.
					if (rpt_name.getText().trim().equals("")) {
						outerparent.do_dialog("Save Filter As...", "A filter name must be entered.");
						addPosition(OK,420,11,85,21);
						addPosition(Cancel,420,37,85,21);
						rpt_name.requestFocus();
						return true;
					}
					String ctxt = rpt_name.getText().trim();
					// A 35-character name keeps its first 30 characters, which matches the
					// 30-column width used when the names are read.
					if (ctxt.length() > 30)
						ctxt = ctxt.substring(0,30);
					outerparent.save_screen.set_name(ctxt);						
					remove_components();
					outerparent.saveas_save_file();
				}
				else {
					remove_components();
					outerparent.save_cancelled_from_saveas();
				}
			}
		}
		return true;
  	}
	
	private void getFilterNames() {
		URL		myurl = null;

		outerparent.show_message("Reading filter names.");
		// The query carries the user id, the file number and, when it is set, the link file.
		String s = basepos + "../../scripts/mill/vrisapi.dll?GetFilterNames?FilterUser=" +
			outerparent.user_id + "&FileNumber=" +
			outerparent.file_number;
		if (outerparent.link_file != null)
			s += "&link_file=" + outerparent.link_file;
		try {
			myurl = new URL(s);
		} catch (MalformedURLException e) {
			outerparent.do_dialog("URL Error", e.toString());
			return;
		}

		URLConnection uc;
		try {
			uc = myurl.openConnection();
		} catch (IOException e) {
			outerparent.do_dialog("Connection Error", e.toString());
			return;
		}

		uc.setUseCaches(false);			// we don't want a cached response

		BufferedReader clientQuery = null;
		try {
			clientQuery = new BufferedReader(new InputStreamReader(uc.getInputStream()));
		} catch (IOException e) {
			outerparent.do_dialog("Open Error", e.toString());
			return;
		}
		while (true) {
			String line = null;
			try {
				line = clientQuery.readLine();
			} catch (IOException e) {
				outerparent.do_dialog("Read Error", e.toString());
				return;
			}
			if (line != null) {
				// A reply line beginning with Error: stops loading and shows that line, keeping
				// the names already added.
				if (line.substring(0, 6).equals("Error:")) {
					outerparent.do_dialog("Get Filter Names", line);
					return;
				}
				// Each line holds a name in its first 30 columns, padded with spaces that are
				// trimmed.
				reports.add(line.substring(0, 30).trim());
			}
			// A null from readLine marks the end of the reply and ends the loop.
			if (line == null)
				break;
	    }
		outerparent.show_message("The report names were read successfully");
	}
}
