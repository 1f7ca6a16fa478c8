/*
 * Keeps one shared, file-backed set of internal settings. create loads the file, or writes a new
 * one holding the program version if none exists; getRef returns the instance; save rewrites the
 * whole file. create must run first, because getRef and save depend on the static instance and
 * filename it sets.
 */
package com.melnevan.javafaces;

import com.melnevan.util.Debug;

import java.io.File;
import java.io.FileOutputStream;

/**  Contains internal values for JavaFaces.
 */
public class FaceProperties extends java.util.Properties
{
    private static FaceProperties _Properties;
    private static String         _Filename;

    /** Creates the singleton, loading it from the file or writing a new file   */

    public static FaceProperties create(String filename)
    {
        _Filename = filename;
        if (_Properties != null)
          Debug.out("FaceProperties.create(): Warning.  Already created.");

        // A second create replaces the instance, but earlier references keep the old object, and
        // save on either one writes to the newest filename.
        _Properties = new FaceProperties();

        try
        {
        	File propFile = new File(_Filename);
        	if (propFile.exists())
        	{
                java.io.FileInputStream in = new java.io.FileInputStream( propFile );
                _Properties.load(in);
                in.close();
        	}
        	else
        	{
        		_Properties.put("Version", JavaFaces.version());
        		_Properties.save();
        	}
        }
        catch (Exception e)
        {
            // Load failures are only logged, so the returned instance may be empty or partly
            // filled.
            Debug.out("FaceProperties: " + e.getMessage());
            return _Properties;
        }
        return _Properties;
    }

    /** Returns the singleton instance of FaceProperties   **/
    public static FaceProperties getRef()
    { return _Properties;  }

    /** Saves the state of the properties.    **/
    public synchronized void save()
    {
        String header="#JavaFaces Initialization file";
        try
        {
            // Overwrites the file completely, with the header written as a comment line.
            FileOutputStream out = new FileOutputStream( _Filename );
            super.save(out, header );
            out.close();
        }
        catch (Exception e)
        {
            Debug.out("FaceProperties.save(): " + e.getMessage());
        }
    }

  // test method
  public static void main(String[] args)
  {
    Debug.setDebugOn(true);
    FaceProperties po = FaceProperties.create("a.ini");
    String test = po.getProperty("Test1");

    Debug.out("Test1="+test);
    po.put("Test1", "This is a test");

    FaceProperties pr = FaceProperties.getRef();
    pr.put("Test2", "This is another test");
    po.save();
  }
}
