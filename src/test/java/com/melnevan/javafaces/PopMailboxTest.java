package com.melnevan.javafaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.melnevan.pop.Maildir;

public class PopMailboxTest {

	/** Two senders give two faces; deleting one sender's message through its MailList removes it. */
	@Test
	public void facesFollowTheMailbox() throws Exception {
		Maildir.clear();
		Maildir.put("Alice <alice@example.com>", "one");
		Maildir.put("Alice <alice@example.com>", "two");
		Maildir.put("bob@example.com", "three");
		Run.start(Run.options("POP3", Maildir.PASSWORD, "BuildImageURL \"file:./images/build.gif\"\n"));
		Run.waitForFaces(2);
		assertEquals(2, Run.face("alice").getNumber());

		FaceButton button = Run.face("bob").getButton();
		button.postEvent(new Event(button, Event.ACTION_EVENT, null));
		MailList list = (MailList) Run.window(MailList.class);
		((Checkbox) Run.find(list, Checkbox.class, 0)).setState(true);
		Button delete = (Button) Run.find(list, Button.class, 0);
		delete.dispatchEvent(new ActionEvent(delete, ActionEvent.ACTION_PERFORMED, "Delete"));

		Run.waitForFaces(1);
		assertTrue(Run.face("alice") != null);
		Run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Maildir.count() == 2;
			}});
	}
}
