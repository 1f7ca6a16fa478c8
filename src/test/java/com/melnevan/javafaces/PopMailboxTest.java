package com.melnevan.javafaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melnevan.pop.Maildir;

public class PopMailboxTest {

	/**
	 * Two senders give two faces, their pictures chosen by Select (before KillSelect) and
	 * SelectAfter (before BuildImageURL); deleting one sender's message through its MailList
	 * removes its face.
	 */
	@Test
	public void facesFollowTheMailbox() throws Exception {
		Maildir.clear();
		Maildir.put("Alice <alice@example.com>", "one");
		Maildir.put("Alice <alice@example.com>", "two");
		Maildir.put("bob@example.com", "three");
		Run.start(Run.options("POP3", Maildir.PASSWORD, "BuildImageURL \"file:./images/build.gif\"\n"
			+ "Select \"From\" \"ali[c]e\" \"file:./images/nomail.gif\"\nKillSelect \"From\" \"alice\"\n"
			+ "SelectAfter \"From\" \"bob\" \"file:./images/default.gif\"\n"));
		Run.waitForFaces(2);
		Mailmsg alice = Run.face("alice").getMailmsgs()[0];
		assertEquals(2, Run.face("alice").getNumber());
		assertEquals("file:./images/nomail.gif", alice.getImageURL());
		assertFalse(alice.getKillCandidate());
		assertEquals("file:./images/default.gif", Run.face("bob").getMailmsgs()[0].getImageURL());

		Run.delete("bob");

		Run.waitForFaces(1);
		assertTrue(Run.face("alice") != null);
		Run.waitFor(() -> Maildir.count() == 2);
	}
}
