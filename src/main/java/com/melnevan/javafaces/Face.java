/*
 * Keeps the mail messages shown under one face in a hashtable keyed by each message's key, along
 * with a running count that update(Mailmsg) pushes to the attached button. The update methods and
 * getMailmsgs are synchronized on the face, so adds, removes and snapshots don't interleave.
 */
package com.melnevan.javafaces;

import com.melnevan.util.Debug;

import java.util.Enumeration;
import java.util.Hashtable;

/** Class Face collects all mailmsg's shown under one face.
*/


public class Face {
	
	private String _URLstr = null;
	private Mailmsg _Mailmsg;
	private FaceButton _FaceButton;
	private FaceBoard _FaceBoard;

	Face(FaceBoard faceboard) {
	    _FaceBoard = faceboard;
	}
	
	private Hashtable _Mailmsgs = new Hashtable(10);
	private int _Number;

	public void reset() {
	    if (_FaceButton != null) {
			_FaceButton.reset();
		}
	}	

	public synchronized void update(Mailmsg mailmsg, String imageurl) {
		_Mailmsgs.put(mailmsg.getKey(), mailmsg);	// Put Mailmsg in keyed hash table	
		// Counts calls, not distinct keys: a repeated key replaces its entry but still adds one to
		// the count.
		_Number++;
		_URLstr = imageurl;
	}
	
	public synchronized void update(Mailmsg mailmsg) {
		if (mailmsg.getAction() == Mailmsg.ActionRemove) {
			_Number--;
			_Mailmsgs.remove(mailmsg.getKey());
		} else {
			_Mailmsgs.put(mailmsg.getKey(), mailmsg);	// Put Mailmsg in keyed hash table	
			_Number++;
		}
		// At zero the button is not told, so it keeps showing its last count.
		if (_Number != 0) {
			if (_FaceButton == null) {
				Debug.out("Face.update() Internal error");
			} else {
				_FaceButton.setCount(_Number);
			}
		}
	}
	
	public int getNumber() {
		return _Number;
	}
	
	public void setButton(FaceButton button) {
		_FaceButton = button;
	}
	
	public FaceButton getButton() {
		return _FaceButton;
	}

	public synchronized Mailmsg[] getMailmsgs() {
		int n = this._Mailmsgs.size();
		Mailmsg[] mailmsgs = new Mailmsg[n];
		
		Enumeration e = this._Mailmsgs.elements();
		for (int i = 0 ; e.hasMoreElements() ; i++) {
			mailmsgs[i] = (Mailmsg) e.nextElement();
		}
		return mailmsgs;
	}
	
}
