/*
 * Writes message files into the maildir that the test POP3 server reads, and removes or counts
 * them. put always writes to "new", while clear, remove and count scan both "new" and "cur".
 */
package com.melnevan.pop;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Seeds the maildir of the test Dovecot started by scripts/mailserver.sh. */
public class Maildir
{
  /**
   * Run writes these same values into the JavaFaces options file.
   */
  public static final String HOST = "127.0.0.1", USER = "joe", PASSWORD = "secret";

  /**
   * Read once when the class loads, so mail.dir must be set before Maildir is first used.
   */
  public static final String DIR = System.getProperty("mail.dir", "/tmp/javafaces-mail") + "/mail/joe";

  /**
   * Counts puts in this JVM so that ids made within the same millisecond still differ.
   */
  private static int _Count = 0;

  public static void clear()
  {
    for (String sub : new String[] {"new", "cur"})
      {
        File files[] = new File(DIR, sub).listFiles();
        // A missing folder gives null here and clear skips it. remove and count do not check, so
        // they need both folders to exist.
        if (files != null)
          for (File f : files)
            f.delete();
      }
  }

  public static void remove(String subject) throws IOException
  {
    for (String sub : new String[] {"new", "cur"})
      for (File f : new File(DIR, sub).listFiles())
        if (new String(java.nio.file.Files.readAllBytes(f.toPath())).contains("Subject: " + subject + "\n"))
          f.delete();
  }

  public static int count()
  {
    return new File(DIR, "new").list().length + new File(DIR, "cur").list().length;
  }

  public static synchronized void put(String from, String subject)
  {
    // The id is millis.count_pid. It names the file and is also the local part of the Message-ID.
    String id = System.currentTimeMillis() + "." + (++_Count) + "_" + ProcessHandle.current().pid();
    // Locale.US keeps English day and month names in the Date header.
    String date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date());
    File f = new File(DIR + "/new", id + ".javafaces");
    try (FileWriter w = new FileWriter(f))
      {
        w.write("From: " + from + "\nTo: " + USER + "@localhost\nSubject: " + subject +
                "\nDate: " + date + "\nMessage-ID: <" + id + "@javafaces.test>\n\nTest body\n");
      }
    catch (IOException e)
      {
        throw new UncheckedIOException(e);
      }
    // Makes the file readable by every user, not only its owner.
    f.setReadable(true, false);
  }
}
