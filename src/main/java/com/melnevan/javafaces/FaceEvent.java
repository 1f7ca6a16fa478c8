package com.melnevan.javafaces;

import java.io.Serializable;
import java.util.EventObject;

/**
 * FaceEvent
 *	Events included in JavaFaces.  Used to make it possible to tell if
 *	options setting and Cache Cleanup functions are requested
 *	different threads.
 */

public class            FaceEvent extends EventObject 
	implements              Serializable {

	/**
	 * FaceCache handles the four ID_CACHE_* values. Its switch ignores ID_OPTIONS_CHANGED.
	 */
	public static final int ID_CACHE_EXPIRE   = 10;
	public static final int ID_CACHE_CLEAR    = 11;
	public static final int ID_CACHE_LIST     = 12;
	public static final int ID_CACHE_VERIFY   = 13;
	public static final int ID_OPTIONS_CHANGED= 20;

	/**
	 * Always replaced by the constructor's id.
	 */
	private int _ID = -1;

	public FaceEvent(Object source, int id) {
		super(source);
		_ID = id; 
	}

	public int getID() {
		return _ID;
	}

	public String toString() {
		return "FaceEvent " + _ID;
	}
}
