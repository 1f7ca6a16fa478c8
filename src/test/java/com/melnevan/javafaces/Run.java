/*
 * Runs JavaFaces.main on a daemon thread in the test JVM and gives tests blocking helpers to drive
 * and inspect it. options writes the options file into a temporary directory made once per JVM,
 * and start launches main and waits for the static JavaFaces instance. The other helpers poll that
 * instance's FaceBoard or the open AWT windows, and each wait gives up after about 60 seconds.
 * checkMail only sets flags for the running program to act on. Every call to options overwrites
 * the same test.opt file.
 */
package com.melnevan.javafaces;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import com.melnevan.pop.Maildir;

/** Starts JavaFaces in this test JVM, as the user does, with an options file made for the test. */
class Run {
	/**
	 * Made once per JVM; the options file, faces.log and the cache folder all live here, and tests
	 * read them back through this field.
	 */
	static File dir;
	static {
		try {
			// A static initializer cannot throw a checked exception, so the IOException is
			// wrapped.
			dir = Files.createTempDirectory("jf").toFile();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Options for the local Dovecot; extra lines are appended. */
	static String options(String type, String password, String extra) throws Exception {
		File opt = new File(dir, "test.opt");
		FileWriter w = new FileWriter(opt);
		// The default PIconDB line is added only when extra has no PIconDB of its own, so a test
		// that names its own picon database does not get this one as well.
		w.write("Version 2.0\nDelayTime 5\n"
			+ "MailServer " + type + " " + Maildir.HOST + " " + Maildir.USER + " " + password + "\n"
			+ "Log true\nLogFile \"" + dir + "/faces.log\"\nCacheDirectory \"" + dir + "/cache\"\n"
			+ "NoMailURL \"file:./images/nomail.gif\"\nDefaultImageURL \"file:./images/default.gif\"\n"
			+ "KillImageURL \"file:./images/kill.gif\"\n"
			+ (extra.indexOf("PIconDB") < 0 ? "PIconDB \"http://127.0.0.1:1/piconsearch\" \"users\"\n" : "")
			+ extra);
		w.close();
		// The path is what start passes to JavaFaces.main as its argument.
		return opt.getPath();
	}

	static JavaFaces start(final String... args) throws Exception {
		Thread main = new Thread(new Runnable() {
			public void run() {
				JavaFaces.main(args);
			}}, "main");
		// Being a daemon, this thread does not keep the JVM alive when the tests end while main is
		// still running.
		main.setDaemon(true);
		main.start();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return JavaFaces._JavaFaces != null;
			}});
		return JavaFaces._JavaFaces;
	}

	/**
	 * Tries the condition up to 600 times, 100 ms apart (about 60 s), then fails with
	 * AssertionError; exceptions from the condition pass straight through.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 600; i++) {
			if (condition.call())
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	static void waitForFaces(final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				FaceBoard board = JavaFaces._JavaFaces.getFaceBoardRef();
				// The board is null until the main window has built it, so null counts as "not
				// yet".
				return board != null && board._Faces.size() == n;
			}});
	}

	static Face face(String from) {
		FaceBoard board = JavaFaces._JavaFaces.getFaceBoardRef();
		for (int i = 0; i < board._Faces.size(); i++) {
			Face face = (Face) board._Faces.elementAt(i);
			Mailmsg[] mailmsgs = face.getMailmsgs();
			for (int j = 0; j < mailmsgs.length; j++)
				if (mailmsgs[j].getHeader("From").indexOf(from) >= 0)
					return face;
		}
		return null;
	}

	static void checkMail() {
		// The check runs later on the JavaFaces side, so callers wait for its effect with waitFor
		// or waitForFaces.
		JavaFaces._JavaFaces._FlagCheckMail = true;
		JavaFaces._JavaFaces._FlagWakeup = true;
	}

	/** Opens the sender's MailList, checks its first message and presses Delete. */
	static void delete(String from) throws Exception {
		FaceButton button = face(from).getButton();
		// The face button takes an old-style AWT 1.0 Event, posted rather than dispatched.
		button.postEvent(new Event(button, Event.ACTION_EVENT, null));
		MailList list = (MailList) window(MailList.class);
		((Checkbox) find(list, Checkbox.class, 0)).setState(true);
		// The first Button in the list is taken to be Delete.
		Button delete = (Button) find(list, Button.class, 0);
		delete.dispatchEvent(new ActionEvent(delete, ActionEvent.ACTION_PERFORMED, "Delete"));
	}

	/** The visible window of the given class, once it shows. */
	static Window window(final Class type) throws Exception {
		final Window[] found = new Window[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Window[] windows = Window.getWindows();
				// If several windows match, the last one in the array is kept.
				for (int i = 0; i < windows.length; i++)
					if (type.isInstance(windows[i]) && windows[i].isShowing())
						found[0] = windows[i];
				return found[0] != null;
			}});
		Thread.sleep(500);	// a modal show is waiting before anyone could press a button
		return found[0];
	}

	/** The n-th component of the given class inside a container. */
	static Component find(Container c, Class type, int[] n) {
		Component[] list = c.getComponents();
		for (int i = 0; i < list.length; i++) {
			// n is an array so one countdown is shared across the recursion. The postfix decrement
			// compares the old value, so n = 2 returns the third match. Each component is checked
			// before its own children.
			if (type.isInstance(list[i]) && n[0]-- == 0)
				return list[i];
			if (list[i] instanceof Container) {
				Component found = find((Container) list[i], type, n);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static Component find(Container c, Class type, int n) {
		return find(c, type, new int[] {n});
	}
}
