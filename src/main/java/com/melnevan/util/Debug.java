/*
 * Writes debugging messages to standard error, to a file, or to both, controlled by static
 * switches shared by all callers. setDebugOn enables console output and setDebugFile opens or
 * drops the file; each recomputes debugOn, so the order of those calls does not matter. The out
 * methods build a line, optionally prefixed with the current thread name, and write it to
 * whichever outputs are enabled, routing Throwables to the stack trace printer. assert_ checks
 * conditions only while debugging is on.
 */
package com.melnevan.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/*
** Support class for output of debugging information
** Supports debugging information to a file and stdout
*/
public class Debug
{
    /**
     * Thread-name prefixing starts out on and applies to every line written by the out methods.
     */
    static boolean debugThread = true;
    /**
     * Derived flag that is true when console output is on or a file is open; it is recomputed by
     * both setters rather than set directly.
     */
    static boolean debugOn = false;
    static boolean debugOut = false;
    static String debugFileName = null;
    public static PrintWriter debugFile = null;

    /* Turn all debugging on-Off */
    public static void setDebugOn(boolean OnOff)
    {
        debugOut = OnOff;
        // Turning console output off leaves debugOn true while a file is still open, so file
        // logging continues.
        debugOn = debugOut || debugFile != null;
    }

    /* Turn on thread info */
    public static void setDebugThreadOn(boolean OnOff)
    {
        debugThread = OnOff;
    }

    public static boolean isDebugOn()
    {
        return debugOn;
    }

    /* Set debugging output to a File */
    public synchronized static void setDebugFile(String filename)
    {
        // Asking again for the file that is already open keeps the current stream instead of
        // reopening and truncating it.
        if (debugFile != null && debugFileName.equals(filename))
            return;
        if (debugFile != null)
            debugFile.close();
        if (filename == null) {
            debugFileName = null;
            debugFile = null;
        }
        else {
            debugFileName = filename;
            try {
                // FileOutputStream without an append flag truncates the file, so each newly named
                // file starts empty; if opening fails, file output stays off.
                debugFile = new PrintWriter(new FileOutputStream(debugFileName));
            }
            catch(IOException e) {
                debugFile = null;
                System.err.println("Unable to setup Debug output file");
            }
        }
        debugOn = debugOut || debugFile != null;
    }

    /*
    ** Print a debugging object
    ** If object is a Throwable then call out wiuth the Exception info
    ** Else Just print the object
    */
    public synchronized static void out(Object debugobj)
    {
        if (debugOn)   {
            if (debugobj instanceof Throwable)   {
                // A Throwable is printed as its message followed by its stack trace, and the
                // return skips the plain-object branch.
                out(((Throwable) debugobj).getMessage(), (Throwable) debugobj);
                return;
            }
            else   {
                String strobj;
                if (debugobj == null)  {
                    strobj = "Object=null";
                }
                else  if (debugobj instanceof String)
                    strobj = (String) debugobj;
                else   {
                    String type = debugobj.getClass().getName();
                    // Objects other than strings are tagged with their class, so an Integer 5
                    // passed as an object prints java.lang.Integer=5.
                    strobj = type +  "=" + debugobj.toString();
                }

                String t;
                if (debugThread)
                    t = Thread.currentThread().getName() + ": " + strobj;
                else
                    t = strobj;

                if (debugOut)
                    System.err.println(t);
                if (debugFile != null)      {
                    debugFile.println(t);
                    // Flushing after every line keeps the file current even if the process ends
                    // abruptly.
                    debugFile.flush();
                }
            }
        }
    }

    /**
     * The primitive overloads convert to text, so they take the String branch and print without a
     * class name.
     */
    public static void out(boolean primitive)   {
        out(String.valueOf(primitive));
    }

    public static void out(char primitive)  {
        out(String.valueOf(primitive));
    }

    public static void out(byte primitive)  {
        out(String.valueOf(primitive));
    }

    public static void out(short primitive)  {
        out(String.valueOf(primitive));
    }

    public static void out(int primitive)  {
        out(String.valueOf(primitive));
    }

    public static void out(long primitive)  {
        out(String.valueOf(primitive));
    }

    public static void out(float primitive)  {
        out(String.valueOf(primitive));
    }

    public static void out(double primitive)  {
        out(String.valueOf(primitive));
    }

    /* Print out a debugging msg and exception info */
    public synchronized static void out(String debugmsg, Throwable e)
    {
        String t;
        if (debugThread)
            t = Thread.currentThread().getName() + ": " + debugmsg;
        else
            t = debugmsg;
        // There is no debugOn check here; the two outputs are tested directly, which gives the
        // same result because debugOn is true exactly when one of them is enabled.
        if (debugOut)   {
            System.err.println(t);
            e.printStackTrace();
        }
        if (debugFile != null)   {
            debugFile.println(t);
            e.printStackTrace(debugFile);
            debugFile.flush();
        }
    }

    /* Print out generated stack trace when called */
    public static void printStackTrace(String debugmsg)
    {
        if (debugOn)   {
            try    {
                // Throwing and catching a fresh Exception captures a stack trace of this call site
                // without interrupting the caller.
                throw new Exception(debugmsg);
            }
            catch(Exception e)    {
                out(debugmsg, e);
            }
        }
    }

    /* Do not show "Assert Failure" if assert==true */
    public static void assert_(boolean asserted)
    {
        // With debugging off, a false assertion passes without any effect.
        if (debugOn)    {
            if (!asserted)
                throw new RuntimeException("Assertion Failed");
        }
    }

    /* Do not show "Assert Failure" if assert==true */
    public static void assert_(boolean asserted, String debugmsg)
    {
        if (debugOn)    {
            if (!asserted)
                throw new RuntimeException("Assertion Failed: " + debugmsg);
        }
    }

/*
 * Test Harness to exercise the Debug methods
 */
    public static void main(String argv[])
    {
        setDebugOn(true);

        out("Testing the Debug class");
        setDebugFile("debug.txt");

        out("Test Debug output to File");
        printStackTrace("test StackTrace");

        try     {
            String test = "test";
            test = test.substring(5);
       }
       catch (Exception e)   {
           out("Catch expected StringIndexOutOfBounds");
           out(e);
       }

       Thread tobj = null;
       out(tobj);
       tobj = new Thread();
       out(tobj);

       // Both console output and the file must be off for debugOn to become false, so the next
       // line prints nothing.
       setDebugOn(false);
       setDebugFile(null);
       out("Should not show up");
       setDebugOn(true);

       int testit = 5;
       out(testit);
       assert_(testit==5);
       assert_(testit==5, "testit=" + testit);
       out("We should fail with an \"Assert Failure\" on the next stmt");
       // Deliberately false, so this last call throws and ends the harness with an uncaught
       // RuntimeException.
       assert_(testit==6);
    }
}
