/*
 * Runs the pop3 and apop clients against the live test server. Before each test, seed leaves
 * exactly two messages, so every count starts at 2. The tests cover login, failed logins, UIDL,
 * LIST, TOP, DELE and a second session.
 */
package com.melnevan.pop;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Runs against the Dovecot started by scripts/mailserver.sh. */
public class PopTest
{
  /**
   * uidlTopDele relies on Alice's message being number 1.
   */
  @Before
  public void seed()
  {
    Maildir.clear();
    Maildir.put("Alice <alice@example.com>", "first");
    Maildir.put("bob@example.com", "second");
  }

  /**
   * Asserts both steps and returns the same object, so a call can be chained.
   */
  private static pop3 login(pop3 p)
  {
    assertTrue(p.connect().OK());
    assertTrue(p.login().OK());
    return p;
  }

  @Test
  public void loginCountsMessages()
  {
    // The same checks run for the plain and the APOP login.
    for (pop3 p : new pop3[] {new pop3(Maildir.HOST, Maildir.USER, Maildir.PASSWORD),
                              new apop(Maildir.HOST, Maildir.USER, Maildir.PASSWORD)})
      {
        assertEquals(2, login(p).get_TotalMsgs());
        assertTrue(p.quit().OK());
        assertFalse(p.uidl().OK());     // closed connection answers without throwing
      }
  }

  @Test
  public void wrongPasswordOrNoServerFails()
  {
    for (pop3 p : new pop3[] {new pop3(Maildir.HOST, Maildir.USER, "wrong"),
                              new apop(Maildir.HOST, Maildir.USER, "wrong")})
      {
        assertTrue(p.connect().OK());
        assertFalse(p.login().OK());
        // Quit comes after the failed login and its result is not checked.
        p.quit();
      }
    popStatus s = new apop("127.0.0.2", Maildir.USER, Maildir.PASSWORD).connect();
    assertFalse(s.OK());
    assertNotNull(s.Response());
  }

  @Test
  public void uidlTopDele()
  {
    pop3 p = login(new apop(Maildir.HOST, Maildir.USER, Maildir.PASSWORD));
    String uids[] = p.uidl().Responses();
    assertEquals(2, uids.length);
    assertEquals(2, p.list().Responses().length);

    // A single-line UIDL reply such as "+OK 1 uid" splits into three parts. Without "+OK", it
    // matches the listing line "1 uid".
    String one[] = p.uidl(1).Response().split(" ");
    assertEquals("+OK", one[0]);
    assertEquals("1", one[1]);
    assertEquals(uids[0], "1 " + one[2]);

    // Asks for message 1's headers and one body line; only the From header is checked.
    popStatus top = p.top(1, 1);
    assertTrue(top.OK());
    assertTrue(java.util.Arrays.asList(top.Responses()).contains("From: Alice <alice@example.com>"));

    assertTrue(p.dele(1).OK());
    // POP3 applies DELE only when QUIT ends the session, so a new session is needed to see the
    // deletion.
    assertTrue(p.quit().OK());
    pop3 q = login(new pop3(Maildir.HOST, Maildir.USER, Maildir.PASSWORD));
    assertEquals(1, q.get_TotalMsgs());
    // The remaining message is now number 1 but keeps the UID it had as number 2.
    assertEquals("1 " + uids[1].split(" ")[1], q.uidl().Responses()[0]);
    q.quit();
  }
}
