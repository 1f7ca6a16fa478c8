package com.melnevan.javafaces;

import com.melnevan.util.Debug;

import java.util.StringTokenizer;

/**
 * Class to contain information for a mail server.
 *
 */

public class FaceServer {

    /**
     * Per-server login data, plus a static list built from the MailServer options.
     */
    private static FaceServer[] _ServerList;
    private static int          _ServerCount;

    private String _Type;
    private String _Host;
	private String _User;
	private String _Pass;
	private boolean _Respecify;
	private FaceProperties _Properties;

	
	/**
	 * mailServer is whitespace-separated "type host user password". Missing fields stay null,
	 * extra ones are ignored, and only the type is upper-cased.
	 */
	public FaceServer(String mailServer) {
	
		String[] tokens = parseServerInfo(mailServer);
		
		if (tokens[0] != null) {
			_Type = tokens[0].toUpperCase();
		}
		_Host = tokens[1];
		_User = tokens[2];
		_Pass = tokens[3];

		_Properties = FaceProperties.getRef();
	}
	
	// -----------------------------------------------------------
	
	private String[] parseServerInfo(String mailServer) {
		StringTokenizer st = new StringTokenizer(mailServer);
		String[] tokens = new String[4];
		
		for (int i = 0; st.hasMoreTokens() && i < 4; i++) {
			tokens[i] = st.nextToken();
			
			// *PROMPT*, in any case, becomes an empty string, which verifyLoginInfo treats as
			// missing.
			if (tokens[i].toUpperCase().equals("*PROMPT*")) {
				tokens[i] = "";
			}
		}
		
		return tokens;
	}
	
	// -----------------------------------------------------------
	
	/**
	 * Initializes the list of mail servers
	 */
	public static void createList() { 
	   
        String[] list = FaceOptions.getRef().getList("MailServer");
		
		// With no entries, one server with all fields null is still created, so verifyLoginInfo
		// falls back to the saved FaceServer property.
		if (list.length == 0) {
			Debug.out("No Mail Servers found");
			list = new String[1];
			list[0] = "";
		}
           
		_ServerCount = list.length;
		_ServerList = new FaceServer[_ServerCount];
        
		for (int i = 0; i < _ServerCount; i++) {
			_ServerList[i] = new FaceServer(list[i]);
			Debug.out("Server " + i + ": " + _ServerList[i].toString());
		}
	}

	public static FaceServer[] getList() {
		return _ServerList;
	}
	
	public static int getCount() {
		return _ServerCount;
	}
	
	/**
	 * Create a new Mailbox object.
	 *
	 */
	public FaceMailbox createMailbox() {
		FaceMailbox mailbox = null;
		
		// Any other type returns null. IMAP creation catches Throwable, so Errors as well as
		// exceptions end in a dialog and a null result.
		if (_Type.equals("POP3") || _Type.equals("APOP")) {
			mailbox = new FaceMailboxPop(this);

		} else if(_Type.equalsIgnoreCase("IMAP")) {
			try {
				mailbox = new FaceMailboxIMAP(this);
				
			} catch(Throwable e) {
				Debug.out("Unable to create FaceMailboxIMAP object", e);
				MsgDialog.create("Unable to create FaceMailboxIMAP object");
				return null;
			}
		}

		return mailbox;
	}

	public String getType() {
		return _Type;
	}
	
	public String getHost() {
		return _Host;
	}

	
	public String getUser() {
		return _User;
	}
	
	public String getPass() {
		return _Pass;
	}
	
	public String getName() {
		return _User + "@" + _Host;
	}

	/**
	 * Prompt the user for the login information.
	 * @return true if user entered values.
	 */
	public boolean getLoginInfo() {
		
		// Quick exit if information already exists
		boolean ok = verifyLoginInfo();
		if (ok) {
			return true;
		}
	
		PromptLogin p = (PromptLogin)PromptLogin.create();
		
        p.setLoginDefaults(_Type, 
                           _Host,
                           _User,
                           _Pass);

        p.show();
            
		// Get user information
        int status = p.getStatus();
        // Only status 3 counts as cancel. Every other status keeps the entered values.
        if (status == 3) {    // pressed cancel
        	Debug.out("User pressed Cancel");
        	return false;
        }
        
        // Save user information
        _Type   = p.getServerType();
        _Host = p.getHost();
		_User = p.getUser();
		_Pass = p.getPass();
		
		Debug.out("getLoginInfo: result= " + toString());
        Debug.out("getLoginInfo: Status= " + p._Status);

        _Respecify = false;
		
		// Save type, host and user (not the password) into the properties list.
		_Properties.put("FaceServer", _Type + " " + _Host + " " + _User);
		// When verifyLoginInfo reads this back it gets only three tokens. The password is then
		// null, so the prompt appears again on the next start.
		_Properties.save();

		return true;
	}
	
	public void setRespecify(boolean flag) {
		_Respecify = flag;
	}
	
	/**
	 * Verifies fully specified mail server information.
	 * @return true if fully specified.
	 */
	public boolean verifyLoginInfo() {

		// Respecify ensures that promptlogin will appear
		if (_Respecify) {
			return false;
		}
		
		// 1st time through - try to get from properties
		if (_Type == null) {
			// The saved property is used only while no type is known. The checks that follow
			// require type POP3, APOP or IMAP, a non-empty host and user, and a password that is
			// non-empty and not *PROMPT*.
			String mailServer = _Properties.getProperty("FaceServer", null);
			if (mailServer == null) 
				return false;
			
			String[] tokens = parseServerInfo(mailServer);
			
			_Type = tokens[0] == null ? null : tokens[0].toUpperCase();
			_Host = tokens[1];
			_User = tokens[2];
			_Pass = tokens[3];
			
			if (_Type == null) {
				return false;
			}
		}
		
		if (_Type.equals("POP3") || 
			_Type.equals("APOP") ||
			_Type.equals("IMAP") 
			) 
		{
		} else {
			Debug.out("Required Mail Server information not specified.\n" +
				"MailServerType=" + _Type);
			return false;
		}

		if ((_Host == null) || (_Host.length() == 0) ||
			(_User == null) || (_User.length() == 0)
		) {
			Debug.out("Required Mail Server information not specified.\n" +
				"MailHost=" + _Host + "\n" +
				"MailUserid=" + _User);
			return false;
		}

		if (_Pass == null  || 
			_Pass.length() == 0 ||
			_Pass.toUpperCase().equals("*PROMPT*")) 
		{
			Debug.out("Password not specified");
			return false;
		}
		
		return true;
	}
	
	/**
	 * The password itself is never included.
	 */
	public String toString() {
		return _Type + "," + _Host + "," + _User + "," + 
			(_Pass == null ? "null" : "suppressed");
	}
	
}
