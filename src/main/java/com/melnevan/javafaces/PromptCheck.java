/*
 * Builds and reuses one modal dialog where the user types a mail header, or a user and host, and
 * chooses whether to use the cache and whether to search by host domain only. create makes the
 * shared frame and the single instance on first use; setCheckDefaults must then rebuild the
 * dialog's contents before it is shown. After the dialog closes, getMailmsg turns the entered text
 * into a dummy Mailmsg with up to two header lines, while getUseCache and getDomainOnly report the
 * checkbox choices. The status inherited from Prompter decides whether getMailmsg returns
 * anything.
 */
package com.melnevan.javafaces;

import com.melnevan.util.Debug;
import com.melnevan.util.MultiLineLabel;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**********************************************************************
* This class constructs and invokes a Check dialog box. It returns
* the Options. To get the status of the dialog return, use the getStatus() Method.
*
*
***********************************************************************/
public class PromptCheck extends Prompter 
{
    /**
     * The single shared instance; create builds it once and hands back the same object on every
     * later call.
     */
    private static PromptCheck _PromptCheck = null;
    private TextField _HeaderField;
    private TextField _UserField;
    private TextField _HostField;
    private Checkbox  _CBox1 ;
    private Checkbox  _CBox2 ;
    /**
     * Kept current by the checkbox listeners and re-read in getMailmsg, so the getters reflect the
     * last box state even if getMailmsg is never called.
     */
    private boolean   _UseCache ;     // User selectable options
    private boolean   _DomainOnly ;

    /**
     * These hold the field texts captured by the last getMailmsg call.
     */
    private String    _Headerline ;   // All in one line
    private String    _User  ;
    private String    _Host  ; 

    private PromptCheck(Frame frame, String prompt, boolean modal) {
        super(frame, prompt, modal);
    }

    public static Prompter create() {
        Debug.out("PromptCheck.create()");
        if (_DialogFrame == null) 
        {
            _DialogFrame = new Frame("Dialog");
        }
        if (_PromptCheck == null) 
        {
            _PromptCheck = new PromptCheck(_DialogFrame, "Prompt", true);
        }
        // Reset on every call, so a reused instance is modal again whatever an earlier caller set.
        _PromptCheck._Modal = true;
        return _PromptCheck;
    }

    public void setCheckDefaults(String headerline, boolean usecache, boolean domainonly) 
    {
// Default header line
        headerline = (headerline == null) ? "from: " : headerline;

       // set default prompt for our dialog
        removeAll();
        setLayout(new BorderLayout(5,5));

         Panel main = new Panel();
         main.setLayout(new BorderLayout(5,5));
         Panel toppanel = new Panel();
         toppanel.setFont(new Font("TimesRoman", Font.BOLD,16));
	    MultiLineLabel topline = new MultiLineLabel
		(
		"     Verify Icon Selection\n"+
	    "  Enter a Mail Header or the\n"+
	    "  From: Userid@ Host address "
		);
         toppanel.add(topline);
         main.add("North", toppanel);

         Panel center = new Panel();
         // Three rows: the header field, the user and host fields, and the checkboxes.
         center.setLayout(new GridLayout(3,1,10,10));
         center.setFont(new Font("Courier",Font.BOLD,14));

         Panel p2 = new Panel();
         p2.setLayout(new FlowLayout(FlowLayout.LEFT));
         Label l2 = new Label("Mail Header:");
         _HeaderField = new TextField(40);
         _HeaderField.setText(headerline);
         p2.add(l2);
         p2.add(_HeaderField);
         center.add(p2);

         Panel p3 = new Panel();
         p3.setLayout(new FlowLayout(FlowLayout.LEFT));
         Label l3 = new Label("From: Userid@HostDomain ");
         _UserField = new TextField(10);
         Label l4 = new Label(" @ ");
         _HostField = new TextField(20);
         p3.add(l3);
         p3.add(_UserField);
         p3.add(l4);
         p3.add(_HostField);
         center.add(p3);

         Panel p4 = new Panel();
         p4.setLayout(new FlowLayout(FlowLayout.CENTER));
         _CBox1 = new Checkbox("Use Cache", usecache) ;
         _CBox2 = new Checkbox("HostDomain only", domainonly) ;
         // Seeded from the arguments so the getters return the defaults when the user never
         // touches a box.
         _UseCache = usecache;
         _DomainOnly = domainonly;
         p4.add(_CBox1) ;
         _CBox1.addItemListener (new ItemListener()
         {
           public void itemStateChanged (ItemEvent e) 
           {
              _UseCache = _CBox1.getState();
           }
         });
         p4.add(_CBox2) ;
         _CBox2.addItemListener (new ItemListener()
         {
           public void itemStateChanged (ItemEvent e) 
           {
              _DomainOnly = _CBox2.getState();
           }
         });
         center.add(p4);
         _HeaderField.requestFocus();
         main.add("Center", center);
         add("Center", main);
         // pack runs once before and once after the buttons from setupButtons are added, so the
         // final size includes the South button row; the dialog is then widened by 30 and
         // heightened by 5 pixels.
         pack();
         Panel okPanel = super.setupButtons();
         add("South", okPanel);
         pack();
         Dimension size = getSize(); 
         setSize(size.width+30, size.height+5);
    }

    public Mailmsg getMailmsg() 
    {
        // Only status 2 yields a message; any other status returns null without reading the
        // fields.
        if (_Status != 2) 
        {
            return(null);
        }

        Debug.out("getMailmsg()");
        _Headerline  = _HeaderField.getText();
        _User   = _UserField.getText();
        _Host   = _HostField.getText();
        _UseCache = _CBox1.getState();
        _DomainOnly = _CBox2.getState();

        // Size 0 and uidl "Dummy" mark a message built only from the dialog input.
        Mailmsg mailmsg = new Mailmsg(0);
 // Add the from headers. The size is 0 to be a Dummy message.
        String[] headers = new String[2];
        int i = 0;

        // A non-empty header line takes slot 0 and the user/host line the next slot. Example:
        // header "from: a@b", user "u", host "c" give ["from: a@b", "From: u@c"]; with empty
        // header and host, user "u" alone gives "From: u" in slot 0. Unused slots stay null, so
        // all fields blank give [null, null].
        if (_Headerline.length() > 0) 
        {
           headers[i] =  _Headerline;
           i++;
        }
        if (_Host.length() > 0) 
        {
           headers[i] =  "From: "+_User+"@"+_Host;
        }
        else if (_User.length() > 0) 
        {
           headers[i] =  "From: "+_User;
        }
        mailmsg.setHeaderLines(headers);
        mailmsg.setSize(0);
        mailmsg.setUidl("Dummy");
        return(mailmsg);
    }

    public boolean getUseCache() {return(_UseCache);}
    public boolean getDomainOnly() {return(_DomainOnly);}

	// Testing Only
    public static void main(String args[]) 
    {
        Debug.setDebugOn(true) ;
        if (args.length > 0)
        Debug.setDebugFile(args[0]);
        
        // Stand-alone test: shows the dialog with sample defaults and prints the resulting message
        // and status.
        PromptCheck p = (PromptCheck) PromptCheck.create();
        p.setCheckDefaults("from: someone@mail.example",false,false);
        p.show();

        // Both branches print the result; for any status other than 2, getMailmsg returns null and
        // that is what is printed.
        if (p.getStatus() == 2) 
        {
             Debug.out("result="+p.getMailmsg());
             Debug.out("Status="+p._Status);
        }
        else
        { 
            Debug.out("Cancel?");
            Debug.out("result="+p.getMailmsg());
             Debug.out("Status="+p._Status);
        }
        System.exit(0);
    }

}
