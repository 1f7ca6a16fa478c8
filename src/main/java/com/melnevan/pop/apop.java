/*
 * Replaces the USER/PASS login with APOP: connect saves the bracketed timestamp from the greeting,
 * and login sends the MD5 digest of timestamp plus password, then reads the message count through
 * stat.
 */
package com.melnevan.pop;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** POP3 client with APOP login (MD5 digest of the greeting timestamp and the password). */
public class apop extends pop3
{
  private String _Timestamp = "";

  public apop(String host, String user, String password)
  {
    super(host, user, password);
  }

  public popStatus connect()
  {
    popStatus s = super.connect();
    String greeting = s.Response();
    // Brackets are kept: "+OK ready <12.34@host>" yields "<12.34@host>"; with no pair the
    // timestamp stays as it was.
    int start = greeting.indexOf('<');
    int end   = greeting.indexOf('>', start);
    if (s.OK() && start >= 0 && end > start)
      _Timestamp = greeting.substring(start, end + 1);
    return s;
  }

  public popStatus login()
  {
    try
      {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte digest[] = md5.digest((_Timestamp + _Password).getBytes(StandardCharsets.ISO_8859_1));
        return stat(send("APOP " + _User + " " + Convert.toHexString(digest), false));
      }
    catch (NoSuchAlgorithmException e)
      {
        return new popStatus("-ERR " + e, new String[0]);
      }
  }
}
