package com.melnevan.javafaces;

import com.melnevan.util.Debug;
import com.melnevan.util.Queue;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**********************************************************************
* This Class will perform a PIconDB search using a PiconDBServer .
*
*
***********************************************************************/
public class PiconDB implements Runnable 
{
    private PiconDBServer[] _DBServerList;
    private int _DBServerCount;
    private String[] _PiconDeferList;
    private String[] _PiconIgnoreList;
    private JavaFaces _JavaFaces;
    private FaceOptions _Options;
    private FaceResolver _Resolver;
    private FaceBoard   _FaceBoard;
    private FaceCache   _Cache;
    private boolean _PIconDBDomainOnly = false;
    private Queue _Queue;                    // JavaFaces queue

/** Create a new PIconDB Object and build the server list from the PIconDB option.
*/
	public PiconDB() 
	{
        Debug.out("PiconDB constructor");

    // Get references to major objects
        _JavaFaces = JavaFaces.getRef();
        _Options = FaceOptions.getRef();
        refreshOptions();

    // Create Listener for the options refresh event
        _JavaFaces.addFaceEventListener ( new FaceEventListener() 
        {
               public void actionPerformed(FaceEvent e) 
               {
                    // Only ID_OPTIONS_CHANGED re-reads the options. Other events are ignored here.
                    if (e.getID() == FaceEvent.ID_OPTIONS_CHANGED) 
                    {
						refreshOptions();
                    }
               }
        });
 
    // Create the Queue for thread routing objects
        _Queue = new Queue ();            // JavaFaces queue

        // Each entry is split on spaces. Two tokens give "url types". Five tokens give "url types
        // PROXY proxyhost port", with PROXY matched in any case. Any other count shows a dialog.
        String[] list = _Options.getList("PIconDB");

        if (list.length != 0) 
        {
            _DBServerCount = list.length;
            _DBServerList = new PiconDBServer[_DBServerCount];
            for (int i = 0; i < _DBServerCount; i++)
            {
                StringTokenizer st = new StringTokenizer(list[i], " ");
                int n = st.countTokens();
                String[] tokens = new String[n];
                int j = 0;
                while (st.hasMoreTokens() )
                {
                    tokens[j] = st.nextToken().trim();
                    Debug.out(j+": "+tokens[j]);
                    j++;
                }
                switch(n)
                {
                  case 2:
                      _DBServerList[i] = new PiconDBServer(tokens[0], tokens[1]);
                      break;
                  case 5:
                      if ( tokens[2].toUpperCase().equals("PROXY") )
                      {
                         int port=0;
                         // An unparsable port shows a dialog, and the server is still built with
                         // port 0.
                         try { port = Integer.parseInt(tokens[4]);}
                         catch ( Exception e) {MsgDialog.create("PIconDB option - Proxy port was invalid.");}
                         _DBServerList[i] = new PiconDBServer(tokens[0], tokens[1], tokens[3], port);
                      }
                      else
                      {
                          MsgDialog.create("PIconDB option - Invalid Proxy statement.");
                      }
                      break;
                  default:
                      MsgDialog.create("Invalid PIconDB statement: " + list[i] );
                }
            }
            // The entries shown as invalid leave no server behind.
            Vector servers = new Vector(_DBServerCount);
            for (int i = 0; i < _DBServerCount; i++)
                if (_DBServerList[i] != null)
                    servers.addElement(_DBServerList[i]);
            _DBServerCount = servers.size();
            _DBServerList = new PiconDBServer[_DBServerCount];
            servers.copyInto(_DBServerList);
        }
        else 
        {
            // With no PIconDB option, a single server with built-in defaults is used, so the count
            // is never 0 here.
            Debug.out("No PiconDB Servers found. Use defaults");
            _DBServerList = new PiconDBServer[1];
            _DBServerList[0]= new PiconDBServer();
            _DBServerCount = 1;
        }
        Debug.out("PiconDB constructor done");
	}

    public void queuePut(Object obj ) { _Queue.put(obj); }

     // Update all private copies of the server's options
    public void refreshOptions() 
    {
        // Read again on every options refresh. Domain-only lookups are the default when the option
        // is unset.
        _PIconDBDomainOnly = _Options.getBoolean("PIconDBDomainOnly", true); // default true
		_PiconDeferList = _Options.getList("PiconDefer");
        _PiconIgnoreList = _Options.getList("PiconIgnore");
    }

    public PiconDBServer[] getList()
    {
        return _DBServerList;
    }

    public int getCount()
    {
        return _DBServerCount;
    }

  /** Thread interface . This object is our runtime entry
  */
    public void run()
    {
        Debug.out("PiconDB.run()");
        Mailmsg mailmsg;
        _FaceBoard = _JavaFaces.getFaceBoardRef();
        _Cache = _JavaFaces.getCacheRef();
        _Resolver = _JavaFaces.getResolverRef();

 // Loop until forced to Quit by JavaFaces.
        while (true) 
        {
          try {
 // wait until signalled with something in the Queue
            mailmsg = (Mailmsg) _Queue.get();
            Debug.out("PiconDB.run() dequeued mailmsg " + mailmsg.getKey());
            boolean resolved = false;

  // try a search on the PicondDBServers
            resolved = resolvePiconDB(mailmsg, true, _PIconDBDomainOnly);

            // The quit flag is checked only after a lookup finishes, so a search in progress is
            // not cut short.
            if(_JavaFaces._FlagQuitMail) 
               return;

// Let FaceResolver handle unresolved requests
            if (! resolved ) 
            {
 // No Resolution. Set flag for FaceResolver Search Cycle and continue
                mailmsg.setAction(Mailmsg.ActionResolveAfter);
                Debug.out("PiconDB.run() queued mailmsg " + mailmsg.getKey() + " for ResolveAfter");
                _Resolver.queuePut(mailmsg);
            }
          }

          catch(Exception e)
          { Debug.out("PiconDB: Exception in run(); ", e);}
          catch(Throwable t) 
          { Debug.out("PiconDB Error", t); Debug.assert_(false);}

        }
    }


/***********************************************************************
* Sets Mail Message to use PiconDB and returns 
* success or failure.
***********************************************************************/
   public boolean resolvePiconDB(
						 Mailmsg mailmsg, 
						 boolean usecache,
						 boolean domainonly)
   {
      boolean exceptionflag = false;
      String imageurl = null;
      String from = mailmsg.getHeader("from");
      if (from.length() == 0) 
      {
            Debug.out("Invalid: No From: Header. Cannot use PIconDB");
            return(false);
      }

      String[] address = Mailmsg.parseNetworkAddress(from);
      String user = address[0];
      String host = address[1];
      String replyto  = mailmsg.getHeader("reply-to");

      if (replyto.length() > 0) 
      {
            address = Mailmsg.parseNetworkAddress(replyto);
            if (! user.equalsIgnoreCase(address[0]) )
                { user = address[0] + "+" + user;}
            if (! host.equalsIgnoreCase(address[1]) )
                { host = address[1] + "+" + host;}
      }
      Debug.out(user + " @ " + host);

      if (usecache && _Cache != null) 
      { // First See if we've already got it cached 
          imageurl = _Cache.getUser(user, host); 
          if (imageurl == null || imageurl.length() == 0) 
          {
               if (domainonly) 
               {
                 imageurl = _Cache.getHost(host);
                 Debug.out("Cache Found " + imageurl + " for host " + host);
               }
               else
                 Debug.out("Cache Found " + imageurl + " for " + user + "@" + host);
          }
          // An empty cached URL is the "no picon" marker, so the lookup fails at once without
          // searching.
          if (imageurl != null && imageurl.length() == 0)
              return(false);    // No Picon avail, Do not try to search for it again
      }

      if (imageurl == null) 
      { // Search only if no cached copy of URL
          String searchfor = (domainonly) ? host : user+"@"+host;
          String searchUser = user;

          FaceStatusLabel.setStatus("PiconDB","Search for " + searchfor);

          // Domain-only searches ask for user "unknown", so only the host's picon is found.
          if (domainonly)
               searchUser = "unknown";

          // Servers are tried in list order. The first non-null URL wins. An IOException only
          // records that the network failed and moves on to the next server.
          for (int i=0; i<_DBServerList.length && imageurl == null; i++) {
              try {
                     imageurl = _DBServerList[i].search(host, searchUser);
              }
              catch(IOException e) {exceptionflag = true;}
          }
          FaceStatusLabel.clearStatus("PiconDB");

        // The defer and ignore lists are consulted only for messages with ActionPiconDB.
        if (imageurl != null && mailmsg.getAction() == Mailmsg.ActionPiconDB) 
        {
 // Consult the DeferList/IgnoreList
            if ( checkDeferList(imageurl, host) ) 
            {
                Debug.out("checkDeferList returned true for "+ imageurl);
                // A deferred URL is kept on the message as its picon URL, but the lookup then
                // counts as unresolved.
                mailmsg.setPiconImageURL(imageurl);
                imageurl = null;
            }

            if ( imageurl != null && checkIgnoreList(imageurl, host) ) 
            {
                Debug.out("checkIgnoreList returned true for "+ imageurl);
                imageurl = null;
            }
          }
      }

      if(imageurl != null) 
      {
      // Cache the URL for later use
          processURL(mailmsg, imageurl, user, host, usecache);
          return(true);
      }

      if (_Cache != null) 
      {
          // "No picon" is cached only when no server threw an IOException, so network failures are
          // retried on later messages.
          if (! exceptionflag)
          {   // No picon available, internet accessable. Flag for No Search
              _Cache.cacheImage(null, user, host);
          }
      }
      return(false);
   }
         
    /**
     * Every path puts the message on the FaceBoard queue exactly once, directly or from the
     * caching thread. "file:" URLs and a missing cache skip caching entirely.
     */
    private void processURL(Mailmsg mailmsg, String imageurl, String user, String host, boolean usecache) 
    {
        if (_Cache != null &&  ! imageurl.startsWith("file:")) 
        {
            if (usecache) 
            {
                // A URL that is already cached is indexed under this user and host too, and its
                // local copy is used.
                String newurl = _Cache.getURL(imageurl);
                 if (newurl != null) 
                 {
				 // URL found in Cache, use the local URL of the cached image
                     _Cache.indexImage(imageurl, user, host, newurl);
                     mailmsg.setImageURL(newurl);
                     Debug.out ("Use " + imageurl +" for " + user + "@" + host);
                     Debug.out("PiconDB queued mailmsg " + mailmsg.getKey() + " for FaceBoard");
                     _FaceBoard.queuePut(mailmsg);
                     return;
                 }
            }
            // Not in Cache: fetch and cache the image on a separate thread
            // so that this thread is not blocked
            final String f_imageurl = imageurl;
            final String f_user = user;
            final String f_host = host;
            final Mailmsg f_mailmsg = mailmsg;

            Thread inner = new Thread (new Runnable() 
            {
                   public void run() 
                   {
                       Debug.out("Cache image: " + f_imageurl);
                       String cacheURL = _Cache.cacheImage(f_imageurl, f_user, f_host);
                       if (cacheURL != null) 
                       {
                            f_mailmsg.setImageURL(cacheURL);
                       }
                       else 
                       {
                            // If caching fails, the message falls back to the remote URL.
                            f_mailmsg.setImageURL(f_imageurl);
                       }
                       Debug.out("Use " + cacheURL+ " for "+ f_user + "@" + f_host);
                       Debug.out("PiconDB queued mailmsg " + f_mailmsg.getKey() + " for FaceBoard");
                       _FaceBoard.queuePut(f_mailmsg);
                   }
             },"CacheURLThread");
             inner.start();
             return;
        }
        mailmsg.setImageURL(imageurl);
        Debug.out("Use " + imageurl +" for " + user + "@" + host);
        Debug.out("PiconDB queued mailmsg " + mailmsg.getKey() + " for FaceBoard");
        _FaceBoard.queuePut(mailmsg);
   }


/*
* Return true if the host domain taken from the picon URL is in the
* Defer List array.
*/
    public boolean checkDeferList(String imageurl, String host) 
    {
        // An empty list returns false without parsing the URL. Matching is case-insensitive on the
        // whole derived host.
        if (_PiconDeferList.length > 0) 
        {
            String urlhost = getHostFromPiconURL(imageurl, host);
            if (urlhost == null)
                return (false);

            for (int i=0; i< _PiconDeferList.length; i++) 
            {
                if (urlhost.equalsIgnoreCase(_PiconDeferList[i]))
                    return (true);
            }
            return(false);
        }
        return (false);
    }

/*
* Return true if the host domain taken from the picon URL is in the
* Ignore List array.
*/
    public boolean checkIgnoreList(String imageurl, String host) 
    {
        if (_PiconIgnoreList.length > 0) 
        {
            String urlhost = getHostFromPiconURL(imageurl, host);
            if (urlhost == null)
                return (false);
            for (int i=0; i< _PiconIgnoreList.length; i++) 
            {
                if (urlhost.equalsIgnoreCase(_PiconIgnoreList[i]))
                    return (true);
            }
            return(false);
        }
        return (false);
    }
    
/*
* Returns the HostDomain from the imageurl which are
* in the host domain. This is used to compare with the  DeferList/IgnoreList 
* settings.
*/
    private String getHostFromPiconURL(String imageurl, String hostInput) 
    {
        Debug.out("getHostFromPiconURL: "+imageurl+" "+hostInput);
        int x = imageurl.indexOf("//");
        int y = imageurl.lastIndexOf("/unknown/");
        // '+' from combined Reply-To/From hosts is turned into '.' so that either host can match.
        String searcharg = "."+hostInput.replace('+','.');

        // Returns null when there is no "//" or no "/unknown/" after it. Returns "" when no path
        // segment matches.
        if (x > 0 && y > x) 
        {
            String list = imageurl.substring(x+9, y); // Path part before /unknown/
            StringTokenizer t = new StringTokenizer(list, "/");
            int n = t.countTokens();
            String[] tokens = new String[n];
            // Segments are reversed, then each is kept if "."+segment occurs anywhere in
            // searcharg. For example, segments edu/indiana/cs with host cs.indiana.edu give
            // "cs.indiana.edu". Partial matches also count, since indexOf tests substrings.
            for (int i = 0; i < n; i++)
                tokens[n-i-1] = t.nextToken();
            String host = "";
            for (int i = 0; i < n; i++)
            {
                String check = "."+tokens[i];
                if ( searcharg.indexOf(check) >= 0)
                {
                   if (host.length() > 0)
                       host += ".";
                   host += tokens[i];
                }
            }
            Debug.out(host);
            return(host);
         }
         return(null);
    }


  /* Main entry point for stand alone operation
  */
  public static void main(String[] args) 
  {
    Debug.setDebugOn(true);
    // Takes hostname then userid and searches only the default server.
    if (args.length < 2) {
      Debug.out("syntax: java PiconDB hostname userid");
      System.exit(0);
    }
    PiconDBServer dbserver = new PiconDBServer();


    try 
    {
       String resulturl = dbserver.search(args[0], args[1]);
       Debug.out("URL=" + resulturl);
    } catch (java.io.IOException e) {
       Debug.out(e);
       System.exit(1);
    }
    System.exit(0);
   }
}
