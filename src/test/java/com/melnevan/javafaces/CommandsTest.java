/*
 * Drives the main window's menus by finding items by label and dispatching an ActionEvent to each,
 * then waits on the board and the JavaFaces instance for the effect. The options file names a
 * second, IMAP server so the Server submenu has an entry to switch to.
 */
package com.melnevan.javafaces;

import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.melnevan.pop.Maildir;

public class CommandsTest {

	static MenuItem item(Menu menu, String label) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getLabel().equals(label))
				return item;
			// Searches submenus too, which is how items inside the Server submenu are found.
			if (item instanceof Menu && item((Menu) item, label) != null)
				return item((Menu) item, label);
		}
		return null;
	}

	static void menu(Frame frame, String label) {
		MenuBar bar = frame.getMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			MenuItem item = item(bar.getMenu(i), label);
			if (item != null) {
				item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label));
				return;
			}
		}
		throw new AssertionError("no menu item " + label);
	}

	/**
	 * Reset mail, check an address and switch to the IMAP server from the window's menus; options
	 * reread without a MailServer are reported.
	 */
	@Test
	public void menuCommands() throws Exception {
		Maildir.clear();
		Maildir.put("alice@example.com", "hello");
		Path opt = Paths.get(Run.options("POP3", Maildir.PASSWORD, "BuildImageURL \"file:./images/build.gif\"\n"
			+ "MailServer IMAP 127.0.0.1 joe secret\n"));
		Run.start(opt.toString());
		Run.waitForFaces(1);
		Frame frame = (Frame) Run.window(FaceFrame.class);

		menu(frame, "Reset Mail");
		// Waiting for zero faces and then one shows that the reset both cleared the board and read
		// the mailbox again.
		Run.waitForFaces(0);
		Run.waitForFaces(1);

		menu(frame, "Check Address...");
		PromptCheck check = (PromptCheck) Run.window(PromptCheck.class);
		((TextField) Run.find(check, TextField.class, 0)).setText("From: dave@example.net");
		Button ok = (Button) Run.find(check, Button.class, 0);
		ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, ok.getLabel()));
		Run.waitForFaces(2);
		assertTrue(Run.face("dave") != null);

		menu(frame, "IMAP joe@127.0.0.1");
		Run.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// _Mailbox is private, so it is read through reflection.
				java.lang.reflect.Field server = JavaFaces.class.getDeclaredField("_Mailbox");
				server.setAccessible(true);
				return server.get(JavaFaces._JavaFaces) instanceof FaceMailboxIMAP;
			}});
		Run.waitForFaces(1);
		assertTrue(Run.face("alice") != null);

		Files.write(opt, new String(Files.readAllBytes(opt)).replaceAll("MailServer .*\n", "").getBytes());
		// menu runs the listener on the calling thread, so it is started on its own thread while
		// this one finds the Prompter raised and presses its first button, which setupButtons
		// makes the OK button.
		new Thread(() -> menu(frame, "Reread Options")).start();
		ok = (Button) Run.find(Run.window(Prompter.class), Button.class, 0);
		ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, ok.getLabel()));
	}
}
