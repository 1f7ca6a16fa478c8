/*
 * Shows one message as a panel row: a checkbox preset from the message's kill-candidate flag
 * beside a two-line label of sender, size and subject. The panel sizes itself from font metrics,
 * and a caller reads getState and calls markDeleted to flag the message for deletion.
 */
package com.melnevan.javafaces;

import com.melnevan.util.Debug;
import com.melnevan.util.MultiLineLabel;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Panel;

class MailListEntry extends Panel {
   private Mailmsg _Mailmsg;
   private int width;
   private int height;
   private Checkbox _Checkbox;

   MailListEntry(Mailmsg mailmsg) {
      String l0, l1;
      _Mailmsg = mailmsg;

      // specify an alternative font
      Font font = new Font("TimesRoman", Font.PLAIN, 14);
      setFont(font);
      FontMetrics fm = getFontMetrics(getFont());

      setLayout(new BorderLayout(5, 5));

      // build the line used for display
      l0 = "From: " + mailmsg.getHeader("From") + "  Size: " + mailmsg.getSize();
      l1 = "     Subject: " + mailmsg.getHeader("Subject");

      // Sized to the wider of the two text lines, measured in the 14-point font set above.
      width = Math.max(fm.stringWidth(l0), fm.stringWidth(l1));

      _Checkbox = new Checkbox(" ");
      _Checkbox.setState(mailmsg.getKillCandidate());
      add("West", _Checkbox);

      MultiLineLabel ml =
         new MultiLineLabel(l0 + "\n" + l1, 5, 6, 0);

      // Two text lines plus 12 pixels; with a font height of 17 this gives 46.
      height = 2 * fm.getHeight() + 12;
      width += 54;

      add("Center", ml);

      Debug.out("width=" + width + " height=" + height);
   }

   void markDeleted() {
      _Mailmsg.setDeleteFlag(true);
   }

   public Dimension getPreferredSize() {
      return(new Dimension(width, height));
   }

   public Dimension getMinimumSize() {
      return(new Dimension(width, height));
   }

   public boolean getState() {
      return(_Checkbox.getState());
   }
}
