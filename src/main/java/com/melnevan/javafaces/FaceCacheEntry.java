package com.melnevan.javafaces;

import com.melnevan.util.Debug;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * One line of the cache index. A line holds seven space-separated fields in the order written by
 * dump(), with "null" for a missing value.
 */
class FaceCacheEntry {
	String		_User;
	String		_Host;
	String		_URL;		// URL of the picon 
	String		_CacheURL;	// local link to the cached entry 
	private Date		_Created;
	private Date		_LastUsed;	// last use time 
	private Date		_Verified;	// last verification time of the URL 
	private boolean	_Expired;

	FaceCacheEntry(String url, String host, String user, String pathurl) {
		_User		= user;
		_Host		= host;
		_URL		= url;
		_CacheURL	= pathurl;
		_Created	= new Date();
		_LastUsed	= new Date();
		_Verified	= new Date();
	}

	FaceCacheEntry(String entry) {
		// A line may hold at most ten tokens. Missing tokens stay null. A null date token makes
		// parseLong throw, and then all three dates become now.
		String		tokens[] = new String[10];
		StringTokenizer st = new StringTokenizer(entry);
		int i = 0;
		while(st.hasMoreTokens() ) {
			tokens[i] = st.nextToken();
			// Restores the null fields that dump() wrote as the text "null".
			if(tokens[i].equals("null") ) tokens[i] = null;
			i++;
		}
		_URL		= tokens[0];
		_User		= tokens[1];
		_Host		= tokens[2];
		_CacheURL	= tokens[3];
		try {
			_Created	= new Date(Long.parseLong(tokens[4]));
			_LastUsed	= new Date(Long.parseLong(tokens[5]));
			// A line with only six fields takes its creation date as the verify date.
			if(tokens[6] != null) 
			_Verified	= new Date(Long.parseLong(tokens[6]));
			else 
				_Verified = _Created;
		} catch (Exception e) {
			Debug.out(e);
			Debug.out("Cache Entry had bad date. Replace with today's date");
			_Created	= new Date();
			_LastUsed	= new Date();
			_Verified	= new Date();
		}
	}

	public String toString() {
		return _URL + " " + _User + " " + _Host + " " + _CacheURL;
	}

	/**
	 * Dates are written as milliseconds since the epoch. A value containing a space would shift
	 * every later field when read back.
	 */
	public String dump() {
		return _URL + " " + _User + " " + _Host + " " + _CacheURL + " " +
		Long.toString(_Created.getTime() ) + " " +
		Long.toString(_LastUsed.getTime() ) + " " +
		Long.toString(_Verified.getTime() ) + "\n";
	}

	public String list() {
		StringBuffer sb = new StringBuffer(100);
		sb.append(_User + " @ " + _Host + " URL=" + _URL +
			" Created: " + _Created.toString() + 
			" Verified: " + _Verified.toString() + 
			" Used: " + _LastUsed.toString() );
		sb.append("\n");
		try {
			if(_CacheURL != null) {
				sb.append("  CachedImage: '" + _CacheURL + "'");
				// For example, "file:/cache/13.gif" gives the path "/cache/13.gif".
				File image = new File(new URL(_CacheURL).getFile() );
				if(!image.exists() ) 
					sb.append(" <<-- Cached Image file does not exist");
			}
		} catch (Exception e) {
			Debug.out("FaceCacheEntry:list() Failed listing " + _CacheURL);
		}
		return sb.toString();
	}

	/**
	 * Check the entry to determine if it needs to be expired yet.
	 * How old is the Last Used date vs. the expiration date.
	 * If last used date is older than the expiration date, then it
	 * should be expired.
	 *
	 * @param unusedDate
	 *	Date used as the cut-off.
	 * @return Should be expired or not (true or false)
	 */
	public boolean checkExpire(Date unusedDate) {
		// True only when the last use is strictly before the cut-off.
		return unusedDate.after(_LastUsed);
	}

	/**
	 * Check the cache entry to see if it needs to be verified.
	 *
	 * @param verifyDate
	 *	Date which needs to be tested againsted
	 * @return True if it needs to be verified
	 */
	public boolean checkVerify(Date verifyDate) {
		// This has a side effect: a true result also resets the verify date to now, so the caller
		// must act on it.
		if(verifyDate.after(_Verified) ) {
			_Verified = new Date();
			return true;
		} 
		else return false;
	}

	/**
	 * Mark that this entry has been used by setting the _LastUsed date
	 * to now.  This is done in getHost(), getUser() and getURL()
	 */
	public void reference() {
		_LastUsed = new Date();
	}

	/**
	 * @returns State of the _Expired flag. 
	 **/
	public boolean getExpired() {return _Expired;}

	/**
	 * Set the _Expired flag so it can be deleted on the next writeIndex().
	 */
	public void setExpired(boolean expired) {_Expired = expired;}

} // FaceCacheEntry
