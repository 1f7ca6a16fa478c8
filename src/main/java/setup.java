/*
 * Generates a launcher script in the working directory: jf.bat with batch syntax on Windows and
 * OS/2, or jf.sh with shell syntax otherwise. main reads the arguments into the static flags,
 * checks the Java version, picks the platform and launcher type, then calls writeComments and
 * writeCmd on one shared writer. The static fields carry the parsed choices into those writers, so
 * they must be set before either writer runs. When no launcher type is given, getType probes the
 * Java install on Windows and other platforms use fixed defaults.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

public class setup {

	/**
	 * Indexes into TYPES, so each constant must match the position of its name in that array.
	 */
	private static final int TYPE_JAVA = 0;
	private static final int TYPE_JRE = 1;
	private static final int TYPE_JVIEW = 2;
	private static final int TYPE_JAVAPM = 3;
	private static final int TYPE_UNKNOWN = 4;
	private static final String[] TYPES = {"java", "jre", "jview", "javapm", "????"};
	/**
	 * Stays TYPE_UNKNOWN until an argument names a type or platform detection picks one.
	 */
	private static int _type = TYPE_UNKNOWN;
	/**
	 * The command word written into the script: a recognised type name, any unrecognised argument,
	 * or else the TYPES entry for the detected type.
	 */
	private static String _cmd = null;
	private static boolean _debug = false;
	private static String _javamail = null;
	private static boolean _nojit = false;

	/**
 	* Produces jf.bat (win32) or jf.sh (unix) for running jf.
 	*/
	public static void main(String[] argv) {
		String javacmd = null;
		String fn = null;
		boolean win = false;
		BufferedWriter shell = null;
		String osname = "";

		_type = TYPE_UNKNOWN;
		// Arguments may come in any order. An unrecognised argument becomes the command only while
		// no type name has been seen, so "jre mycmd" keeps "jre".
		for (int i=0; i<argv.length; i++) {
			String arg = argv[i];
		    System.out.println(arg);
			if (arg.equals("-d")) {
				_debug = true;
				_nojit = true;
			} else if (arg.equals("-nojit")) {
				_nojit = true;
			} else if (arg.indexOf("mail.jar") >= 0) {
				File test = new File(arg);
				if (! test.exists()) {
					badJavamail(arg);
				} else {
					_javamail = arg;
				}
			} else {
				for (int j=0; j<TYPES.length; j++) {
					if (TYPES[j].equalsIgnoreCase(arg)) {
						_type = j;
						_cmd = TYPES[j];
					}
				}
				if (_type == TYPE_UNKNOWN) {
					_cmd = arg;
				}
			}
		}

		// Get JDK version
		String version = System.getProperty("java.version");
		System.out.println("java.version="+version);
		// A 1.0 runtime gets a message and no script is written.
		if (version.startsWith("1.0")) {
			recommend11(version);
			return;
		} else {
			// Determine platform (win32 vs. unix)
			osname = System.getProperty("os.name");
			System.out.println("os.name="+osname);
			// A backslash separator marks a Windows-style system. Only the exact names Windows 95
			// and Windows NT get jf.bat with a probed type; any other such system gets jf.sh and
			// the java type.
			if (File.separator.equals("\\")) {
				if (osname.equalsIgnoreCase("Windows 95")
				 || osname.equalsIgnoreCase("Windows NT")) {
					win = true;
					fn = "jf.bat";
					if (_type == TYPE_UNKNOWN) {
						getType();
					}
				} else if (osname.startsWith("OS/2")) {
					os2note();
					if (_type == TYPE_UNKNOWN) {
						_type = TYPE_JAVAPM;
					}
					win = true;
					fn = "jf.bat";
				} else {
					System.out.println("I don't know what type of system this is!");
					win = false;
					fn = "jf.sh";
					if (_type == TYPE_UNKNOWN) {
						_type = TYPE_JAVA;
					}
				}
			} else {
				win = false;
				fn = "jf.sh";
				if (_type == TYPE_UNKNOWN) {
					_type = TYPE_JAVA;
				}
			}
		}
		try {
			// Null only when no argument named a type or command, so the word comes from the
			// detected type, for example "java" on Unix.
			if (_cmd == null) {
				_cmd = TYPES[_type];
			}
			shell  = new BufferedWriter(new FileWriter(fn));
			writeComments(shell, win);
			writeCmd(shell, javacmd, win);
			shell.close();
			System.out.println("Wrote file "+fn);
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}

	/**
 	* Write comments
 	*/
	private static void writeComments(BufferedWriter shell,
			boolean win) throws IOException {
		// Each line is written after a "rem" or "#" prefix, so the leading space keeps the text
		// apart from that marker.
		String[] comments = {
			" Invoke JavaFaces ",
			" ",
			" This script is created by the setup command",
			" "
			};

		if (win) {
			shell.write("@echo off");
		} else {
			shell.write("#!/bin/sh");
		}
		shell.newLine();
		for (int i=0; i<comments.length; i++) {
			if (win) {
				shell.write("rem");
			} else {
				shell.write("#");
			}
			shell.write(comments[i]);
			shell.newLine();
		}
	}

	/**
 	* Write run command
 	*/
	private static void writeCmd(BufferedWriter shell, String cmd,
			boolean win) throws IOException {
		String sep = File.pathSeparator;
		String slash = File.separator;
		// In the java and jre branches the command word is _cmd, while the jview and javapm
		// branches write fixed names, so a custom command has no effect there.
		if (win) {
			if (_type == TYPE_JAVA) {
				shell.write("set CLASSPATH="
					+ "." + slash + "lib" + slash + "javafaces.jar"
			  );
			  if (_javamail != null) {
			  	shell.write(sep+_javamail);
			  }
				shell.newLine();
				shell.write(_cmd);
				// In the java branch, -nojit follows the launcher, so it goes to the runtime. The
				// jre branch adds it only in debug mode.
				if (_nojit) { shell.write(" -nojit "); }
			} else if (_type == TYPE_JRE) {
				shell.write(_cmd);
				shell.write(" -cp ."+slash+"lib"+slash+"javafaces.jar");
				if (_javamail != null) {
			  	shell.write(sep+_javamail);
			  }
				if (_debug) { shell.write(" -nojit "); }
			} else if (_type == TYPE_JVIEW) {
				shell.write("jview /cp:p "
				 	+ " ." + slash + "lib" + slash + "javafaces.jar"
				);
			  if (_javamail != null) {
			  	shell.write(sep+_javamail);
			  }
			} else if (_type == TYPE_JAVAPM) {
				// This branch keeps any existing %CLASSPATH% after the jar but adds no JavaMail
				// path.
				shell.write("set CLASSPATH="
					+ "." + slash + "lib" + slash + "javafaces.jar"
					+ sep + "%CLASSPATH%"
				);
				shell.newLine();
				shell.write("javapm");
			}
		} else {
			shell.write("CLASSPATH="
				+ "." + slash + "lib" + slash + "javafaces.jar");
			if (_javamail != null) {
				shell.write(sep+_javamail);
			}
			shell.newLine();
			shell.write("export CLASSPATH");
			shell.newLine();
			shell.write(_cmd);
		}
		// Every branch ends mid-line, so the main class name and the program arguments complete
		// the same command line.
		shell.write(" com.melnevan.javafaces.JavaFaces ");
		if (win) {
			if (_debug) { shell.write("-d "); }
			// Forwards up to nine script arguments. With no arguments the Unix script yields, for
			// example, "java <main class> $1 $2 ... $9".
			shell.write("%1 %2 %3 %4 %5 %6 %7 %8 %9");
		} else {
			if (_debug) { shell.write("-d "); }
			// -nojit goes to the program, which handles it; java itself no longer takes it.
			if (_nojit) { shell.write("-nojit "); }
			shell.write("$1 $2 $3 $4 $5 $6 $7 $8 $9");
		}
		shell.newLine();
	}

	/**
 	* Find out what kind of java we have
 	*/
	private static void getType() {
		// The decision rests on files under java.home. A missing bin folder or one with neither
		// java.exe nor jre.exe gives jview, java.exe gives java, and jre.exe alone gives jre.
		Properties props = System.getProperties();
		String slash = File.separator;

		// Determine how we run Java
		String javahome = props.getProperty("java.home");
		System.out.println("java.home="+javahome);
		File bin = new File(javahome+slash+"bin");
		System.out.println("bin="+bin.toString());
		if (! bin.exists()) {
			_type = TYPE_JVIEW;
		} else {
			File java = new File(javahome+slash+"bin"+slash+"java.exe");
			System.out.println(java.toString());
			if (java.exists()) {
				_type = TYPE_JAVA;
			} else {
				File jre = new File(javahome+slash+"bin"+slash+"jre.exe");
				System.out.println(jre.toString());
				if (jre.exists()) {
					_type = TYPE_JRE;
				} else {
					_type = TYPE_JVIEW;
				}
			}
		}
	}

	/**
 	* Bad JavaMail path
 	*/
	private static void badJavamail(String arg) {
		// Printed as usage help; main goes on and writes the script without the JavaMail path.
		StringBuffer sb = new StringBuffer("");
		sb.append("The argument '" + arg + "' is not a valid JavaMail path.");
		sb.append("\n");
		sb.append("Valid operands are:\n");
		sb.append("  -d              Turns on Debug option\n");
		sb.append("  javamailPath    Pathname for javamail 'mail.jar' file\n");
		sb.append("  cmd             Override command to be issued\n");
		sb.append("\n");
		System.out.println(sb);
	}

	/**
 	* Bad java version
 	*/
	private static void recommend11(String version) {
		StringBuffer sb = new StringBuffer("");
		sb.append("Your Java level " + version + " will not support this application.");
		sb.append("\n");
		sb.append("The recommended level is:\n");
		sb.append("  Java Runtime Environment (JRE) 1.1.6) \n");
		sb.append("It can be obtained from:\n");
		sb.append("http://java.sun.com/products/jdk/1.1/jre/index.html");
		sb.append("\n");
		System.out.println(sb);
	}

	/**
 	* OS/2 notice
 	*/
	private static void os2note() {
		// The script is still written after this notice, with the javapm type unless an argument
		// chose one.
		StringBuffer sb = new StringBuffer("");
		sb.append("This is an OS/2 system and running setup is not needed");
		sb.append("\n");
		sb.append("The recommended procedure is to run:  ");
		sb.append("faceswps.cmd");
		sb.append("\n");
		sb.append("Refer to the JavaFaces OS/2 install section for more information");
		sb.append("\n");
		sb.append("http://www.homepages.example/~someuser/javafaces20/index.html");
		sb.append("\n");
		System.out.println(sb);
	}
}
