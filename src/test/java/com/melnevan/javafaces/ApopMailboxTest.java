/*
 * Checks that an empty APOP mailbox shows the NoMail placeholder, that one new message replaces it
 * with a face, and that the debug log named in the options records the configured sound being
 * played.
 */
package com.melnevan.javafaces;

import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.melnevan.pop.Maildir;

public class ApopMailboxTest {

	/** An empty APOP mailbox shows the NoMail picture; new mail replaces it with a face and plays DefaultAudioURL. */
	@Test
	public void noMailThenAFace() throws Exception {
		Maildir.clear();
		Run.start(Run.options("APOP", Maildir.PASSWORD, "AudioSupport true\nDefaultAudioURL \"file:./images/chirp.au\"\n"
			+ "DebugFile \"" + Run.dir + "/debug.txt\"\n"));
		Run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				FaceBoard board = JavaFaces._JavaFaces.getFaceBoardRef();
				// The board may not exist yet while JavaFaces starts, so it is checked before its
				// placeholder.
				return board != null && board._NoMailButton != null;
			}});

		Maildir.put("carol@example.com", "hello");
		Run.checkMail();
		Run.waitForFaces(1);
		assertNull(JavaFaces._JavaFaces.getFaceBoardRef()._NoMailButton);
		Run.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				String debug = new String(Files.readAllBytes(new File(Run.dir, "debug.txt").toPath()));
				return debug.indexOf("Playing file:./images/chirp.au") >= 0 && debug.indexOf("url=file:") >= 0;
			}});
	}
}
