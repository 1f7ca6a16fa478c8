/*
 * Plays local audio files, named by URL strings, on a thread of its own that is fed through a
 * queue. run must start and find the AudioSupport option on before queuePut accepts anything;
 * while the player is inactive, puts are dropped. Each string taken from the queue is played in
 * turn until an exception ends the loop and clears _Active.
 */
package com.melnevan.javafaces;

import com.melnevan.util.Debug;
import com.melnevan.util.Queue;

import java.applet.AudioClip;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import sun.applet.AppletAudioClip;

public class FaceAudio implements Runnable {
	private static FaceAudio _FaceAudio;
	private Queue _Queue;
	/**
	 * Volatile so that callers of queuePut on other threads see the value that run sets.
	 */
	private volatile boolean _Active = false;

	public FaceAudio() {
	    _Queue = new Queue(16);
	    _FaceAudio = this;
	}	
		
	public void run() {
		String audiourl;
		
		_Active = FaceOptions.getRef().getBoolean("AudioSupport", true);
		if (_Active) {
			Debug.out("FaceAudio.run():");
		} else {
			Debug.out("FaceAudio is not active");
			return;
		}
		try {
			while (true) {
				audiourl = (String) _Queue.get();
				Debug.out("Playing " + audiourl);
				play(audiourl);
			}
		} catch (Exception e) {
			Debug.out("FaceAudio: Exception in run(); ", e);
		} finally {			
			Debug.out("Entered FaceAudio finally clause. Terminating Thread");			
			_Active = false;			
		}
	}
 		
	public void queuePut(Object obj) {
		if (_Active) {
			_Queue.put(obj);
		}
	}
	
	private void play(String urlstr) {
		URL audioURL = null;
		File file;
		String filename = null;	    // assume not local file
		
		if (urlstr.startsWith("file:./")) {
			filename = urlstr.substring(7);
		}

		if (urlstr.startsWith("file:")) {
	        filename = urlstr.substring(5);
	        while (filename.startsWith("/")) { // remove any leading slashes
	            filename = filename.substring(1) ;
	        }   	        
	        
	        file = new File(filename);		// try it
	        
		    if (file.exists()) {  // local file exists
		        // Rebuilds the URL from the absolute path with forward slashes, so a relative name
		        // resolves against the working directory.
		        urlstr = "file:///"
		                 + file.getAbsolutePath().replace(File.separatorChar, '/');
		        Debug.out("url=" + urlstr + " filename=" + filename);
		    } else { // local file does not exist
		        MsgDialog
	            .create("Selected local audio file " + urlstr + "does not exist.");
	            return;
	        }
        } else { // not a local file
	        MsgDialog.create("Audio file " + urlstr +
	                         " must be a local file.");
			return;				
		}
		
		
		try {
			Debug.out(urlstr);
			audioURL = new URL(urlstr);
		} catch (	MalformedURLException e) {
			MsgDialog.create("Invalid Audio specification:\n  " + urlstr);
		}
		if (audioURL != null) {
			Debug.out(audioURL.toString());
			AudioClip audioClip = new AppletAudioClip(audioURL);
			audioClip.play();
			try {
				// Holds the queue thread for five seconds after starting a clip, so queued sounds
				// play at least that far apart.
				Thread.sleep(5000);
			} catch (Exception e) {}
		} else {
			MsgDialog.create("Null Audio specification:\n  " + urlstr);
		}
	}

	/**
	 * Plays the first argument, or the built-in URL, directly, without the queue or thread.
	 */
	public static void main(String[] argv) {
		String url = "file:///d:/javacode/javafaces20/images/chirp.au";

		Debug.setDebugOn(true);

		if (argv.length > 0) {	// use the supplied URL
			url = argv[0];
		}
		FaceAudio fa = new FaceAudio();
		fa.play(url);
	}

}
