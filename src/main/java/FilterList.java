/*
 * Keeps an ordered list of fixed-width criteria lines for a filter, loads it from a server reply,
 * edits it and saves it back line by line through the parent Filter. get_filter fills the criteria
 * array and num_lines. The editing methods (add_group, group_cut, cut_total, del_crit, copy_crit)
 * move lines between that array and the parent's cpBuffer. add_line and make_sentences_correct
 * keep the leading words of each line consistent, and myshow copies the first 149 characters of
 * each line into the parent's CritList. write_file sends one request per line, and LoopChanges
 * repeats that save for other users once a save with an empty user name has recorded the filter
 * name.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

class FilterList {

    /**
     * Count of lines in use in criteria; slots past it may still hold stale lines left behind by
     * removals.
     */
    private int num_lines;
    /**
     * Fixed capacity of 1000 lines, read by column: display text in 0–148, the slice the code
     * calls field_name in 149–178, the list type in 179–180, and a '*' at 281 that marks the start
     * of a list.
     */
    private String criteria[] = new String[1000];
    /**
     * Parent Filter that supplies the user id, file number, table name, CritList and cpBuffer, and
     * that shows messages and dialogs.
     */
    private Filter  outerparent;
    /**
     * Base path for the read URL in get_filter; dllcall builds its URL from the parent's
     * m_csCodebase instead.
     */
    private String basepos;
    // Letters used to name the criteria groups
    private String [] groups=
        {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","X","Y","Z"};


    /**
     * Filter name from the last write_file call made with an empty user name; LoopChanges reuses
     * it, so such a save has to come first.
     */
    private String m_csFilterName;



    /**
     * Starts with no lines; get_filter or add_line fill the list.
     */
    public FilterList (Filter parent, String path) {
        outerparent = parent;
        basepos = path;
        num_lines =0;
    }

    /**
     * Rewrites the string one character at a time: a blank becomes '~', '&' becomes '|', '#'
     * becomes '^', and a single quote is doubled only when dotic is true. Example:
     * ReplaceBlanks("a b&c",false) gives "a~b|c".
     */
    public String ReplaceBlanks(String Old,boolean dotic) {
        int len = Old.length();
        String Newer="";

        for (int i=0;i<len;i++){
            if (Old.charAt(i)==' ')
                Newer = Newer+"~";
            else if (Old.charAt(i)=='&')
                Newer = Newer+"|";
            else if (Old.charAt(i)=='#')
                Newer = Newer+"^";
            else if (dotic&& Old.charAt(i)=='\'')
                Newer = Newer+"''";
            else
                Newer = Newer+Old.charAt(i);
        }
        return Newer;
    }

    /**
     * Runs a query through the server and returns its reply lines, each followed by "\r\n", or the
     * string "error". Only DLLFunc 0 builds a URL; any other value leaves Func empty, so the URL
     * constructor throws and "error" is returned.
     */
    public String dllcall(int DLLFunc,String q) {
        String Func="", data="";

        // The query is encoded before it goes into the URL, so its blanks travel as '~'.
        q = ReplaceBlanks(q,false);
        switch(DLLFunc){
            case 0:
                Func = outerparent.m_csCodebase+"../../scripts/mill/millsys.dll?CallExecuteStatementTab"+"?User="+outerparent.user_id+"&Mode="+"0"+"&ParamString="+q;
                break;
            default:
                break;
        }
        URL datURL;

        try {
            datURL = new URL(Func);
        }
        catch(MalformedURLException e){
            System.out.println("Error -- URL: "+Func+e);
            return "error";
        }

        URLConnection uc;
        try {
            uc = datURL.openConnection();
        }
        catch(IOException ioexc){
            System.out.println("Error -- openconnection: "+Func+ioexc);
            return "error";
        }

        // Caching is turned off so that every call gets a fresh reply.
        uc.setUseCaches(false);
        BufferedReader dis;

        try {
            dis = new BufferedReader(new InputStreamReader(uc.getInputStream()));
        }
        catch (IOException ex) {
            System.out.println("Error -- datainputstream: "+Func+ex);
            return "error";
        }

        try {
            String thisline;
            do{
                try {
                    thisline = dis.readLine();
                }
                catch(IOException ioexc){
                    System.out.println("Error -- readline: "+Func+ioexc);
                    return "error";
                }
                if(thisline != null) {
                    // A reply line counts as a failure when it starts with '*' (except for DLLFunc
                    // 17, 19 and 23), or when its first five characters are "Error". Because &&
                    // binds tighter than ||, the length test and the "Error" test act as one pair,
                    // and spot stays empty for lines of four characters or fewer.
                    String spot = "";
                    if(thisline.length() > 4)
                        spot = thisline.substring(0,5);
                    if (((thisline.startsWith("*")) && (DLLFunc != 19) && (DLLFunc != 17) && (DLLFunc !=23)) ||
                        ( spot.length() > 4 ) && (spot.compareTo("Error") == 0)){
                        // A failure is let through only for DLLFunc 10 with a query containing
                        // "drop table"; otherwise everything read so far is dropped.
                        if (!((DLLFunc == 10) && (q.indexOf("drop table") != -1))){
                            System.out.println("Error running: "+DLLFunc+"=="+Func);
                            System.out.println("Error -- ODBC error: "+Func+thisline);
                            return "error";
                        }
                    }
                    // Only DLLFunc 0 and 1 keep the text; for any other value only one line break
                    // per reply line builds up.
                    switch(DLLFunc) {
                        case 0:
                        case 1:
                            data += thisline;
                            break;
                    }
                    data += "\r\n";


                }
            } while (thisline != null);
        }
        catch (Exception ex) {
            // Any other exception ends the reading, and the data gathered up to that point is
            // returned.
            System.out.println("dllcall do while exception: "+ex);
        }
        finally {
            // The finally block also runs for the early "error" returns inside the loop, so the
            // reader is closed on those paths as well.
            try { dis.close(); } catch (IOException ex) { }
        }


        return data;
    }

    /**
     * Saves the filter named by m_csFilterName again under each user who has a 'System Default'
     * sort for this file number, leaving out the administrative account whatever its case.
     */
    public void LoopChanges(){
        String q = "select userid from sorts where sort_name = 'System Default' and filenum = '"+outerparent.file_number+"' and upper(userid) <> 'MILLENNIUM_ADMIN'";
        String users = "";

        users = dllcall(0,q);

        int pos = 0;
        int delim;
        String username = "";
        // Each user name runs from pos to the next tab, and pos then jumps 3 past the tab, over
        // the tab and the "\r\n" that dllcall appends. Example: "bob\t\r\nann\t\r\n" gives bob
        // (tab at 3, pos becomes 6), then ann (tab at 9). An "error" reply has no tab, so nothing
        // is written, and a tab at index 0 also stops the loop.
        while((delim = users.indexOf("\t",pos)) > 0) {
            username = "";
            for(int i = pos; i < delim; i++)
                username += users.substring(i,i+1);
            write_file(m_csFilterName,username);
            pos = delim+3;
        }

    }

    /**
     * Sends each criteria line as its own request, numbered from 1. It returns false at the first
     * request the parent reports as failed, and lines sent before that stay sent. With no lines it
     * returns true without sending anything. An empty username means the current user and also
     * records filter_name for LoopChanges.
     */
    public boolean write_file(String filter_name,String username) {
        String tfilter;

        if (username.length() == 0)
            m_csFilterName = filter_name;


        for(int i = 0; i < num_lines; i++) {
            outerparent.show_message("Saving criteria, line #"+(i+1));
            // Each line is cut to 350 characters before go_tilde, so columns past 349 are never
            // sent.
            String tilde_line = pad_string(criteria[i],350);
            tilde_line = outerparent.go_tilde(tilde_line);
            if (username.length() > 0) {
                tfilter = "WriteFilter?UserName=";
                tfilter += username;
            }
            else
                tfilter = "WriteFilter?UserName="+outerparent.user_id;
            tfilter += "&FilterName="+outerparent.go_tilde(filter_name);
            tfilter += "&Linenum="+(i+1);
            // The criteria go out in two parts: the first 149 characters, and the rest padded or
            // cut to 200. Both parts have '&' escaped as %26 so it cannot split the query string,
            // but only the second part has its single quotes doubled.
            String part1 = tilde_line.substring(0,149);
            String part2 =(tilde_line.substring(149));
            part1 = part1.replace("&","%26");
            part2 = pad_string(part2,200);
            part2 = part2.replace("&","%26");
            part2 = dquote(part2);
            tfilter += "&Criteria="+part1+part2;
            tfilter += "&Fnum="+outerparent.file_number;
            tfilter += "&ProfileFlag=";

            // The reserved names "profile default" and "snapshot default", compared ignoring case,
            // force their flag to Y whatever the parent's flags are.
            if(filter_name.equalsIgnoreCase("profile default"))
                tfilter += "Y";
            else if (outerparent.m_bProfileFlag)
                tfilter += "Y";
            else
                tfilter += "N";

            tfilter += "&SnapshotFlag=";

            if (filter_name.equalsIgnoreCase("snapshot default"))
                tfilter += "Y";
            else if (outerparent.m_bSnapshotFlag)
                tfilter += "Y";
            else
                tfilter += "N";

            if((outerparent.link_file != null))
                tfilter += ("&link_file="+outerparent.link_file);

            if (!outerparent.call_isapi(tfilter))
                return false;

        }

        return true;

    }

    /**
     * Replaces the in-memory criteria with the lines the server returns for the parent's current
     * filter name and file number, then shows them. The "profile default" filter is always read
     * under a fixed administrative user name, and every other filter is read under the current
     * user.
     */
    public void get_filter(){

        String answer = "";
        // The count is reset first so a reload replaces the old lines instead of adding to them;
        // slots past the new count keep their old contents.
        num_lines = 0;

        outerparent.show_message ("Reading filter");
        // Call ISAPI to bring back whole filter.
        String username;
        String targetfilter = "";

        if (outerparent.filter_name.equalsIgnoreCase("profile default"))
            username = "millennium_admin";
        else
            username = outerparent.user_id;
        targetfilter = basepos+"../../scripts/mill/vrisapi.dll?ReadFilter?User="+username+"&Fnum="+outerparent.file_number+"&FName="+outerparent.filter_name;

        if((outerparent.link_file != null))
            targetfilter += ("&link_file="+outerparent.link_file);

        // The whole URL goes through the parent's go_tilde, not just its parameters.
        String tilde_line = outerparent.go_tilde(targetfilter);



        URL datURL;

        try {
            datURL = new URL(tilde_line);
        }
        catch(MalformedURLException e){
            outerparent.show_message("URL Error: "+e);
            return;
        }

        URLConnection uc;
        try {
            uc = datURL.openConnection();
        }
        catch(IOException ioexc){
            outerparent.show_message("Connection Error: "+ioexc);
            return;
        }
        uc.setUseCaches(false);
        BufferedReader dis;
        try {
            dis = new BufferedReader ( new InputStreamReader(uc.getInputStream()));
        }
        catch (IOException ex) {
            outerparent.show_message("Open Error: "+ex);
            return;
        }
        String thisline;
        do

        {
            try {
                thisline = dis.readLine();
            }
            catch (IOException ex){
                outerparent.show_message("Read Error: "+ex);
                return;
            }

            if (thisline != null && thisline.trim().length() > 0) { // a blank line is no criteria line
                // A line starting "Error:" ends the read. The not-found case is shown without its
                // prefix, and any other error is shown whole. Lines already stored stay counted,
                // but myshow is not called.
                if (thisline.startsWith("Error:")) {
                    String failid = thisline.substring(6).trim();
                    if (failid.equals("Filter table not found")) {
                        thisline = "Filter table not found";
                    }
                    outerparent.show_message(thisline);
                    return;
                } else {
                    // padded as add_line pads, so a short line is read like a full one
                    criteria[num_lines++] = pad_string(thisline,472);
                }
            }
        } while (thisline != null);

        // An empty reply redraws nothing, so the list box keeps its previous entries.
        if (num_lines > 0) {
            myshow();
        }


    }


    /**
     * Doubles every single quote; for example, "it's" becomes "it''s".
     */
    public String dquote(String s) {
        String td = "";
        for(int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\'')
                td += "'";
            td += s.charAt(i);
        }
        return td;
    }

    /**
     * Cuts a group header into the cleared clipboard buffer and re-letters the remaining headers.
     * Returns false when line i is not a header, and true when the cut was done or refused. Only
     * the header line itself is passed to del_crit.
     */
    public boolean group_cut(int i) {
        int multiple_groups_exist = 0;
        if (!criteria[i].substring(0,5).equals("GROUP"))
            return false;

        for (int q = 0; q < num_lines; q++) {
            if (criteria[q].substring(0,5).equals("GROUP"))
                multiple_groups_exist++;
        }

        // A refusal still returns true, because line i was a header.
        if ((i == 0) && (multiple_groups_exist > 1)) {
            outerparent.do_dialog("Delete Group","First group cannot be removed when other groups exist.");
            return true;
        }



        outerparent.cpBuffer.reset();
        del_crit(i);
        // regroup re-letters the headers after the removal, so A, C becomes A, B.
        regroup();
        myshow();

        return true;
    }

    /**
     * Copies only the header line, not the criteria below it.
     */
    public boolean group_copy(int i) {
        if (!criteria[i].substring(0,5).equals("GROUP"))
            return false;

        outerparent.cpBuffer.reset();

        outerparent.cpBuffer.addline(criteria[i]);

        return true;
    }


    /**
     * Inserts a group header and returns whether one was added. With no lines it only adds "GROUP
     * A:". With lines but no header, it puts "GROUP A:" on top and adds "GROUP B:" at the end
     * (before any TOTAL line) or at the selected line. When headers exist it adds one more, up to
     * the 25 letters in groups.
     */
    public boolean add_group() {
        String field_name;
        int selected;
        // This local count shadows the groups letter array, which is why the array is reached as
        // this.groups below.
        int groups = 0;

        if ( num_lines == 0 ) {
            add_line("GROUP A:",0);
        } else if (!wasCreatedAnyGroupIn(criteria)) {
            /*
             * If this branch is entered, that mean no group
             * have been created yet.  The first group
             * needs to be named "GROUP A:"
             */

            selected = outerparent.CritList.getSelectedIndex();
            // Inserting at 0 shifts every line down by one, so the selection index taken just
            // before is raised by one to point at the same line.
            add_line("GROUP A:",0);
            if (selected == -1)
                // place a second group at end
                place_second_group();
            else {
                // selection was the first line, put group after
                if (++selected == 1)
                    place_second_group();
                else {
                    field_name  = criteria[selected].substring(149,179).trim();
                    String listtype = criteria[selected].substring(179,181);
                    // if not last in list move past any comparison sets
                    if (((listtype.equals("07")) || (listtype.equals("08"))) && ( criteria[selected].charAt(281) != '*')) {
                        do {
                            selected++;
                        } while ((selected != num_lines)  && (criteria[selected].substring(179,181).equals(listtype))
                                && (criteria[selected].substring(149,179).trim().equals(field_name))
                                && ( selected < num_lines ));
                    }

                    // The header goes in front of the target line, so the selected line opens
                    // group B.
                    add_line("GROUP B:",selected);
                }
            }
        } else {
            /*
             * Groups already exist: count them and place
             * an additional group
             */
            for(int i = 0; i < num_lines; i++) {
                if (criteria[i].substring(0,5).equals("GROUP")) {
                    groups++;
                }
            }

            if (groups == this.groups.length) {
                outerparent.do_dialog("Add Group","A maximum of 25 groups are allowed");
                return false;
            }


            selected = outerparent.CritList.getSelectedIndex();
            // if no line is selected
            if (selected == -1) {
                // With nothing selected, the header goes before the first TOTAL line or at the
                // end.
                if (!place_additional_group(groups))
                    return false;
            }
            else {
                // A selection directly below a header would leave an empty group, so the header
                // goes to the end instead.
                if ((selected > 0) && (criteria[selected -1].substring(0,5).equals("GROUP"))) {
                    if (!place_additional_group(groups))
                        return false;
                } else {
                    field_name  = criteria[selected].substring(149,179).trim();
                    String listtype = criteria[selected].substring(179,181);
                    // if not last in list move past any comparison sets
                    if (((listtype.equals("07")) || (listtype.equals("08"))) && ( criteria[selected].charAt(281) != '*')) {
                        do {
                            selected++;
                        } while ((selected != num_lines)  && (criteria[selected].substring(179,181).equals(listtype))
                                && (criteria[selected].substring(149,179).trim().equals(field_name))
                                && ( selected < num_lines ));
                    }

                    // Landing on an existing header would make an empty group, so nothing is
                    // added.
                    if ((selected < num_lines) && (criteria[selected].substring(0,5).equals("GROUP")))
                        return false;

                    // The letter B is provisional; regroup right after this renames all headers in
                    // order.
                    add_line("GROUP B:",selected);
                }
            }
            regroup();

        }
        myshow();
        return true;
    }

    /**
     * Adds "GROUP <letter>:", using the letter for the current count (2 groups give "C"), just
     * before the first TOTAL line or at the end. It refuses with a dialog when the line before
     * that point is already a GROUP or MANDA line. It needs at least one line before the insert
     * point.
     */
    private boolean place_additional_group(int groups) {
        int where = num_lines;

        for (int i = 0; i < num_lines; i++)
            if (criteria[i].substring(0,5).equals("TOTAL")) {
                where = i;
                break;
            }

        if ((criteria[where -1].substring(0,5).equals("GROUP")) ||
                (criteria[where -1].substring(0,5).equals("MANDA"))) {
            outerparent.do_dialog("New Group","A new group has already been started.");
            return false;
        } else
            add_line("GROUP "+this.groups[groups]+":",where);
        return true;
    }

    /**
     * Uses the same insert point as place_additional_group, but always with letter B and with no
     * dialog.
     */
    private void place_second_group() {
        int where = num_lines;

        for (int i = 0; i < num_lines; i++)
            if (criteria[i].substring(0,5).equals("TOTAL")) {
                where = i;
                break;
            }
        /*
         * If the insert point is line 1, line 0 is the only
         * line before it (GROUP A), so no second group is added
         */
        if ( where != 1)
            add_line("GROUP B:",where);

    }

    /**
     * Rewrites the headers in order as GROUP A:, GROUP B:, and so on, each padded to 347, so gaps
     * and duplicate letters from inserts and cuts disappear. For example, A, provisional B, B
     * becomes A, B, C.
     */
    private void regroup() {
        int newgroup = 0;
        for (int i = 0; i < num_lines; i++) {
            if (criteria[i].substring(0,5).equals("GROUP"))
                criteria[i] = outerparent.pad_string("GROUP "+groups[newgroup++]+":",347);
        }
        myshow();
    }

    /**
     * Returns true at the first line that starts with "GROUP"; crit is scanned only up to this
     * list's num_lines.
     */
    public boolean wasCreatedAnyGroupIn (String[] crit) {
        boolean returnVal = false;
        int i = 0;
        // only the lines in use: those past num_lines are left over from cut lines
        while (( i < num_lines) &&
                (crit[i] != null)) {
            if (crit[i].substring(0,5).equals("GROUP")) {
                returnVal = true;
                break;
            }
            i++;
        }
        return returnVal;
    }

    public void add_line(String data,int lineno) {
        if (lineno >= num_lines)
            criteria[num_lines++] = outerparent.pad_string(data,472);
        else
            {
            for (int i = num_lines; i > lineno; i--)
                criteria[i] = criteria[i -1];

            criteria[lineno] = outerparent.pad_string(data,472);
            num_lines++;
        }
        make_sentences_correct();
    }



    /**
     * Finds a list start of type 07, 08 or 14 followed, within the run of lines with the same type
     * and field name, by another start. It merges the later list into the earlier one by turning
     * that start into a continuation "        or <value>" line with a blank in place of its '*'.
     * When column 282 of the earlier start holds 'D', only lines whose column 313 matches it count
     * as part of the run. The method returns after one merge.
     */
    public void smash_lists() {
        String listtype;
        char dateFlag = '\0';
        char datePart = '\0';
        String field_name;

        for (int i = 0; i < num_lines; i++) {
            listtype = criteria[i].substring(179,181);
            dateFlag = criteria[i].charAt(282);
            datePart = criteria[i].charAt(313);

            if ((listtype.equals("07")) || (listtype.equals("08")) || (listtype.equals("14"))){
                if ( criteria[i].substring(281,282).equals("*"))
                    {
                    // scan to see if this line is unique
                    field_name  = criteria[i].substring(149,179).trim();
                    for ( int q = i+1 ; (q < num_lines)
                            && (criteria[q].substring(149,179).trim().equals(field_name))
                            && (criteria[q].substring(179,181).equals(listtype))
                            && ((dateFlag != 'D') || (datePart ==criteria[q].charAt(313))); q++) {
                        if (criteria[q].charAt(281) == '*') {
                            // smash this list: the next list's first line goes on as one more value of it
                            String value = criteria[q].substring(criteria[q].indexOf("list of '") + 8,149).trim();
                            criteria[q] = pad_string("        or "+value,149)+criteria[q].substring(149,281)+" "+criteria[q].substring(282);
                            return;
                        }
                    }
                }
            }
        }
    }


    /**
     * Rebuilds the parent's CritList from the first 149 characters of each line in use, then
     * repaints. clearing_listbox is true only while the old entries are being removed.
     */
    public void myshow() {
        String a1 = "",a2="";

        // clear out the old one
        outerparent.clearing_listbox = true;
        outerparent.CritList.removeAll();
        outerparent.clearing_listbox = false;

        for  (int i = 0; i < num_lines; i++) {
            a1 = criteria[i].substring(0,149);

            // display "is equal '" as "is equal to '"
            if (a1.indexOf("is equal '") > -1)
                a1 = a1.substring(0,a1.indexOf("is equal '")) +"is equal to '"+a1.substring(a1.indexOf("is equal '")+10);

            outerparent.CritList.add(a1);
        }

        outerparent.repaint();
    }

    /**
     * There is no check against num_lines, so an index past it returns a stale or null slot.
     */
    public String get_line (int lino) {
        return criteria[lino];
    }

    /**
     * Cuts a whole total section into the cleared clipboard buffer. First i moves up to the
     * nearest TOTAL line at or above it, which has to exist. Then that line, and each line after
     * it up to the next TOTAL line or the end, is removed through del_crit. Each removal shifts
     * the later lines up, so i stays fixed while the section drains.
     */
    public void cut_total(int i) {
        // back up to top of this total

        while(!criteria[i].substring(0,5).equals("TOTAL"))
            i--;

        outerparent.cpBuffer.reset();
        del_crit(i);   // CUT the total line

        while(!criteria[i].substring(0,5).equals("TOTAL")) {
            del_crit(i);  // CUT these lines

            // Cutting the last line only lowers num_lines, so this check ends the loop at the end
            // of the list.
            if(i >= num_lines)
                break;  	// Cut to end of list
        }
    }

    /**
     * Removes line i, adding what it takes to the parent's cpBuffer, then redraws. A last line is
     * just dropped. For types 07, 08 and 14, a list start goes together with its continuation
     * lines, stopping at another type, another field or another '*' start. A continuation line
     * goes alone, but its list's start is copied to the buffer first. Any other line goes alone.
     */
    public void del_crit(int i) {
        String listtype;
        String field_name;
        int start;

        if ( i == (num_lines -1))
            {
            outerparent.cpBuffer.addline(criteria[i]);
            num_lines--;
        } else {
            listtype = criteria[i].substring(179,181);
            if ((listtype.equals("07")) || (listtype.equals("08")) || (listtype.equals("14"))){
                if ( criteria[i].charAt(281) == '*')
                    {
                    field_name  = criteria[i].substring(149,179).trim();
                    do {
                        if ((criteria[i].substring(179,181).equals(listtype)) &&
                                (criteria[i].substring(149,179).trim().equals(field_name)) && (i < num_lines)) {
                            remove_line(i);
                        } else
                            break;

                    } while ( !(criteria[i].charAt(281) == '*'));
                } else {
                    start = i -1;
                    // Backing up depends on each continuation line having a '*' start somewhere
                    // above it.
                    while ( criteria[start].charAt(281) != '*')  // back up till find *
                        start--;
                    // Add start to cpbuffer then remove this line
                    outerparent.cpBuffer.addline(criteria[start]);
                    remove_line(i);
                }
            } else  // part of ranges
                remove_line(i);
        }

        myshow();
        return;
    }

    /**
     * Copies line i into the parent's cpBuffer without changing the list. Only types 07 and 08 get
     * list handling. A list start copies every following line with the same type and field, even
     * across later '*' starts. A continuation line copies its start and then itself. A last line
     * is always copied alone.
     */
    public void copy_crit(int i) {
        String field_name;
        String listtype;
        int start;

        if (i == num_lines-1)
            outerparent.cpBuffer.addline(criteria[i]);
        else {
            listtype = criteria[i].substring(179,181);
            if ((listtype.equals("07")) || (listtype.equals("08"))) {
                if ( criteria[i].charAt(281) == '*')
                    {
                    field_name  = criteria[i].substring(149,179).trim();
                    while ((i < num_lines) && (criteria[i].substring(179,181).equals(listtype)) &&
                            (criteria[i].substring(149,179).trim().equals(field_name))) {
                        outerparent.cpBuffer.addline(criteria[i++]);
                    }
                } else {
                    start = i -1;
                    while ( criteria[start].charAt(281) != '*')  // back up till find *
                        start--;
                    // Add start to cpbuffer then this line
                    outerparent.cpBuffer.addline(criteria[start]);
                    outerparent.cpBuffer.addline(criteria[i]);
                }
            } else // part of ranges
                outerparent.cpBuffer.addline(criteria[i]);
        }
        return;
    }

    /**
     * Copies line i to the buffer and shifts the later lines up by one. The old last slot keeps a
     * duplicate, so scans have to stop at num_lines.
     */
    private void remove_line(int i) {
        outerparent.cpBuffer.addline(criteria[i]);

        for (int q = i; q < num_lines-1; q++)
            criteria[q] = criteria[q+1];

        num_lines--;
    }

    /**
     * Returns s padded with blanks, or cut, to exactly width characters. For example, ("ab",5)
     * gives "ab   " and ("abcdef",3) gives "abc". The loop runs at most width+1 times, which is
     * enough to pad even an empty string.
     */
    public String pad_string(String s,int width) {
        int start;
        start = 0;
        while (start <= width) {
            if (s.length() >= width)
                break;
            else
                s += " ";
            start++;
        }
        s = s.substring(0,width);
        return s;
    }

    public void make_sentences_correct() {
        int sencchanged = 0;

        if (num_lines == 0)
            return;

        for (int i = 0; i < num_lines; i++) {
            if (i == 0) {
                if (!criteria[0].substring(0,5).equals("GROUP"))
                    sencchanged += convert_sentence(0,true);
            } else if ((!criteria[i].substring(0,5).equals("GROUP")) &&
                    (criteria[i-1].substring(0,5).equals("GROUP")))
                sencchanged +=  convert_sentence(i,true);

            // A line directly below a header gets only the head rewrite, because this second call
            // sees that its predecessor is a header and skips it.
            if (i > 0)
                if (!criteria[i-1].substring(0,5).equals("GROUP"))
                    sencchanged += convert_sentence(i,false);
        }

        if (sencchanged > 0)
            myshow();
        return;
    }

    private int convert_sentence(int i,boolean headchange) {
        if((headchange)) {
            if(criteria[i].substring(0,6).equals("Select"))
                return 0;
        } else {
            if(!criteria[i].substring(0,6).equals("Select"))
                return 0;
        }

        String part1,part2;

        if(headchange) {
            String data_file = "Select all "+verbose_filename(outerparent.table_name)+" ";
            part1 = criteria[i].substring(0,149);
            int wherepos = criteria[i].indexOf("where");
            part1 = pad_string(data_file+part1.substring(wherepos),149);
            part2 = criteria[i].substring(149);
            part1 = part1+part2;
            criteria[i] = part1;
        } else {
            String data_file = "    and ";

            part1 = criteria[i].substring(0,149);
            int wherepos = criteria[i].indexOf("where");
            part1 = pad_string(data_file+part1.substring(wherepos),149);
            part2 = criteria[i].substring(149);
            part1 = part1+part2;
            criteria[i] = part1;
        }

        return 1;
    }

    /**
     * Gives the display name for a table: an empty name stays empty, three names have fixed forms,
     * and any other name gets an upper-case first letter, so "donors" becomes "Donors".
     */
    private String verbose_filename(String tab) {
        if (tab.equals(""))
            return "";
        if (tab.equals("address"))
            return "Addresses";
        if (tab.equals("gifts"))
            return "Gifts";
        if (tab.equals("nationality"))
            return "Citizenship";
        return (tab.substring(0,1).toUpperCase()+tab.substring(1));
    }
}
