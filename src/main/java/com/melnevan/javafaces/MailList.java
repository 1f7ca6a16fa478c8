/*
 * Shows a one-column list of checkable entries built once from the Face's messages at
 * construction, so later changes to that Face are not reflected here. Delete and Close both
 * dispose the window; only Delete marks entries and requests a mail check.
 */
package com.melnevan.javafaces;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window listing the messages of one Face. Delete marks the checked ones and asks for a mail
 * check, which deletes them on the server.
 */
class MailList extends Frame {
	MailListEntry[] _Entries;

	MailList(Face face) {
		super("Messages");
		Mailmsg[] mailmsgs = face.getMailmsgs();
		Panel list = new Panel();
		// A Face with no messages gives GridLayout(0, 1), which is valid because a zero row count
		// means rows are added as needed.
		list.setLayout(new GridLayout(mailmsgs.length, 1));
		_Entries = new MailListEntry[mailmsgs.length];
		for (int i = 0; i < mailmsgs.length; i++) {
			_Entries[i] = new MailListEntry(mailmsgs[i]);
			list.add(_Entries[i]);
		}
		add("Center", list);

		Panel buttons = new Panel();
		buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 5));
		Button delete = new Button("Delete");
		delete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				delete();
			}});
		buttons.add(delete);
		Button close = new Button("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}});
		buttons.add(close);
		add("South", buttons);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}});
		pack();
		setVisible(true);
	}

	void delete() {
		for (int i = 0; i < _Entries.length; i++) {
			if (_Entries[i].getState())
				_Entries[i].markDeleted();
		}
		// The mail check is requested even when no entry was checked.
		JavaFaces jf = JavaFaces.getRef();
		jf._FlagCheckMail = true;
		jf._FlagWakeup = true;
		dispose();
	}
}
