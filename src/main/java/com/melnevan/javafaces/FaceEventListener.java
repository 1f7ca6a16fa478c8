/*
 * Defines the callback through which registered listeners such as FaceCache receive FaceEvent
 * commands.
 */
package com.melnevan.javafaces;

import java.util.EventListener;

public interface        FaceEventListener extends EventListener {
	/**
	 * FaceCache switches on getID() here and ignores IDs it has no case for.
	 */
	public void actionPerformed(FaceEvent e);
}
