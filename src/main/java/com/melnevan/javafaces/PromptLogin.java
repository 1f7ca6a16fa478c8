/*
 * Builds and runs a modal login prompt that collects a mail server type, host, user name and
 * password. create returns one shared instance, setLoginDefaults rebuilds its whole form from the
 * given defaults, and the caller then shows it. The OK button or Return in the password field
 * copies the four fields and sets _Status to 2, while Cancel clears them and sets it to 3. The get
 * methods hand back the copied values only when _Status is 2, so they are read after the prompt
 * has been closed.
 */
package com.melnevan.javafaces;

import com.melnevan.util.Debug;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
** Extends Prompter class to allow Mail Login information to
** be entered through an Dialog Object
*/
public class PromptLogin extends Prompter
{
    /**
     * Single instance reused by every create call, so values saved by one use stay until the next
     * setLoginDefaults call or button press replaces them.
     */
    private static PromptLogin _PromptLogin = null;
    private Choice _TypeChoice;
    private TextField _HostField;
    private TextField _UserField;
    private TextField _PassField;
    /**
     * Copies of the field text taken when the prompt is closed; the getters return these copies,
     * not the live text fields.
     */
    private String _Type, _Host, _User, _Pass;

    public static Prompter create()
    {
        Debug.out("PromptLogin.create()");
        if (_DialogFrame == null)
            _DialogFrame = new Frame("Dialog");
        // The instance is built only once; later calls just reset _Modal to true, whatever it was
        // set to in between.
        if (_PromptLogin == null)
            _PromptLogin = new PromptLogin(_DialogFrame, "Prompt", true);
        _PromptLogin._Modal = true;
        return _PromptLogin;
    }

    private PromptLogin(Frame frame, String prompt, boolean modal)
    {
        super(frame, prompt, modal);
    }

    public void setLoginDefaults(String type, String host, String user, String password)
    {
        if (type == null) type = "POP3";
        if (host == null) host = "";
        if (user == null) user = "";
        if (password == null) password = "";

        // Clears the components of any earlier call, so repeated calls on the shared instance
        // rebuild the form instead of adding a second copy; the field members then point at the
        // new text fields.
        removeAll();
        setLayout(new BorderLayout(5, 5));
        Panel main = new Panel();
        main.setLayout(new BorderLayout(5, 5));
        Panel toppanel = new Panel();
		toppanel.setFont(new java.awt.Font("TimesRoman", Font.BOLD, 16));
        Label topline = new Label("Enter Login Information for the Mail Server");
        toppanel.add(topline);
        main.add("North", toppanel);

		Panel center = new Panel();
		center.setLayout(new GridLayout(3, 1, 10, 10));
		center.setFont(new java.awt.Font("Courier", Font.BOLD, 14));

		Panel p2 = new Panel();
		p2.setLayout(new FlowLayout(FlowLayout.LEFT));
		Label l2 = new Label("Mail Host:");
		_HostField = new TextField(33); _HostField.setText(host);
		p2.add(l2);
		p2.add(_HostField);
		center.add(p2);

		Panel p3 = new Panel();
		Panel p3a = new Panel();
		Panel p3b = new Panel();
		p3.setLayout(new FlowLayout(FlowLayout.LEFT));
		p3a.setLayout(new FlowLayout(FlowLayout.LEFT));
		p3b.setLayout(new FlowLayout(FlowLayout.LEFT));
		Label l3 = new Label("Mail User:");
		_UserField = new TextField(10); _UserField.setText(user);
		_TypeChoice = new Choice();
		_TypeChoice.addItem("POP3");
		_TypeChoice.addItem("APOP");
        _TypeChoice.addItem("IMAP");
		// The type is matched as text against the three items just added; a null type was already
		// replaced by POP3 above, which is the first item.
		_TypeChoice.select(type);
		p3a.add(l3);
		p3a.add(_UserField);
		p3b.add(new Label("Server Type:"));
		p3b.add(_TypeChoice);
		p3.add(p3a);
		p3.add(p3b);
		center.add(p3);

		Panel p4 = new Panel();
		p4.setLayout(new FlowLayout(FlowLayout.LEFT));
		Label l4 = new Label(" Password:");
		_PassField = new TextField(10); _PassField.setText(password);
		_PassField.setEchoChar('*');
		p4.add(l4);
		p4.add(_PassField);
		center.add(p4);

        // set an actionlistener on _PassField so <return> keyhit will do OK
        _PassField.addActionListener(new ActionListener() {
                // Performs the same capture as the OK button below, so both ways of confirming
                // leave identical values and status 2.
                public void actionPerformed(ActionEvent e) {
                    _Type = _TypeChoice.getSelectedItem();
                    _Host = _HostField.getText();
                    _User = _UserField.getText();
                    _Pass = _PassField.getText();
                    _Status = 2;
                    setVisible(false);
                }});

        main.add("Center", center);
		add("Center", main);
		pack();

        Panel panel = new Panel();

        panel.setLayout(new FlowLayout(FlowLayout.CENTER,15,15));

        setFont(new java.awt.Font("Dialog", Font.BOLD, 15));
        Button okButton = new Button("  OK  ");
        panel.add(okButton);
        okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _Type = _TypeChoice.getSelectedItem();
                    _Host = _HostField.getText();
                    _User = _UserField.getText();
                    _Pass = _PassField.getText();
                    _Status = 2;
                    setVisible(false);
                }});

        Button cancelButton = new Button("Cancel");
        panel.add(cancelButton);
        cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Cancel nulls every saved value and sets status 3, so the getters return null
                    // even if an earlier OK had stored values.
                    _Type = null;
                    _Host = null;
                    _User = null;
                    _Pass = null;
                    _Status = 3;
                    setVisible(false);
                }});

        add("South", panel);
        pack();

        // After the second pack sizes the window to its contents, the size grows by 30 pixels in
        // width and 5 in height; a packed 400 by 200 becomes 430 by 205.
        validate();
        Dimension size = getSize();
        setSize(size.width+30, size.height+5);
        // Focus goes to the first empty field among host and user, otherwise to the password; with
        // the harness defaults below, host and user are filled, so the password field gets focus.
        if (host.length() == 0) _HostField.requestFocus();
        else if (user.length() == 0) _UserField.requestFocus();
        else _PassField.requestFocus();
    }

    public String getServerType()
    {
        // Any status other than 2 yields null, which covers Cancel (3) and whatever _Status holds
        // before OK is pressed.
        if (_Status == 2)
            return(_Type);
        else
            return(null);
    }

    public String getHost()
    {
        if (_Status == 2)
            return(_Host);
        else
            return(null);
    }

    public String getUser()
    {
        if (_Status == 2)
            return(_User);
        else
            return(null);
    }

    public String getPass()
    {
        if (_Status == 2)
            return(_Pass);
        else
            return(null);
    }

    /*
    ** Test harness
    */
    public static void main(String args[])
    {
        Debug.setDebugOn(true);
        if (args.length > 0)
            Debug.setDebugFile(args[0]);
        // The cast holds because create only ever returns the shared PromptLogin.
        PromptLogin p = (PromptLogin) PromptLogin.create();

        p.setLoginDefaults("POP3", "mail.example", "jdoe", "");
        // The defaults are set before show because the text fields this class reads only exist
        // once setLoginDefaults has built them.
        p.show();
        if (p.getStatus() == 2)
            Debug.out("result=" + p.getServerType() + " " +
                    p.getHost() + " " + p.getUser() + " " + p.getPass());
        Debug.out("Status=" + p._Status);
        System.exit(0);
    }
}
