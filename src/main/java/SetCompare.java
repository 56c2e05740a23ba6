/*
 * Builds one comparison criterion for a single field. The user picks a relator in comp, and the
 * panel lays out text boxes, a source/selected list pair or a month calendar to enter the value or
 * values. set_fieldname supplies the field description. myshow then builds a fresh screen, or
 * set_compare followed by set_equals, set_between and fill_list rebuilds a stored one.
 * determine_type turns the relator and field kind into a layout code kept in lasttype, and
 * set_up_screen, remove_components, the Tab order in handleEvent and action all switch on that
 * code. A relator change goes through modifyScreen, while Finished or Next Line validates and
 * normalises the input, strips the panel and calls the parent's done_criteria. Lookup values come
 * from two HTTP requests or built-in tables and are held in parallel display and code lists.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * A null-layout AWT panel whose visible components depend entirely on lasttype. It is driven by
 * the 1.0-style handleEvent and action methods plus two 1.1-style listeners on comp.
 */
class SetCompare extends Panel
{
  private static final long serialVersionUID = 1946634503711049478L;
  /**
   * Owning Filter: it supplies the background colour, message dialogs, step images, user id, code
   * base and the bCheckBoxField flag. It receives the finished criterion through set_main_fields
   * and done_criteria.
   */
  Filter outerparent;
  String basepos;
  String fieldname;
  String fieldtype;
  String lookup_table;
  String disptype;
  String columnalias;

  /**
   * Lookup table number sent with the value request. getTableNumber overwrites it with the last
   * line of the server reply, or with "999" for nametitle.
   */
  String m_csFieldNumber = "";
  /**
   * Text of the current relator, kept in step with comp by init_display, set_compare and
   * modifyScreen; determine_type derives the layout from it.
   */
  String m_csSelectedRelator = "equal to";

  /**
   * Set only when the Next Line button itself triggered completion, and handed to done_criteria.
   */
  private boolean next_line = false;

  /**
   * 1 means the field may be null, which adds the null and not null relators.
   */
  int nullable;
  Label  And = new Label("and");

  CustomChoice  comp = new CustomChoice();

  /**
   * Layout code from determine_type: 0 no value, 1 text, 2 lookup value, 3 text between, 4 typed
   * list, 5 lookup list, 6 date, 7 date list, 8 date between, 9 checked, 10 not checked, 11 valid
   * this month. remove_components needs the code of the layout actually on screen, so it is read
   * before being replaced.
   */
  int lasttype;

  /**
   * 2 hides Next and Back. paint shows step1 for 0 and step2 for 1, and the constructor defaults
   * this to 1.
   */
  int edit_type;
  /**
   * 0 for ordinary fields; set_fieldname sets 1 to 7 from the field name. Any nonzero value
   * bypasses lst and checks typed values through the SpLookup dialog instead.
   */
  public int special_table;

  /**
   * First value: the single text or date, the typed entry for layout 4, the search text for
   * special lookups, and the date-list entry while the calendar is off.
   */
  TextField theText = new TextField(50);
  TextField theText2 = new TextField(50);

  Button OK = new Button("Finished");
  Button Back = new Button("<< Back");
  Button Next = new Button("Next Line");
  Button Cancel = new Button("Cancel");

  /**
   * lst/codes and sellst/selcodes are parallel pairs: item i of codes is the code for item i of
   * lst, and likewise for the selected pair. Every move between lists adds and removes at the same
   * index in both lists of a pair, which return_equal and return_list rely on.
   */
  CustomList lst = new CustomList(6, false);
  List codes = new List(6, false);
  CustomList sellst = new CustomList(6, false);
  List selcodes = new List(6, false);

  Button Add = new Button("Add >>");
  Button Remove = new Button("<< Remove");

  /**
   * For date betweens, these copy the calendar date, or Today's date, into the first or second
   * value.
   */
  Button First = new Button("First >>");
  Button Second = new Button("Second >>");

  /**
   * Calendar layout cursor: firstpos is the x of the last placed day and num_weeks its row.
   * num_days is how many day buttons show_days added, and therefore how many remove_days takes
   * away.
   */
  int firstpos;
  int num_weeks;
  int num_days;

  /**
   * Calendar state read by action, change_date and set_day. show_calendar assigns it, so it is
   * null until a date layout has been shown.
   */
  BCalendar CDate;

  /**
   * Month and year navigation, recognised by label in action. mth is the month title and does
   * nothing when pressed.
   */
  Button yearback = new Button("<<");
  Button monthback = new Button("<");
  Button mth = new Button("");
  Button monthfor = new Button(">");
  Button yearfor = new Button(">>");

  /**
   * Weekday headers: Sunday and Saturday share "S" and Tuesday and Thursday share "T", and action
   * ignores all of them by label.
   */
  Button sunday = new Button("S");
  Button monday = new Button("M");
  Button tuesday = new Button("T");
  Button wednesday = new Button("W");
  Button thursday = new Button("T");
  Button friday = new Button("F");
  Button saturday = new Button("S");

  Button day1 = new Button("1");
  Button day2 = new Button("2");
  Button day3 = new Button("3");
  Button day4 = new Button("4");
  Button day5 = new Button("5");
  Button day6 = new Button("6");
  Button day7 = new Button("7");
  Button day8 = new Button("8");
  Button day9 = new Button("9");
  Button day10 = new Button("10");
  Button day11 = new Button("11");
  Button day12 = new Button("12");
  Button day13 = new Button("13");
  Button day14 = new Button("14");
  Button day15 = new Button("15");
  Button day16 = new Button("16");
  Button day17 = new Button("17");
  Button day18 = new Button("18");
  Button day19 = new Button("19");
  Button day20 = new Button("20");
  Button day21 = new Button("21");
  Button day22 = new Button("22");
  Button day23 = new Button("23");
  Button day24 = new Button("24");
  Button day25 = new Button("25");
  Button day26 = new Button("26");
  Button day27 = new Button("27");
  Button day28 = new Button("28");
  Button day29 = new Button("29");
  Button day30 = new Button("30");
  Button day31 = new Button("31");

  /**
   * Day buttons indexed by day minus one; only the first num_days are shown for a month.
   */
  Button [] alldays = { day1, day2, day3, day4, day5,
    day6, day7, day8, day9, day10,
    day11, day12, day13, day14, day15,
    day16, day17, day18, day19, day20,
    day21, day22, day23, day24, day25,
    day26, day27, day28, day29, day30,
    day31 };

  /**
   * Radio group choosing dtype: Complete 0, Month 1, Day 2, Year 3. It is only shown when disptype
   * does not already fix the part.
   */
  CheckboxGroup DateType = new CheckboxGroup();
  Checkbox Chk_Complete = new Checkbox("Complete",DateType,true);
  Checkbox Chk_Month = new Checkbox("Month",DateType,false);
  Checkbox Chk_Day = new Checkbox("Day",DateType,false);
  Checkbox Chk_Year = new Checkbox("Year",DateType,false);
  /**
   * When ticked, the next First, Second or Add inserts the literal "Today's date" instead of a
   * calendar value and clears the box.
   */
  Checkbox Today = new Checkbox("Today's date");
  /**
   * Used only for date lists: unticking swaps the calendar for a typed entry box.
   */
  Checkbox UseCal = new Checkbox("Use Calendar");

  /**
   * Records which of calendar or typed entry is on screen for layout 7. It is compared with UseCal
   * so that only a real toggle changes the layout.
   */
  boolean use_calendar = true;

  /**
   * Date part being compared: 0 complete yyyymmdd, 1 month, 2 day, 3 year. It selects both the
   * validator and the display form.
   */
  int dtype;
  /**
   * Dialog for special_table fields, created with this panel. A failure to create it is swallowed,
   * leaving it null.
   */
  FilterVBLkUp  SpLookup;

  /**
   * Code and display text of the last special lookup choice, set from outside this class and read
   * by move_special_table, finished_edit and return_equal.
   */
  public String special_code = "";
  public String special_value;
  public String m_csBackground = "";



  /**
   * The listeners are attached before outerparent is assigned; they only read it when events fire,
   * after construction has finished.
   */
  SetCompare(Filter par, String bpos)
  {

    comp.addItemListener
        ( new ItemListener()
        {
        public void itemStateChanged(ItemEvent e)
        {
          // Only selections rebuild the screen. For checkbox fields an unselected choice is forced
          // back to the first entry so modifyScreen reads a real item.
          if (e.getStateChange() == ItemEvent.SELECTED)
          {
            if((outerparent.bCheckBoxField)&&
                (comp.getSelectedIndex() == -1))
            {
              comp.select(0);
            }
            modifyScreen();
          }
        }
        } );

    comp.addKeyListener
        ( new KeyAdapter()
        {
        // Index seen after the last rebuild, so key presses that leave the selection unchanged do
        // not rebuild the screen.
        private int itemPosition = 0;

          public void keyPressed(KeyEvent e)
          {
            if ((outerparent.bCheckBoxField)&&
                (comp.getSelectedIndex() == -1))
            {
              comp.select(0);
            }
            int keyCode = e.getKeyCode();
            // Letter key codes only: VK_A to VK_Z are 65 to 90, and 97 to 122 are accepted as
            // well.
            if ((
                 (keyCode >= KeyEvent.VK_A) &&
                 (keyCode <= KeyEvent.VK_Z)
                )
                ||
                (
                 (keyCode >= 97) &&
                 (keyCode <= 122)
                )
               )
            {
              CustomChoice source = (CustomChoice) e.getSource();
              if (itemPosition == source.getSelectedIndex())
                return;

              modifyScreen();
              itemPosition = source.getSelectedIndex();
            }
          }
      } );

    outerparent = par;
    basepos = bpos;

    // With no layout manager, nothing appears unless addPosition adds it with explicit bounds.
    setLayout(null);

    edit_type = 1;

    try
    {
      SpLookup = new FilterVBLkUp(par.theParent, this);
      // The background is copied only if the dialog was created without an exception.
      m_csBackground = outerparent.m_csBackground;
    }
    catch (Exception e)
    {}
  }

  /**
   * Must be called before init_display runs through myshow or set_compare, because init_display
   * reads it to choose the buttons.
   */
  public void set_edit_type(int nset)
  {
    edit_type = nset;
  }

  /**
   * Resets both list pairs and both text boxes, rebuilds the relator choice for the current field,
   * and places comp with the buttons. Callers follow it with set_up_screen, which adds the value
   * components.
   */
  private void init_display()
  {
    lst.removeAll();
    lst.setBackground(Color.white);
    codes.removeAll();
    sellst.removeAll();
    sellst.setBackground(Color.white);
    selcodes.removeAll();
    theText.setText("");
    theText2.setText("");

    set_up_comp_types();
    // The relator is captured here because determine_type reads this field, not comp. An empty
    // choice, as for a T field that is not nullable, leaves the previous text in place.
    if (comp.getItemCount() > 0)
      m_csSelectedRelator = comp.getSelectedItem();
    addPosition(comp,200,37, 170, 15);
    comp.setEnabled(true);

    addPosition(OK,420,8,85,21);

    // edit_type 2 offers only Finished and Cancel, so Cancel takes Next's slot.
    if (edit_type != 2)
    {
      addPosition(Next,420,34,85,21);
      addPosition(Back,420,60,85,21);
      addPosition(Cancel,420,86,85,21);
    }
    else
    { addPosition(Cancel,420,34,85,21); }

    comp.requestFocus();
  }

  /**
   * Adds the value components for the current relator and field. Example: a text field with
   * "between" gives 3, placing theText, the "and" label and theText2, then returning. A datetime
   * field with "in the list of" gives 7, placing Add, the calendar, the radios unless disptype
   * fixes the part, Today, UseCal, sellst and Remove.
   */
  private void set_up_screen()
  {
    // Stored so that remove_components, handleEvent and action know what is on screen.
    lasttype = determine_type();
    // Relators that take no value, and every checkbox field, need nothing beyond comp.
    if (((lasttype == 0) || (lasttype == 9) || (lasttype == 10) ||
         (lasttype == 11) || (lasttype == 12) || (outerparent.bCheckBoxField)))
      return;

    if (lasttype == 1)
    {
      addPosition(theText,305,130,200,21);

      return;
    }

    // Single and between values use the right-hand text position; layout 4 puts its entry box on
    // the left instead, opposite sellst.
    if ((lasttype == 2) || (lasttype == 3) || (lasttype == 6) || (lasttype == 8))
    {
      addPosition(theText,305,130,200,21);
    }
    if (lasttype == 4)
    {
      addPosition(theText,0,130,200,21);
    }
    // Text betweens stop here; date betweens also get the First and Second copy buttons and
    // continue to the calendar.
    if ((lasttype == 3) || (lasttype == 8))
    {
      addPosition(And,385,160,50,15);
      addPosition(theText2,305,190,200,21);
      if (lasttype == 8)
      {
        addPosition(First,208,130,69,21);
        addPosition(Second,208,190,69,21);
      }
      else
      { return; }
    }
    // Add sits at x 218 beside lookup and typed lists, and at x 208 beside the narrower calendar.
    if (((lasttype == 2) && (special_table==0)) || (lasttype == 4) || (lasttype == 5))
      addPosition(Add,218,130,69,21);
    else if ((lasttype == 6) || (lasttype == 7))
      addPosition(Add,208,130,69,21);

    if ((lasttype == 6) || (lasttype == 7) || (lasttype == 8))
    {
      show_calendar();

      // A fixed date part maps Y to 3, M to 1 and D to 2, and the radios are not shown. Otherwise
      // the radio matching dtype is set, and any other value is reset to Complete.
      if ((disptype.equals("Y"))||(disptype.equals("M"))||(disptype.equals("D")))
      {
        if (disptype.equals("Y"))
          dtype = 3;
        else if (disptype.equals("M"))
          dtype = 1;
        else
          dtype = 2;
      }
      else
      {
        addPosition(Chk_Complete,208,220,70,15);
        addPosition(Chk_Month,208,240,65,15);
        addPosition(Chk_Day,208,260,65,15);
        addPosition(Chk_Year,208,280,65,15);

        switch (dtype)
        {
          case 3:
            Chk_Year.setState(true);
            break;
          case 2:
            Chk_Day.setState(true);
            break;
          case 1:
            Chk_Month.setState(true);
            break;
          default:
            Chk_Complete.setState(true);
            dtype = 0;
            break;
        }
      }

      addPosition(Today,305,255,100,15);
      Today.setState(false);

      // Typed entry is expected for a single date, so the cursor starts in the text box.
      if (lasttype == 6)
      {
        theText.requestFocus();
      }

      // Only the date list goes on to the selected-list section below.
      if (lasttype != 7)
        return;

      // Date lists always start in calendar mode.
      use_calendar = true;
      UseCal.setState(true);
      addPosition(UseCal,395,255,100,15);
    }


    // Ordinary lookup fields get the source list; special lookups use the text box instead.
    if (((lasttype == 2) || (lasttype == 5)) && (special_table==0))
    {
      addPosition(lst,0,130,200,122);
      if (lst.getSelectedIndex() != -1)
      { lst.makeVisible(lst.getSelectedIndex()); } // make sure selected item is visible
    }

    if ((lasttype == 5) && (special_table !=0))
    {
      addPosition(theText,0,130,200,21);
    }

// The selected list box
    if ((lasttype == 4) || (lasttype == 5) || (lasttype == 7))
    {
      // Layouts 4, 5 and 7 all collect values in sellst; Remove is offset to line up with Add.
      addPosition(sellst,305,130,200,122);

      if (lasttype != 7)
        addPosition(Remove,218,160,69,21);
      else
        addPosition(Remove,208,160,69,21);
    }
  }

  /**
   * Removes what set_up_screen added for the current lasttype, so it must run before lasttype
   * changes. The first switch handles the basic layouts and the calendar parts shared by 6 to 8.
   * The second removes the extras specific to each date layout.
   */
  private void remove_components()
  {

    switch (lasttype)
    {
      case 0:
        return;
      case 1:
        remove(theText);
        break;
      case 3:
        remove(theText);
        remove(And);
        remove(theText2);
        break;
      case 2:
        if (special_table == 0)
        {
          remove(lst);
          remove(Add);
        }
        remove(theText);
        break;
      case 5:
        if (special_table == 0)
        {
          remove(lst);
        }
        else
        { remove(theText); }
        remove(Add);
        remove(Remove);
        remove(sellst);
        break;
      case 4:
        remove(theText);
        remove(Add);
        remove(Remove);
        remove(sellst);
        break;
      case 6:
      case 7:
      case 8:
        // The radios were only added when disptype leaves the date part open.
        if ((!disptype.equals("Y"))&&(!disptype.equals("M"))&&(!disptype.equals("D")))
        {
          remove(Chk_Complete);
          remove(Chk_Month);
          remove(Chk_Day);
          remove(Chk_Year);
        }
        remove(Today);

        remove_calendar();
    }


    switch (lasttype)
    {
      case 6:
        remove(Add);
        remove(theText);
        break;
      case 7:
        remove(Add);
        remove(Remove);
        // theText is on screen in a date list only while the calendar is switched off.
        if (!UseCal.getState())
        { remove(theText); }
        remove(UseCal);
        remove(sellst);
        break;
      case 8:
        remove(First);
        remove(Second);
        remove(theText);
        remove(And);
        remove(theText2);
    }
  }

  /**
   * Builds a fresh criterion screen: clear and rebuild the choice, lay out for the default
   * relator, then load lookup values.
   */
  public void myshow()
  {
    init_display();
    // Reset before set_up_screen so the radios start on Complete.
    dtype = 0;

    set_up_screen();

    // Lookup-backed fields that are not special tables load lst from the server or a built-in
    // table. The list is disabled while the blocking reads run. getTableNumber must come first
    // because getTableValues sends its result.
    if (((!lookup_table.equals("")) || (disptype.equals("S")) || (disptype.equals("F")) || (disptype.equals("R")) || (disptype.equals("I"))) && (special_table == 0))
    {
      lst.setEnabled(false);
      getTableNumber(); // get the lookup table number
      getTableValues(); // get the values of the lookup table
      lst.setEnabled(true);
      if (lst.getItemCount() > 0)
        lst.select(0);
    }

  }

  /**
   * Builds the relator choice. C and V fields are checkboxes offering "checked" and "not checked".
   * T fields offer only the null tests, and only when nullable. Every other field offers the lists;
   * table-backed fields get no ordering comparisons and no between, and contains is for text.
   */
  private void set_up_comp_types()
  {
    comp.removeAll();
    comp.setVisible(false);
    // Cleared on every rebuild so the parent flag reflects only the current field.
    outerparent.bCheckBoxField = false;

    if (disptype.equals("C") || disptype.equals("V") || disptype.equals("T"))
    {
      if (disptype.equals("T"))
      {
        if (nullable == 1)
        {
          comp.add("null");
          comp.add("not null");
        }
      }
      else
      {
        outerparent.bCheckBoxField = true;
        comp.add("checked");
        comp.add("not checked");
      }
      // a T field that is not nullable has no relator to select
      if (comp.getItemCount() > 0)
        comp.select(0);
      return;
    }

    comp.add("equal to");
    comp.add("not equal to");
    // Table-backed values get only equality and list tests.
    if ((!lookup_table.equals("")) || (disptype.equals("S")) || (disptype.equals("F")) || (disptype.equals("I")) || (disptype.equals("R")))
    {}
    else
    {
      comp.add("greater than");
      comp.add("greater than or equal to");
      comp.add("less than");
      comp.add("less than or equal to");
    }
    comp.add("in the list of");
    comp.add("not in the list of");
    if (lookup_table.equals("") && !disptype.equals("S") && !disptype.equals("F") && !disptype.equals("I") && !disptype.equals("R"))
    {
      comp.add("between");
      comp.add("not between");
      // Text matching is offered only for char column types whose disptype is not a fixed date
      // part.
      if (fieldtype.indexOf("char") != -1 && !disptype.equals("Y") && !disptype.equals("M") && !disptype.equals("D"))
      {
        comp.add("contains");
        comp.add("does not contain");
      }
    }
    if (nullable == 1)
    {
      comp.add("null");
      comp.add("not null");
    }

    // In this branch the first item is always "equal to", which init_display then copies into
    // m_csSelectedRelator.
    comp.select(0);
  }

  /**
   * Maps the relator and field to a layout code, and the order matters. The between test overrides
   * the list test, and the lookup test overrides both. Examples: a datetime field with "not
   * between" gives 8; a text field with "not in the list of" gives 4. A lookup field gives 2 with
   * "equal to" and 5 with "in the list of", and "contains" on text gives 1.
   */
  private int determine_type()
  {
    int type_set = 0;

    if (m_csSelectedRelator.equals("checked"))
      return 9;

    if (m_csSelectedRelator.equals("not checked"))
      return 10;

    if (m_csSelectedRelator.equals("valid this month"))
      return 11;

    if ((m_csSelectedRelator.equals("null")) || (m_csSelectedRelator.equals("not null")))
      return type_set;


    // Date fields are recognised by column type or by a fixed date-part disptype.
    if ((fieldtype.equals("datetime")) || (disptype.equals("Y")) || (disptype.equals("M")) || (disptype.equals("D")))
    {
      type_set = 6;

      if (m_csSelectedRelator.indexOf("list") != -1)
        type_set = 7;
      else
      { if (m_csSelectedRelator.indexOf("between") != -1)
        type_set = 8;
      }

      return type_set;
    }

    type_set = 1;

    if (m_csSelectedRelator.indexOf("list") != -1)
      type_set = 4;

    if (m_csSelectedRelator.indexOf("between") != -1)
      type_set = 3;

    if ((!lookup_table.equals("")) || (disptype.equals("S")) || (disptype.equals("F")) || (disptype.equals("R")) || (disptype.equals("I")))
    {
      type_set = 2;
      if (m_csSelectedRelator.indexOf("list") != -1)
        type_set = 5;
    }

    return type_set;
  }

  /**
   * 1.0-style key handling: Tab moves focus in a fixed order per layout and is consumed. Enter
   * presses the focused button, or finishes from any other component, and then still reaches
   * super.handleEvent like every other event.
   */
  public boolean handleEvent(Event evt)
  {
    if (evt.id == Event.KEY_PRESS)
    {
// The order is fixed for the buttons and checkboxes, and per lasttype for value components. For
// example, layout 5 cycles lst, Add, Remove, sellst and back to lst.
if (evt.key == Event.TAB)
{
  if (evt.target == comp)
    OK.requestFocus();
  else if (evt.target == OK)
  {
    if (edit_type != 2)
      Next.requestFocus();
    else
     Cancel.requestFocus();
  }
  else if (evt.target == Next)
  { Back.requestFocus(); }
  else if (evt.target == Back)
  { Cancel.requestFocus(); }
  else if (evt.target == Chk_Complete)
  { Today.requestFocus(); }
  else if (evt.target == Chk_Month)
  { Today.requestFocus(); }
  else if (evt.target == Chk_Day)
  { Today.requestFocus(); }
  else if (evt.target == Chk_Year)
  { Today.requestFocus(); }
  else if (evt.target == Today)
  {
    if (lasttype == 7)
    { UseCal.requestFocus(); }
    else
    { comp.requestFocus(); }
  }
  else if (evt.target == UseCal)
  { comp.requestFocus(); }
  else
  {
    switch (lasttype)
    {
      case 0:
        comp.requestFocus();
        break;
      case 1:
        if (evt.target == Cancel)
        { theText.requestFocus(); }
        else
        { comp.requestFocus(); }
        break;
      case 2:
        if (evt.target == lst)
        { Add.requestFocus(); }
        else if (evt.target == Add)
        { theText.requestFocus(); }
        else
        { lst.requestFocus(); }
        break;
      case 5:
        if (evt.target == lst)
        { Add.requestFocus(); }
        else if (evt.target == Add)
        { Remove.requestFocus(); }
        else if (evt.target == Remove)
        { sellst.requestFocus(); }
        else
        { lst.requestFocus(); }
        break;
      case 4:
        if (evt.target == theText)
        { Add.requestFocus(); }
        else if (evt.target == Add)
        { Remove.requestFocus(); }
        else if (evt.target == Remove)
        { sellst.requestFocus(); }
        else
        { theText.requestFocus(); }
        break;
      case 3:
        if (evt.target == Cancel)
        { theText.requestFocus(); }
        else if (evt.target == theText)
        { theText2.requestFocus(); }
        else
        { comp.requestFocus(); }
        break;
      case 6:
        if (evt.target == Cancel)
        { Add.requestFocus(); }
        else if (evt.target == Add)
        { theText.requestFocus(); }
        else if (evt.target == theText)
        { Today.requestFocus(); }
        else
        { Add.requestFocus(); }
        break;
      case 7:
        if (evt.target == Cancel)
        {
          if (UseCal.getState())
          { Add.requestFocus(); }
          else
          { theText.requestFocus(); }
        }
        else if (evt.target == theText)
        { Add.requestFocus(); }
        else if (evt.target == Add)
        { Remove.requestFocus(); }
        else if (evt.target == Remove)
        { sellst.requestFocus(); }
        else if (evt.target == sellst)
        { Today.requestFocus(); }
        else
        { Add.requestFocus(); }
        break;
      case 8:
        if (evt.target == Cancel)
        { First.requestFocus(); }
        else if (evt.target == First)
        { theText.requestFocus(); }
        else if (evt.target == theText)
        { Second.requestFocus(); }
        else if (evt.target == Second)
        { theText2.requestFocus(); }
        else if (evt.target == theText2)
        { Today.requestFocus(); }
        else
        { Add.requestFocus(); }
        break;
    }
  }

  return true;
}
else if (evt.key == Event.ENTER)
{
// The label passed here must match the label action compares for that button.
if (evt.target instanceof Button)
{
  if (evt.target == OK)
  { action(evt,"Finished"); }
  else if (evt.target == Add)
  { action(evt,"Add >>"); }
  else if (evt.target == Remove)
  { action(evt,"<< Remove"); }
  else if (evt.target == Cancel)
  { action(evt,"Cancel"); }
  else if (evt.target == Next)
  { action(evt,"Next Line"); }
  else if (evt.target == Back)
  { action(evt,"<< Back"); }
  else if (evt.target == First)
  { action(evt,"First >>"); }
  else if (evt.target == Second)
  { action(evt,"Second >>"); }
}
else
{
  // The target is swapped to OK so action takes the Button branch and treats Enter as Finished.
  evt.target = OK;
  action(evt,"Finished");
}
}
    }
    return super.handleEvent(evt);
  }

  /**
   * Routes list actions to moves between lists, buttons by their label, and checkbox changes to
   * the UseCal toggle and date-part handling. It always returns true.
   */
  public boolean action(Event evt, Object arg)
  {
    // Placeholder date parts; for date layouts 6 to 8 they are replaced from CDate before any use.
    String year = "1996";
    String month = "09";
    String day = "09";

    // An action event from a list moves the activated item across, as Add or Remove would.
    if (evt.target == lst)
    {
      move_value_right(month,day,year);

      return true;
    }
    else if (evt.target == sellst)
    {
      move_value_left();

      return true;

    }
    else if (evt.target instanceof Button)
    {
      String barg = (String) arg;

      if ((lasttype < 6) || (lasttype > 8))
      {}
      else
      {
        // Month and day are zero-padded, e.g. month 3 becomes "03", so year+month+day is the
        // eight-digit form get_verbose_date converts.
        year = String.valueOf(CDate.getYear());
        month = String.valueOf(CDate.getMonth());
        if (month.length() == 1) month = "0" + month;
        day = String.valueOf(CDate.getDay());
        if (day.length() == 1) day = "0" + day;
      }

      // Buttons are told apart by their labels. The weekday headers ("S" serves both Sunday and
      // Saturday) and the month title do nothing. Any label not matched in this chain is parsed as
      // a day number, so a new button needs its own branch here or parseInt will throw.
      if (barg.equals(">>"))
      { change_date(-1); }
      else if (barg.equals("<"))
      { change_date(-3); }
      else if (barg.equals(">"))
      { change_date(-2); }
      else if (barg.equals("<<"))
      { change_date(-4); }
      else if ((barg.equals("S")) || (barg.equals("M")) || (barg.equals("T")) || (barg.equals("W")) || (barg.equals("F")) || (evt.target == mth))
      {}
      else if (barg.equals("Add >>"))
      {
        // A date list with the calendar off validates the typed text before adding it.
        if ((lasttype == 7) && (!UseCal.getState()))
        {
          if (Today.getState())
          {
            sellst.add("Today's date");
            Today.setState(false);
          }
          else
          {
            String new_date = theText.getText();
            String verbose_d;
          
            switch (dtype)
            {
              case 0:
                // check_date parses the entry to yyyymmdd, get_verbose_date turns that into "Month
                // dd, yyyy", and the outer check_date parses the verbose form back. Only a value
                // that survives the round trip is added, and it is shown in verbose form. An empty
                // result stays empty through all three calls.
                verbose_d = check_date(get_verbose_date(check_date(new_date)));
    
                if (verbose_d.equals(""))
                {
                  outerparent.show_message("An invalid date value was entered");
                  theText.requestFocus();
                  return true;
                }
                sellst.add(get_verbose_date(verbose_d));
                break;
              case 1:
                // check_month accepts "13" as two digits, so get_verbose_month, which returns
                // empty for it, makes the second check.
                new_date = check_month(new_date);
                if(new_date.equals(""))
                {
                  outerparent.show_message("An invalid month value was entered");
                  theText.requestFocus();
                  return true;
                }
                verbose_d = get_verbose_month(new_date);
                if (verbose_d.equals(""))
                {
                  outerparent.show_message("An invalid month value was entered");
                  theText.requestFocus();
                  return true;
                }
                
                sellst.add(verbose_d);
                break;
              // check_day keeps only the leading one or two digits, e.g. "7" becomes "07"; no
              // range is tested.
              case 2:    // day
                new_date = check_day(new_date);
                if (new_date.equals(""))
                {
                  outerparent.show_message("An invalid day value was entered");
                  theText.requestFocus();
                  return true;
                }
                sellst.add(new_date);
                break;
              case 3:    // year
                new_date = check_year(new_date);
                if (new_date.equals(""))
                {
                  outerparent.show_message("An invalid year value was entered");
                  theText.requestFocus();
                  return true;
                }
                sellst.add(new_date);
            }
          }

          // Reached only after a successful add; failed entries returned earlier with their text
          // kept for correction.
          theText.setText("");

          if (sellst.getSelectedIndex() == -1)
          { sellst.select(0); }

          theText.requestFocus();

          return true;
        }

        // Calendar-driven and non-date layouts add through move_value_right, which ignores the
        // date strings for non-date layouts.
        move_value_right(month,day,year);

        return true;
      }
      else if (barg.equals("<< Remove"))
      {
        move_value_left();

        return true;
      }
      else if ((barg.equals("Finished")) || (barg.equals("Cancel")) || (barg.equals("<< Back")) || (barg.equals("Next Line")))
      {
        // Both validate and complete the criterion; only Next Line also asks the parent for
        // another line.
        if ((barg.equals("Finished")) || (barg.equals("Next Line")))
        {
          next_line = false;
          // Checkbox fields carry their relator as the value, falling back to the first relator
          // text when the box is empty.
          if((outerparent.bCheckBoxField)&&
             (theText.getText().trim().length() == 0))
            theText.setText(comp.getItem(0));
          // Taken from the button itself, so Enter on another component, retargeted to OK, never
          // requests a next line.
          if (evt.target == Next)
            next_line = true;

          // Both between layouts need a second value; for dates its format is checked further
          // down.
          if (((lasttype == 3) || (lasttype == 8)) && (theText2.getText().trim().equals("")))
          {
            outerparent.do_dialog("Invalid Comparison","The second value in a between comparison must be entered");
            return true;
          }

          // A single lookup value must equal a list entry after trimming; an empty value is
          // allowed.
          if (lasttype == 2)
          {
            if (special_table == 0)
            {
              String new_focus = theText.getText().trim();
              if ((!new_focus.equals("")) && (!new_focus.equals(" (blank)")))
              {
                int tpos;
                for (tpos = 0; (tpos < lst.getItemCount()) && (!lst.getItem(tpos).trim().equals(new_focus)); tpos++);

                if (tpos == lst.getItemCount())
                {
                  outerparent.do_dialog("Invalid Table Value", "A valid table value must be selected");
                  return true;
                }
              }
            } //end special_table==0
            else
            {
              // Special lookups check the typed text with SpLookup.TestIt. On failure the dialog
              // opens and completion waits for finished_edit; on success the text is replaced by
              // special_value.
              String new_focus = theText.getText().trim();
              if ((new_focus.equals("")) || (new_focus.equals("<a prompted reply>")))
              {}
              else
              {
                if (!SpLookup.TestIt(theText.getText().trim()))
                {
                  show_special_values();
                  return true;
                }
                else
                {
                  theText.setText(special_value);
                }
              }
            }
          }
          // Dates are normalised in place: complete dates to yyyymmdd, months to two digits, days
          // to two digits and years to four. The literal "Today's date" is kept as typed.
          if ((lasttype == 6) || (lasttype == 8))
          {
            String new_date = theText.getText().trim();
            if (new_date.equals(""))
            {
              outerparent.do_dialog("Invalid Comparison","A date value must be entered.");
              theText.requestFocus();
              return true;
            }

            if (!new_date.equals("Today's date"))
            {
              switch (dtype)
              {
                case 0:    // complete
                  new_date = check_date(new_date);
                  if(new_date.equals(""))
                  {
                    outerparent.do_dialog("Invalid Comparison","An invalid date value was entered");
                    theText.requestFocus();
                    return true;
                  }
                  break;
                case 1:    // month
                  new_date = check_month(new_date);
                  if(new_date.equals(""))
                  {
                    outerparent.do_dialog("Invalid Comparison","An invalid month value was entered");
                    theText.requestFocus();
                    return true;
                  }
                  break;
                case 2:    // day
                  new_date = check_day(new_date);
                  if (new_date.equals(""))
                  {
                    outerparent.do_dialog("Invalid Comparison","An invalid day value was entered");
                    theText.requestFocus();
                    return true;
                  }
                  break;
                case 3:    // year
                  new_date = check_year(new_date);
                  if (new_date.equals(""))
                  {
                    outerparent.do_dialog("Invalid Comparison","An invalid year value was entered");
                    theText.requestFocus();
                    return true;
                  }
                  break;
              }
              theText.setText(new_date);
            }
          }
          // A date list must contain at least one entry.
          if ((lasttype == 7) && (sellst.getItemCount() == 0))
          {
            outerparent.do_dialog("Invalid Comparison","Date fields cannot be blank");
            return true;
          }

          // No emptiness test here, because the between check above already required this value.
          if (lasttype == 8)
          {
            String new_date = theText2.getText().trim();
            if (!new_date.equals("Today's date"))
            {
              switch (dtype)
              {
                case 0:    // complete
                  new_date = check_date(new_date);
                  if(new_date.equals(""))
                  {
                    outerparent.do_dialog("Invalid Comparison","An invalid date was entered for the second value");
                    theText2.requestFocus();
                    return true;
                  }
                  break;
                case 1:    // month
                  new_date = check_month(new_date);
                  if (new_date.equals(""))
                  {
                    outerparent.do_dialog("Invalid Comparison","An invalid month was entered for the second value");
                    theText2.requestFocus();
                    return true;
                  }
                  break;
                case 2:    // day
                  new_date = check_day(new_date);
                  if (new_date.equals(""))
                  {
                    outerparent.do_dialog("Invalid Comparison","An invalid day was entered for the second value");
                    theText2.requestFocus();
                    return true;
                  }
                  break;
                case 3:    // year
                  new_date = check_year(new_date);
                  if (new_date.equals(""))
                  {
                    outerparent.do_dialog("Invalid Comparison","An invalid year was entered for the second value");
                    theText2.requestFocus();
                    return true;
                  }
                  break;
              }

              theText2.setText(new_date);
            }
          }
          // remove components and hand the criteria back to the parent
          remove_components();
          remove(comp);
          remove(Cancel);
          remove(OK);
          if (edit_type != 2)
          {
            remove(Next);
            remove(Back);
          }

          // The field details are handed over before done_criteria, which receives the layout
          // code, relator, date part, nullability, alias and next-line flag.
          outerparent.set_main_fields(fieldname,fieldtype,lookup_table,disptype);
          outerparent.done_criteria(lasttype,m_csSelectedRelator,dtype,nullable,columnalias,next_line);

          return true;
        }

        // Cancel and Back remove the same components as completion, but without any validation.
        remove_components();
        remove(comp);
        remove(Cancel);
        remove(OK);
        if (edit_type != 2)
        {
          remove(Next);
          remove(Back);
        }

        if (barg.equals("Cancel"))
        {
          // Cancel resets the parent's edit_type to 0 and passes this panel to the parent's
          // action; Back returns to the parent's template step.
          outerparent.edit_type = 0;
          outerparent.action(this);
        }
        else
        { outerparent.back_to_template(); }
      }
      else if (barg.equals("First >>"))
      {
        // Copies either the literal "Today's date" or the calendar date, formatted for dtype, into
        // the first value; Second does the same for the second value.
        if (Today.getState())
        {
          theText.setText("Today's date");
          Today.setState(false);
        }
        else
        {
          if (dtype == 0)
            theText.setText(get_verbose_date(year+month+day));
          else if (dtype == 1)
            theText.setText(get_verbose_month(month));
          else if (dtype == 2)
            theText.setText(day);
          else
            theText.setText(year);
        }
      }
      else if (barg.equals("Second >>"))
      {
        if (Today.getState())
        {
          theText2.setText("Today's date");
          Today.setState(false);
        }
        else
        {
          if (dtype == 0)
            theText2.setText(get_verbose_date(year+month+day));
          else if (dtype == 1)
            theText2.setText(get_verbose_month(month));
          else if (dtype == 2)
            theText2.setText(day);
          else
            theText2.setText(year);
        }
      }
      else
      { change_date(Integer.parseInt(barg)); }
    }
    else if (evt.target instanceof Checkbox)
    {
      // Checkbox events come from UseCal, Today and the date-part radios. For a date list, a
      // change of UseCal against use_calendar swaps calendar and typed entry and stops there.
      if (lasttype == 7)
      {
        if ((use_calendar) && (!UseCal.getState()))
        {
          use_calendar = false;
          remove_calendar();
          theText.setText("");
          // The entry box takes the calendar's place at the calendar's width of 175.
          addPosition(theText,0,130,175,21);
          theText.requestFocus();

          return true;
        }
        else if ((!use_calendar) && (UseCal.getState()))
        {
          // With the calendar back on, the typed entry box is removed; entries already in sellst
          // stay.
          remove(theText);
          use_calendar = true;
          show_calendar();

          return true;
        }

      }
      // check for predefined date types first
      if ((disptype.equals("Y"))||(disptype.equals("M"))||(disptype.equals("D")))
      {
        // A fixed date part keeps the dtype set_up_screen chose.
        return true;
      }
      // deal with dtype
      int new_dtype;

      // dtype follows the radio that is on. A Today click leaves the radios unchanged, so dtype
      // stays the same and nothing is cleared.
      if (Chk_Complete.getState())
        new_dtype = 0;
      else
      {
        if (Chk_Month.getState())
          new_dtype = 1;
        else if (Chk_Day.getState())
          new_dtype = 2;
        else
          new_dtype = 3;
      }

      // Values entered for the old date part do not fit the new one, so they are discarded.
      if (new_dtype != dtype)
      {
        switch (lasttype)
        {
          case 7:
            sellst.removeAll();
            break;
          case 6:
            theText.setText("");
            break;
          case 8:
            theText.setText("");
            theText2.setText("");
        }
      }
      dtype = new_dtype;
    }

    return true;
  }

  /**
   * Returns every selected lookup entry to lst, inserting each before the first lst item that
   * sorts at or after it, with its code at the same index in codes. Both selected lists are then
   * emptied. Example: lst [A, C] and sellst [B] give lst [A, B, C].
   */
  private void empty_list()
  {
    if (sellst.getItemCount() > 0)
    {
      for (int tpos = 0; tpos < sellst.getItemCount(); tpos++)
      {
        boolean found = false;
        int tpos2;
        if (lst.getItemCount() != 0)
        {
          for (tpos2 = 0; (tpos2 < lst.getItemCount()); tpos2++)
          {
            // String.compareTo is case-sensitive and compares the stored display text, including
            // any padding.
            if (lst.getItem(tpos2).compareTo(sellst.getItem(tpos)) >= 0)
            {
              found = true;
              break;
            }
          }
          if (found)
          {
            lst.add(sellst.getItem(tpos),tpos2);
            codes.add(selcodes.getItem(tpos),tpos2);
            found = false;
          }
          else
          {
            lst.add(sellst.getItem(tpos));
            codes.add(selcodes.getItem(tpos));
          }
        }
        else
        {
          lst.add(sellst.getItem(tpos));
          codes.add(selcodes.getItem(tpos));
        }
      }
      sellst.removeAll();
      selcodes.removeAll();
      if (lst.getSelectedIndex() == -1)
      { lst.select(0); }

    }
  }

  /**
   * Loads a stored single value into theText. It reads lst and codes, so the list must already be
   * filled, which set_compare does. For datetime fields new_type gives dtype, and convert_date
   * turns the stored value into display form and ticks the matching radio.
   */
  public void set_equals(String new_value, String new_type)
  {
    if (fieldtype.equals("datetime"))
    {
      dtype = Integer.parseInt(new_type);
      new_value = convert_date(new_value);
    }
    if ((!lookup_table.trim().equals("")) && (special_table == 0))
    {
      // need to convert totals string to verbose
      for (int tpos = 0; tpos < lst.getItemCount(); tpos++)
      {
        // For the titles table the stored value is the display text itself; for other tables it is
        // a code and is replaced by the matching display text. An unmatched value is shown
        // unchanged.
        if (lookup_table.trim().equals("titles"))
        {
          if (lst.getItem(tpos).trim().equals(new_value.trim()))
          {
            new_value = lst.getItem(tpos);
            break;
          }
        }
        else
        {
          if (codes.getItem(tpos).trim().equals(new_value.trim()))
          {
            new_value = lst.getItem(tpos);
            break;
          }
        }
      }
    }
    theText.setText(new_value);
  }

  /**
   * Second value of a between. Datetime values are converted with the current dtype, so set_equals
   * must have set it first.
   */
  public void set_between(String new_value)
  {
    if (fieldtype.equals("datetime"))
      new_value = convert_date(new_value);

    theText2.setText(new_value);
  }

  /**
   * Adds one stored list value to sellst. For lookup lists the matching lst entry moves over with
   * its code. For other lists the value is appended, after conversion for datetime fields.
   */
  public void fill_list(String new_value, String new_value_code, String new_type)
  {
    // converting from totals string
    // Move value from standard list to sellst based on string received in totals
    // Uses new_value (from totals)
    if (lasttype == 5)
    {
// Move from standard list to selected list
      boolean found = false;
      String addstring = "";
      // Special lookups have no source list, so the stored value is added directly.
      if (special_table != 0)
      {
        addstring = new_value;
        found = true;
      }
      else
      {
        for (int tpos = 0; tpos < lst.getItemCount(); tpos++)
        {
          // These three tables are matched on display text and all others on code; an unmatched
          // value is dropped.
          if ((lookup_table.trim().equals("titles"))||(lookup_table.trim().equals("dues_batch_number"))||(lookup_table.trim().equals("gift_batch_number")))
          {
            if (lst.getItem(tpos).trim().equals(new_value.trim()))
            {
              // add to selected list
              addstring = lst.getItem(tpos);
              lst.remove(tpos);
              codes.remove(tpos);
              found = true;
              break;
            }
          }
          else
          {
            if (codes.getItem(tpos).trim().equals(new_value_code.trim()))
            {
              // add to selected list
              addstring = lst.getItem(tpos);
              lst.remove(tpos);
              codes.remove(tpos);
              found = true;
              break;
            }
          }
        }
      }

      // The entry is appended rather than sorted, and selcodes receives the passed code, not the
      // one taken from codes.
      if (found)
      {
        sellst.add(addstring);
        selcodes.add(new_value_code);
      }

// select first item in list
      if (lst.getItemCount() > 0)
        lst.select(0);
    }
    else
    {
      // datetime
      // add value on end of list
      if (fieldtype.equals("datetime"))
      {
        dtype = Integer.parseInt(new_type);
        new_value = convert_date(new_value);
      }
      sellst.add(new_value);
    }

    if (sellst.getItemCount() > 0)
      sellst.select(0);
  }

  /**
   * Converts a stored date to display form for the current dtype and ticks the matching radio.
   * Complete dates and months become verbose, while days and years are returned as stored.
   * "Today's date" comes back unchanged and sets no radio.
   */
  private String convert_date(String new_value)
  {
    String verbose = new_value;
    if (!verbose.equals("Today's date"))
    {
      switch (dtype)
      {
        case 3:    // year
          Chk_Year.setState(true);
          break;
        case 2:    // day
          Chk_Day.setState(true);
          break;
        case 1:    // month
          verbose = get_verbose_month(verbose);
          Chk_Month.setState(true);
          break;
        case 0:    // complete
          verbose = get_verbose_date(verbose);
          Chk_Complete.setState(true);
          break;
      }
    }
    return verbose;
  }

  // this function passes back current contents of sellst list
  public void return_list(List new_list, List new_codes)
  {
    // Copies sellst's display entries into the caller's list. Codes are copied only for layout 5,
    // the only layout that fills selcodes.
    for (int tpos = 0; tpos < sellst.getItemCount(); tpos++)
    {
      new_list.add(sellst.getItem(tpos));
    }
    if (lasttype == 5)
    {
      for (int tpos = 0; tpos < selcodes.getItemCount(); tpos++)
      {
        new_codes.add(selcodes.getItem(tpos));
      }
    }
  }

  /**
   * Rebuilds the screen for a stored numeric relator code. The mapped text is selected only if the
   * current field offers it; otherwise comp keeps its first item. A code with no mapping, such as
   * 13, leaves descvalue empty with the same effect, and a non-numeric code makes parseInt throw.
   */
  public void set_compare(String val)
  {
    String descvalue = "";

    init_display();

    switch (Integer.parseInt(val))
    {
      case 1:
        descvalue = "equal to";
        break;
      case 2:
        descvalue = "greater than";
        break;
      case 3:
        descvalue = "less than";
        break;
      case 4:
        descvalue = "greater than or equal to";
        break;
      case 5:
        descvalue = "less than or equal to";
        break;
      case 6:
        descvalue = "not equal to";
        break;
      case 7:
        descvalue = "in the list of";
        break;
      case 8:
        descvalue = "not in the list of";
        break;
      case 9:
        descvalue = "between";
        break;
      case 10:
        descvalue = "not between";
        break;
      case 11:
        descvalue = "contains";
        break;
      case 12:
        descvalue = "does not contain";
        break;
      case 15:
        descvalue = "null";
        break;
      case 16:
        descvalue = "not null";
        break;
      case 17:
        descvalue = "checked";
        break;
      case 18:
        descvalue = "not checked";
        break;
      case 19:
        descvalue = "valid this month";
        break;
    }

    for (int i=0; i<comp.getItemCount(); i++)
    {
      if(comp.getItem(i).equals(descvalue))
      {
        comp.select(i);
        break;
      }
    }
    // determine_type reads this text, so it must be set before set_up_screen.
    if (comp.getItemCount() > 0)
      m_csSelectedRelator = comp.getSelectedItem();

    set_up_screen();

    // Same lookup loading as myshow, run after the layout; set_equals and fill_list match against
    // the list filled here.
    if (((!lookup_table.trim().equals("")) || (disptype.equals("S")) || (disptype.equals("F")) || (disptype.equals("R")) || (disptype.equals("I"))) && (special_table == 0))
    {
      lst.setEnabled(false);
      getTableNumber(); // get the lookup table number
      getTableValues(); // get the values of the lookup table
      lst.setEnabled(true);
      if (lst.getItemCount() > 0)
      { lst.select(0); }
    }


  }

  /**
   * Returns the first value. convert_type 1 gives the raw trimmed text; otherwise single and
   * between dates stored as yyyymmdd or a two-digit month become verbose. With 2, a lookup value
   * is returned as its code, and special lookups give special_code unless the text is the
   * prompted-reply placeholder. Any other layout gives empty, and an unmatched lookup text falls
   * through to the text itself.
   */
  public String return_equal(int convert_type)
  {
    String val = theText.getText().trim();

    if (convert_type == 1) return val;

    if (((lasttype == 6) || (lasttype == 8)) && (!val.equals("Today's date")))
    {
      if (dtype == 0)
        val = get_verbose_date(val);
      else if (dtype == 1)
        val = get_verbose_month(val);
    }

    if ((lasttype == 2) && (convert_type == 2))
    {
      if (special_table != 0)
      {
        if (val.equals("<a prompted reply>"))
        {}
        else
          return special_code;
      }
      for (int tpos = 0; tpos < lst.getItemCount(); tpos++)
      {
        if (val.equals(lst.getItem(tpos).trim()))
        {
          return codes.getItem(tpos);
        }
      }
    }
    else if (convert_type == 2)
    { return ""; }

    // return straight values
    return val;
  }

  /**
   * Second-value counterpart of return_equal without any code lookup: 1 gives the raw text;
   * otherwise date betweens are made verbose.
   */
  public String return_between(int convert_type)
  {
    String val = theText2.getText().trim();

    if (convert_type == 1) return val;

    if ((lasttype == 8) && (!val.equals("Today's date")))
    {
      if (dtype == 0)
        val = get_verbose_date(val);
      else if (dtype == 1)
        val = get_verbose_month(val);
    }

    // return straight values
    return val;
  }

  /**
   * Stores the field description and derives special_table from the field name. It resets
   * special_table first so a previous field's value does not carry over, and other names leave it
   * 0.
   */
  public void set_fieldname(String new_field, String new_type, int new_nullable, String new_lookup, String new_disp, String new_column)
  {
    special_table = 0;
    fieldname = new_field;
    fieldtype = new_type;
    nullable = new_nullable;
    lookup_table = new_lookup;
    disptype = new_disp;
    columnalias = new_column;

    if (fieldname.equals("attrtype"))
      special_table = 1;
    else if (fieldname.equals("schlinstit"))
      special_table = 2;
    else if ((fieldname.equals("giftrest")) || (fieldname.equals("duesrest")) || (fieldname.equals("corerest")))
      special_table = 3;
    else if ((fieldname.equals("giftsolic")) || (fieldname.equals("duessolic")) || (fieldname.equals("propsol")) || (fieldname.equals("plansol")) || (fieldname.equals("corrsolic")))
      special_table = 4;
    else if ((fieldname.equals("giftbatch")) || (fieldname.equals("duesbatch")))
      special_table = 5;
    else if (fieldname.equals("circircle"))
      special_table = 6;
    else if ((fieldname.equals("coredefdiv")) || (fieldname.equals("ratecmpdiv")))
      special_table = 7;

  }

  /**
   * Nothing is drawn until the parent reports everything loaded. The heading names the column
   * alias and the parent's table, and two double lines frame the header band above y 130, where
   * the value components start.
   */
  public void paint(Graphics g)
  {
    if (!outerparent.m_fAllLoaded)
      return;

    g.drawString("The " + columnalias + " from the " + outerparent.table_name + " table must be", 0, 24);

    g.drawLine(0,0,504,0);
    g.drawLine(0,2,504,2);
    g.drawLine(0,113,504,113);
    g.drawLine(0,115,504,115);

    // edit_type 2 draws no step image.
    if (edit_type == 1)
      g.drawImage(outerparent.step2,40,40,this);
    else if (edit_type == 0)
      g.drawImage(outerparent.step1,40,40,this);

  }

  /**
   * Every visible component goes through here: add, absolute bounds, colour and show. Buttons,
   * labels, checkboxes and panels take the parent's background, and input components are white.
   * The parameter shadows the comp field, and a null component is ignored.
   */
  public void addPosition(Component comp, int x, int y, int width, int height)
  {
    if (comp != null)
    {
        add(comp);
        comp.setBounds(x, y, width, height);
        if ((comp instanceof Button) || (comp instanceof Label) ||
          (comp instanceof Checkbox) || (comp instanceof Panel))
        comp.setBackground(outerparent.getBackground());
        else
        comp.setBackground(Color.white);

        comp.setVisible(true);
    }
  }

  /**
   * Builds the calendar header and day grid from a new BCalendar and stores it in CDate at the
   * end; show_days works on the local instance. getMonth is treated as 1 to 12, indexing months at
   * month minus one.
   */
  private void show_calendar()
  {
    BCalendar calendar = new BCalendar();
    String [] months = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug",
                        "Sep","Oct","Nov","Dec"};

    setFont(new Font("Dialog",Font.PLAIN,12));

    addPosition(yearback,0,130,25,20);
    addPosition(monthback,25,130,25,20);
    int month = calendar.getMonth();
    int year = calendar.getYear();
    String month_name = months[month-1] + " " + String.valueOf(year);

    mth.setLabel(month_name);
    addPosition(mth,50,130,75,20);
    addPosition(monthfor,125,130,25,20);
    addPosition(yearfor,150,130,25,20);

    addPosition(sunday,0,150,25,20);
    addPosition(monday,25,150,25,20);
    addPosition(tuesday,50,150,25,20);
    addPosition(wednesday,75,150,25,20);
    addPosition(thursday,100,150,25,20);
    addPosition(friday,125,150,25,20);
    addPosition(saturday,150,150,25,20);

    show_days(calendar);

    CDate = calendar;
  }

  /**
   * Bolds the button for the calendar's current day; day n is alldays[n-1].
   */
  private void set_day(BCalendar curval)
  {
    int day = curval.getDay() - 1;
    alldays[day].setFont(new Font("Dialog",Font.BOLD,12));
  }

  /**
   * Lays out the month's day buttons seven to a row below the weekday headers.
   */
  private void show_days(BCalendar curval)
  {
    int pos;

    num_days = month_days(curval.getMonth(),curval.getYear());
    // Starts one column to the left so the first addday lands at x = 25 times getFirstDayOfMonth.
    // E.g. a value of 3 puts day 1 at x 75 and days 2 to 4 at 100 to 150. Day 5 reaches 175, so it
    // wraps to x 0 on the next row at y 190.
    firstpos = (25*curval.getFirstDayOfMonth()) - 25;
    num_weeks = 0;

    for (pos = 0; pos < num_days; pos++)
      addday(alldays[pos]);

    // Called after the loop because addday resets every font to plain.
    set_day(curval);
  }

  /**
   * Advances the cursor one column and wraps after the seventh column at x 150; the button is
   * hidden while it moves.
   */
  private void addday(Button day)
  {
    day.setVisible(false);

    firstpos += 25;
    if (firstpos > 170)
    {
      firstpos = 0;
      num_weeks++;
    }

    addPosition(day,firstpos,170+(num_weeks*20),25,20);

    day.setVisible(true);
    day.setFont(new Font("Dialog",Font.PLAIN,12));
  }

  /**
   * remove_days uses num_days from the last show_days, so the calendar must be removed before a
   * new month is laid out.
   */
  private void remove_calendar()
  {
    remove(yearback);
    remove(monthback);
    remove(mth);
    remove(yearfor);
    remove(monthfor);

    remove(sunday);
    remove(monday);
    remove(tuesday);
    remove(wednesday);
    remove(thursday);
    remove(friday);
    remove(saturday);

    remove_days();
  }

  private void remove_days()
  {
    int pos;

    for (pos = 0; pos < num_days; pos++)
      remove(alldays[pos]);
  }

  /**
   * action maps ">>" to -1 (next year), ">" to -2 (next month), "<" to -3 (previous month) and
   * "<<" to -4 (previous year); a positive value is the number from a day button. Navigation
   * clamps the day to the new month's length, e.g. day 31 moved into a 30-day month becomes 30. A
   * day click only moves the bold highlight.
   */
  private void change_date(int new_position)
  {
    String [] months = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug",
                        "Sep","Oct","Nov","Dec"};

    int month = CDate.getMonth();
    int year = CDate.getYear();
    int day = CDate.getDay();
    int mdays;

    switch (new_position)
    {
      case -1:
        year++;
        mdays = month_days(month,year);
        if (day > mdays)
          day = mdays;
        break;
      case -2:
        month++;
        // Month wraps carry into the year: 13 becomes January of the next year, and 0 becomes
        // December of the previous.
        if (month == 13)
        {
          month = 1;
          year++;
        }
        mdays = month_days(month,year);
        if (day > mdays)
          day = mdays;
        break;
      case -3:
        month--;
        if (month == 0)
        {
          month = 12;
          year--;
        }
        mdays = month_days(month,year);
        if (day > mdays)
          day = mdays;
        break;
      case -4:
        year--;
        mdays = month_days(month,year);
        if (day > mdays)
          day = mdays;
        break;
      default:
        alldays[day-1].setFont(new Font("Dialog",Font.PLAIN,12));
        alldays[new_position-1].setFont(new Font("Dialog",Font.BOLD,12));
        day = new_position;
        break;
    }

    // setDate takes year, month and day in that order.
    CDate.setDate(year,month,day);
    String new_date = months[month-1] + " " + String.valueOf(year);
    setFont(new Font("Dialog",Font.PLAIN,12));
    mth.setLabel(new_date);
    // Only navigation can change the month, so only it rebuilds the grid; show_days bolds the
    // current day again.
    if (new_position < 0)
    {
      remove_days();
      show_days(CDate);
    }
  }

  /**
   * Days in month m of year y: February has 29 when y is divisible by 4 and 28 otherwise. April,
   * June, September and November have 30, and all other months 31.
   */
  private int month_days(int m, int y)
  {
    int month_num = 31;

    if ((m == 2) && (y%4 == 0))
      month_num = 29;
    else if (m == 2)
      month_num = 28;
    else if ((m == 4) || (m == 6) || (m == 9) || (m == 11))
      month_num = 30;

    return month_num;
  }

  /**
   * Turns an eight-digit yyyymmdd string into "Month dd, yyyy", keeping the day's leading zero.
   * Anything else, including "Today's date" and text that is already verbose, is returned
   * unchanged.
   */
  private String get_verbose_date(String val)
  {
    String new_date;
    String dstart;
    boolean isnum = true;

    for (int pos = 0; pos < val.trim().length(); pos++)
    {
      if ((val.charAt(pos) < '0') || (val.charAt(pos) > '9'))
      {
        isnum = false;
        break;
      }
    }

    if ((!isnum) || (val.trim().length() != 8))
    {
      return val;
    }

    // Characters 0 to 3 are the year, 4 and 5 the month, and 6 and 7 the day.
    dstart = get_verbose_month(val.substring(4,6));

    new_date = dstart + " " + val.substring(6);
    new_date += ", " + val.substring(0,4);

    return new_date;
  }

  /**
   * Normalises a date entry to yyyymmdd, or returns empty if it is not a date. It accepts a
   * verbose "Mon d, yy" form, handed to mill_verbose_date, and a numeric month, day, year form
   * with slash or dash separators.
   */
  public String check_date(String val)
  {
    String new_val = val.trim().toUpperCase();
    int pos;
    String date;

    if (new_val.equals(""))
    {
      return "";
    }

    // The verbose form needs at least three leading letters before a space, then one or two digits
    // and a comma, then exactly two or four digits to the end. Failing any step falls back to the
    // numeric parser rather than rejecting the entry.
    if (new_val.length() > 7)
    {
      int tlen = 0;
      for (pos = 0; (pos < new_val.length()) && (new_val.charAt(pos) != ' '); pos++)
      {
        if ((new_val.charAt(pos) < 'A') || (new_val.charAt(pos) > 'Z'))
        {
          break;
        }

        tlen++;
      }

      if ((tlen < 3) || (pos >= new_val.length()))
      {} //must be at least Jan 1, 1996
      else
      {
        new_val = new_val.substring(pos);
        new_val = new_val.trim();
        for (pos = 0, tlen = 0; (pos < new_val.length()) && (new_val.charAt(pos) != ',') &&
               (new_val.charAt(pos) >= '0') && (new_val.charAt(pos) <= '9'); pos++)
        {
          tlen++;
        }

        if (((tlen != 1)&&(tlen !=2)) || ((pos+1 >= new_val.length()) ||
                                          (new_val.charAt(pos) != ',')))
        {} //date must be 1-2 digits
        else
        {
          new_val = new_val.substring(pos+1);
          new_val = new_val.trim();
          for (pos = 0, tlen = 0; (pos < new_val.length()) && (new_val.charAt(pos) >= '0') &&
                 (new_val.charAt(pos) <= '9'); pos++)
          {
            tlen++;
          }

          if ((pos != new_val.length()) || ((tlen != 2)&&(tlen != 4)))
          {
            //for year of 2 or 4 digits
          }
          else
          {
            //must be verbose
            return mill_verbose_date(val);
          }
        }
      }
    }

    // Numeric form: a one- or two-digit month, a separator, a one- or two-digit day, a separator
    // and a year. One-digit parts are padded, so M/D/YY comes out as the century, YY, "0M" and
    // "0D".
    new_val = val.trim().toUpperCase();
    if (new_val.length() < 6)
    {
      return "";
    }

    if (!IsNumeric(new_val.charAt(0)))
    {
      return "";
    }

    String month = new_val.substring(0,1);
    String day = "";
    if (IsNumeric(new_val.charAt(1)))
    {
      month += new_val.charAt(1);
    }

    if (month.length() < 2)
    {
      day = new_val.substring(1).trim();
      month = "0" + month;
    }
    else
    {
      day = new_val.substring(2).trim();
    }

    // At least five characters must follow the month: separator, day, separator and two year
    // digits.
    if (day.length() < 5)
    {
      return "";
    }

    if ((day.charAt(0) != '/') && (day.charAt(0) != '-'))
    {
      return "";
    }

    day = day.substring(1).trim();
    if (day.length() < 4)
    {
      return "";
    }

    if (!IsNumeric(day.charAt(0)))
    {
      return "";
    }

    String curday = day.substring(0,1);
    if (IsNumeric(day.charAt(1)))
      curday += day.charAt(1);

    if (curday.length() < 2)
    {
      day = day.substring(1).trim();
      curday = "0" + curday;
    }
    else
      day = day.substring(2).trim();

    if (day.length() < 3)
    {
      return "";
    }

    if ((day.charAt(0) != '/') && (day.charAt(0) != '-'))
    {
      return "";
    }

    day = day.substring(1).trim();

    if (day.length() < 2)
      return "";

    if (!IsNumeric(day.charAt(0)))
      return "";

    // A bare two-digit year gets a century: below 30 gives 20xx, otherwise 19xx. When more
    // characters follow, two further digits make a four-digit year.
    String year = day.substring(0,1);
    if (IsNumeric(day.charAt(1)))
    {
      year += day.charAt(1);

      if (day.length() > 2)
      {
        day = day.substring(2).trim();
        if ((day.length() >= 2) && (IsNumeric(day.charAt(0))) && (IsNumeric(day.charAt(1))))
        {
          date = year + day.substring(0,2);
        }
        else
        {
          date = year;
        }
      }
      else
      {
        date = year;
        if (Integer.parseInt(date) < 30)
          date = "20" + date;
        else
          date = "19" + date;
      }
    }
    else
    {
      return "";
    }

    // The result is ordered year, month, day.
    return date+month+curday;
  }

  /**
   * Maps a month to its full name. The two-digit strings "01" to "12" index the array directly.
   * Strings that sort before both "01" and "1", or after "12", are matched on their first three
   * letters, ignoring case, when longer than two characters; otherwise they give empty. E.g.
   * "Sept" gives September and "13" gives empty.
   */
  private String get_verbose_month(String val)
  {
    String months[] = { "January","February","March","April","May","June",
                        "July","August","September","October","November",
                        "December" };

    if ((val.compareTo("01") < 0) && (val.compareTo("1") < 0) || (val.compareTo("12") > 0))
    {
      String tshort;
      if (val.length() > 2)
      {
        tshort = val.toLowerCase().substring(0,3);
        if (tshort.equals("jan"))
        { return months[0]; }
        else if (tshort.equals("feb"))
        { return months[1]; }
        else if (tshort.equals("mar"))
        { return months[2]; }
        else if (tshort.equals("apr"))
        { return months[3]; }
        else if (tshort.equals("may"))
        { return months[4]; }
        else if (tshort.equals("jun"))
        { return months[5]; }
        else if (tshort.equals("jul"))
        { return months[6]; }
        else if (tshort.equals("aug"))
        { return months[7]; }
        else if (tshort.equals("sep"))
        { return months[8]; }
        else if (tshort.equals("oct"))
        { return months[9]; }
        else if (tshort.equals("nov"))
        { return months[10]; }
        else if (tshort.equals("dec"))
        { return months[11]; }
      }

      return "";
    }

    return months[Integer.parseInt(val)-1];
  }

  /**
   * Accepts exactly two or four digits. Two-digit years get a century with the same pivot as
   * check_date: "29" gives 2029 and "30" gives 1930.
   */
  private String check_year(String val)
  {
    String new_val = val.trim().toUpperCase();

    if (new_val.equals(""))
      return "";

    if ((new_val.length() != 2) && (new_val.length() != 4))
    {
      return "";
    }

    for (int tpos = 0; tpos < new_val.length(); tpos++)
    {
      if (!IsNumeric(new_val.charAt(tpos)))
      {
        return "";
      }
    }

    if (new_val.length() == 2)
    {
      if (Integer.parseInt(new_val) < 30)
        new_val = "20" + new_val;
      else
        new_val = "19" + new_val;
    }

    return new_val;
  }

  /**
   * Takes the leading one or two digits and pads to two, ignoring trailing text and checking no
   * range, e.g. "7th" gives "07".
   */
  private String check_day(String val)
  {
    String new_val = val.trim().toUpperCase();
    String date;

    if (new_val.equals(""))
      return "";

    if (!IsNumeric(new_val.charAt(0)))
      return "";

    String day = new_val.substring(0,1);

    if (new_val.length() > 1)
    {
      if (IsNumeric(new_val.charAt(1)))
        date = day + new_val.charAt(1);
      else
        date = "0" + day;
    }
    else
      date = "0" + day;

    return date;
  }

  /**
   * Numeric input keeps at most its first two digits and pads a single digit, e.g. "3" and "3x"
   * give "03"; text goes to mill_month. No range is checked, so "13" passes.
   */
  public String check_month(String val)
  {
    String new_val = val.trim().toUpperCase();

    if (new_val.equals(""))
    {
      return "";
    }

    if (IsNumeric(new_val.charAt(0)))
    {
      if (new_val.length() == 1)
      {
        return "0" + new_val;
      }
      else if (IsNumeric(new_val.charAt(1)))
      {
        return new_val.substring(0,2);
      }
      else
      {
        return "0" + new_val.substring(0,1);
      }
    }
    else
    {
      return mill_month(new_val);
    }
  }

  /**
   * Full month names and three-letter abbreviations, in any case, map to two-digit numbers; any
   * other text gives empty.
   */
  private String mill_month(String val)
  {
    String new_val = val.trim().toUpperCase();

    if ((new_val.equals("JANUARY")) || (new_val.equals("JAN")))
      return "01";
    else if ((new_val.equals("FEBRUARY")) || (new_val.equals("FEB")))
      return "02";
    else if ((new_val.equals("MARCH")) || (new_val.equals("MAR")))
      return "03";
    else if ((new_val.equals("APRIL")) || (new_val.equals("APR")))
      return "04";
    else if (new_val.equals("MAY"))
      return "05";
    else if ((new_val.equals("JUNE")) || (new_val.equals("JUN")))
      return "06";
    else if ((new_val.equals("JULY")) || (new_val.equals("JUL")))
      return "07";
    else if ((new_val.equals("AUGUST")) || (new_val.equals("AUG")))
      return "08";
    else if ((new_val.equals("SEPTEMBER")) || (new_val.equals("SEP")))
      return "09";
    else if ((new_val.equals("OCTOBER")) || (new_val.equals("OCT")))
      return "10";
    else if ((new_val.equals("NOVEMBER")) || (new_val.equals("NOV")))
      return "11";
    else if ((new_val.equals("DECEMBER")) || (new_val.equals("DEC")))
      return "12";
    else
      return "";
  }

  /**
   * Parses the verbose form check_date has already matched. Text before the first space is the
   * month, text up to the comma is the day, padded to two digits, and the rest is the year, with
   * the two-digit pivot. It returns year, month and day concatenated, or empty for an unknown
   * month.
   */
  private String mill_verbose_date(String val)
  {
    String month = "";
    String day = "";
    String year = "";

    int pos;
    for (pos = 0; (pos < val.trim().length()) &&
        (val.trim().charAt(pos) != ' '); pos++)
    {
      month += val.trim().charAt(pos);
    }

    String new_month = mill_month(month);
    if (new_month.equals(""))
    {
      return "";
    }

    for (; (pos < val.trim().length()) &&
        (val.trim().charAt(pos) != ','); pos++)
    {
      day += val.trim().charAt(pos);
    }

    day = day.trim();
    if (day.length() < 2)
      day = "0" + day;

    // Skips the comma.
    pos += 1;

    year = val.trim().substring(pos).trim();
    if (year.length() == 2)
    {
      if (Integer.parseInt(year) < 30)
        year = "20" + year;
      else
        year = "19" + year;
    }

    return year + new_month + day;
  }


  /**
   * Asks the server for the field's lookup table number with an HTTP GET built from basepos, the
   * parent's user id and the field name. Every reply line is read and the last one kept. Any error
   * is shown and leaves the previous m_csFieldNumber in place.
   */
  private void getTableNumber()
  {
    // gets the lookup table number for the field

    if (fieldname.compareTo("nametitle") == 0)
    {
      m_csFieldNumber = "999";
      return;
    }

    String surl = basepos + "../../scripts/mill/millevt.dll?GetLookupNumber?Login=" +outerparent.user_id+"&FieldName="+fieldname;
    URL url;
    URLConnection conn;
    BufferedReader text;
    String strLine;
    try
    {
        url = new URL(surl);
    }
    catch (MalformedURLException e)
    {
        outerparent.show_message("URL Error: " + e);
        return;
    }

    try
    {
        conn = url.openConnection();
    }
    catch (IOException e)
    {
        outerparent.show_message("Connection Error: " + e);
        return;
    }
    // Caching is off so each request reaches the server.
    conn.setUseCaches(false);

    try
    {
        text = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    }
    catch (IOException e)
    {
        outerparent.show_message("Open Error: " + e);
        return;
    }

    do
    {
        try
        {
            strLine = text.readLine();
        }
        catch (IOException e)
        {
            outerparent.show_message("Read Error: " + e);
            return;
        }
        if(strLine != null)
        {
            m_csFieldNumber = strLine;
        }
    } while(strLine != null);

  }


  private void getTableValues()
  {
    if (disptype.equals("S"))
    {
      lst.add(" ");
      lst.add("C");
      lst.add("F");
      lst.add("M");
      codes.add(" ");
      codes.add("C");
      codes.add("F");
      codes.add("M");
      return;
    }

    if (disptype.equals("F"))
    {
      lst.add(" ");
      lst.add("=");
      lst.add(">=");
      codes.add(" ");
      codes.add("E");
      codes.add("G");
      return;
    }

    if (disptype.equals("R"))
    {
      lst.add("Hold");
      lst.add("No");
      lst.add("Yes");
      codes.add("H");
      codes.add("N");
      codes.add("Y");
      return;
    }

    if (disptype.equals("I"))
    {
      lst.add("Done");
      lst.add("External");
      lst.add("Hold");
      lst.add("No");
      lst.add("Processing");
      lst.add("Yes");
      codes.add("D");
      codes.add("E");
      codes.add("H");
      codes.add("N");
      codes.add("P");
      codes.add("Y");
      return;
    }

    String surl = outerparent.m_csCodebase + "../../scripts/mill/windata.dll?WinLookup?User=" +outerparent.user_id+"&TableNum="+m_csFieldNumber+"&Access=&Mode=57&TableValue=";
    URL url;
    URLConnection conn;
    BufferedReader text;
    String strLine;
    try
    {
        url = new URL(surl);
    }
    catch (MalformedURLException e)
    {
        outerparent.show_message("URL Error: " + e);
        return;
    }

    try
    {
        conn = url.openConnection();
    }
    catch (IOException e)
    {
        outerparent.show_message("Connection Error: " + e);
        return;
    }
    conn.setUseCaches(false);

    try
    {
        text = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    }
    catch (IOException e)
    {
        outerparent.show_message("Open Error: " + e);
        return;
    }

    do
    {
        try
        {
            strLine = text.readLine();
        }
        catch (IOException e)
        {
            outerparent.show_message("Read Error: " + e);
            return;
        }
        if(strLine != null)
        {
            if(strLine.startsWith("Error:"))
            {
              outerparent.show_message(strLine);
              return;
            }
            // Rows are fixed-width: after pad_string to 60, columns 0 to 5 hold the code and 6 to
            // 35 the display text. The display text is re-padded to 50 and the code to 6.
            strLine = outerparent.pad_string(strLine,60);
            String val_string = outerparent.pad_string(strLine.substring(6,36).trim(),50);
            String code_string = outerparent.pad_string(strLine.substring(0,6).trim(),6);
            // A blank code is stored as a single space, and a blank display value is listed as "
            // (blank)".
            if (code_string.trim().equals(""))
            {
              codes.add(" ");
              if (val_string.trim().equals(""))
              {
                lst.add(" (blank)");
              }
              else
                lst.add(val_string);
            }
            else
            {
              codes.add(code_string);
              lst.add(val_string);
            }
        }
    } while(strLine != null);
}

  private boolean IsNumeric(char val)
  {
    if ((val >= '0') && (val <= '9'))
      return true;
    else
      return false;
  }

  /**
   * Removes the selected sellst entry, doing nothing when none is selected. Typed lists, date
   * lists and special lookups just drop it, with its code for special lookups. Ordinary lookup
   * lists reinsert it into lst before the first item that sorts at or after it, moving its code in
   * step.
   */
  private void move_value_left()
  {
    int selpos = sellst.getSelectedIndex();
    if (selpos == -1)
      return;

    switch (lasttype)
    {
      case 4:
        sellst.remove(selpos);
        break;
      case 5:
        if (special_table != 0)
        {
          sellst.remove(selpos);
          selcodes.remove(selpos);
          break;
        }
        boolean added = false;
        String new_entry = sellst.getItem(selpos);
        if (lst.getItemCount() == 0)
        {
          added = true;
          lst.add(new_entry);
          codes.add(selcodes.getItem(selpos));
          sellst.remove(selpos);
          selcodes.remove(selpos);
        }
        else
        {
          for (int tpos = 0; tpos < lst.getItemCount(); tpos++)
          {
            if (new_entry.compareTo(lst.getItem(tpos)) <= 0)
            {
              lst.add(new_entry,tpos);
              codes.add(selcodes.getItem(selpos),tpos);
              sellst.remove(selpos);
              selcodes.remove(selpos);
              added = true;
              break;
            }
          }
          if (added == false)
          {
            lst.add(new_entry);
            codes.add(selcodes.getItem(selpos));
            sellst.remove(selpos);
            selcodes.remove(selpos);
          }
        }
        break;
      case 7:
        sellst.remove(selpos);
        break;
    }

    // Selection stays at the same index, or moves up one when the last entry was removed: removing
    // index 2 of three entries selects index 1.
    if (sellst.getItemCount() != 0)
    {
      if ((sellst.getItemCount() - 1) >= selpos)
      {
        sellst.select(selpos);
        sellst.makeVisible(selpos);
      }
      else
      {
        sellst.select(selpos - 1);
        sellst.makeVisible(selpos - 1);
      }
    }
    if (lst.getSelectedIndex() == -1)
    { 
      lst.select(0);
      lst.makeVisible(0);
    }
    else
    { lst.makeVisible(lst.getSelectedIndex()); }

  }

  /**
   * Moves a value toward theText or sellst according to lasttype; the date strings are used only
   * by layouts 6 and 7.
   */
  private void move_value_right(String month, String day, String year)
  {
    switch (lasttype)
    {
      case 2:
        theText.setText(lst.getSelectedItem());
        break;
      case 4:
        // Typed list entries are appended unsorted, unlike lookup entries.
        sellst.add(theText.getText());
        theText.setText("");
        theText.requestFocus();

        if (sellst.getSelectedIndex() == -1)
        { sellst.select(0); }
        break;
      case 5:
        if (special_table != 0)
        {
          // Special lookups add only a value SpLookup accepts; otherwise the dialog opens so one
          // can be picked.
          if (SpLookup.TestIt(theText.getText().trim()))
          {
            move_special_table();
          }
          else
          {
            show_special_values();
          }
          break;
        }

        int selpos = lst.getSelectedIndex();
        if (selpos != -1)
        {
          boolean added = false;
          if (sellst.getItemCount() != 0)
          {
            // Sorted insert: the item goes before the first selected entry that sorts at or after
            // it. E.g. moving B into [A, C] puts it at index 1, with its code at index 1 of
            // selcodes.
            for (int tpos = 0; tpos < sellst.getItemCount(); tpos++)
            {
              if (lst.getItem(selpos).compareTo(sellst.getItem(tpos)) <= 0)
              {
                sellst.add(lst.getItem(selpos),tpos);
                selcodes.add(codes.getItem(selpos),tpos);
                lst.remove(selpos);
                codes.remove(selpos);
                added = true;
                break;
              }
            }
            if (added == false)
            {
              sellst.add(lst.getItem(selpos));
              selcodes.add(codes.getItem(selpos));
              lst.remove(selpos);
              codes.remove(selpos);
            }
          }
          else
          {
            sellst.add(lst.getItem(selpos));
            selcodes.add(codes.getItem(selpos));
            lst.remove(selpos);
            codes.remove(selpos);
          }
        }

        // lst keeps a selection at the same position, or the one above when its last item moved.
        if (lst.getItemCount() != 0)
        {
          if ((lst.getItemCount() - 1) >= selpos)
          { lst.select(selpos); }
          else
          { lst.select(selpos - 1); }
        }
        if (sellst.getSelectedIndex() == -1)
        { sellst.select(0); }
        break;
    }

    // A single date puts the calendar date, or Today's date, into theText in the dtype format; a
    // date list appends it to sellst.
    if (lasttype == 6)
    {
      if (Today.getState())
      {
        theText.setText("Today's date");
        Today.setState(false);
      }
      else
      {
        if (dtype == 0)
          theText.setText(get_verbose_date(year+month+day));
        else if (dtype == 1)
          theText.setText(get_verbose_month(month));
        else if (dtype == 2)
          theText.setText(day);
        else
          theText.setText(year);
      }
    }
    else if (lasttype == 7)
    {
      if (Today.getState())
      {
        sellst.add("Today's date");
        Today.setState(false);
      }
      else
      {
        if (dtype == 0)
          sellst.add(get_verbose_date(year+month+day));
        else if (dtype == 1)
          sellst.add(get_verbose_month(month));
        else if (dtype == 2)
          sellst.add(day);
        else
          sellst.add(year);
      }

      if (sellst.getSelectedIndex() == -1)
      { sellst.select(0); }
    }
  }

  /**
   * Opens the special lookup dialog, centred from the parent's screen size, with the current text
   * as its search string. This panel stays disabled until SpLookup_killme or finished_edit
   * re-enables it.
   */
  private void show_special_values()
  {
    int height = 310;
    int width = 315;
    int vpos = (outerparent.screenSize.height/2) - (height/2);
    int hpos = (outerparent.screenSize.width/2) - (width/2);
    SpLookup.pack();
    SpLookup.setBounds(hpos,vpos,height,width);
    setEnabled(false);
    SpLookup.set_text_string(theText.getText());
    SpLookup.myshow();
    SpLookup.setVisible(true);
  }

  /**
   * Adds special_value and special_code to the selected lists in sorted position, unless that code
   * is already present. Either way the entry box is cleared for the next value.
   */
  private void move_special_table()
  {
    if (sellst.getItemCount() > 0)
    {
      for (int tpos = 0; tpos < selcodes.getItemCount(); tpos++)
      {
        if (special_code.equals(selcodes.getItem(tpos)))
        {
          theText.setText("");
          theText.requestFocus();
          return;
        }
      }
    }

    boolean added = false;
    if (sellst.getItemCount() != 0)
    {
      for (int tpos = 0; tpos < sellst.getItemCount(); tpos++)
      {
        if (special_value.compareTo(sellst.getItem(tpos)) <= 0)
        {
          sellst.add(special_value,tpos);
          selcodes.add(special_code,tpos);
          added = true;
          break;
        }
      }
      if (added == false)
      {
        sellst.add(special_value);
        selcodes.add(special_code);
      }
    }
    else
    {
      sellst.add(special_value);
      selcodes.add(special_code);
    }

    theText.setText("");
    theText.requestFocus();
    if (sellst.getSelectedIndex() == -1)
    { sellst.select(0); }
  }

  /**
   * Closes the dialog without a choice and returns input focus to this panel's text box.
   */
  public void SpLookup_killme()
  {
    System.out.print("SpLookup_killme");
    SpLookup.setVisible(false);
    setEnabled(true);
    outerparent.theParent.requestFocus();
    theText.requestFocus();
  }

  /**
   * Completes a dialog choice. For a single lookup the criterion is handed to the parent at once
   * with special_value as the value, without going back through action's checks. For a list the
   * choice is added.
   */
  public void finished_edit()
  {
    SpLookup.setVisible(false);
    setEnabled(true);
    theText.setText(special_value);
    if (lasttype == 2)
    {
      // remove components and hand the criteria back to the parent
      remove_components();
      remove(comp);
      remove(Cancel);
      remove(OK);
      if (edit_type != 2)
      {
        remove(Next);
        remove(Back);
      }

      outerparent.set_main_fields(fieldname,fieldtype,lookup_table,disptype);
      outerparent.done_criteria(lasttype,m_csSelectedRelator,dtype,nullable,columnalias,next_line);
    }
    else
    { move_special_table(); }
  }

  /**
   * Reacts to a relator change by testing substrings in order: "null" exactly, then "contain",
   * then "equal" or "than", then "between", then "list". "checked" and "not checked" match none
   * and only update m_csSelectedRelator. A layout that already suits the new relator is kept with
   * its values; otherwise remove_components runs with the old lasttype and set_up_screen builds
   * the new layout.
   */
  private void modifyScreen()
  {
    String itemString = comp.getSelectedItem();
    m_csSelectedRelator = itemString;

    // null
    if ((itemString.equals("null"))||(itemString.equals("not null")))
    {
      remove_components();
      theText.setText("");
      // Leaving a lookup list returns the chosen entries and their codes to the source list.
      if (lasttype == 5)
        empty_list();
      // Set directly because a null test needs nothing laid out.
      lasttype = 0;
    }
    // contains | does not contain
    else if (itemString.indexOf("contain") != -1)
    {
      // Layout 1 already has the single text box that contains uses.
      if (lasttype == 1)
        return;
      else
      {
        remove_components();
        set_up_screen();
      }
    }
    // equals | less than, greater than
    else if ((itemString.indexOf("equal") != -1)||(itemString.indexOf("than") != -1))
    {
      // Layouts 1, 2 and 6 already hold a single value, which is kept.
      if ((lasttype == 1)||(lasttype == 2)||(lasttype == 6))
      {}
      else
      {
        remove_components();
        // Leaving a lookup list clears the text and returns the selected entries to lst.
        if (lasttype == 5)
        {
          theText.setText("");
          empty_list();
        }
        set_up_screen();
      }
    }
    // between
    else if (itemString.indexOf("between") != -1)
    {
      if ((lasttype == 3)||(lasttype == 8))
      {}
      else
      {
        remove_components();
        // A new between starts with an empty second value. The first value survives except when
        // coming from layouts 0 and 7, where theText held no single value.
        theText2.setText("");
        switch (lasttype)
        {
          case 0:
            theText.setText("");
            break;
          case 7:
            theText.setText("");
            break;
        }
        set_up_screen();
      }
    }
    // in the list of
    else if (itemString.indexOf("list") != -1)
    {
      if ((lasttype == 4)||(lasttype == 5)||(lasttype == 7))
      {}
      else
      {
        remove_components();
        // A new list starts empty.
        sellst.removeAll();
        set_up_screen();
      }
    }
  }
}
