package com.melnevan.javafaces;

import com.melnevan.util.Debug;
import com.melnevan.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Abstract Class to back-end a Mail Server.
 * This is the abstract Mailbox object. Subclasses get mail from a specific mail server type.
 * A Mailbox Buffer of Mailmsgs is maintained.
 * <p>
 * Exported methods are for the FaceMailbox thread.
 **/

public abstract class FaceMailbox implements Runnable {

  private JavaFaces _JavaFaces;
  private FaceBoard _FaceBoard;
  private String _DefaultAudioURL;
  protected int _Count;  //Count of messages on server
  protected FaceOptions _Options;
  protected FaceServer _Server;
  protected FaceCache _Cache;
  private FaceResolver _Resolver;
  protected String _Type, _Host, _User, _Password;
  private Hashtable _Mailmsgs;     //Hashtable of all emails
  protected int _MailboxMsgCount;
  private int _OldMsgCount;
  private int _Passes;
  protected boolean _Modified;

  /**
   * Fields stay unset here. The subclass constructor must assign _Server and _Options before
   * init() runs, because refreshOptions() reads both.
   */
  protected FaceMailbox() {
  }

  /**
   * A routine for completing construction of base Mailbox object,
   * this name avoids confusion with constructor names.
   * <p>
   * Assign object references, create collections.
   **/
  public void init() {
    Debug.out("FaceMailbox.init():");
    _JavaFaces = JavaFaces.getRef();
    Debug.out("access Cache");
    _Cache = _JavaFaces.getCacheRef();
    Debug.out("access FaceBoard");
    _FaceBoard = _JavaFaces.getFaceBoardRef();
    Debug.out("access Resolver");
    _Resolver = _JavaFaces.getResolverRef();

    Debug.out("create Hashtable");
    _Mailmsgs = new Hashtable(100);

    Debug.out("refresh Options");
    // This needs _Server and _Options to be non-null already, or it throws a NullPointerException.
    refreshOptions();

    // The listener keeps _Type, _Host, _User and _Password in step with the server settings
    // whenever the options change.
    _JavaFaces.addFaceEventListener(new FaceEventListener() {
      public void actionPerformed(FaceEvent e) {
        int id = e.getID();
        if(id == FaceEvent.ID_OPTIONS_CHANGED)
          refreshOptions();
      }
    });

    Debug.out("Init ended");
  }

  /** Mailbox worker thread routine */
  public void run() {
    Debug.out("FaceMailbox.run()");
    boolean done = false;
    boolean checkmail = true;
    // -1 means no count is known yet. The first empty mailbox still posts NOMAIL, because
    // checkMail skips that only when the count is already 0.
    _MailboxMsgCount = -1;
    _OldMsgCount = 0;
    try {
      while (!done) {
        // checkMail treats pass 1 as the interactive attempt, where it asks for login and offers
        // the retry dialog.
        _Passes++;
        if(_JavaFaces._FlagQuitMail) {
          terminate();
          break;
        }
        // A server reset clears the cache and ends the thread, unlike a mail reset, which keeps
        // looping.
        if(_JavaFaces._FlagResetServer) {
          resetMail();
          terminate();
          break;
        }
        if(_JavaFaces._FlagResetMail) {
          resetMail();
          _JavaFaces._FlagResetMail = false;
        }
        if(checkmail || _JavaFaces._FlagCheckMail) {
          checkMail();
          _JavaFaces._FlagCheckMail = false;
          checkmail = false;
        }
        // Checked again because checkMail sets this flag when the user cancels at login or at the
        // open dialog.
        if(_JavaFaces._FlagQuitMail) {
          terminate();
          break;
        }
        Debug.out("Sleeping " + _JavaFaces._Delay + " seconds");
        // The sleep is split into 5-second slices so a wakeup is seen within 5 s. With integer
        // division, a _Delay of 62 gives 12 slices (60 s), and a delay under 5 skips sleeping, so
        // mail is checked again at once.
        int delaytimes = _JavaFaces._Delay / 5;
        _JavaFaces.setBusy(false);
        try {
          for (int i = 0; i < delaytimes; i++) {
            Thread.currentThread().sleep(5 * 1000);
            if(_JavaFaces._FlagWakeup)
              break;
          }
          // A full sleep forces a check on the next pass. A wakeup only clears its flag, so the
          // next pass checks mail only if _FlagCheckMail is set.
          if (!_JavaFaces._FlagWakeup)
            checkmail = true;  //time is up
          else
            _JavaFaces._FlagWakeup = false;
        } catch(InterruptedException e) {
          Debug.out("Interrupted");
          // An interrupt leaves the loop without calling terminate().
          done = true; //exit
        }
        _JavaFaces.setBusy(true);
        Debug.out("Awake");
      }  //loop
    } catch (Exception e) {
      Debug.out("FaceMailbox.run(): ", e);
    }
    Debug.out("FaceMailbox.run() terminated");
  }

  /** Reset all Mailmsg server status flags: for each cached mail message, reset status */
  protected synchronized void resetMailmsgs() {
    Debug.out("FaceMailbox.resetMailmsgs()");
    Enumeration e = _Mailmsgs.elements();
    while (e.hasMoreElements()) {
      Mailmsg mailmsg = (Mailmsg) e.nextElement();
      mailmsg.setServerStatus(Mailmsg.StatusUnknown);
    }
  }

  /** Main routine to retrieve all mail messages (descriptions). Will take a few seconds. */
  private synchronized void checkMail() {
    // On the first pass only, failing to get login info ends the thread.
    if(_Passes == 1 && !_Server.getLoginInfo()) {
      _JavaFaces._FlagQuitMail = true;
      Debug.out("User pressed Cancel");
      return;
    }
    boolean opened = open();
    while(!opened) {
      Log.out("MailboxOpen", "Mailbox unable to Open");
      FaceStatusLabel.setStatus("Mailbox", "Unable to Open Mailbox");
      if(_Passes != 1)
        return; //on later passes report error but don't ask again.
      // OK retries the open. Cancel sets the reset-server and quit flags, and run() terminates
      // right after this returns.
      boolean ok = MsgDialog.create("Failed to open Mail Server\nPress OK to retry or Cancel to Respecify");
      if(!ok) {
        _JavaFaces._FlagResetServer = true;
        _JavaFaces._FlagQuitMail = true;
        _Server.setRespecify(true);
        return;
      }
      opened = open();
    }
    // count() holds the server count set by open(). An empty mailbox is closed without reading.
    if (count() == 0) {
      close();
      Debug.out("Mailbox closed - count=0");
      if(_MailboxMsgCount != 0) { //Skip if server previously reported no messages
        _MailboxMsgCount = 0;
        _FaceBoard.queuePut("NOMAIL");
        _Mailmsgs.clear();
      }
    } else { //Retrieve Mail
      try {
        // delete() runs before read() and lowers _Count for each message it removes, so the check
        // below sees what is left after deletions.
        Mailmsg[] mailmsgs = getMailmsgs();
        delete(mailmsgs);
        if(count() == 0) {
          _MailboxMsgCount = 0;
          _FaceBoard.queuePut("NOMAIL");
          _Mailmsgs.clear();
        } else {
          read();
        }
      } catch (Exception e) {
        Log.exception(e);
        Debug.out("Exception while processing Mailbox", e);
      }
      close();
      if(_JavaFaces._FlagQuitMail) {
        terminate();
        return;
      }

      // _OldMsgCount is used only in the debug line in postProcessMail.
      _OldMsgCount = _MailboxMsgCount;
      _MailboxMsgCount = count();
      //Process mail msg change = if non-zero then postprocesss
      if (_MailboxMsgCount == 0) {  //reinit
        _MailboxMsgCount = 0;
        _FaceBoard.queuePut("NOMAIL");
        _Mailmsgs.clear();
        FaceStatusLabel.setStatus("Mailbox", "No Mail");
      } else if (getModified()) {
        postProcessMail();
      } else {
        Debug.out("No change in Mailbox");
        FaceStatusLabel.clearStatus("Mailbox");
      }
    }
  }

  /** Called when new configuration options are applied */
  public void refreshOptions() {
    _Type = _Server.getType();
    _Host = _Server.getHost();
    _User = _Server.getUser();
    _Password = _Server.getPass();
    _DefaultAudioURL = _Options.get("DefaultAudioURL", null);
  }

  /**
   * If invalid login, ask user to re-input mailbox parms.
   * return true to retry.
   **/
  protected boolean verifyLoginInfo() {
    if(_Server != null)
      return _Server.verifyLoginInfo();
    else
      return false;
  }

  /** Reset in-memory message cache and Face board */
  private void resetMail() {
    Debug.out("FaceMailbox.resetMail():  ");
    _FaceBoard.queuePut("RESET");  //Reset FaceBoard
    _Mailmsgs.clear();  //reset mailbox messages
    // -1 makes the next check post NOMAIL even when the mailbox is empty.
    _MailboxMsgCount = -1;
  }

  /**
   * Loop through Mailmsgs and check status.
   * Any old message is removed from mailbox.
   * After loop, if any message modified, then notify user
   **/
  private void postProcessMail() {
    FaceStatusLabel.setStatus("Mailbox", "Process Mail");
    Debug.out("Count old="+_OldMsgCount+" new="+_MailboxMsgCount);
    Mailmsg[] mailmsgs = getMailmsgs();
    // Stops early if a quit is requested partway through.
    for(int i = 0; i < mailmsgs.length && !_JavaFaces._FlagQuitMail; i++) {
      Mailmsg mailmsg = mailmsgs[i];
      // StatusUnknown means read() did not see the message on this pass.
      if (mailmsg.getServerStatus() == Mailmsg.StatusUnknown) {
        //remove messages no longer seen on the server
        removeMailmsg(mailmsg);
        setModified(true);
      }
    }
    if(getModified()) {
      if(_JavaFaces._FlagAudio) {
        // Sound plays only with audio enabled and a default URL configured.
        if(_DefaultAudioURL != null) {
          _JavaFaces.getFaceAudioRef().queuePut(_DefaultAudioURL);
          Debug.out("Audio Play:"+_DefaultAudioURL);
        }
      }
    }
    FaceStatusLabel.clearStatus("Mailbox");
  }

  /**
   * Add email to local hashtable.
   * Action = ActionResolve, Queue on resolver (waiting to finish all processing for a msg).
   * A Mailmsg is both a data object and a flow control object.
   **/
  protected void addMailmsg(String key, Mailmsg mailmsg) {
    Debug.out("FaceMailbox.addMailmsg(): " + key + ":" + mailmsg);
    // A repeated key replaces the earlier entry, and every call queues the message on the resolver
    // again.
    _Mailmsgs.put(key, mailmsg);
    mailmsg.setAction(Mailmsg.ActionResolve);
    _Resolver.queuePut(mailmsg);
    Debug.out("added");
  }

  /**
   * Goal is to remove message from mailbox.
   * Action = ActionRemove, Queue on FaceBoard to tell client to remove from MessageList.
   * Note that the client queue does not contain any information needed to trigger mailbox delete.
   * <p>
   * Here we remove a message both from the Mailbox cache and from the FaceBoard.
   **/
  protected void removeMailmsg(Mailmsg mailmsg) {
    Debug.out("FaceMailbox.removeMailmsg(): " + mailmsg.getKey());
    mailmsg.setAction(Mailmsg.ActionRemove);
    _FaceBoard.queuePut(mailmsg); //for MessageList window
    _Mailmsgs.remove(mailmsg.getKey());
  }

  /**
   * Find a specific message
   **/
  protected Mailmsg getMailmsg(String key) {
    Debug.out("FaceMailbox.getMailmsg(): " + key);
    return (Mailmsg) _Mailmsgs.get(key);
  }

  /**
   * Retrieve a copy of the local Mailbox cache.
   **/
  protected synchronized Mailmsg[] getMailmsgs() {
    Debug.out("FaceMailbox.getMailmsgs()");
    // Returns an array copy so callers such as postProcessMail and delete can remove entries while
    // they walk it.
    Mailmsg[] mailmsgs = new Mailmsg[_Mailmsgs.size()];
    Enumeration e = _Mailmsgs.elements();
    int mcount = 0;
    while (e.hasMoreElements())
      mailmsgs[mcount++] = (Mailmsg) e.nextElement();
    return mailmsgs;
  }

  /** return the count returned by the Server. */
  public int count() {
    // _Count is set by the subclass and lowered by its delete().
    return _Count;
  }

  /** Tell worker that client has modified the mailbox (mail has delete flag set) */
  public void setModified(boolean flag) {
    _Modified = flag;
  }

  /** Return modification flag */
  public boolean getModified() {
    return _Modified;
  }

  /** Overridden will open the mail server */
  abstract public boolean open();

  /**
   * Overridden will request message descriptions and save in Hashtable
   * Should save as Mailmsg objects but without queuing on resolver.
   **/
  abstract public void read();

  /** Overridden will @exception throw a FaceMailboxException before deleting messages */
  abstract public boolean delete(Mailmsg[] stats) throws FaceMailboxException;

  /** Overridden will close the mail server */
  abstract public void close();

  /** Overridden will do the termination after close is ready */
  abstract public void terminate();

}
