package com.melnevan.javafaces;

import com.melnevan.pop.apop;
import com.melnevan.pop.pop3;
import com.melnevan.pop.popStatus;
import com.melnevan.util.Debug;
import com.melnevan.util.Log;

import java.util.StringTokenizer;

/**
 * POP3 or APOP mailbox. A message is keyed by its server UIDL when the server supports UIDL.
 * Otherwise the key is built locally from the message number and size.
 */
public class FaceMailboxPop extends FaceMailbox
{
  private pop3 _PopServer;

  private boolean _Opened = false;

  private int _OldCount;           // save previous count of msgs on server

  private String _ListSize[];      // Response of Pop LIST. Size in octets

  private String _ListUidl[];      // Response of Pop UIDL.  191  A7875040684D32EF70B11A45

  private boolean _TestedCmds;     // TOP and UIDL cmds support already checked

  private boolean _UidlCmdOK = false;   // Uidl command supported by Mail Server

  private boolean _TopCmdOK = false;    // Top command supported by Mail Server

  /** Create a Pop Mailbox Object.  This is called from a FaceServer object
   */
  FaceMailboxPop(FaceServer server)                 // Constructor
  {
    // _Options is inherited and is only fetched from the FaceOptions singleton if it is not
    // already set.
    if (_Options == null)
      _Options = FaceOptions.getRef();
    _Server   = server;

    Debug.out( _Server.toString() );
    // The password itself is never logged; only whether one is present.
    Debug.out(_Type+" "+_Host+" "+_User+" "+(_Password == null ? "null" : "suppressed") );    
  }

  /** Create a Pop Mailbox Object.  For test purposes only.
   */
  private FaceMailboxPop(String host, String user, String pass)
  {
    _Type      = "POP3";
    _Host      = host;
    _User      = user;
    _Password  = pass;
  }

  /** Attempt to login to server and get mailbox Header information.  Return boolean set
   *  based on success of login status.
   */
  public boolean open()
  {
    FaceStatusLabel.setStatus("Mailbox", 
                              "Contact server "+_User+"@"+ _Host);

    // Any _Type other than "POP3" uses APOP login.
    if (_Type.equals("POP3")) 
      _PopServer =  new pop3(_Host, _User, _Password);
    else
      _PopServer =  new apop(_Host, _User, _Password);

    popStatus s = _PopServer.connect();

    // Login to POP server using username and password

    if (s.OK())
      {
        Debug.out("Connect successfull");
        Debug.out(">>'"+ s.Response()+ "'");


        s = _PopServer.login();
        if (s.OK())
          {
            Debug.out("Login sucessfull");
            Debug.out(">>'"+ s.Response()+ "'");

            FaceStatusLabel.clearStatus("Mailbox");
            // The server's message total at login; read() compares it with _OldCount to set the
            // Modified flag.
            _Count = _PopServer.get_TotalMsgs();
            Debug.out("FaceMailboxPop has "+_Count+ " messages");
            return true;
          }
        else
          {
            System.out.println("POP3 Login failed: response='"+ s.Response()+ "'");
            // A failed login still sends QUIT and closes the connection. _Count is zeroed so the
            // read loop has nothing to do.
            _PopServer.quit();
            _PopServer.close();
            _Count = 0;
            return false;
          }
      }
    else
      {
        System.out.println("POP3 Connect failed");
        System.out.println(">>'"+ s.Response()+ "'");
        return false;
      }
  }

  /** Adds/Deletes mail messages from list stored in memory to match contents of the
   *  mailbox.  Sets the Modified flag.
    */
  public void read()
  {
    Debug.out("FaceMailboxPop.read()");
    super.resetMailmsgs();
    // Modified is set here when the count changed. readnew_pop can still set it when a new key
    // appears at an unchanged count, e.g. one message deleted and one arrived.
    if (_OldCount == _Count)
      setModified(false);
    else
      setModified(true);

    // Clearing the sizes makes the LIST data reload, so sizes from before a delete are not reused.
    _ListSize = null;          // force to reread the list
    // Must run before readnew_pop, which indexes _ListUidl by message position.
    getListUIDL();             // read and get the Uidl from server

    Debug.out("_Count="+_Count);
    readnew_pop();
    _OldCount = _Count;
  }

  /** Close mailbox.  Calls Pop quit method
   */
  public void close()
  {
    Debug.out("FaceMailboxPop.close()");
    _PopServer.quit();
  }

  /** Perform clean up actions on this object.  This should be called
      immediately before the object is garbage collected
   */
  public void terminate()
  {
    Debug.out("FaceMailboxPop.terminate()");
  }

  /** Reads the new mail of this mailbox. Creates new Mailmsg objects
      and calls the addMailmsg method
   */
  private void readnew_pop()
  {
    // POP message numbers are 1-based: array index i is message i+1. _ListUidl and _ListSize must
    // hold at least _Count entries.
    String uidl = "";
    popStatus s;
    // read only new mail
    for (int i=0; i<_Count; i++)
      {
        if (JavaFaces.getRef()._FlagQuitMail)      // stop checking mail if Quit has been pressed
          return;

        String key = _ListUidl[i];
        // getListUIDL stores an empty key for a UIDL line it could not split.
        if (key.equals(""))
          {
            Debug.out("Ignore invalid message");
            continue;
          }

        Mailmsg newMsg;     // new Mailmsg object just built
        Mailmsg oldMsg;     // old Mailmsg object previously built

        // Looking up known keys first avoids a TOP request. StatusOld marks a held message as still
        // on the server.
        newMsg = super.getMailmsg(key);
        if (newMsg != null)
          {
            newMsg.setServerStatus(Mailmsg.StatusOld);
            Debug.out("Msg "+(i+1)+" key="+key+" already processed");
            continue;
          }

        FaceStatusLabel.setStatus("Mailbox", "Check message "+(i+1)+" of "+_Count);
        if (_ListSize == null)  // if does not exist, read from server
          getListSize();

        newMsg = new Mailmsg(i+1);
        newMsg.setSize( Integer.parseInt(_ListSize[i]) );

        if (_UidlCmdOK)         // command supported by mail Server
          {
            uidl = _ListUidl[i];
            newMsg.setUidl (uidl);   // save uidl in message
          }

        newMsg.setServerStatus(Mailmsg.StatusNew);    // mark that it exists on the server, but not finished with read/processing

        String s1[] = null;
        // TOP with one body line returns the headers plus one line of body.
        s = _PopServer.top(i+1, 1);

        if ( ! s.OK())
          {
            Debug.out("TOP: response='"+ s.Response()+ "'");
            MsgDialog.create("Error while reading Mail Header information");
            // A TOP failure ends the whole scan; later messages wait for the next read().
            return;
          }
        s1 = s.Responses(); // TOP header stored in newMsg
        _TopCmdOK = true;   // top cmd supported by mail Server

        newMsg.setHeaderLines(s1); // parse and store the Header portion of email
        // The stored key comes from getKey() after the headers are parsed. The second lookup
        // catches a message already held under that key.
        key = newMsg.getKey();
        Debug.out("Msg "+i+" size="+newMsg.getSize()+" uidl="+newMsg.getKey()+" key="+key);

        oldMsg = super.getMailmsg(key);
        if (oldMsg != null)
          {
            oldMsg.setServerStatus(Mailmsg.StatusOld);
            Debug.out("Msg "+(i+1)+" key="+key+" already processed");
            continue;
          }
        else
          {
            Debug.out("New msg="+key);
            setModified(true);
            super.addMailmsg(key, newMsg);
          }
      } // for (int i=0; i<_Count; i++)
  }

  /** Delete POP messages from server.    **/
  public boolean delete(Mailmsg mailmsgs[]) throws FaceMailboxException
  {
    // Only flagged messages are deleted. When a message cannot be located or verified, its flag is
    // cleared so the caller can see it stayed.
    boolean deleted= false;

    if (mailmsgs != null)
      {
        for (int i=0; i<mailmsgs.length; i++)
          {
            if (mailmsgs[i].getDeleteFlag())
              {
                // Locate the Msg number of message to be deleted.
                int delnum = 0;
                // With UIDL the current number is found by searching the key. Without it, the
                // number stored at read time is used, and 0 means not found.
                if (_UidlCmdOK)          // command supported by mail Server
                  {
                    String uidl = mailmsgs[i].getKey();
                    for (int j=0; j< _ListUidl.length; j++)
                      {
                        if (_ListUidl[j].equals(uidl) )
                          {
                            delnum = j+1;
                            break;
                          }
                      }
                  }
                else
                  delnum =  mailmsgs[i].getMsgNum();

                if (delnum <= 0)
                  {
                    Debug.out("Delete Failed "+ mailmsgs[i].getKey()+" not found.");
                    mailmsgs[i].setDeleteFlag(false);
                    continue;
                  }

                // Checks that the number still points at the same message before DELE.
                if ( verifyMsg(mailmsgs[i], delnum) )
                  {
                    FaceStatusLabel.setStatus("Mailbox", "Delete message "+delnum);
                    Debug.out("Delete Msg "+delnum+" "+ mailmsgs[i].getKey() );
                    Log.out("DeleteMsg", "From: " +mailmsgs[i].getHeader("from")+
                            ";  Subject: " +mailmsgs[i].getHeader("subject") );
                    _PopServer.dele(delnum);
                    _Count -- ;

                    deleted = true;
                    removeMailmsg(mailmsgs[i]);
                  }
                else
                  {
                    Debug.out("Delete Failed "+ mailmsgs[i].getKey() );
                    mailmsgs[i].setDeleteFlag(false);
                  }
              } // if (mailmsgs[i].getDeleteFlag())
          } //for (int i=0; i<mailmsgs.length; i++)
      } //if (mailmsgs != null)

    if (deleted == true)
      {
        setModified(true);
        // POP3 applies DELE only at QUIT and renumbers the remaining messages. The session is
        // therefore closed and opened again, which also refreshes _Count.
        close();
        if ( ! open())    // must reopen the Pop connection
          throw new FaceMailboxException("Failure opening Mailbox after delete action");
      }
    return deleted;
  }

  /** Returns and stores the Pop LIST command response   **/
  private void getListSize()
  {
    // Each LIST line is "msgnum size" and only the size is kept. For example, "3 1520" gives
    // _ListSize[2] = "1520". A line with one token stores null.
    popStatus s = _PopServer.list();

    String responses[];
    responses = s.Responses();


    int newcnt = responses.length;
    _ListSize = new String[newcnt] ;

    for (int i=0; i<newcnt; i++)
      {
        StringTokenizer st = new StringTokenizer( responses[i] );

        String listinfo[] = new String[2];    // will contain msgnum and size
        int j=0;
        while ((st.hasMoreTokens() == true) && (j<2))
          {
            listinfo[j] = st.nextToken();
            j++;
          }
        _ListSize[i] = listinfo[1];    // store the size
      }
  }

  /** Returns and stores the Pop Uidl command response    **/
  private void getListUIDL()
  {
    // Once testing showed no UIDL, the key is "msgnum+size". For example, message 3 of 1520 octets
    // gives "3+1520". Such keys change when earlier messages are deleted.
    if ((_UidlCmdOK == false) && _TestedCmds)   // command not supported by mail server
      {
        if (_ListSize == null)  // if does not exist, read from server
          getListSize();
        // build this msg id from msgnum and size
        _ListUidl = new String[ _ListSize.length ];
        for (int i=0; i< _ListSize.length ; i++)
          {
            _ListUidl[i]= (i+1)+"+"+_ListSize[i];
            Debug.out("Msg "+i+" Uidl="+_ListUidl[i]);
          }
        return;
      }

    popStatus s;
    // The first call reuses the UIDL response from testCmds; later calls send UIDL directly.
    if (_TestedCmds == false)      // Check for TOP and UIDL cmds support
      {
        s = testCmds();
        _TestedCmds = true;
      }
    else
      {
        s = _PopServer.uidl();
      }

    if (s.OK())
      {
        String responses[];
        responses = s.Responses();

        int newcnt = responses.length;
        _ListUidl = new String[newcnt];         // Response of Pop UIDL.  191 A7875040684D32EF70B11A45

        for (int i=0; i<newcnt; i++)
          {
            StringTokenizer st = new StringTokenizer( responses[i] );

            String listinfo[] = new String[2];    // will contain msgnum and uidl
            int j=0;
            while ((st.hasMoreTokens() == true) && (j<2))
              {
                listinfo[j] = st.nextToken();
                j++;
              }
            // A line without a second token gets an empty key, which readnew_pop skips.
            if (listinfo[1] == null)
              {
                for (int k=0; k<newcnt; k++)
                  Debug.out(" "+k+":'"+responses[k]+"'");
                Debug.out("Entry "+i+" is not correct??");
                _ListUidl[i]="";
              }
            else
              _ListUidl[i] = listinfo[1];    // store the uidl
          }
      }
    else    // s.OK()
      {
        // A failed UIDL falls back to "msgnum+size" keys for this read only; _UidlCmdOK is left
        // unchanged.
        Debug.out("UIDL Command failed. "+s.Response());
        if (_ListSize == null)  // if does not exist, read from server
          getListSize();
        // build this msg id from msgnum and size
        _ListUidl = new String[ _ListSize.length ];
        for (int i=0; i< _ListSize.length ; i++)
          {
            _ListUidl[i]= (i+1)+"+"+_ListSize[i];
            Debug.out("Msg "+i+" Uidl="+_ListUidl[i]);
          }
      }
  }

  /** Returns true if msgnum exists in Mail Server and is the same Mail
      message as mailmsg.
   **/
  private boolean verifyMsg(Mailmsg mailmsg, int msgnum)
  {
    // With UIDL, the single-message reply "+OK n uid" is checked, comparing its third token with
    // the key. Without UIDL, the headers are fetched again and getKey() is compared.
    String uidl = null;
    if (_UidlCmdOK)          // command supported by mail Server
      {
        String uidloutput = _PopServer.uidl(msgnum).Response();
        // Any reply other than +OK means the number no longer exists.
        if (uidloutput.startsWith("+OK"))      // message still exists
          {
            StringTokenizer st = new StringTokenizer(uidloutput);
            // EXAMPLE:  +OK 0 BC67F4CE376114548396C0867122CE55

            String uidlinfo[] = new String[3];    // will contain status msgnum and uidl
            int j=0;
            while ((st.hasMoreTokens() == true) && (j<3))
              {
                uidlinfo[j] = st.nextToken();
                j++;
              }
            uidl = uidlinfo[2];     // store the uidl

            if (uidl.equals(mailmsg.getKey()))      // true. same msg exists in mailbox
              return true;
          }
        return false;
      }
    else                  // command not supported by mail server
      {
        Mailmsg newMsg;     // new Mailmsg object just built

        newMsg = new Mailmsg(msgnum);

        String s1[] = null;
        popStatus s = _PopServer.top(msgnum, 1);

        if ( ! s.OK())
          {
            Debug.out("TOP: response='"+ s.Response()+ "'");
            return false;
          }
        s1 = s.Responses(); // TOP header stored in newMsg

        newMsg.setHeaderLines(s1); // parse and store the Header portion of email
        uidl = newMsg.getKey();

        if (uidl.equals(mailmsg.getKey()))      // true. same msg exists in mailbox
          return true;
        return false;
      }
  }

  /** Call TOP and UIDL commands to check for command support.   **/
  private popStatus testCmds()
  {
    // Probes UIDL and TOP of message 1 once per mailbox. Returns the UIDL status so the caller can
    // parse its listing without a second request. On an empty mailbox TOP 1 has no message, so the
    // dialog can show even when TOP works.
    popStatus s = _PopServer.uidl();
    if (s.OK())
      _UidlCmdOK = true;
    else
      Debug.out("Warning: This Server does not support UIDL commands");

    popStatus s1 = _PopServer.top(1, 1);
    if (s1.OK())
      _TopCmdOK = true;
    else
      {
        Debug.out("TOP: response='"+ s1.Response()+ "'");
        MsgDialog.create("Mail Server TOP command failed to read the Mail Header information\n" +
                         "JavaFaces may not be abble to support this server");
      }
    return s;
  }

  /** Utility method for testing purposes       **/
  public static void main(String[] args)
  {
    Debug.setDebugOn(true);

    // Needs host, user and password; it only opens and closes the mailbox.
    if (args.length < 3)
      {
        Debug.out("java FaceMailboxPop host user password");
        System.exit(0);
      }

    FaceMailboxPop t = new FaceMailboxPop( args[0], args[1], args[2] );
    t.open();
    t.close();
    System.exit(0);
  }
}
