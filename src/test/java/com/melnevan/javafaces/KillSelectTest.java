package com.melnevan.javafaces;

import java.util.concurrent.Callable;

import org.junit.Test;

import com.melnevan.pop.Maildir;

public class KillSelectTest {

	/** A KillSelect AUTODELETE rule deletes its message on the server at the next check. */
	@Test
	public void autodelete() throws Exception {
		Maildir.clear();
		Maildir.put("spammer@example.com", "buy SPAM now");
		Maildir.put("bob@example.com", "lunch");
		Run.start(Run.options("POP3", Maildir.PASSWORD, "KillSelect \"Subject\" \"SPAM\" \"AUTODELETE\"\n"));
		Run.waitForFaces(1);
		Run.checkMail();
		Run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				if (Maildir.count() == 1)
					return true;
				Run.checkMail();
				return false;
			}});
	}
}
