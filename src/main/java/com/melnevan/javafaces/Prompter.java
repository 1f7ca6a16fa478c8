/*
 * Provides one dialog whose contents are replaced by setMsgPrompt or setTextInputPrompt, each
 * adding OK and Cancel buttons and packing. show clears _Status to 0, and every way of closing
 * sets it before hiding: OK or Enter in the text field gives 2, Cancel or closing the window gives
 * 3, so after a modal show getStatus tells the caller which one happened. The no-argument create
 * shares a single lazily made owner frame between all the dialogs it makes.
 */
package com.melnevan.javafaces;

import com.melnevan.util.Debug;
import com.melnevan.util.MultiLineLabel;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Base of every JavaFaces dialog. _Status is 2 after OK and 3 after Cancel.
 */
public class Prompter extends Dialog
{
    protected static Frame _DialogFrame;
    /**
     * Kept so show can reapply the modality on each showing.
     */
    protected boolean _Modal;
    protected int _Status;
    private TextField _TextField;

    protected Prompter(Frame frame, String title, boolean modal)
    {
        super(frame, title, modal);
        _Modal = modal;
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    _Status = 3;
                    setVisible(false);
                }});
    }

    public static Prompter create()
    {
        if (_DialogFrame == null)
            _DialogFrame = new Frame("Dialog");
        return create(_DialogFrame, true);
    }

    public static Prompter create(Frame frame, boolean modal)
    {
        return new Prompter(frame, "JavaFaces", modal);
    }

    public void setMsgPrompt(String message)
    {
        Debug.out("Prompter: " + message);
        // Clearing first lets one Prompter be reused for a new prompt without keeping the previous
        // contents.
        removeAll();
        setLayout(new BorderLayout(5, 5));
        add("Center", new MultiLineLabel(message, 15, 10, 0));
        add("South", setupButtons());
        pack();
    }

    public void setTextInputPrompt(String prompt, String dflt, String title)
    {
        removeAll();
        setLayout(new BorderLayout(5, 5));
        add("North", new MultiLineLabel(title, 15, 10, 0));
        Panel center = new Panel();
        center.setLayout(new FlowLayout(FlowLayout.LEFT));
        center.add(new Label(prompt));
        _TextField = new TextField(dflt, 30);
        // Pressing Enter in the field closes the dialog as OK.
        _TextField.addActionListener(new Closer(2));
        center.add(_TextField);
        add("Center", center);
        add("South", setupButtons());
        pack();
    }

    /**
     * Valid only after setTextInputPrompt has created the field.
     */
    public String getTextInput()
    {
        return _TextField.getText();
    }

    protected Panel setupButtons()
    {
        Panel panel = new Panel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 15));
        Button okButton = new Button("  OK  ");
        okButton.addActionListener(new Closer(2));
        panel.add(okButton);
        Button cancelButton = new Button("Cancel");
        cancelButton.addActionListener(new Closer(3));
        panel.add(cancelButton);
        return panel;
    }

    /** Sets the status (2 OK, 3 Cancel) and hides the dialog. */
    private class Closer implements ActionListener
    {
        private int _Code;

        Closer(int code)
        {
            _Code = code;
        }

        public void actionPerformed(ActionEvent e)
        {
            _Status = _Code;
            setVisible(false);
        }
    }

    public int getStatus()
    {
        return _Status;
    }

    /**
     * A modal show returns once OK or Cancel was pressed, on any calling thread.
     */
    public void show()
    {
        // Status 0 means no button yet; resetting it keeps an answer from an earlier showing from
        // being read.
        _Status = 0;
        setModal(_Modal);
        super.show();
    }
}
