/*
 * Exercises FaceCache against a temporary directory: cached entries and recorded misses must read
 * back after writing the index and building a new cache on the same directory, and a picture file
 * starting with an HTTP response header must be stored as the bytes after the blank line.
 */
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
		// A null URL records a miss for ann, read back later as an empty string.
		cache.cacheImage(null, "ann", "host.example");
		cache.writeIndex();

		cache = new FaceCache(dir.getPath());
		assertEquals(first, cache.getUser("joe", "host.example"));
		assertEquals(first, cache.getURL(url));
		assertEquals("", cache.getUser("ann", "host.example"));
		assertNull(cache.getHost("host.example"));
		// Numbering continues from the highest file, 1.gif, so the next picture is 2.gif.
		assertTrue(cache.cacheImage(url, null, "other.example").endsWith("/2.gif"));
	}

	/** A picture that comes with its HTTP response header is cached without the header. */
	@Test
	public void httpHeaderIsStripped() throws Exception {
		File dir = Files.createTempDirectory("cache").toFile();
		File raw = new File(dir, "raw.gif");
		Files.write(raw.toPath(), "HTTP/1.0 200 OK\r\nContent-Type: image/gif\r\n\r\nGIF89a picture".getBytes());
		String cached = new FaceCache(dir.getPath()).cacheImage(raw.toURI().toString(), "joe", "host.example");
		assertTrue(cached, cached.endsWith("/1.gif"));
		assertEquals("GIF89a picture", new String(Files.readAllBytes(new File(dir, "1.gif").toPath())));
	}
}
