/*
 * Serves a queue, filled through queuePut from other threads, on its own thread and keeps a panel
 * of face buttons in step with it. A command string clears the board, and "NOMAIL" then adds one
 * placeholder button; a Mailmsg adds, updates or removes a Face found by key. _Faces and _FaceKeys
 * hold the same faces and change together, and _NoMailButton is non-null only while the
 * placeholder is in the panel. setup must run before run or the getters, and each item handled
 * without an exception ends with a resize.
 */
package com.melnevan.javafaces;

import com.melnevan.util.Debug;
import com.melnevan.util.Queue;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The board of face buttons. Its thread serves a queue of resolved Mailmsgs, removed Mailmsgs
 * (ActionRemove) and the commands "RESET" and "NOMAIL".
 */
public class FaceBoard implements Runnable {
	private static final int ICONSIZE = 54;		// picon plus the button margins

	private Queue _Queue = new Queue();
	private FaceMainPanel _MainPanel;
	private Panel _FacePanel;
	private FaceScrollablePanel _ScrollPanel;
	private FaceStatusLabel _StatusLabel;
	Vector _Faces = new Vector(20);				// Face objects shown
	private Hashtable _FaceKeys = new Hashtable(20);	// key -> Face
	FaceButton _NoMailButton;

	public void setup() {
		_FacePanel = new Panel();
		_FacePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		// Buttons are packed left-aligned with no gaps, and the scroll panel is given ICONSIZE as
		// both cell width and height.
		_ScrollPanel = new FaceScrollablePanel(_FacePanel, ICONSIZE, ICONSIZE, 4, 8);
		_StatusLabel = new FaceStatusLabel();
		FaceStatusLabel.setStatusFlag(true);

		_MainPanel = new FaceMainPanel(this);
		_MainPanel.setLayout(new BorderLayout());
		_MainPanel.add("Center", _ScrollPanel);
		_MainPanel.add("South", _StatusLabel);
	}

	public FaceMainPanel getMainPanel() {
		return _MainPanel;
	}

	/**
	 * The status line sits below the faces, so widths take the larger and heights add: faces
	 * 216×108 with status 150×20 gives 216×128.
	 */
	public Dimension getMainSize() {
		Dimension faces = _ScrollPanel.getPreferredSize();
		Dimension status = _StatusLabel.getPreferredSize();
		return new Dimension(Math.max(faces.width, status.width), faces.height + status.height);
	}

	public void queuePut(Object obj) {
		_Queue.put(obj);
	}

	public void run() {
		Debug.out("FaceBoard.run()");
		while (true) {
			Object obj = _Queue.get();
			// Any exception, including a ClassCastException from an object that is neither a
			// command nor a Mailmsg, is logged and the loop goes on to the next item.
			try {
				if (obj.equals("RESET")) {
					removeFaces();
				} else if (obj.equals("NOMAIL")) {
					removeFaces();
					_NoMailButton = new FaceButton(getImage(FaceOptions.getRef().get("NoMailURL")));
					_FacePanel.add(_NoMailButton);
				} else {
					Mailmsg mailmsg = (Mailmsg) obj;
					if (mailmsg.getAction() == Mailmsg.ActionRemove)
						removeMailmsg(mailmsg);
					else
						addMailmsg(mailmsg);
				}
				resize();
			} catch (Exception e) {
				Debug.out("FaceBoard: Exception in run(); ", e);
			}
		}
	}

	private void addMailmsg(Mailmsg mailmsg) {
		String imageurl = mailmsg.getImageURL();
		String key = imageurl;
		String[] from = null;
		if (mailmsg.isBuildIcon()) {
			from = Mailmsg.parseNetworkAddress(mailmsg.getHeader("From"));
			key = imageurl + " " + from[0] + "@" + from[1];
		}
		Debug.out("FaceBoard.addMailmsg(): " + mailmsg.getKey() + " " + key);

		if (_NoMailButton != null) {
			_FacePanel.remove(_NoMailButton);
			_NoMailButton = null;
		}
		Face face = (Face) _FaceKeys.get(key);
		if (face == null) {
			face = new Face(this);
			face.update(mailmsg, imageurl);
			FaceButton button = new FaceButton(getImage(imageurl));
			if (from != null)
				button.setText(from);
			button.setFace(face);
			face.setButton(button);
			_FacePanel.add(button);
			_Faces.addElement(face);
			_FaceKeys.put(key, face);
		} else {
			face.update(mailmsg);
		}
		mailmsg.setFace(face);
	}

	private void removeMailmsg(Mailmsg mailmsg) {
		Face face = mailmsg.getFace();
		if (face == null)
			return;		// never shown
		face.update(mailmsg);
		if (face.getNumber() <= 0) {
			face.reset();
			_FacePanel.remove(face.getButton());
			_Faces.removeElement(face);
			// The Face does not hold its key, so its entry is removed by value.
			_FaceKeys.values().remove(face);
		}
	}

	private void removeFaces() {
		for (int i = 0; i < _Faces.size(); i++)
			((Face) _Faces.elementAt(i)).reset();
		_Faces.removeAllElements();
		_FaceKeys.clear();
		_NoMailButton = null;
		_FacePanel.removeAll();
	}

	private Image getImage(String imageurl) {
		try {
			return Toolkit.getDefaultToolkit().getImage(new URL(imageurl));
		} catch (Exception e) {
			Debug.out("FaceBoard: bad image URL " + imageurl);
			return Toolkit.getDefaultToolkit().getImage("");
		}
	}

	/** The window follows the number of faces shown. */
	private void resize() {
		// The count includes the NoMail placeholder; the window is packed only when the main panel
		// sits directly in a Frame.
		_ScrollPanel.setNumber(_FacePanel.getComponentCount());
		_FacePanel.invalidate();
		_ScrollPanel.invalidate();
		_MainPanel.invalidate();
		if (_MainPanel.getParent() instanceof Frame)
			((Frame) _MainPanel.getParent()).pack();
		_FacePanel.validate();
	}
}
