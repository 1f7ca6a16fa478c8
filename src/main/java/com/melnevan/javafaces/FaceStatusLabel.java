package com.melnevan.javafaces;

import com.melnevan.util.Debug;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Label;
import java.util.Enumeration;
import java.util.Stack;

/**
 * One status line shared by all threads. The static methods act on the most recently constructed
 * label. Messages sit on a stack as (key, text) pairs, and the top one is shown.
 */
public class FaceStatusLabel extends Label {
	
	private static final int MINWIDTH = 100;
	
	private static FaceStatusLabel _StatusLabel;
	private static boolean _FaceStatusFlag;

	private int     _Width;
	private int     _Height;

	private String  _Message    = "Status";
	private String  _MessageKey = "";
	private static Stack _MessageStack = new Stack();
	
	private FontMetrics _FM;
	
	public FaceStatusLabel() {
		super("Starting JavaFaces");
		setBackground(new Color(0xd2b48c));
		Font font = new Font("Dialog", Font.BOLD, 12);
		setFont(font);
		_FM = getFontMetrics(font);
		_Height = _FM.getHeight();
		_Width = MINWIDTH;
		
		_StatusLabel = this;
	}
	
	public static FaceStatusLabel getRef() {
		return _StatusLabel;
	}
	
	// -----------------------------------------------------------

	/**
	 * Save the status info on a stack and push to the display.
	 * Because several threads may need to access this method it
	 * must be synchronized.
	 *
	 * @param key The name of the thread using the label
	 * @param statusinfo The status line to display under the selected face.
	 */
	public static synchronized void setStatus(String key, String statusinfo) {
		Debug.out("FaceStatusLabel.setStatus: " + key + ";" + statusinfo);
		
		if (_StatusLabel == null) {
			Debug.out("StatusLabel has not yet been created");
			return;
		}
		
		String[] status = new String[2];
		status[0] = key;
		status[1] = statusinfo;
		
		// Dropping the old entry first keeps at most one entry per key and puts the new text on
		// top.
		removemsg(key);
		_MessageStack.push(status);

		_StatusLabel.setText(statusinfo);
		_StatusLabel._Message = statusinfo;
		_StatusLabel._MessageKey = key;
		
		_StatusLabel._Height = _StatusLabel._FM.getHeight();
		int width =  _StatusLabel._FM.stringWidth(statusinfo);
		_StatusLabel._Width = Math.max(MINWIDTH, width);
	}	
	
	public static synchronized void clearStatus(String key) {
		Debug.out("FaceStatusLabel.clearStatus: " + key);
		if (_StatusLabel == null)
			return;

		String statusinfo = "";
		String oldkey = _StatusLabel._MessageKey;
		
		// Only clearing the key currently shown changes the display. Another key is just dropped
		// from the stack.
		if (_MessageStack.empty()) {
			return;
			
		} else if (oldkey.equals(key)) {
			// Pop top off the stack and display next.
			String status[];
			_MessageStack.pop();
			// When the stack empties, the text becomes empty and _MessageKey keeps the cleared
			// key.
			if (!_MessageStack.empty()) {
				status = (String[])_MessageStack.peek();
				statusinfo = status[1];
				_StatusLabel._MessageKey = status[0];
			}
			
			_StatusLabel.setText(statusinfo);
			int width =  _StatusLabel._FM.stringWidth(statusinfo);
			_StatusLabel._Width = Math.max(MINWIDTH, width);
			_StatusLabel._Message = statusinfo;

		} else {
			// remove from stack, but do not display
			removemsg(key);
		}
	}
	
	private static void removemsg(String key) {
		String[] entry;
		
		// Remove entries matching key from the stack 
		for (Enumeration elements = _MessageStack.elements(); elements.hasMoreElements();) {
			entry = (String[])elements.nextElement();
			
			if (entry[0].equals(key)) {
				_MessageStack.removeElement(entry);
			}
		}
	}
	
	// -----------------------------------------------------------

	/**
	 * Turns the status line on and off
	 */
	public static synchronized void setStatusFlag(boolean statusflag) {
		// Hiding also makes both sizes 0 by 0, so layout gives the label no space.
		_FaceStatusFlag = statusflag;
		
		if (statusflag) {
			_StatusLabel.setText(_StatusLabel._Message);
			_StatusLabel.setVisible(true);
		} else {
			_StatusLabel.setVisible(false);
		}
	}
	
	public static synchronized boolean getStatusFlag() {
		return _FaceStatusFlag;
	}

	
// ---------------------------------------------------------------
	
	public Dimension getMinimumSize() {
		// The minimum width is fixed at 100. The preferred width follows the text but never goes
		// below 100. E.g. text 240 pixels wide prefers 240, and text 60 pixels wide prefers 100.
		Debug.out("StatusLabel.MinimumSize: " + MINWIDTH + "," + _Height);
		if (_FaceStatusFlag) {
			return new Dimension(MINWIDTH, _Height);
		} else {
			return new Dimension(0,0);
		}
	}

	public Dimension getPreferredSize() {
		Debug.out("StatusLabel.PreferredSize: " + _Width + "," + _Height);
		if (_FaceStatusFlag) {
			return new Dimension(_Width, _Height);
		} else {
			return new Dimension(0,0);
		}

	}

}
