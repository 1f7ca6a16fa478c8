package com.melnevan.javafaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Test;

import com.melnevan.pop.Maildir;
import com.sun.net.httpserver.HttpServer;

import piconsearch.PiconSearchServer;

public class PiconTest {

	/**
	 * A PIconDB entry without its types is shown as invalid and left out. A user picon is fetched
	 * into the cache; a sender with none gets DefaultImageURL, remembered
	 * as none. After rereading the options for domain pictures, two senders share one cached
	 * picture, which the cache's verify and clear commands keep and remove; a deferred domain
	 * picture is used after SelectAfter, from the cache; an ignored one is not used.
	 */
	@Test
	public void piconsThroughTheCache() throws Exception {
		HttpServer server = PiconSearchServer.start(0, new File("stubs/picons"));
		Maildir.clear();
		Maildir.put("Alice <alice@example.org>", "picon");
		Maildir.put("nobody@nowhere.test", "none");
		String picondb = "PIconDB \"http://127.0.0.1:" + server.getAddress().getPort()
			+ "/piconsearch\" \"users+domains\"\nPIconDBDomainOnly false\n";
		String opt = Run.options("POP3", Maildir.PASSWORD, picondb + "PIconDB \"http://127.0.0.1:1/piconsearch\"\n");
		JavaFaces jf = Run.start(opt);
		Button ok = (Button) Run.find(Run.window(Prompter.class), Button.class, 0);
		ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, ok.getLabel()));
		Run.waitForFaces(2);

		FaceCache cache = jf.getCacheRef();
		String cached = cache.getUser("alice", "example.org");
		assertTrue(cached, cached.startsWith("file:" + new File(Run.dir, "cache").getAbsolutePath()));
		assertEquals(cached, Run.face("alice").getMailmsgs()[0].getImageURL());
		assertEquals("file:./images/default.gif", Run.face("nobody").getMailmsgs()[0].getImageURL());
		assertEquals("", cache.getUser("nobody", "nowhere.test"));
		cache.writeIndex();
		String index = new String(Files.readAllBytes(new File(Run.dir, "cache/Index").toPath()));
		assertTrue(index, index.indexOf("alice example.org " + cached) >= 0);

		Files.write(new File(opt).toPath(), "PIconDBDomainOnly true\n".getBytes(), StandardOpenOption.APPEND);
		jf.refreshOptions();
		Maildir.put("carol@mail.example.net", "domain");
		Run.checkMail();
		Run.waitForFaces(3);
		Maildir.put("dave@mail.example.net", "domain");
		Run.checkMail();
		Run.waitFor(() -> Run.face("carol").getNumber() == 2);

		jf.fireFaceEvent(FaceEvent.ID_CACHE_VERIFY);
		File[] files = new File(Run.dir, "cache").listFiles();
		assertEquals(3, files.length);
		for (int i = 0; i < files.length; i++)
			assertTrue(files[i].getName(), files[i].length() > 0);
		jf.fireFaceEvent(FaceEvent.ID_CACHE_CLEAR);
		assertEquals(0, cache.getCount());
		assertEquals(null, cache.getUser("alice", "example.org"));

		Files.write(new File(opt).toPath(), "PiconDefer \"example.net\"\n".getBytes(), StandardOpenOption.APPEND);
		jf.refreshOptions();
		Maildir.put("erin@mail.example.net", "deferred");
		Run.checkMail();
		Run.waitFor(() -> Run.face("erin") != null);
		String deferred = Run.face("erin").getMailmsgs()[0].getImageURL();
		assertTrue(deferred, deferred.startsWith("file:" + new File(Run.dir, "cache").getAbsolutePath()));

		Run.options("POP3", Maildir.PASSWORD, picondb + "PiconIgnore \"example.net\"");	// no line end
		jf.refreshOptions();
		Maildir.put("zed@example.net", "ignored");
		Run.checkMail();
		Run.waitFor(() -> Run.face("zed") != null);
		assertEquals("file:./images/default.gif", Run.face("zed").getMailmsgs()[0].getImageURL());
		server.stop(0);
	}
}
