package com.melnevan.javafaces;

import com.melnevan.util.Debug;
import com.melnevan.util.Queue;

/**
 * Worker that takes queued Mailmsg objects and chooses an image and audio URL for each. A
 * first-pass hit goes straight to the FaceBoard and a miss goes to PiconDB. Any message dequeued
 * with an action other than ActionResolve gets the second pass here.
 */
public class FaceResolver implements Runnable {

	private JavaFaces _JavaFaces;
	private FaceOptions _Options;
	private FaceCache _Cache;
	private FaceSelect _Select;
	private FaceSelect _SelectAfter;
	private FaceSelect _KillSelect;
	private PiconDB _PiconDB;
	private boolean _PIconDBDomainOnly = false;
	private String _DefaultImageURL;
	private String _KillImageURL;
	private String _BuildImageURL;
		
	// -------------------------------------------
	
	private Queue _Queue;
	private FaceBoard _FaceBoard;
	
	//---------------------------------------------
	
	public FaceResolver() {
		Debug.out("FaceResolver()");
		
		_JavaFaces = JavaFaces.getRef();
		_Options = _JavaFaces.getFaceOptionsRef();
		
		// Called before the listener is added so the three rule tables exist from the start. The
		// options event rebuilds them whenever the options change.
		refreshOptions();
		_JavaFaces.addFaceEventListener(
			new FaceEventListener() {
				public void actionPerformed(FaceEvent e) {
					if (e.getID() == FaceEvent.ID_OPTIONS_CHANGED) {
						refreshOptions();
					}
				}
			}
		);
				
		// --------------------------------------------------------------
		// Construct all of the facedata queues so that queuePut
		// can be called before the Threads are started.
		_Queue = new Queue();
		
		Debug.out("FaceResolver() done");
	}

	//------------------------------------------------------------
	
   	// add new Mailmsg to queue
	public void queuePut(Object obj) {
		_Queue.put(obj);
	}

	// -------------------------------------------------------------

	public void run() {
			
		try {
			Debug.out("FaceResolver.run()");
					
			// Read once when the thread starts. _Cache may be null, and processSelection then
			// skips caching.
			_PiconDB 	 = _JavaFaces.getPiconDBRef();
			_FaceBoard = _JavaFaces.getFaceBoardRef();
			_Cache     = _JavaFaces.getCacheRef();
			
			while (true) {
				
				// Dequeue the faceIcon request
				Mailmsg mailmsg 	= (Mailmsg)_Queue.get();
				boolean resolved = false;
				
				//-----------------------------------------------------------
				// Select immediate choices (Select, KillSelect)

				if (mailmsg.getAction() == Mailmsg.ActionResolve) {
					Debug.out("FaceResolver.run() dequeue mailmsg ActionResolve " + mailmsg.getKey());

					//---------------------------------------------------------
					//-- Non Pass2 ----------------------------------
					
					resolved = resolve(mailmsg, true, _PIconDBDomainOnly);
				
					// A first-pass miss, including an AUTODELETE kill match, is passed on with
					// ActionPiconDB.
					if (resolved) {
						processSelection(mailmsg, true, _PIconDBDomainOnly);

						_FaceBoard.queuePut(mailmsg);

					} else {
						Debug.out("FaceResolver.run() queue mailmsg " + mailmsg.getKey() + " for PiconDB");
						mailmsg.setAction(Mailmsg.ActionPiconDB);
						_PiconDB.queuePut(mailmsg);
					}

				} else {
					//---------------------------------------------------------
					//-- Pass2 ----------------------------------
					Debug.out("FaceResolver.run() dequeue mailmsg ActionResolveAfter " + mailmsg.getKey());

					// Fall through to the default image
					resolved = resolveAfter(mailmsg, true, _PIconDBDomainOnly);					

					if (resolved) {
						processSelection(mailmsg, true, _PIconDBDomainOnly);

						_FaceBoard.queuePut(mailmsg);
					} else {
						Debug.out("UnResolved mail ????????????????");
					}
				}

				
				// The quit flag is tested only after a message has been handled.
				if (_JavaFaces._FlagQuitMail)
					break;
				
			}
		} catch (Exception e) {
			Debug.out("FaceResolver: Exception in run(); ", e);
			
		} catch (Error e) {
			Debug.out("FaceResolver: Error in run(); ", e);
		}
		// Leaving run() ends the whole program.
		Debug.out("FaceResolver terminating Thread");
		// Both a requested quit and an exception end here with exit status 1.
		System.exit(1);
	}


	/**
	 * Callers pass a message whose image URL is non-null, since with a cache present a null URL
	 * would fail at startsWith. When usecache is false the cache lookup is skipped and the image
	 * is cached again.
	 */
	private void processSelection(Mailmsg mailmsg, boolean usecache, boolean domainonly) {
		// Look up or cache the selected image and queue the audio
		String imageurl = mailmsg.getImageURL();
		String audiourl = mailmsg.getAudioURL();

		Debug.out("Selected: imageurl='" + imageurl + "'  audiourl='" + audiourl + "'");

		if (_Cache != null && !imageurl.startsWith("file")) {
			String newurl = null;
			
			if (usecache)
				newurl = _Cache.getURL(imageurl);
			
			if (newurl == null) {
				 newurl = _Cache.cacheImage(imageurl, null, null);
			}
			
			if (newurl != null) {
				Debug.out("Use " + newurl + " for " + imageurl);
				imageurl = newurl;
				mailmsg.setImageURL(imageurl);
			}
		}
		
		// Audio is queued only for a non-empty URL and only while audio is switched on.
		if (audiourl != null && audiourl.length() > 0) {
			if (_JavaFaces._FlagAudio) 
				_JavaFaces.getFaceAudioRef().queuePut(audiourl);
		}
	}

	
	// calc imageurl and audiourl.	
	public boolean resolve(Mailmsg mailmsg, boolean usecache, boolean domainonly) {

		// First pass. Select rules are tried before KillSelect, so a message matching both is
		// never marked as a kill candidate. Returns true only when an image URL was found; a
		// Select match whose rule has no image URL counts as a miss.
		String imageurl  = null;
		String audiourl  = null;
		int    selected  = -1;

		// see if the message matches any of the Select criteria
		selected = _Select.selectImage(mailmsg);

		if (selected >= 0) {
			imageurl  = _Select.getImageURL(selected);
			audiourl  = _Select.getAudioURL(selected);

		} else {
			selected = _KillSelect.selectImage(mailmsg);
			
			if (selected >= 0) {
				mailmsg.setKillCandidate(true);

				imageurl  = _KillSelect.getImageURL(selected);
				audiourl  = null;

				// A kill rule with no image URL shows KillImageURL. "AUTODELETE", in any case,
				// marks the message for deletion and returns false, so no image is set on this
				// pass.
				if (imageurl == null) {
					imageurl = _KillImageURL;
				} else if (imageurl.toUpperCase().equals("AUTODELETE")) {
					mailmsg.setDeleteFlag(true);
					Debug.out("Mailmsg will be deleted on next pass");
					imageurl = _KillImageURL;
					return false;
				}
			}
		}

		if (imageurl != null) {
			mailmsg.setImageURL(imageurl);
			mailmsg.setAudioURL(audiourl);
			return true;
		} else {
			return false;
		}
	}


	// after PiconDB fails  
	private boolean resolveAfter(Mailmsg mailmsg, boolean usecache, boolean domainonly) {

		// Second pass, tried in this order: a SelectAfter rule, the PiconDB image, a built icon
		// (only when BuildImageURL is set and the From header is non-empty), then DefaultImageURL.
		// Returns false only if all of these are null. An empty audio URL becomes null.
		String imageurl  = null;
		String audiourl  = null;
		int    selected  = -1;

		//---------------------------------------------------------
		//-- Pass2 ----------------------------------
		// Fall through to the default image
		
		selected = _SelectAfter.selectImage(mailmsg);

		if (selected >= 0) {
			imageurl  = _SelectAfter.getImageURL(selected);
			audiourl  = _SelectAfter.getAudioURL(selected);
		}

		if (imageurl == null) {
			imageurl = mailmsg.getPiconImageURL();

			if (imageurl == null && _BuildImageURL != null &&
				mailmsg.getHeader("From").length() != 0)
			{
				Debug.out("Build icon for " + mailmsg.getHeader("From"));
				imageurl = _BuildImageURL;
				mailmsg.setBuildIcon(true);
			}

			if (imageurl == null) {
				imageurl = _DefaultImageURL;
			}
		}

		if (audiourl == null || audiourl.length() == 0) {
			audiourl = null;
		}

		if (imageurl != null) {
			mailmsg.setImageURL(imageurl);
			mailmsg.setAudioURL(audiourl);
			return true;
		} else {
			return false;
		}
	}


	public void refreshOptions() {
		Debug.out("FaceResolver:refreshOptions()");

		selectSetup();

		// Unset means true. Any value other than "true", ignoring case, gives false.
		_PIconDBDomainOnly  = _Options.get("PIconDBDomainOnly", "true").equalsIgnoreCase("TRUE");

		_DefaultImageURL  = _Options.get("DefaultImageURL", null);
		_KillImageURL  = _Options.get("KillImageURL", null);
		_BuildImageURL = _Options.get("BuildImageURL", null);
	}

	/**
	 * Builds new rule objects each time, so the option lists are read again and entries removed
	 * from the options disappear. The worker thread sees each one only once it is set up.
	 */
	private void selectSetup() {
		
		FaceSelect select      = new FaceSelect("Select" );
		FaceSelect selectafter = new FaceSelect("SelectAfter" );
		FaceSelect killselect  = new FaceSelect("KillSelect" );
		
		select.setup();
		selectafter.setup();
		killselect.setup();

		_Select      = select;
		_SelectAfter = selectafter;
		_KillSelect  = killselect;
	}

	
	//------------------------------------------------------------
	
	public void checkAddress() {
		// Runs all three passes at once on the calling thread, using the dialog's cache and
		// domain-only choices instead of the queues. Status 2 is the confirmed dialog; any other
		// status does nothing.
		Debug.out("checkAddress():");
	
		boolean usecache;
		boolean domainonly;
		PromptCheck cd = (PromptCheck)PromptCheck.create();

		cd.setCheckDefaults("", false, false);
		cd.show();
			
		// 2: user confirmed the dialog
		if (cd.getStatus() == 2) {
			usecache = cd.getUseCache();
			domainonly = cd.getDomainOnly();
			Mailmsg mailmsg = cd.getMailmsg();

			mailmsg.setAction(Mailmsg.ActionDummy);
			
			// 1st pass
			boolean resolved = resolve(mailmsg, usecache, domainonly);

			if (resolved) {
				processSelection(mailmsg, usecache, domainonly);
				
				_FaceBoard.queuePut(mailmsg);
				
			} else {
				resolved = _JavaFaces.getPiconDBRef().resolvePiconDB(mailmsg, usecache, domainonly);

				if (resolved) {
					// PiconDB can report success without setting an image URL, and such a message
					// is not shown.
					if (mailmsg.getImageURL() != null) {
						processSelection(mailmsg, usecache, domainonly);
						
						_FaceBoard.queuePut(mailmsg);					
					}

				} else {
					resolved = resolveAfter(mailmsg, usecache, domainonly);
						
					if (resolved) {
						processSelection(mailmsg, usecache, domainonly);
						
						_FaceBoard.queuePut(mailmsg);
					} else {
						Debug.out("FaceResolver.run(): Unresloved mailmsg " + mailmsg.getKey());
					}
				}				
			}
		}		
	}

}
