package com.melnevan.javafaces;

import com.melnevan.util.Debug;
import com.melnevan.util.Log;

import java.util.Date;
import java.util.Vector;

/**
       The class {@code JavaFaces} is the main class for JavaFaces.  It handles
       program initialization and starts up the main processing by creating
       the mailbox of the current server.
*/
public class JavaFaces implements Runnable {
   // the single "JavaFaces" object, reachable through getRef()
   static JavaFaces _JavaFaces;
   static final String _Version = "2.0";
   static final String _VersionDate = "June 22, 1998";

   boolean _FlagWakeup = false;
   boolean _FlagCheckMail = false;
   boolean _FlagResetMail = false;
   boolean _FlagResetServer = false;
   boolean _FlagQuitMail = false;
   boolean _FlagAudio = false;
   boolean _FlagCheckAddress = false;
   int _Delay;

   private FaceProperties _Properties;

   private String _OptionsFile;
   private FaceOptions _Options;

   private FaceResolver _Resolver;
   private Thread _ResolverThread;

   private FaceCache _Cache;

   private FaceFrame _FaceFrame;

   private FaceBoard _FaceBoard;
   private Thread _FaceBoardThread;

   private FaceMailbox _Mailbox;
   private int _MailboxMsgCount;   // indicates if new msgs (-1 first time through)
   private int _OldMsgCount;   // used for new title line information
   private Thread _MailboxThread;

   private PiconDB _PiconDB;
   private Thread _PiconDBThread;

   private FaceServer _Server;     // Current server info
   private FaceServer[] _ServerList; // List of empty Server info objects
   private int _ServerCurrent;     // index into _ServerList to current Server info

   private Vector _FaceEventListeners;

   private FaceAudio _FaceAudio;
   private Thread _FaceAudioThread;

   public static String version() {
      return(_Version + " - " + _VersionDate);
   }

   public static JavaFaces getRef() {
      // Valid only after main has created the instance; before that the assertion fails.
      Debug.assert_(_JavaFaces != null, "JavaFaces instance not available");
      return(_JavaFaces);
   }

   /**
      This is the default constructor for the class {@code JavaFaces}
   */
   private JavaFaces() {
   }

   /**
    * Options must be parsed before logging starts, because the log switch and log file name come
    * from them. On an options error the quit flag is set and main exits after this returns.
    */
   public void init() {
      String dir;

      // create general properties information
      _Properties = FaceProperties.create("JavaFaces.ini");

      // initial call to setup Program Options
      if (!setupOptions()) {
         // main checks this flag right after init and exits.
         _FlagQuitMail = true;
         return;   // Program Options creation error
      }

      // setup logging for the entire system
      boolean log = (_Options.get("Log", "true").equals("true")) ? true : false;
      Log.setLogOn(log, _Options.get("LogFile", "faces.log"));
      Log.out("Start", "Start JavaFaces Version " + version());

      FaceServer.createList();      // creates list of FaceServers
      _ServerList = FaceServer.getList();

      _FaceAudio = new FaceAudio();

      // initialize the cache index if a directory was provided
      dir = _Options.get("CacheDirectory", null);
      if (dir != null) {
         try {
            // Saves the index of any cache this replaces before a new one is opened.
            if (_Cache != null) _Cache.writeIndex();   // save current index
            _Cache = new FaceCache(dir);

         } catch (Exception e) {
            Debug.out("Unable to open the Image Cache");
            // A cache that fails to open leaves _Cache null, so every user of getCacheRef must
            // allow for null.
            _Cache = null;
         }
      }

      _Resolver = new FaceResolver();

      // thread used for Picons Database information
      _PiconDB = new PiconDB();

      // create the canvas objects
      _FaceBoard = new FaceBoard();
      // The board must be set up before the frame, which is built around it.
      _FaceBoard.setup();

      // setup for a new frame
      _FaceFrame = new FaceFrame(_FaceBoard);
      // The cursor stays busy until some later setBusy(false) call.
      _FaceFrame.setCursorBusy(true);
   }

   /**
      Set up the options to reflect what is located in the current ini file.
      @return true if successful setup; false if options not parsed properly
   */
   private boolean setupOptions() {
      Debug.out("setupOptions():");
      try {
         if (_Options == null)
            _Options = new FaceOptions(_OptionsFile);
         _Options.parseOptions(null);
      } catch (Exception e) {
         String msg = "Options Error: " + e.getMessage();
         Log.out("Options", msg);
         MsgDialog.create(msg);

         return(false);
      }
      _Options.verifyOptions();
      if (_Options.getBoolean("Debug", false)) Debug.setDebugOn(true);

      String file = _Options.get("DebugFile", null);
      if (file != null) Debug.setDebugFile(file);

      // check for disabling JIT
      if (_Options.getBoolean("nojit", false))
         jitDisable();       // disabled by option
      else if (Debug.isDebugOn() && _Options.getBoolean("nojit", true))
         jitDisable();       // disabled by default if debugging

      if (Debug.isDebugOn()) {
         // The first 19 characters of Date.toString() drop the zone and year, e.g. "Mon Jun 22
         // 14:05:09".
         Debug.out("Start JavaFaces Version " + version() +
            " at " + new Date().toString().substring(0, 19));

         String version = System.getProperty("java.version");
         Debug.out("java.version=" + version);

         String os = System.getProperty("os.name");
         Debug.out("os.name=" + os);

         String userdir = System.getProperty("user.dir");
         Debug.out("user.dir=" + userdir);

         // This is the method to determine if JIT is off
         String compiler = System.getProperty("java.compiler");
         Debug.out("java.compiler=" + compiler);
         Debug.printStackTrace("Verify if JIT is off");
      }

      // need to special case _Delay - used frequently by the Mailbox class
      _Delay = Integer.parseInt(_Options.get("DelayTime"));

      // capture the current AudioSupport flag
      _JavaFaces._FlagAudio = _Options.getBoolean("AudioSupport", false);

      return(true);
   }

   /**
      Refresh all system options after the user has modified one or more of them.
   */
   public void refreshOptions() {
      Debug.out("refreshOptions():");
      // The result is ignored. On a parse error the dialog is shown and the other settings keep
      // their old values.
      setupOptions();
   }

   /**
      Called to set the current server for use.
      @param ServerNumber is the index to the new Server information
   */
   public void setServer(int ServerNumber) {
      Debug.out("JavaFaces.setServer " + ServerNumber);
      // ServerNumber must index _ServerList; run reads it at the start of its next pass. Choosing
      // the current server again does nothing.
      if (_ServerCurrent != ServerNumber) {
         // setup to change servers
         _ServerCurrent = ServerNumber;
         _FlagResetServer = true;
         _FlagCheckMail = true;
         _FlagWakeup = true;
      }
   }

   /**
      The method {@code run} starts the worker threads and then services the
      mailbox of the current server, repeating while a server reset is requested.
   */
   public void run() {
      // Worker threads are started only when their field is null, so a thread is never started
      // twice.
      Debug.out("JavaFaces.run()");

      if (_FaceAudioThread == null) {
         Debug.out("Start FaceAudioThread");
         _FaceAudioThread = new Thread(_FaceAudio, "FaceAudioThread");
         _FaceAudioThread.start();
      }

      // -1 marks the first pass through the mailbox.
      _MailboxMsgCount = -1;   // message specifying first time
      _OldMsgCount = 0;        // reset the old message count

      if (_ResolverThread == null) {
         Debug.out("Start FaceResolverThread");
         _ResolverThread = new Thread(_Resolver, "ResolverThread");
         _ResolverThread.start();
      }

      // slight delay to allow thread to find waiting
      try { Thread.sleep(200); } catch (Exception e) {}

      // Each 200 ms pause gives the new thread time to reach its wait. The queuePut(null) that
      // follows then wakes it.
      Debug.out(_ResolverThread.toString() + " isAlive=" + _ResolverThread.isAlive());

      // wake up the Resolver
      _Resolver.queuePut(null);

      // thread used to search Picons Database information
      if (_PiconDBThread == null) {
         Debug.out("Start PiconDBThread");
         _PiconDBThread = new Thread(_PiconDB, "PiconDBThread");
         _PiconDBThread.start();
      }

      // slight delay to allow thread to find waiting
      try { Thread.sleep(200); } catch (Exception e) {}

      Debug.out(_PiconDBThread.toString() + " isAlive=" + _PiconDBThread.isAlive());

      // wake up the PiconDB
      _PiconDB.queuePut(null);

      if (_FaceBoardThread == null) {
         Debug.out("Start FaceBoardThread");
         _FaceBoardThread = new Thread(_FaceBoard, "FaceBoardThread");
         _FaceBoardThread.start();
      }

      // slight delay to allow thread to find waiting
      try { Thread.sleep(200); } catch (Exception e) {}

      Debug.out("Threads should be started!");

      // outside loop  servicing FaceServer objects
      do {
         // Cleared before each pass so that only a setServer call made during this mailbox's run
         // causes another pass.
         _FlagResetServer = false;

         // access to correct server
         Debug.out("Access MailServer");
         _Server = _ServerList[_ServerCurrent];

         // access/store the login/passwd information
         while (!_Server.verifyLoginInfo()) {
            if (!_Server.getLoginInfo()) {
               // The break leaves only this while loop, and the mailbox is still created.
               _FlagQuitMail = true;
               break;
            }
         }

         // mailbox object for the current Server
         Debug.out("Create Mailbox object for " + _Server.toString());
         _Mailbox = _Server.createMailbox();
         // Leaving the loop here goes straight to saving state and exiting.
         if (_Mailbox == null) break;  // setup error
         _Mailbox.init();   // all verifications required before thread starts

         Debug.out("Start Mailbox thread");
         _MailboxThread = new Thread(_Mailbox, "MailboxThread");
         _MailboxThread.start();

         try {
            Debug.out("waiting...");
            // Blocks until the mailbox thread finishes. A server switch takes effect only after
            // that.
            _MailboxThread.join();
         } catch (Exception e) { ; }

         // Cleared so the next server's pass does not start with a quit request.
         _FlagQuitMail = false;
      } while (_FlagResetServer);

      if (_Cache != null) _Cache.writeIndex();  // save current index
      _Properties.save();   // save general properties between sessions
      Debug.out("JavaFaces is done!");
      Log.out("Stop", "JavaFaces is done!");

      // Ends the VM, which also stops the worker threads still waiting on their queues.
      System.exit(0);
   }

   /**
    * Assumes run has started every thread. A thread field that is still null makes this throw. The
    * queuePut(null) calls nudge each worker.
    */
   public static void displayDebugInfo() {
      Runtime runtime = Runtime.getRuntime();
      Debug.out("Memory: Total=" + runtime.totalMemory() + "  Free=" + runtime.freeMemory());

      Thread t = _JavaFaces._MailboxThread;
      Debug.out(t.toString() + " isAlive=" + t.isAlive());

      t = _JavaFaces._ResolverThread;
      Debug.out(t.toString() + " isAlive=" + t.isAlive());
      _JavaFaces._Resolver.queuePut(null);

      t = _JavaFaces._PiconDBThread;
      Debug.out(t.toString() + " isAlive=" + t.isAlive());
      _JavaFaces._PiconDB.queuePut(null);

      t = _JavaFaces._FaceBoardThread;
      Debug.out(t.toString() + " isAlive=" + t.isAlive());
      _JavaFaces._FaceBoard.queuePut(null);

      t = _JavaFaces._FaceAudioThread;
      Debug.out(t.toString() + " isAlive=" + t.isAlive());
      _JavaFaces._FaceAudio.queuePut(null);
   }

   public synchronized void addFaceEventListener(FaceEventListener rcl) {
      if (_FaceEventListeners == null) {
         _FaceEventListeners = new Vector(10);
      }

      // A listener is added only once.
      if (!_FaceEventListeners.contains(rcl)) {
         _FaceEventListeners.addElement(rcl);
      }
   }

   public synchronized void removeFaceEventListener(FaceEventListener rcl) {
      if (_FaceEventListeners == null) return;

      _FaceEventListeners.removeElement(rcl);
   }

   public void fireFaceEvent(int id) {
      Vector targets = null;

      synchronized(this) {
         if (_FaceEventListeners == null) return;

         // Dispatch works on a copy taken under the lock. Listeners added or removed during
         // dispatch do not affect the current event, and listeners are called without the lock. A
         // listener that throws stops delivery to those after it.
         targets = (Vector) _FaceEventListeners.clone();
      }

      FaceEvent event = new FaceEvent(this, id);

      for (int i = 0; i < targets.size(); i++) {

         FaceEventListener target =
            (FaceEventListener) targets.elementAt(i);

         target.actionPerformed(event);
      }
   }

   public FaceCache getCacheRef() {
      return(_Cache);
   }

   public FaceResolver getResolverRef() {
      return(_Resolver);
   }

   public PiconDB getPiconDBRef() {
      return(_PiconDB);
   }

   public FaceBoard getFaceBoardRef() {
      return(_FaceBoard);
   }

   public FaceAudio getFaceAudioRef() {
      return(_FaceAudio);
   }

   public FaceOptions getFaceOptionsRef() {
      return(_Options);
   }

   /**
    * The next setupOptions call overwrites this with DelayTime.
    */
   public void setDelay(int delay) {
      _Delay = delay;
   }

   /**
      Set the cursor busy state for the application.
      @param busy is set to true if cursor is to be displayed as busy
   */
   public void setBusy(boolean busy) {
      Debug.out("Cursor busy = " + busy);
      _FaceFrame.setCursorBusy(busy);
   }

   public static void jitDisable() {
      Debug.out("Disable JIT Compiler");
      // This is only a request that the VM may ignore. That is why setupOptions logs java.compiler
      // in debug mode.
      Compiler.disable();
   }

   /**
      Simple main method used to start JavaFaces processing.
      @param args may contain an alternate options file and the flags -d and -nojit
   */
   public static void main(String[] args) {
      // wrapped in a try/catch block to catch problems during
      // initialization or processing.
      try {

         // create the main object
         _JavaFaces = new JavaFaces();

         // check for flags and an alternate options file
         for (int i=0; i < args.length; i++) {
            // Any argument that is not a flag is taken as the options file, and the last one wins.
            // -d turns debug on before the options are read.
            if (args[i].equals("-d"))
               Debug.setDebugOn(true);
            else if (args[i].equals("-nojit"))
               jitDisable();
            else if (args[i].equals("?")) {
               System.out.println("Options:  -d  -nojit  your.opt");
               System.exit(0);
            } else
               _JavaFaces._OptionsFile = args[i];
         }

         _JavaFaces.init();

         if (_JavaFaces._FlagQuitMail) {
            Debug.out("Failed during initialization");
            System.exit(0);      // pre-start processing failed
         }

         // start the thread to walk the mailboxes
         Thread jf = new Thread(_JavaFaces, "JavaFaces");
         jf.start();
         // The catch below sees only exceptions from argument handling and init. Exceptions inside
         // run stay on its own thread.
         jf.join();

      } catch (Exception e) {
         Debug.out(e);
      }
   }

}
