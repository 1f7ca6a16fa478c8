package com.melnevan.javafaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FaceCacheTest {

	/** Hits and misses survive a reload of the Index, and file numbers go on after the highest. */
	@Test
	public void indexSurvivesReload() throws Exception {
		File dir = Files.createTempDirectory("cache").toFile();
		FaceCache cache = new FaceCache(dir.getPath());
		String url = new File("images/default.gif").toURI().toString();
		String first = cache.cacheImage(url, "joe", "host.example");
		assertTrue(first, first.startsWith("file:") && first.endsWith("/1.gif"));
		cache.cacheImage(null, "ann", "host.example");
		cache.writeIndex();

		cache = new FaceCache(dir.getPath());
		assertEquals(first, cache.getUser("joe", "host.example"));
		assertEquals(first, cache.getURL(url));
		assertEquals("", cache.getUser("ann", "host.example"));
		assertNull(cache.getHost("host.example"));
		assertTrue(cache.cacheImage(url, null, "other.example").endsWith("/2.gif"));
	}
}
