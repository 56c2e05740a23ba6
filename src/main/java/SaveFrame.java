/*
 * Shows the result of saving a filter under rpt_name and offers an OK button to close. do_save
 * runs save_report, which sends a DeleteFilter request, writes the filter through filterList, and
 * updates the owner's name and flags. It records the outcome in whereat, which paint reads to draw
 * the success or error text and enable OK. Pressing OK removes the button and calls save_done on
 * the owner.
 */
import java.awt.Button;
import java.awt.Event;
import java.awt.Graphics;

class SaveFrame extends BPanel {
	private static final long serialVersionUID = -9195210640662890672L;
Filter outerparent;
   String basepos;
   String rpt_name;
   String owner;
   Button OK = new Button("OK");
   /**
    * Save state: 0 before or during a save, 1 on success, 2 on failure; paint only shows a message
    * for 1 or 2.
    */
   int whereat;
   /**
    * Static, so all instances share it; it records whether OK is currently added so paint can add
    * it back after a button press removed it.
    */
   static boolean bSaveFrameOKLoaded = false;

   SaveFrame(Filter parent,String s){
      outerparent = parent;
      basepos = s;
      setLayout(null);
      myshow();
   }
   public void set_name(String s){
      rpt_name = s;
   }
   /**
    * Returns the same boolean as save_report, and moves whereat to 1 or 2 for the next paint.
    */
   public boolean do_save(){
      whereat = 0;
      owner = outerparent.user_id;
      if (save_report()){
         whereat = 1;
      }
      else
         whereat = 2;
      if (whereat == 2)
         return(false);
      else
         return(true);
   }
   /**
    * The button starts disabled so it cannot be pressed before a save result is shown.
    */
   public void myshow(){
      OK.setEnabled(false);
      addPosition(OK,420,11,85,21);
      bSaveFrameOKLoaded = true;
      return;
   }
   public void paint(Graphics g){
      // Draws nothing until the owning Filter reports that everything has loaded.
      if (!outerparent.m_fAllLoaded){
        return;
      }
      g.drawLine(0,0,504,0);
      g.drawLine(0,2,504,2);

      g.drawLine(0,113,504,113);
      g.drawLine(0,115,504,115);
      g.drawString("Filter Name:",0,20);
      g.drawString(rpt_name,100,20);
      if (whereat == 2){
         g.drawString("An error occurred attempting to save the report.",0,40);
         if (!bSaveFrameOKLoaded){
           OK.setEnabled(false);
            addPosition(OK,420,11,85,21);
            bSaveFrameOKLoaded = true;
            }
         OK.setEnabled(true);
      }
      if (whereat == 1){
         g.drawString("The filter was saved successfully.",0,40);
         if (!bSaveFrameOKLoaded){
           OK.setEnabled(false);
            addPosition(OK,420,11,85,21);
            bSaveFrameOKLoaded = true;
            }
         OK.setEnabled(true);
      }
   }
   /**
    * Any button press, which here can only be OK, removes the button, clears the shared flag and
    * hands control back with save_done.
    */
   public boolean action(Event evt, Object o){
      if (evt.target instanceof Button){

         remove(OK);
         outerparent.save_done();
         bSaveFrameOKLoaded = false;
      }
      return(true);
   }
   /**
    * Steps run in order, and the first failure returns false. The DeleteFilter request must
    * succeed before write_file runs. Only then is the name "snapshot default", in any letter case,
    * passed to LoopChanges, and the owner's filter_name and completed/new flags updated.
    */
   private boolean save_report(){
      String s = "DeleteFilter?" +
                 "User=" + outerparent.user_id + "&" +
                 "FilterName=" + outerparent.go_tilde(rpt_name) + "&" +
       		         "Fnum=" + outerparent.file_number;
      if (outerparent.link_file != null){
         s += "&link_file=" + outerparent.link_file;
      }
      if (!outerparent.call_isapi(s))
         return(false);
      if (!outerparent.filterList.write_file(rpt_name,""))
         return(false);
      if (rpt_name.equalsIgnoreCase("snapshot default")){
         outerparent.filterList.LoopChanges();
      }
      outerparent.filter_name = rpt_name;
      outerparent.setCompletedFlag(true);
      outerparent.setNewFilterFlag(false);
      return(true);
   }
}
