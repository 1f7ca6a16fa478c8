package com.melnevan.javafaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Event;

import org.junit.Test;

import com.melnevan.pop.Maildir;

public class KillSelectTest {

	/**
	 * A KillSelect AUTODELETE rule deletes its message on the server at the next check; another
	 * rule's kill candidate shows KillImageURL and comes checked in its MailList.
	 */
	@Test
	public void killRules() throws Exception {
		Maildir.clear();
		Maildir.put("spammer@example.com", "buy SPAM now");
		Maildir.put("bob@example.com", "lunch offer");
		Run.start(Run.options("POP3", Maildir.PASSWORD, "KillSelect \"Subject\" \"SPAM\" \"AUTODELETE\"\n"
			+ "KillSelect \"Subject\" \"offer\"\n"));
		Run.waitForFaces(2);
		Run.waitFor(() -> {
			Run.checkMail();
			return Maildir.count() == 1;
		});
		Run.waitForFaces(1);

		Face bob = Run.face("bob");
		assertEquals("file:./images/kill.gif", bob.getMailmsgs()[0].getImageURL());
		bob.getButton().postEvent(new Event(bob.getButton(), Event.ACTION_EVENT, null));
		MailList list = (MailList) Run.window(MailList.class);
		assertTrue(((Checkbox) Run.find(list, Checkbox.class, 0)).getState());
	}
}
