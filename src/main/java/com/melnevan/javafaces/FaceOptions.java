package com.melnevan.javafaces;

import com.melnevan.util.Debug;

import java.io.File;
import java.io.FileReader;
import java.io.StreamTokenizer;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Singleton holding options parsed from a file. Keys are stored upper-cased. A repeated key
 * collects its values into a Vector in file order.
 */
public class FaceOptions 
{
  /**
   * Null until the first constructor runs; each new instance replaces it.
   */
  private static FaceOptions _TheOptions; // reference to class FaceOptions

  private Hashtable _Options;

  private Hashtable _OptionsList;

  private final String  DefaultImageURL  = "http://images.example/q_mark.gif"; 

  private final String  NoMailURL  = "http://images.example/nomail.gif";

  private String _OptionsFile;      // string contains the filename of the Options File

  private Prompter _Prompter;

  /**
   * Constructor for FaceOptions.
   * If options are reread, parseOptions method is called.
   */
  FaceOptions(String optionsfile) throws FaceOptionsException
  {
    File file=null;
    boolean verified=false;
    String deflt    = "faces.opt";
    String title    = "Enter JavaFaces Options FileName";
    if (_TheOptions != null)
      Debug.out("Creating a new FaceOptions object"); 
 
    Debug.out("FaceOptions("+optionsfile+")");
    if (optionsfile == null)
      {
        _OptionsFile  = FaceProperties.getRef().getProperty("OptionsFile");
        Debug.out("OptionsFile="+_OptionsFile);
      }
    else
      _OptionsFile = optionsfile;

    // Loops until the name refers to an existing file. A missing file re-prompts with the old name
    // as default. An empty or cancelled prompt throws.
    while ( (_OptionsFile == null ) ||
            (_OptionsFile.length() == 0 )  || 
            (verified == false) )
      {
        if ((_OptionsFile == null ) || (_OptionsFile.length() == 0 ))
          {
            _OptionsFile = prompt("Enter name of Options File:", deflt, title);
            if ((_OptionsFile == null) || (_OptionsFile.length() == 0))
              throw new FaceOptionsException("Option file not specified");
          }
        try
          {
            file = new File(_OptionsFile);
            Debug.out("file="+file);

          }
        catch (Exception e)
          {
            Debug.out("Bad Filename",e);
          }

        if ((file != null) && (file.exists() == true))
          {
            verified = true;
            continue;
          }

        deflt     = _OptionsFile; // use prev option filename for prompt  
        title = "Options Filename invalid or not found\nPlease Reenter";
        _OptionsFile = null; 
      } 

    // The verified name is written back so the next start finds it.
    FaceProperties.getRef().put("OptionsFile", _OptionsFile);   // reset value

    _TheOptions = this;
  }	// constructor 

  /**
   * Called to parse and set options in this FaceOptions object.  This 
   * routine can be called multiple times, but only the command OPTIONS
   * file name (_OptionsFile), or a filename passed via the argument
   * should be parsed more than once with this command. 
 * @throws FaceOptionsException 
   */
  public void parseOptions(String OptionsFile) throws FaceOptionsException
  {
    // list of keys that requires quotes \" \" around arguments to preserve spaces
    String reparsekeys[] = {"SELECT", "SELECTAFTER", "KILLSELECT"};
    // Applies only to the current line; it is reset when the line is stored.
    boolean reparse = false;

    Debug.out("parseOptions("+OptionsFile+")");
    String parsefile = OptionsFile;
    // Only the top-level call (null) creates a fresh table. INCLUDE calls add to the same table,
    // so a call with a file name needs an earlier null call.
    if (OptionsFile == null)
      {
        parsefile = _OptionsFile;
        _Options = new Hashtable(40);
      }

    FileReader filereader  = null;
    try
      {
        filereader = new FileReader(parsefile);
      }
    catch (java.io.FileNotFoundException e)
      {
        Debug.out("File not found. '"+parsefile+"'");
        throw new FaceOptionsException("File not found");
      }
    StreamTokenizer tokenstream  = new StreamTokenizer(filereader);

    tokenstream.slashSlashComments(true);
    tokenstream.slashStarComments(true);
    // Each line is one key/value pair, so line ends must come back as tokens.
    tokenstream.eolIsSignificant(true);

    tokenstream.ordinaryChars(48, 57);         // clear setting, Numbers
    // Digits become word characters so values such as "20" arrive as text in sval, not as numbers.
    tokenstream.wordChars(48, 57);

    try
      {
        String  key = null;
        String  val = "";
        int     t;
        Object  obj;

        // A last line with no line end is stored at the end of the file.
        while ( (t = tokenstream.nextToken()) != StreamTokenizer.TT_EOF || key != null )
          {
            switch (tokenstream.ttype)
              {
                case StreamTokenizer.TT_WORD:
                  // The first word on a line is the key; following words are joined with single
                  // spaces.
                  if (key == null)
                    {
                      key = tokenstream.sval.trim().toUpperCase();
                      for (int i=0; i<reparsekeys.length; i++)
                        if (key.equals(reparsekeys[i] ))
                          {
                            reparse = true;
                            break;
                          }
                    }
                  else
                    val = val + " " + tokenstream.sval;
                  break;
                case '\"':
                  // For SELECT keys the quotes are kept so later parsing can keep spaces. For
                  // example, SELECT "a b" c stores "a b" c with its quotes.
                  if (reparse)
                    val = val + " \"" + tokenstream.sval+"\"";
                  else
                    val = val + " " + tokenstream.sval;
                  break;
                // A line end, or the end of the file, stores a pair. Blank lines have no key and
                // are ignored.
                case StreamTokenizer.TT_EOF:
                case StreamTokenizer.TT_EOL:
                  val = val.trim();
                  if (key != null)
                    {
                      // The included file is parsed in place into the same table. Any failure
                      // there becomes a FaceOptionsException.
                      if ( key.equals("INCLUDE") )
                        {
                          try
                            {
                              Debug.out("Read Include file: "+ val);
                              parseOptions(val);
                            }
                          catch (Exception e)
                            {
                              Debug.out("Failed parsing Include file "+val);
                              throw new FaceOptionsException("Could not parse Include File\n'"+val+"'");
                            }
                        }
                      else
                        {
                          obj = _Options.get(key);
                          // A second occurrence of a key turns the entry into a Vector that holds
                          // every value.
                          if (obj == null)
                            _Options.put(key, val.trim());
                          else
                            {
                              if (obj instanceof Vector)
                                {
                                  ((Vector)obj).addElement(val);
                                }
                              else
                                {
                                  Vector  v = new Vector(5);
                                  v.addElement(obj);
                                  v.addElement(val);
                                  _Options.put(key, v);
                                }
                            }
                        }
                      key = null;
                      val = "";
                      reparse = false;
                    }
                  break;
                default:                // all other single character
                  // Other single characters are appended with no space before them, while the next
                  // word gets one.
                  val = val + String.valueOf((char) tokenstream.ttype);
              }
          }
        filereader.close();
      }
    catch (java.io.IOException e)
      {
        Debug.out("Error while reading Options File. " + parsefile);
        throw new FaceOptionsException("Error reading Options File");
      }     
    finally
      {
        try { filereader.close(); } catch (java.io.IOException e) {}
      }

    // ID_OPTIONS_CHANGED fires only after the top-level parse, so listeners see the complete
    // options.
    if (OptionsFile == null)
      JavaFaces.getRef().fireFaceEvent( FaceEvent.ID_OPTIONS_CHANGED );   // options have been set
  }

  /** Called at startup to verify options have been set correctly. 
   *  Produce user friendly errors if not.
   */
  public boolean verifyOptions()
  {
    String pgm   = JavaFaces.version();
    String opt   = get("Version", "Unknown");
    String msg;
    boolean errs = false;

    // Only the first three characters of the two versions are compared, ignoring case.
    if ( ! pgm.regionMatches(true, 0, opt, 0, 3) )
      {
        msg  = "Your Option file version is Version: "+opt+"\n"+
               "JavaFaces version is Version: "+pgm+"' \n \n";
        errs = true;
      }
    else
      msg = "Your Option file has errors: \n \n";

    // Missing image URLs get built-in defaults but are still reported as errors.
    if ( get("NoMailURL",null) == null )
      {
        msg  = msg + "Add NoMailURL \n";
        put("NoMailURL", NoMailURL);
        errs = true;
      }

    if ( get("DefaultImageURL",null) == null )
      {
        msg  = msg + "Add DefaultImageURL \n";
        put("DefaultImageURL", DefaultImageURL);
        errs = true;
      }

    String servervector[] = null;	  // Mail servers available.
    servervector = getList( "MailServer" );
    if (servervector.length > 0)
      {
        // log servers listed in options file
        for(int i=0; i<servervector.length; i++)
          {
            Debug.out(servervector[i]);
          }
      }
    else
      {
        msg  = msg + "No Mail Server specified! \n";
        errs = true;
      }

    String piconlist[] = null;
    piconlist = getList( "PIconDB" );
    if (piconlist.length > 0)
      {
        // log PIcon databases listed in options file
        for(int i=0; i < piconlist.length; i++)
          {
            Debug.out(piconlist[i]);
          }
      }
    else
      {
        msg  = msg + "No PIconDB specified! \n";
        errs = true;
      }

    if (errs)
      {
        Debug.out(msg);
        MsgDialog.create(msg);
        return false;
      }
    else
      return true;
  }	// verifyOptions

  public static FaceOptions getRef()
  {
    return _TheOptions;
  }

  /**
   * Returns the value of an Option.
   */
  public String get(String s)
  {
    return get(s, "");
  }

  /**
   * Returns the value associated with the Option; otherwise, returns the default value. 
   */
  public String get(String s, String dflt)
  {
    String value = null;
    // Lookups ignore case because keys are stored upper-cased.
    Object obj = _Options.get(s.toUpperCase());

    if ( obj == null )
      value = dflt;
    else
      {
        if (obj instanceof String)
          value = (String)obj;
        else
          {
            Vector v = (Vector) obj;
            Debug.out("Requested Single value for key="+s);
            Debug.out("but there are multiple values. Using last value!");
            // For a multi-valued option, the last value in file order wins.
            value = (String)v.lastElement();
          }
      }

    // "*PROMPT*" in any case asks the user on every call, since the answer is not stored. Cancel
    // gives the default.
    if ( (value != null) && (value.toUpperCase().equals("*PROMPT*")) )
      {
        value = prompt("Enter "+s+":", dflt);
        if (value == null)
          value = dflt;
      }
    return value;
  }

  /**
   * Returns TRUE if option is set to TRUE; otherwise, returns the default boolean. 
   **/
  public boolean getBoolean(String option, boolean dflt)
  {
    String value = get(option, null);
    if (value == null)
      return dflt;

    // Only "TRUE" in any case counts as true. Any other value gives false, not the default.
    return ( (value.toUpperCase().equals("TRUE")) ? true:false );
  }

  /**
   * Returns the value associated with the Option; otherwise, returns the default value. 
   **/
  public int getInt(String option, int dflt)
  {
    String value = get(option, null);
    if (value == null)
      return dflt;

    try
      {
        // A value that is not an integer is logged and the default returned.
        return Integer.parseInt(value);
      }
    catch (java.lang.NumberFormatException nfe)
      {
        Debug.out("Error Option: "+option+"=" + value+" " + nfe);
        return dflt;
      }
  }

  public void put(String option, String value)
  {
    Debug.out("FaceOptions.put: "+option+" Value:"+value);
    // A null value removes the option.
    if (value != null)
      _Options.put(option.toUpperCase(), value);
    else
      _Options.remove(option.toUpperCase());
  }

  /**
   * Returns a string array for a single or multiple value Option
   */
  public String[] getList(String option)
  {
    String value[] = null;
    Object obj = _Options.get(option.toUpperCase());
    // A missing option gives an empty array, never null.
    if ( obj == null )
      return (new String[0]);

    if (obj instanceof String)
      {
        value = new String[1];
        value[0] = (String)obj;
      }
    else
      {
        Vector  v = (Vector)obj;
        int n = v.size();
        value = new String[n];
        for (int i=0; i<n; i++)
          value[i] = (String)v.elementAt(i);
      }
    return value;
  }

  private String prompt(String type, String dflt)
  {
    return  prompt(type, dflt, "JavaFaces Options");
  }

  /**
   * Returns null unless the prompt was confirmed.
   */
  private String prompt(String type, String dflt, String title)
  {
    Prompter p = Prompter.create();

    p.setTextInputPrompt(type, dflt, title);
    p.show();
    int status = p.getStatus();

    if ( status == 2 )      // prompt confirmed
      return p.getTextInput();
    else
      return null;
  }	// prompt 

}
