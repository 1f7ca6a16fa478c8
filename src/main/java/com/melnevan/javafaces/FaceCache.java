package com.melnevan.javafaces;

import com.melnevan.util.Debug;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Index of cached picon images kept in one cache directory, searchable by user@host, by host alone
 * and by picon URL. _Entries holds every entry, including expired ones, until the index is written
 * and read again.
 */
public class FaceCache                  implements FaceEventListener {
	static final int MAX_ENTRIES = 200;
	public boolean     _Active = false;
	private Hashtable  _ByUser;
	private Hashtable  _ByHost;
	private Hashtable  _ByURL;
	private Vector     _Entries;
	private File       _DirFile;
	private File       _IndexFile;
	private String     _Path;
	private String     _PathURL;
	private int        _FileNumber;
	private boolean    _Updated = false;
	/**
	 * Set from the line count by readIndex, then raised by addIndex and lowered by deleteIndex.
	 */
	private int        _Count;   // Number of entries

	private PiconDBServer[] _PiconDBList;
	private FaceOptions _Options;

	/**
	 * Create the cache in the given directory.
	 */
	public FaceCache(String directory) throws IOException {
		// Any failure, including the IOException thrown below, is caught here, so the constructor
		// never throws. On failure a dialog is shown and _Active is left false.
		try {
			// Get a reference to the global options object
			_Options = FaceOptions.getRef();

			// Create the directory object, and create the directory as needed

			_DirFile = new File(directory);
			if (!_DirFile.exists()) {
				Debug.out(directory + "Directory does not exist");
				// The result of mkdir is not checked; the canWrite test below catches a directory
				// that could not be made.
				_DirFile.mkdir();
			}

			// Check whether the directory is writable.  Give up if not.

			if (!_DirFile.canWrite()) {
				Debug.out(directory + "Directory is not writable");
				throw new IOException();
			}

			// Create paths for the cache index file and the cache files,
			// such as /Apps/WWW/Netscape/Cache/ for unix or
			// C:\Apps\JavaFaces\Cache\ for windows.

			_Path = _DirFile.getAbsolutePath();
			// A trailing separator lets file names be appended directly, as in _Path + "13.gif".
			if (!_Path.endsWith(File.separator))
				_Path += File.separatorChar;

			// Create a URL string that indicates a locally cached file
			// such as file:C:/JavaFaces/Cache/

			_PathURL = "file:" + _Path.replace(File.separatorChar, '/');
			Debug.out(_Path + " ?= " + _PathURL);

			// Read the index file, which has a reference to all the cached images.

			readIndex();

			// Add Listener to monitor events like Cache Expire and Refresh

			// The test harness in main runs without a JavaFaces instance.
			if (JavaFaces._JavaFaces != null)
				JavaFaces.getRef().addFaceEventListener(this);
		} catch (Exception e) {
			Debug.out(e);
			Debug.out("Failed to create Cache Object.");
			MsgDialog.create("Failed creating Cache.");
			_Active = false;
		}
	}

	/**
	 * Event IDs not listed here are ignored. A verify age of 0 re-fetches every entry that has a
	 * cached file.
	 */
	public void actionPerformed(FaceEvent e) {
		switch (e.getID() ) {
		case FaceEvent.ID_CACHE_EXPIRE: 
			expire();
			break;
		case FaceEvent.ID_CACHE_CLEAR: 
			clearIndex();
			break;
		case FaceEvent.ID_CACHE_LIST: 
			listIndex();
			break;
		case FaceEvent.ID_CACHE_VERIFY: 
			verify(0);
			break;
		}
	}

	// ----------------
	// Index Operations
	// ----------------

	/**
	 * Read the index file.  
	 *	Store the data in _ByUser, _ByHost, _ByURL hashtables, and also
	 *	save as lines to _Entries so they can be written out again.
	 */
	synchronized private void readIndex() {
		int count = 0;
		_ByUser = new Hashtable(MAX_ENTRIES);
		_ByHost = new Hashtable(MAX_ENTRIES);
		_ByURL = new Hashtable(MAX_ENTRIES);
		_Entries = new Vector(MAX_ENTRIES);

		BufferedReader datafile = null;
		try {
			_IndexFile = new File(_Path, "Index");

			// Numbering restarts at the highest number found in the index, so new files don't
			// overwrite old ones. For example, 7.gif and 12.xbm give 12, and the next file is
			// 13.gif.
			_FileNumber = 0;
			if (_IndexFile.exists() ) {
				FaceCacheEntry entry = null;
				datafile = new BufferedReader(
						new FileReader(_IndexFile) );
				String entrystr;
				while ((entrystr = datafile.readLine() ) != null) {
					entry = new FaceCacheEntry(entrystr);
					// Entries that record a host with no picon have no file number to parse.
					if (entry._CacheURL != null)
						_FileNumber = Math.max(_FileNumber, getFileNumber(entry));
					addIndex(entry);
					count++;
				}
				Debug.out("Read " + count + " entries from Cache index " + 
						_IndexFile + " Next:" + _FileNumber);
				_Active = true;
				datafile.close();
				// Replaces the total that addIndex built up during loading, so a reload does not
				// add to the old count.
				_Count = count;
			} else {
				Debug.out("Cache Index file " + _IndexFile +
						" not found.  Start from scratch");
				_Active = true;
				_Count  = 0;
			}
			// Each addIndex above set _Updated, but what was just read matches the file.
			_Updated = false;
		} catch (IOException e) {
			Debug.out("Failed reading the Index file - " + _IndexFile + " "
					+ e);
			_Active = false;
		} finally {
			try {
				if (datafile != null)
					datafile.close();
			} catch (IOException e) {}
		}
	}

	/**
	 * Add an Index entry write the data out to the Vector, _Entries
	 * the Vector is used when writing the lines to the index file
	 * @param entry
	 *	The line to add to the Index object
	 */
	synchronized public void addIndex(FaceCacheEntry entry) {
		// Always appended. If a key already exists, the hashtable keeps only the newer entry, but
		// the older one stays in _Entries and is still written out.
		_Entries.addElement(entry);
		// An entry with a user is found only by "user@host", and a host-only entry only by host.
		// An entry with a null host is in neither table.
		if (entry._Host != null) {
			if (entry._User != null) {
				String key = entry._User + "@" + entry._Host;
				_ByUser.put(key, entry);
			} else
				_ByHost.put(entry._Host, entry);
		}
		if (entry._URL != null) 
			_ByURL.put(entry._URL, entry);
		_Count++;
		_Updated = true;
	}

	/**
	 * Mark the Index entry for deleteion (No longer in the cache).  Which is 
	 * removed from the _ByUser, _ByHost, and _ByURL hashtables.  
	 * The entry stays in the _Entries vector, but is ignored when written out 
	 * to the file.
	 * @param entry
	 *	The entry to delete from the Index object.
	 */
	synchronized public void deleteIndex(FaceCacheEntry entry) {
		entry.setExpired(true);
		if (entry._Host != null) {
			if (entry._User != null) {
				String key = entry._User + "@" + entry._Host;
				_ByUser.remove(key);
			} else
				_ByHost.remove(entry._Host);
		}
		if (entry._URL != null) {
			_ByURL.remove(entry._URL);
		}
		_Count--;
		_Updated = true;
	}

	/**
	 * Write out the Index file.  This function should be called prior
	 *	to shutting down the cache.  It writes out all of the entries in
	 *	the _Entries vector.  Entries that have been marked for expire 
	 * will not be written out.
	 */
	synchronized public void writeIndex() {
		// expire and verify set _Updated themselves before calling this, because their changes
		// don't go through addIndex.
		if (_Updated == false) 
			return; // Don't write out the Index if not updated
		int count = 0;
		int expired = 0;
		DataOutputStream datafile = null;
		try {
			// This truncates the index file. writeBytes keeps only the low byte of each char.
			datafile = new DataOutputStream(
					new FileOutputStream(_IndexFile) );
			Enumeration e = _Entries.elements();
			while (e.hasMoreElements() ) {
				FaceCacheEntry entry = (FaceCacheEntry) e.nextElement();
				if(!entry.getExpired() ) {     // Don't write expired entries
					datafile.writeBytes(entry.dump() );
					count++;
				}
			}
			datafile.close();
			Debug.out("Wrote " + count + " entries to Cache index " + 
					_IndexFile);
		} catch (IOException e) {
			Debug.out("Failed writing the Index file - " + _IndexFile, e);
		} finally {
			try {
				if (datafile != null)
					datafile.close();
			} catch (IOException e) {}
		}
	}

	/**
	 * Dump the entire contents of the Index, to the debug window.
	 */
	public void listIndex() {
		int count = 0;
		Enumeration e = _Entries.elements();
		while (e.hasMoreElements() ) {
			FaceCacheEntry entry = (FaceCacheEntry) e.nextElement();
			Debug.out(entry.list() );
			count++;
		}
		Debug.out("Index has " + count + " entries");
	}

	/**
	 * Clear the index and delete any cached files.
	 */
	public void clearIndex() {
		// deleteIndex runs before deleteCacheImage, so the entry is already marked expired and
		// does not count as another reference to its own file.
		int count = 0;
		Enumeration e = _Entries.elements();
		while (e.hasMoreElements() ) {
			FaceCacheEntry entry = (FaceCacheEntry) e.nextElement();
			Debug.out("<- Deleting " + entry.toString() );
			deleteIndex(entry);
			deleteCacheImage(entry);
			count++;
		}
		Debug.out("Deleted " + count + " entries");

		// Delete the inde file itself
		if (_IndexFile.delete() ) 
			Debug.out("Deleted " + _IndexFile);
		else 
			Debug.out("Deletion of " + _IndexFile + " failed.");

		// Re-read the index to be sure we have a good one

		readIndex();
	}

	// -------------
	// Cache Lookups
	// -------------

	/**
	 * Look up a Host in the cache.  Two possibilities: Either it is
	 * not in the cache, or it is and we have a cached file.  (no-record
	 * means there is no user record for it.)
	 * This is done by checking the hastable _ByHost
	 * @param host
	 *	The host name that we are looking up.
	 * @returns string
	 *	cache-URL - A URL string such as file:C:/JavaFaces/Cache/xxx.gif
	 *	empty string A "" if the picon was not found.
	 *	null if we do not have a record of the host
	 */
	synchronized public String getHost(String host) {
		// A return of "" means the host is known to have no picon. Null means the host has not
		// been looked up yet.
		FaceCacheEntry entry = (FaceCacheEntry) _ByHost.get(host);
		if (entry == null) return null; // No entry in cache

		// Found it.  Mark when we last used this entry.

		entry.reference();
		if (entry._CacheURL == null) return "";
		return entry._CacheURL;
	}

	/**
	 * Look up a user in the cache.
	 * @param user
	 *	Pointer to the user name to look up
	 * @param host
	 *	Pointer to hte host name to look up.
	 * @returns string
	 *	cache-URL - A URL string such as file:C:/JavaFaces/Cache/xxx.gif
	 *	empty string A "" if the picon was not found.
	 *	null if we do not have a record of the host
	 */
	synchronized public String getUser(String user, String host) {
		// The key must be built the same way addIndex builds it.
		String key = user + "@" + host;
		FaceCacheEntry entry = (FaceCacheEntry) _ByUser.get(key);
		if (entry == null) return null; // No entry in cache

		// Found it.  Mark when we last used this entry.

		entry.reference();
		if (entry._CacheURL == null) return "";
		return entry._CacheURL;
	}

	/**
	 * Look up an url in the cache.
	 * @param url
	 *	Pointer to the URL.
	 * @returns string
	 *	cache-URL - A URL string such as file:C:/JavaFaces/Cache/xxx.gif
	 *	empty string A "" if the picon was not found.
	 *	null if we do not have a record of the host
	 */
	synchronized public String getURL(String url) {
		FaceCacheEntry entry = (FaceCacheEntry) _ByURL.get(url);
		if (entry == null) return null; // No entry in cache

		// Found it.  Mark when we last used this entry.

		entry.reference();
		if (entry._CacheURL == null) return "";
		return entry._CacheURL;
	}

	// ------------------
	// Cache Manipulation
	// ------------------

	/**
	 * Get the number of entries in the cache.
	 */
	public int getCount() {return _Count;}

	/**
	 *	Cache the image from the given url.  Only ".gif" and ".xbm" files
	 *	will be cached.  The file is written to the cache directory
	 *	(_Path) and then it is added to the Index file.
	 * @param urlstr
	 *	String with url of picon
	 * @param user
	 *	Pointer to user name string
	 * @param host
	 *	Pointer to host name string
	 * @return string
	 *	cache-URL - a local file reference like file:C:/JavaFaces/Cache/xxx.gif
	 *	empty string - if the picon was an empty string
	 *	urlstr if we could not cache it.
	 */
	synchronized public String cacheImage(String urlstr, String user, 
			String host) {
		FaceCacheEntry entry;
		// Check if the URL is valid

		if (urlstr == null || urlstr.equals("") ) {
			// Records the miss, so later lookups return "" and no new fetch is made. The
			// constructor takes its arguments as url, host, user, pathurl.
			entry = new FaceCacheEntry(null, host, user, null);
			addIndex(entry);
			return "";
		}

		// Are we caching this particular type of image

		String type = ".gif";
		// Suffixes are matched case-sensitively, so ".GIF" is returned uncached.
		if (urlstr.endsWith(".xbm") ) 
			type = ".xbm";
		else if (!urlstr.endsWith(".gif") ) {
			Debug.out("Image type is not .gif or .xbm. ");
			return urlstr;
		}

		// Allocate a temporary name, and copy the URL to the file.

		String filename = getTempFilename(type);

		String path = _Path + filename;

		// If the copy fails, the file number is already used up and is not reused.
		if (copyURL2File(urlstr, path) == false) {
			Debug.out("Failed to cache the image");
			return urlstr;
		}

		// For example, "file:/cache/" + "13.gif" gives "file:/cache/13.gif".
		String pathurl = _PathURL + filename;     // as a cache-URL

		// Add filename and link to the index

		entry = new FaceCacheEntry(urlstr, host, user, pathurl);
		addIndex(entry);
		return pathurl;
	}

	/**
	 * Sometimes FaceMap will already have created its own local copy of a
	 * Cached Image file.  In this case we need to update the index with
	 * a reference to the cached file.
	 * @param urlstr
	 *	String with url of picon
	 * @param user
	 *	Pointer to user name string
	 * @param host
	 *	Pointer to host name string
	 * @param pathurl
	 *	A local file reference like file:C:/JavaFaces/Cache/xxx.gif
	 */
	public void indexImage(String urlstr, String user, String host, String pathurl) {
		// Not synchronized itself; addIndex is.
		FaceCacheEntry entry = new FaceCacheEntry(urlstr, host, user, pathurl);
		addIndex(entry);
	}

	// ----------------
	// Helper functions
	// ----------------

	/**
	 * Expire cache entries based on Last Used Date relative
	 *	to the CacheExpire option.
	 */
	synchronized public void expire() {
		int expire = 0;
		FaceCacheEntry entry;
		// Milliseconds per day: 24 * 60 * 60 * 1000.
		long day = 86400000L;

		// Determine X, the number of days beyond which unused
		// entries should be pased.

		int maxUnusedAge;
		try {
			// A missing option means "0", which turns expiry off. An invalid value shows a dialog
			// and also turns it off.
			maxUnusedAge  = Integer.parseInt(_Options.get("CacheExpire", "0") );
		} catch (Exception e)  {
			MsgDialog.create("CacheExpire not specified or was invalid.");
			maxUnusedAge = 0;
		}

		// If X is zero, skip expire operation

		if (maxUnusedAge > 0) {

			// Calculate date that is X days ago

			Date unusedDate = new Date(new Date().getTime() - maxUnusedAge * day);
			// The product above is computed as a long because day is a long. 30 days is
			// 2,592,000,000 ms, beyond the int range.
			Debug.out("Expire based on Last Used date > " + unusedDate);

			Enumeration e = _Entries.elements();
			while (e.hasMoreElements() ) {
				entry = (FaceCacheEntry) e.nextElement();

				// We have a cache entry - Is it older than X days?

				if (entry.checkExpire(unusedDate) ) {
					Debug.out("***Expire this entry***");
					Debug.out(entry.list() );
					// Same order as in clearIndex: the entry is marked expired before its file's
					// references are counted.
					deleteIndex(entry);
					deleteCacheImage(entry);
					expire++;
				}
			}
			Debug.out("Expired " + expire + " entries.");

			// If we expired any, then write out the Index file and reread it.

			if (expire > 0) {
				// Writing drops the expired entries and reading rebuilds _Entries without them.
				// This is the only way entries leave _Entries.
				_Updated = true;
				writeIndex();
				readIndex();
			}
		}
	}

	/**
	 * Re-verify cache entries based on Verify Date relative
	 * to hte verifyAge indicated.
	 * @param verifyAge
	 *	Number of days beyond which entries should be verified.
	 *	If zero, then everything is verified.
	 */
	synchronized public void verify(int verifyAge) {
		int reset = 0;
		FaceCacheEntry entry;
		long day = 86400000L;

		// Calculate date that is X days ago

		Date verifyDate = new Date(new Date().getTime() - verifyAge * day);
		Debug.out(verifyDate.toString() );

		Enumeration e = _Entries.elements();
		int i=0;
		while (e.hasMoreElements() ) {
			entry = (FaceCacheEntry) e.nextElement();
			i++;
			// checkVerify stamps the entry as verified now, even if the copy below fails.
			if (entry.checkVerify(verifyDate) ) {
				Debug.out(i + " - " + entry.toString() );
				if (entry._CacheURL == null) {
					Debug.out(i + " - " + entry );
				} else {

					// Extract a filename from the cache URL, and add cache directory
					// to it.  This is where we are putting the cached file.

					String pathurl = entry._CacheURL;
					// For example, "file:/cache/13.gif" gives "13.gif".
					int index1 = pathurl.lastIndexOf('/') + 1;
					String filename = pathurl.substring(index1);
					filename = _Path + filename;

					// Re-cache the URL, over top of the old cached copy.

					if (copyURL2File(entry._URL, filename) == false) 
						Debug.out(i + " - Caching failed for " + entry._URL + " to " + 
								filename);
				}     // If there is a cached file
				// Entries without a cached file are counted too, since their verify date changed.
				reset++;
			}     // if due for verification
		}     // while loop

		Debug.out("Verified " + reset + " entries");

		// If we verified any, then write out the Index file and reread it.

		if (reset > 0) {
			// checkVerify does not set _Updated, so it is forced here to save the new verify
			// dates.
			_Updated = true;
			writeIndex();
			readIndex();
		}
	}

	/**
	 * Get a temporary file name to be used for the next cached file.
	 * The name will consist of the sequencial number of Cached file,
	 * and the application specifed file type, such as ".gif".
	 * @param type
	 *	Application specified file type, such as ".gif" or ".xbm".
	 */
	synchronized private String getTempFilename(String type) {
		// Incremented before use, so an empty cache starts with "1.gif".
		_FileNumber++;
		return Integer.toString(_FileNumber) + type;
	}

	/**
	 * Parse a filenumber from the end of a CacheImage URL string.
	 */
	private int getFileNumber(FaceCacheEntry entry) {
		String pathurl = entry._CacheURL;
		try {
			int index1 = pathurl.lastIndexOf('/') + 1;
			// For example, "file:/cache/13.gif" gives "13". A name that is not a number, or has no
			// '.' after the last '/', gives 0, which never raises the maximum.
			int index2 = pathurl.lastIndexOf('.');
			String filename = pathurl.substring(index1, index2);
			Debug.out("entry=" + entry + " FileNumber=" + filename);
			return Integer.parseInt(filename);
		} catch (Exception e) {
			Debug.out("Could not parse " + pathurl);
			return 0;
		}
	}

	/** 
	 * Delete a cached file based on the FaceCacheEntry, but only 
	 * if this is the last reference to it.
	 * @param entry
	 *	FaceCacheEntry that contains the cached file
	 * @return true if the file was deleted.
	 */
	private boolean deleteCacheImage(FaceCacheEntry entry) {
		String pathurl = entry._CacheURL;
		if (pathurl == null) 
			return false;   // No cached file to delete
		// Several entries may share one cached file. The file is deleted only when no unexpired
		// entry still points to it.
		boolean found = false;
		Enumeration e = _Entries.elements();
		while (e.hasMoreElements() ) {
			FaceCacheEntry thisentry = (FaceCacheEntry) e.nextElement();
			if (thisentry._CacheURL != null) {   // URL of null might not be unique
				if (!thisentry.getExpired() ) {   // We will be expiring this
					if (thisentry._CacheURL.equals(pathurl) ) {
						found = true;
						break;
					}
				}
			}
		}
		if (!found) {
			try {
				// Use the file (after last slash) as the filename
				int index1 = pathurl.lastIndexOf('/') + 1;
				String filename = pathurl.substring(index1);
				File file = new File(_Path, filename);
				if (file.delete() )
					Debug.out("Deleted file " + filename);
				else 
					Debug.out("Delete failed for file " + filename);
				// Returns true once deletion was attempted, whether or not File.delete succeeded.
				return true;
			} catch (Exception e2) {
				Debug.out("Could not delete " + pathurl);
				return false;
			}
		} else {
			// Same cache file was found to be referenced by another
			// entry.  Leave cached file intact.
			return false;
		}
	}

	// -------------------------------------------

	/**
	 * Copy the url to a local file.  This is used by cacheImage()
	 * where the filename would be the absolute path to 
	 * the cache directory.  We use the PiconDB proxy if we have to.
	 * 
	 * @param urlstr
	 * String of URL where we will download from.
	 * @param filename
	 * String of filename to save downloaded
	 * file to.
	 */
	synchronized private boolean copyURL2File(String urlstr, String filename) {
		int numbytes = 0;
		byte[] buffer = new byte[1024];

		InputStream istream = getInputStream(urlstr);
		Debug.out("copyURL2File: " + urlstr + " -> " + filename);
		if(istream == null) {
			System.err.println("copyURL2File: Unable to get data for " + urlstr);
			return false;
		}

		FileOutputStream file = null;
		try {
			boolean header = true;
			file = new FileOutputStream(filename);
			while ((numbytes = istream.read(buffer)) != -1) {
				if (header == true) {
					// Only the first chunk is tested. If it starts with "HTTP", the stream carries
					// a raw response, and the header must be stripped before the image is saved.
					String data = new String(buffer, 0, 4);
					if (data.equals("HTTP") == true) {
						// handleHTTPStream reads the rest of the stream and closes the file, so
						// the loop ends here without writing this chunk again.
						handleHTTPStream(buffer, numbytes, istream, file);
						break;
					} else
						header = false;
				}
				file.write(buffer, 0, numbytes);
			}

			file.close();
			istream.close();
		} catch (IOException e) {
			System.out.println("copyURL2File: IO Failure " + urlstr + " to " + 
					filename);
			return false;
		} finally {
			try {
				if (file != null)
					file.close();
				istream.close();
			} catch (IOException e) {}
		}
		return true;
	}

	private InputStream getInputStream(String urlstr) {
		String hosts[] = null;
		URL url = null;
		InputStream istream = null;
		boolean found = false;
		int dbcount = 0;

		// Get the server list from the PiconDB info
		if (_PiconDBList == null && JavaFaces._JavaFaces != null) 
			_PiconDBList = JavaFaces.getRef().getPiconDBRef().getList();
		if(_PiconDBList != null) {
			hosts = new String[_PiconDBList.length];
			for (int i = 0; i < _PiconDBList.length; i++) {
				hosts[i] = _PiconDBList[i].getHost();
				Debug.out("hosts=" + hosts[i]);
			}
		} else 
			hosts = new String[0];

		try {

			url = new URL(urlstr);

			// Check if the URL is on one of the supported PiconDB servers

			if (urlstr.startsWith("http") == true) {
				for (dbcount = 0; dbcount < hosts.length; dbcount++) {
					found = url.getHost().equalsIgnoreCase(hosts[dbcount]);
					if (found == true)
						break;
				}
			}
			// found is tested first because, when no host matched, dbcount equals hosts.length and
			// would be out of range.
			if((found == true) && (_PiconDBList[dbcount].getProxy() != null)) {
				// Get the inputstream, using an optional proxy if one is setup
				Debug.out("Get input stream from PiconDB");
				istream = _PiconDBList[dbcount].getInputStream(urlstr);
			} else {
				// The easy way - reguar internet URL request (no proxy)
				istream = url.openStream();
			}

		} catch (MalformedURLException e) {
			System.err.println("FaceCache: InvalidURL - " + urlstr);
			return null;
		} catch (Exception e) {
			System.err.println("Exception: " + e.getMessage() );
			System.err.println("FaceCache: Cannot connect to server for URL: " +
					urlstr);
			Debug.out(e);
			return null;
		}
		return istream;
	}

	/**
	 * When the data starts with an HTTP header, it is necessary to 
	 * remove the header.  One or more lines followed by an empty line.
	 * @param buffer
	 *	Contains the first read over the http
	 * @param len
	 *	Length of the buffer data
	 * @param istream
	 *	Where to read more data from
	 * @param file
	 *	Where the data after the header is written
	 */
	private void handleHTTPStream(byte[] buffer, int len, InputStream istream, 
			FileOutputStream file) throws IOException {
		Debug.out("handleHTTPStream()");
		// The whole remaining response is held in memory before the header is located.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(buffer, 0, len);
		int numbytes = 0;
		while ((numbytes = istream.read(buffer)) != -1) {
			bytes.write(buffer, 0, numbytes);
		}

		byte[] filebuffer = bytes.toByteArray();
		String filestring = bytes.toString();
		Debug.out("Total=" + filebuffer.length);

		// Read the header lines up to the first empty line
		BufferedReader br = new BufferedReader(new StringReader(filestring) );
		int headerlen = 0;
		try {
			while (true) {
				String line = br.readLine();
				Debug.out(line.length() + ":" + line);
				headerlen += line.length();
				// The header ends at the first empty line. readLine treats both LF and CR LF as
				// line ends, so the length of the one that ended this line is counted here.
				headerlen += filestring.startsWith("\r\n", headerlen) ? 2 : 1;
				if (line.length() == 0)
					break;
			}
			int offset = headerlen;  // the header is ASCII, so its characters are its bytes
			Debug.out("offset=" + offset);
			file.write(filebuffer, offset, filebuffer.length - offset);
			file.close();
		} catch (Exception e) {
			// No empty line (readLine returned null) or a failed write: the copy fails.
			Debug.out(e);
			throw new IOException(e.toString());
		}
	}

	public static void main(String[] args) {
		String dir = null;
		String user = "someuser";
		String host1 = "host1.example";
		String host2 = "host2.example";
		String url = "file://picon.gif";
		boolean list = false;
		boolean expire = false;
		boolean create = false;

		Debug.setDebugOn(true);

		// Flags are -l, -e and -c. Any other argument is taken as the directory, and the last one
		// wins.
		if (args.length >= 1) {
			for (int i = 0; i < args.length; i++) {
				if (args[i].equals("-l") )
					list = true;
				else if (args[i].equals("-e") ) 
					expire = true;
				else if (args[i].equals("-c") )
					create = true;
				else 
					dir = args[i];
			}
		} else {
			Debug.out("syntax: java FaceCache directory");
			System.exit(4);
		}

		Debug.out(dir);

		FaceCache cache = null;

		try { 
			cache = new FaceCache(dir); 
		} catch (IOException e) {}

		if (cache.getCount() == 0 && create == true) {
			// Test data is added only to an empty cache: a host-only entry and a user entry for
			// the same URL, each copied to its own numbered file.
			String newurl = cache.cacheImage(url, null, host1);
			Debug.out(newurl);
			newurl = cache.cacheImage(url, user, host2);
			Debug.out(newurl);
			newurl = cache.getHost(host1);
			Debug.out(newurl);
			cache.writeIndex();
			Debug.out("Wrote the Index file");
			cache.readIndex();
			newurl = cache.getHost(host2);
			Debug.out(newurl);
		}

		if (list == true) {
			cache.listIndex();
			// -l exits here, so combining it with -e skips expiry.
			System.exit(0);
		}

		if (expire == true) {
			cache.expire();
			cache.verify(5);
			cache.listIndex();
		}

		System.exit(0);
	}
} // FaceCache
