/*
 * Starts JavaFaces with a broken options file and a prompted password, then clicks through the
 * error dialog and the login dialog. It checks that the main window shows, the log is written, and
 * the server line is saved in JavaFaces.ini.
 */
package com.melnevan.javafaces;

import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.melnevan.pop.Maildir;

public class StartTest {

	/**
	 * An options error is shown in a dialog; the password asked by the login dialog opens the
	 * mailbox; the main window opens, the log is written and the server is remembered.
	 */
	@Test
	public void startWithOptionsErrorAndLoginPrompt() throws Exception {
		// The mailbox holds exactly one message, so exactly one face is expected later.
		Maildir.clear();
		Maildir.put("alice@example.com", "hello");
		File opt = new File(Run.options("POP3", "\"*PROMPT*\"", ""));
		// Changing "2.0" to "1.0" produces the options error that the first dialog reports.
		Files.write(opt.toPath(), new String(Files.readAllBytes(opt.toPath())).replace("2.0", "1.0").getBytes());
		Run.start(opt.getPath());

		Prompter error = (Prompter) Run.window(Prompter.class);
		Button ok = (Button) Run.find(error, Button.class, 0);
		ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, ok.getLabel()));

		PromptLogin login = (PromptLogin) Run.window(PromptLogin.class);
		// The third TextField of the login dialog is taken as the password field. The action event
		// submits it, as Enter would.
		TextField password = (TextField) Run.find(login, TextField.class, 2);
		password.setText(Maildir.PASSWORD);
		password.dispatchEvent(new ActionEvent(password, ActionEvent.ACTION_PERFORMED, ""));

		assertTrue(Run.window(FaceFrame.class).isShowing());
		Run.waitForFaces(1);
		String log = new String(Files.readAllBytes(new File(Run.dir, "faces.log").toPath()));
		assertTrue(log, log.indexOf("Start JavaFaces Version 2.0") >= 0);
		Properties ini = new Properties();
		// JavaFaces.ini is read from the working directory, not Run.dir. The FaceServer value
		// holds the type, host and user but no password.
		ini.load(new java.io.FileInputStream("JavaFaces.ini"));
		assertTrue(ini.toString(), "POP3 127.0.0.1 joe".equals(ini.getProperty("FaceServer")));
	}
}
