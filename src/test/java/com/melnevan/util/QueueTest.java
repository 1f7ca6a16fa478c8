package com.melnevan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QueueTest {

	/** First in, first out; get blocks until a put; put(null) wakes a getter but stores nothing. */
	@Test
	public void orderBlockingAndNudge() throws Exception {
		final Queue queue = new Queue(1);
		queue.put("a");
		queue.put("b");
		assertEquals("a", queue.get());
		assertEquals("b", queue.get());

		final Object[] got = new Object[1];
		Thread getter = new Thread(new Runnable() {
			public void run() {
				got[0] = queue.get();
			}});
		getter.start();
		Thread.sleep(200);
		queue.put(null);
		Thread.sleep(200);
		assertTrue(getter.isAlive());
		queue.put("c");
		getter.join(5000);
		assertEquals("c", got[0]);
	}
}
