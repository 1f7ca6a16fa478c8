package com.melnevan.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/*
 * Class Log is ued to keep a logfile - A console version of javafaces
 * users of this class have to provide their own events for logging
 */
public class Log
{
    static boolean LogOn = false;
    static String LogFile = "";
    public static PrintWriter LogOut = null;

    private Log() {
    }

    public static void setLogOn(boolean OnOff, String file)
    {
        // LogOn stays set even if the file cannot be opened; out() then writes nothing because
        // LogOut is null.
        LogOn = OnOff;
        LogFile = file;
        if (LogOut != null)
            LogOut.close();     // a second call replaces the file
        LogOut = null;
        try {
            // Appends to an existing log with auto-flush, so earlier runs are kept. No file name
            // leaves no file.
            if (file != null)
                LogOut = new PrintWriter(new FileOutputStream(file, true), true);
        }
        catch(IOException e) {
            LogOut = null;
            System.err.println("Unable to setup Log output file");
        }
    }

    public static void out(String id, String logstr)
    {
        if (LogOn)   {
            // Keeps the first 19 characters of Date.toString(): weekday, month, day and time.
            String logtime = new Date().toString().substring(0, 19); // skip the timezone and year
            if (LogOut != null)   {
                String line = id + ": " + logtime + " " + logstr;
                System.out.println(line);
                // Adds '\r' before the line separator, so lines end in CRLF where the separator is
                // '\n'.
                LogOut.println(line+'\r');
                LogOut.flush();
            }
        }
    }

    public static void exception(Exception e)
    {
        // The message goes through out() and appears only when LogOn is set. The stack trace is
        // written whenever LogOut exists.
        out("Exception", e.getMessage());
        if (LogOut != null)   {
            e.printStackTrace(LogOut);
            LogOut.flush();
        }
    }

    /* Test Harness to exercise the LOG methods */
    public static void main(String argv[])
    {
        Log.setLogOn(true, "log.txt");
        Log.out("test", "data");
    }
}
