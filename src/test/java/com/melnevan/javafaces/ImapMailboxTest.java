package com.melnevan.javafaces;

import org.junit.Test;

import com.melnevan.pop.Maildir;

public class ImapMailboxTest {

	/**
	 * IMAP shows a face per sender, the folder's listener reports new mail and mail removed by
	 * another client, and a MailList deletes.
	 */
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

		Run.delete("bob");
		Run.waitForFaces(2);
		Run.waitFor(() -> Maildir.count() == 2);

		Maildir.remove("three");
		Run.checkMail();
		Run.waitForFaces(1);
	}
}
