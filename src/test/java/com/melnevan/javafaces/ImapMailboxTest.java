package com.melnevan.javafaces;

import org.junit.Test;

import com.melnevan.pop.Maildir;

public class ImapMailboxTest {

	/** IMAP shows a face per sender, and the folder's listener reports new mail. */
	@Test
	public void facesOverImap() throws Exception {
		Maildir.clear();
		Maildir.put("alice@example.com", "one");
		Maildir.put("bob@example.com", "two");
		Run.start(Run.options("IMAP", Maildir.PASSWORD, "BuildImageURL \"file:./images/build.gif\"\n"));
		Run.waitForFaces(2);

		Maildir.put("carol@example.com", "three");
		Run.checkMail();
		Run.waitForFaces(3);
	}
}
