package com.melnevan.javafaces;

import org.junit.Test;

import com.melnevan.pop.Maildir;

public class ImapMailboxTest {

	/**
	 * An empty IMAP mailbox shows NoMail, then a face per sender; the folder's listener reports
	 * new mail and mail removed by another client; a MailList deletes; a mail reset reads anew.
	 */
	@Test
	public void facesOverImap() throws Exception {
		Maildir.clear();
		Run.start(Run.options("IMAP", Maildir.PASSWORD, "BuildImageURL \"file:./images/build.gif\"\n"));
		Run.waitFor(() -> JavaFaces._JavaFaces.getFaceBoardRef() != null
			&& JavaFaces._JavaFaces.getFaceBoardRef()._NoMailButton != null);
		Maildir.put("alice@example.com", "one");
		Maildir.put("bob@example.com", "two");
		Run.checkMail();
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

		JavaFaces._JavaFaces._FlagResetMail = true;
		JavaFaces._JavaFaces._FlagWakeup = true;
		Run.waitForFaces(0);
		Run.waitForFaces(1);
	}
}
