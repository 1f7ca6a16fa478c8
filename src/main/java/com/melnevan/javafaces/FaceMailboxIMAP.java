/*
 * IMAP mailbox built on JavaMail. open() connects a store once, opens the inbox read-write and
 * records the message count. The first read(), or the first after a mail reset, fetches every
 * message, turns each into a Mailmsg through checkForNewMsg, and then registers a count listener
 * so that server-side adds and removes update the cache between passes. _MsgTable maps each
 * Mailmsg key to its JavaMail Message and is shared by checkForNewMsg, removeMsg and delete.
 * close() leaves the connection open; terminate() closes the folder and the store.
 */
package com.melnevan.javafaces;

import com.melnevan.util.Debug;
import com.melnevan.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.event.MessageCountAdapter;
import javax.mail.event.MessageCountEvent;

/** 
 * Mailbox implementation: This class gets an message list from IMAP protocol.
 * Creates a Mailmsg object for each message.
 **/

public class FaceMailboxIMAP extends FaceMailbox {

  private Session _Session;
  private Store _Store;
  private Folder _Folder;
  private static final String DEFAULT_FOLDER = "inbox";
  private Message[] _Messages;
  /**
   * Maps the key from Mailmsg.getKey() to the server Message, so delete() can flag the right
   * message; it is created anew only when open() builds a new store.
   */
  private Hashtable _MsgTable;
  private boolean _Opened = false;
  /**
   * Last count logged by read(), so the count is logged only when it changes.
   */
  private int _OldCount;
  private String[] _ListSize;
  private String[] _ListUidl;

  /**
   * The session comes from the system properties; a failure here is only logged, because open()
   * builds the session again.
   */
  FaceMailboxIMAP(FaceServer server) {
    if(_Options == null) {
      _Options = FaceOptions.getRef();
    }
    _Server = server;
    Debug.out(_Server.toString());
    Debug.out(_Type+" "+_Host+" "+_User+" "+((_Password == null)?"null":"suppressed"));
    try {
      //Create a session ...
      Properties props = System.getProperties();
      _Session = Session.getDefaultInstance(props, null);
    } catch (Exception e)  {    Debug.out("JavaMail Session.getDefaultInstance: ", e);  }
  }

  /**
   * Used by main(): sets the login fields directly and leaves _Server and _Options unset.
   */
  private FaceMailboxIMAP(String host, String user, String pass) {
    _Type = "IMAP4";
    _Host = host;
    _User = user;
    _Password = pass;
  }

/**
 * Override abstract class:
 * Connect to the server and open the inbox folder
 */
  public boolean open() {
    // The store is created once; later calls reuse it and only reconnect or refresh the count.
    if(_Store == null) {
      _MsgTable = new Hashtable(100);
      try {
        //Create a session ...
        Properties props = System.getProperties();
        _Session = Session.getDefaultInstance(props, null);
      //Open a 'store'...
        _Store   = _Session.getStore("imap");
      } catch (MessagingException e)  {    
        Debug.out("IMAP getStore: ", e); 
        return false;
      }
    }
    if(!_Store.isConnected()) {
      try  {
        // Clearing _Messages forces the next read() to fetch every message again after a
        // reconnect.
        _Messages = null;
        FaceStatusLabel.setStatus("Mailbox", "Contact server "+_User+"@"+_Host);
        _Store.connect(_Host, _User, _Password); 
        _Folder = _Store.getFolder(DEFAULT_FOLDER); 
        Debug.out(_Folder.getClass());
        if (!(_Folder != null && _Folder.exists()))  {  
          System.out.println("Invalid folder");   
          _Store.close();  // so the next open() connects again
          return false; 
        }
        // Read-write access is needed because delete() sets the DELETED flag and expunges.
        _Folder.open(Folder.READ_WRITE);
        _Count = _Folder.getMessageCount();
      } catch (MessagingException e)  {    
        Debug.out("IMAP connect: ", e); 
        // Closing the store keeps isConnected() false, so the next open() tries to connect again.
        try { _Store.close(); } catch (MessagingException e2) {}
        return false; 
      }
      FaceStatusLabel.clearStatus("Mailbox");
      Debug.out("FaceMailboxIMAP has "+_Count+" messages");
    } else {
      // an empty mailbox is not read, so its count is refreshed here
      try {
        _Count = _Folder.getMessageCount();
      } catch (MessagingException e) {
        Debug.out("IMAP getMessageCount: ", e);
        return false;
      }
    }
    return true;
  }

  /* Override abstract class: 
     Get the message headers and save in Mailmsg objects */
  public void read() {
    Debug.out("FaceMailboxIMAP.read()");
    try  {
      // Full scan: resetMailmsgs() marks every cached message Unknown, checkForNewMsg marks each
      // one still on the server Old, and postProcessMail() later removes those left Unknown.
      // Otherwise the listener keeps the cache current, so only the count is refreshed.
      if (_Messages == null || _MailboxMsgCount == -1)  {  // also after a mail reset
        super.resetMailmsgs();
        _Messages = _Folder.getMessages();

        // One fetch of envelope, flags and UID for all messages replaces a round trip per message.
        FetchProfile fp = new FetchProfile(); 
        fp.add(FetchProfile.Item.ENVELOPE); 
        fp.add(FetchProfile.Item.FLAGS); 
        fp.add(UIDFolder.FetchProfileItem.UID); 
        _Folder.fetch(_Messages, fp);

        for (int i = 0; i < _Messages.length; i++)  {
          Message imsg = _Messages[i];
          Debug.out(imsg); 
          checkForNewMsg(imsg);
        }
        listen();
      } else {
        _Count = _Folder.getMessageCount();
        if(_OldCount != _Count) {
          Debug.out("FaceMailboxIMAP has "+_Count+" messages");
          _OldCount = _Count;
        }
      }
    } catch (Exception e)      {     
      Debug.out(e);  
    }
  }

  /**
   * Does nothing, so the folder and store stay open between passes.
   */
  public void close() {
    Debug.out("FaceMailboxIMAP.close()");
  }

  /* Override abstract class */
  public void terminate() {
    Debug.out("FaceMailboxIMAP.terminate()");
    // Passing false closes without expunging; delete() has already expunged flagged messages.
    try {
      //true causes delete before close
      if (_Folder != null && _Folder.isOpen())
        _Folder.close(false);  
    } catch (MessagingException e)  {    
      Debug.out("IMAP close: ", e); 
    }
    try {
      if (_Store != null)
        _Store.close();
    } catch (MessagingException e)  {    
      Debug.out("IMAP close: ", e); 
    }
  }

  /**
   * Added messages go through checkForNewMsg like those from the first scan; removed ones go
   * through removeMsg.
   */
  private void listen() {
    _Folder.addMessageCountListener( new MessageCountAdapter()
    {
       public void messagesAdded(MessageCountEvent event)  {
         Message imsg = null;
         Message msgs[] = event.getMessages();
         Debug.out("messagesAdded = "+msgs.length);
         for(int i = 0; i < msgs.length; i++)  {
           imsg = msgs[i];
           checkForNewMsg(imsg);
         }
       }
       
       public void messagesRemoved(MessageCountEvent event)   {
         Message imsg = null;
         Message msgs[] = event.getMessages();
         Debug.out("messagesRemoved = "+msgs.length);
         for(int i = 0; i < msgs.length; i++)  {
           imsg = msgs[i];
           removeMsg(imsg);
         }
       }
     }
     );
  }

  /**
   * Searches every entry by identity, because _MsgTable is keyed by the Mailmsg key and not by
   * Message. If delete() has already removed the Mailmsg, getMailmsg returns null and _Modified is
   * left alone.
   */
  final void removeMsg(Message imsg) {
    Debug.out("FaceMailboxIMAP.removeMsg: ");
    Enumeration keys = _MsgTable.keys();
    while(keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      if(_MsgTable.get(key) == imsg) {
        _MsgTable.remove(key);
        Mailmsg mailmsg = super.getMailmsg(key);
        if(mailmsg != null) {  //not deleted by delete()
          setModified(true);
          super.removeMailmsg(mailmsg);
        }
      }
    }
  }

  /**
   * Builds a Mailmsg from the sequence number, the size and every header. The table entry is
   * stored before the duplicate check, so a known key now points at the current Message object.
   */
  final void checkForNewMsg(final Message imsg) {
    Mailmsg msg = null;
    try {
      int seqnum = imsg.getMessageNumber();
      FaceStatusLabel.setStatus("Mailbox", "Check message "+seqnum+" of "+_Count);
      msg = new Mailmsg(seqnum);
      msg.setSize(imsg.getSize());
      msg.setServerStatus(Mailmsg.StatusNew);
      Enumeration e = imsg.getAllHeaders();
      while(e.hasMoreElements()) {
        Header hdr = (Header)e.nextElement();
        msg.putHeader(hdr.getName(), hdr.getValue());
      }
      String key = msg.getKey();
      Debug.out("key="+key);
      _MsgTable.put(key, imsg);
      Mailmsg oldmsg = super.getMailmsg(key);
      // A known key is marked Old and returns before setModified, so a pass with no new mail does
      // not trigger postProcessMail.
      if(oldmsg != null) { //Message already processed
        oldmsg.setServerStatus(Mailmsg.StatusOld);
        Debug.out("Msg "+seqnum+" key="+key+" already processed");
        return;  //skip it - don't upset _Modified
      }
      Debug.out("New msg="+key);
      setModified(true);
      super.addMailmsg(key, msg); //queues mailmsg on resolver
    } catch(Exception any) {      Debug.out(any);  }
  }

  /**
   * Each flagged Mailmsg whose Message is found gets the DELETED flag, lowers _Count and leaves
   * the cache; one that is not found has its delete flag cleared. One expunge follows the loop.
   * Example: five messages, two flagged and both found, gives _Count 3 and a single expunge, and
   * checkMail then reads count() to decide on NOMAIL.
   */
  public boolean delete(final Mailmsg[] mailmsgs)  throws FaceMailboxException  {
    boolean deleted = false;
    if(mailmsgs != null) {
      for(int i = 0; i < mailmsgs.length; i++) {
        if(mailmsgs[i].getDeleteFlag()) {
          String key = mailmsgs[i].getKey();
          FaceStatusLabel.setStatus("Mailbox", "Delete message "+i);
          Debug.out("Delete Msg "+key);
          Log.out("DeleteMsg", "From: "+mailmsgs[i].getHeader("from")+";  Subject: "+
                  mailmsgs[i].getHeader("subject"));
          try {
            Message imsg = (Message)_MsgTable.get(key);
            if(imsg != null) {
              imsg.setFlag(Flags.Flag.DELETED, true);
              _Count--;
              deleted = true;
              super.removeMailmsg(mailmsgs[i]);
            } else {
              Debug.out("Delete Failed "+mailmsgs[i].getKey());
              mailmsgs[i].setDeleteFlag(false);
            }
          } catch(Exception any) {
            Debug.out("FaceMailboxIMAP.delete(): ", any);
          }
        }
      }
    }
    if(deleted) {
      try {
        setModified(true);
        _Folder.expunge();
      } catch(Exception any) {
        Debug.out("FaceMailboxIMAP.expunge(): ", any);
      }
    }
    return deleted;
  }

  /**
   * Logs every header name and value of one message.
   */
  public void dumpMsg(Message imsg) {
    try {
      for(Enumeration headers = imsg.getAllHeaders(); headers.hasMoreElements();) {
        Header header = (Header)headers.nextElement();
        Debug.out(header.getName()+" : "+header.getValue());
      }
    } catch(Exception any) {      Debug.out(any);  }
  }


  /**
   * With fewer than three arguments it prints usage and uses the built-in defaults; it then runs
   * one open, read and close and exits.
   */
  public static void main(final String[] args) {
    String host = "cyrus.andrew.cmu.edu";
    String user = "anonymous";
    String pass = "user@mail.example";
    Debug.setDebugOn(true);
    if(args.length < 3)
      Debug.out("java FaceMailboxIMAP host user password");
    else {
      host = args[0];
      user = args[1];
      pass = args[2];
    }
    FaceMailboxIMAP mailbox = new FaceMailboxIMAP(host, user, pass);
    mailbox.open();
    mailbox.read();
    mailbox.close();
    System.exit(0);
  }

}
