package com.melnevan.javafaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.melnevan.pop.Maildir;
import com.sun.net.httpserver.HttpServer;

import piconsearch.PiconSearchServer;

public class PiconTest {

	/** A user picon is fetched into the cache; a sender with none gets DefaultImageURL, remembered as none. */
	@Test
	public void piconsThroughTheCache() throws Exception {
		HttpServer server = PiconSearchServer.start(0, new File("stubs/picons"));
		Maildir.clear();
		Maildir.put("Alice <alice@example.org>", "picon");
		Maildir.put("nobody@nowhere.test", "none");
		Run.start(Run.options("POP3", Maildir.PASSWORD, "PIconDB \"http://127.0.0.1:"
			+ server.getAddress().getPort() + "/piconsearch\" \"users+domains\"\nPIconDBDomainOnly false\n"));
		Run.waitForFaces(2);

		FaceCache cache = JavaFaces._JavaFaces.getCacheRef();
		String cached = cache.getUser("alice", "example.org");
		assertTrue(cached, cached.startsWith("file:" + new File(Run.dir, "cache").getAbsolutePath()));
		assertEquals(cached, Run.face("alice").getMailmsgs()[0].getImageURL());
		assertTrue(new File(cached.substring(5)).exists());
		assertEquals("file:./images/default.gif", Run.face("nobody").getMailmsgs()[0].getImageURL());
		assertEquals("", cache.getUser("nobody", "nowhere.test"));

		cache.writeIndex();
		String index = new String(Files.readAllBytes(new File(Run.dir, "cache/Index").toPath()));
		assertTrue(index, index.indexOf("alice example.org " + cached) >= 0);
		server.stop(0);
	}
}
