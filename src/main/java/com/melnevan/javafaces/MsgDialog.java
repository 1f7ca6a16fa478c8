/*
 * Shows a message in a Prompter dialog and reports the result as a boolean; the second overload
 * passes a parent frame and modality to Prompter.create.
 */
package com.melnevan.javafaces;

import java.awt.Frame;

/**
       The class {@code MsgDialog} shows a message in a {@code Prompter} dialog.
*/

public class MsgDialog {
   private MsgDialog() {
   }

   public static boolean create(String message) {
      Prompter p = Prompter.create();
      p.setMsgPrompt(message);
      p.show();
      int status = p.getStatus();
      // Only a status of 3 yields false; any other status yields true.
      if (status == 3) return(false);

      return(true);
   }

   public static boolean create(Frame frame, String message, boolean modal) {
      Prompter p = Prompter.create(frame, modal);
      p.setMsgPrompt(message);
      p.show();
      int status = p.getStatus();
      if (status == 3) return(false);

      return(true);
   }

   public static void main(String args[]) {
      create("This is line1\nand this is line 2");
      create("This is a single line");
   }
}
