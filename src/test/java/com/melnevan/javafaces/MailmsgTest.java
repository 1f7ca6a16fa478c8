package com.melnevan.javafaces;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MailmsgTest {

	/** The three From forms parse into user, host and name; a missing part is "-". */
	@Test
	public void networkAddresses() {
		String[] joe = {"joe", "host.example", "Joe Doe"};
		assertArrayEquals(joe, Mailmsg.parseNetworkAddress("Joe Doe <joe@host.example>"));
		assertArrayEquals(joe, Mailmsg.parseNetworkAddress("joe@host.example (Joe Doe)"));
		assertArrayEquals(new String[] {"joe", "host.example", "?"}, Mailmsg.parseNetworkAddress("joe@host.example"));
		assertArrayEquals(new String[] {"-", "-", "?"}, Mailmsg.parseNetworkAddress("nobody"));
	}

	/**
	 * Continuation lines (space or tab) join their header, repeated headers join, the body is not read, an
	 * incomplete From is completed; the key is the UIDL, else the Message-ID, else the number.
	 */
	@Test
	public void headersAndKey() {
		Mailmsg m = new Mailmsg(3);
		m.setHeaderLines(new String[] {"From: Joe <joe>", "Subject: one", " two", "To: ann,", "\tbob", "X-A: a", "X-A: b", "", "Body: no"});
		assertEquals("joe@-", m.getHeader("from"));
		assertEquals("one two", m.getHeader("SUBJECT"));
		assertEquals("ann,\tbob", m.getHeader("to"));
		assertEquals("ab", m.getHeader("x-a"));
		assertEquals("", m.getHeader("Body"));
		assertEquals("3", m.getKey());

		m = new Mailmsg(4);
		m.setHeaderLines(new String[] {"Message-ID: <4@host>"});
		assertEquals("<4@host>", m.getKey());
		m.setUidl("0004");
		assertEquals("0004", m.getKey());
	}
}
