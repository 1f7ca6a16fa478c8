package com.melnevan.javafaces;

import com.melnevan.util.Debug;

import java.util.Hashtable;

/**
       The class {@code Mailmsg} represents the object used to contain information about a single
       email message.
*/
public class Mailmsg {
   private String[] _HeaderLines;   // raw header lines
   private boolean _HeadersParsed;  // indicator of headers parsed
   private Hashtable _Headers;
   private String _Key;
   private boolean _Modified;
   /**
    * -1 means the size has not been set.
    */
   private int _Size = -1;
   private String _Uidl;            // unique identifier of message (if supported)
   private int _MsgNum;             // message number used by the protocol to identify msg
   private boolean _ToBeDeleted = false;
   private boolean _KillCandidate = false;
   private String _ImageURL;
   private String _AudioURL;
   private String _PiconImageURL;
   private boolean _BuildIcon = false;
   private int _Action;
   public static final int ActionDone = 0;
   public static final int ActionDelete = 1;
   public static final int ActionRemove = 4;
   public static final int ActionResolve = 5;
   public static final int ActionResolveAfter = 6;
   public static final int ActionPiconDB = 7;
   public static final int ActionPiconDBDefer = 8;
   public static final int ActionDummy = 10;
   private int _ServerStatus;
   public static final int StatusUnknown = 0;
   public static final int StatusOld     = 1;
   public static final int StatusNew     = 2;

   private Face _Face;

   public Mailmsg(int msgnum) {
      _Headers = new Hashtable(40);
      _MsgNum = msgnum;
   }

   /**
    * Keys are stored trimmed and upper-cased, so lookups ignore case.
    */
   public synchronized void putHeader(String type, String value) {
      _Headers.put(type.trim().toUpperCase(), value);
   }

   public synchronized String getHeader(String type) {
      // Headers are parsed only on the first call after lines are set, and only if no earlier call
      // has parsed them. Parsing stops at the first empty or null line, which ends the header
      // block.
      if (!_HeadersParsed && _HeaderLines != null) {
         for (int i=0; i < _HeaderLines.length; i++) {
            String line = _HeaderLines[i];
            if (line == null || line.length() == 0) break;

            // combine any continuation lines
            for (int j=i+1; j < _HeaderLines.length; j++) {
               if (_HeaderLines[j] == null || _HeaderLines[j].length() <= 0) break;
               // A line that starts with a space or a tab continues the header.
               if (!Character.isWhitespace(_HeaderLines[j].charAt(0))) break;

               // the continuation line is appended with its leading whitespace
               line += _HeaderLines[j];
               i++;   // included in the line so skip it
            }

            String[] headerinfo = parse(line);
            // Lines with no key, such as a missing or leading colon, are skipped.
            if (headerinfo[0] == null || headerinfo[0].length() <= 0) continue;
            headerinfo[0] = headerinfo[0].toUpperCase();

            line = (String) _Headers.get(headerinfo[0]);
            if (line == null) {
               // no previous header of this type - just add with value
               putHeader(headerinfo[0], headerinfo[1]);
            } else {
               // combine this header with previous value
               line += headerinfo[1];
               // Repeated headers are joined with no separator, e.g. values "a" and "b" give "ab".
               putHeader(headerinfo[0], line);
            }
         }
         // After parsing, FROM is always present.
         verifyFromHeader();
         _HeadersParsed = true;
      }

      // use type as the key to the header value hashtable
      String value = (String) _Headers.get(type.toUpperCase());
      // Never returns null. An absent header gives "".
      return(value == null ? "" : value);
   }

   /**
    * Makes sure FROM has both a name and a host part. An empty FROM becomes "-@-". "Joe <joe>"
    * parses to name "joe" with no host, so it is rewritten as "joe@-" and the display name is
    * dropped.
    */
   private void verifyFromHeader() {
      String value = (String) _Headers.get("FROM");

      Debug.out("From: " + value);
      if (value == null || value.length() == 0) {
         value = "-@-";
      } else {
         // get network information from the From header
         String[] tokens = parseNetworkAddress(value);

         // check for the condition that the From header contains an
         // incomplete network address
         if (tokens[0].equals("-") || tokens[1].equals("-")) {

            //  correct From header information

            String newvalue = tokens[0] + "@" + tokens[1];
            Debug.out("Replace '" + value + "' with '" + newvalue + "'");
            value = newvalue;
         }
      }
      Debug.out("From: " + value);
      _Headers.put("FROM", value);  // store modified value
   }

   /**
    * The key prefers the UIDL, then Message-ID, then the message number. Without a UIDL this
    * parses the headers.
    */
   public synchronized String getKey() {
      if (_Uidl == null) {
         String key = getHeader("Message-ID");
         if (!key.equals("")) return(key);
         return(Integer.toString(_MsgNum));
      } else {
         return(_Uidl);
      }
   }

   public void setAction(int code) {
      _Action = code;
   }

   public int getAction() {
      return(_Action);
   }

   public synchronized void setServerStatus(int code) {
      _ServerStatus = code;
   }

   public synchronized int getServerStatus() {
      return(_ServerStatus);
   }

   public void setSize(int size) {
      _Size = size;
   }

   public int getSize() {
      return(_Size);
   }

   public synchronized int getMsgNum() {
      return(_MsgNum);
   }

   public synchronized void setUidl(String uidl) {
      _Uidl = uidl;
   }

   public synchronized void setHeaderLines(String[] headerlines) {
      _HeaderLines = headerlines;
   }

   public synchronized void setDeleteFlag(boolean flag) {
      _ToBeDeleted = flag;
   }

   public synchronized boolean getDeleteFlag() {
      return(_ToBeDeleted);
   }

   public synchronized void setKillCandidate(boolean flag) {
      _KillCandidate = flag;
   }

   public synchronized boolean getKillCandidate() {
      return(_KillCandidate);
   }

   public void setImageURL(String imageURL) {
      _ImageURL = imageURL;
   }

   public String getImageURL() {
      return(_ImageURL);
   }

   public void setPiconImageURL(String imageURL) {
      _PiconImageURL = imageURL;
   }

   public String getPiconImageURL() {
      return(_PiconImageURL);
   }

   public void setAudioURL(String audioURL) {
      _AudioURL = audioURL;
   }

   public String getAudioURL() {
      return(_AudioURL);
   }

   public void setFace(Face face) {
      _Face = face;
   }

   public Face getFace() {
      return(_Face);
   }

   public void setBuildIcon(boolean setting) {
      _BuildIcon = setting;
   }

   public boolean isBuildIcon() {
      return(_BuildIcon);
   }

   // parse a header line "key: text" into an array
   // of strings: [0]="key", [1]="text"
   private String[] parse(String headerline) {
      // Example: "Subject:  Hi " gives ["Subject", "Hi"]. Only text after the first colon is the
      // value.
      String[] tokens = null;
      int colonpos;

      tokens = new String[3];
      tokens[0] = "";   // initialize the return value in case of error
      tokens[1] = "";   // by default assume no header type or text

      if (headerline == null) return(tokens);

      colonpos = headerline.indexOf(':');
      // A colon at position 0 counts as no key.
      if (colonpos > 0) {
         tokens[0] = headerline.substring(0, colonpos);
         tokens[1] = headerline.substring(colonpos+1).trim();
      }
      return(tokens);
   }

   /**
      Parse a standard network address into its component parts.  From the address
      standards, the from header may look like:

          "From: name@host.domain (Name)"
      or  "From: name@host.domain"
      or  "From: Name <name@host.domain>"

      The method will return "-" values for the name or host if any parts of the required
      information are missing.  The return value has a fixed length of 3 - even the
      information field will have a "?" value if missing.

          [0] = "name"
          [1] = "host.domain"
          [2] = "Name"

      @param address is a string containing a standard network address
      @return String[] with three values
   */
   public static String[] parseNetworkAddress(String address) {
      String[] tokens = {"-", "-", "?"};   // default return values
      String netaddress = "";
      int ep, sp;
      boolean failed = false;

      if (address == null) {
         return(tokens);
      }

      // The angle-bracket form is tried first, then parentheses, then a bare address. lastIndexOf
      // makes the last pair in the string win.
      ep = address.lastIndexOf('>');
      if (ep != -1) {
         sp = address.lastIndexOf('<', ep);
         if (sp != -1) {
            tokens[2] = address.substring(0, sp).trim();
            netaddress = address.substring(sp+1, ep).trim();
         } else {
            failed = true;
         }
      } else {
         ep = address.lastIndexOf(')');
         if (ep != -1) {
            sp = address.lastIndexOf('(', ep);
            if (sp != -1) {
               tokens[2] = address.substring(sp+1, ep).trim();
               netaddress = address.substring(0, sp).trim();
            }
         } else {
            ep = address.lastIndexOf('@');
            if (ep != -1) {
               netaddress = address.trim();
            } else {
               failed = true;
            }
         }
      }

      if (!failed) {
         ep = netaddress.indexOf('@');
         if (ep == -1) {
            tokens[0] = netaddress.trim();
         } else if (ep == 0) {
            tokens[1] = netaddress.substring(1).trim();
         } else {
            tokens[0] = netaddress.substring(0, ep).trim();
            tokens[1] = netaddress.substring(ep+1).trim();
         }
      }
      return(tokens);
   }

}
