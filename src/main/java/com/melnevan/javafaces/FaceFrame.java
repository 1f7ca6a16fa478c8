/*
 * Builds the main window around the board's panel and a menu bar of Mail, Options and Cache menus.
 * Most mail commands set a request flag on the JavaFaces instance and then _FlagWakeup, leaving
 * the work to whatever reads those flags, so listeners on the event thread return at once; server
 * choice, option reread, debug info and cache commands call JavaFaces directly. The board's panel
 * must exist before construction, since the constructor adds it, packs and shows the window.
 */
package com.melnevan.javafaces;

import java.awt.CheckboxMenuItem;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Main window: the FaceBoard's panel and a menu bar with the program's commands.
 */
public class FaceFrame extends Frame {

	public FaceFrame(FaceBoard board) {
		super("JavaFaces " + JavaFaces.version());
		add("Center", board.getMainPanel());

		MenuBar menubar = new MenuBar();
		Menu mail = new Menu("Mail");
		mail.add(item("Check Mail", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JavaFaces jf = JavaFaces.getRef();
				jf._FlagCheckMail = true;
				jf._FlagWakeup = true;
			}}));
		mail.add(item("Reset Mail", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JavaFaces jf = JavaFaces.getRef();
				jf._FlagResetMail = true;
				jf._FlagWakeup = true;
			}}));
		Menu servers = new Menu("Server");
		FaceServer[] list = FaceServer.getList();
		for (int i = 0; i < list.length; i++) {
			final int server = i;
			servers.add(item(list[i].getType() + " " + list[i].getName(), new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JavaFaces.getRef().setServer(server);
				}}));
		}
		mail.add(servers);
		mail.addSeparator();
		mail.add(item("Quit", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				quit();
			}}));
		menubar.add(mail);

		Menu options = new Menu("Options");
		options.add(item("Reread Options", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JavaFaces.getRef().refreshOptions();
			}}));
		options.add(item("Check Address...", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// checkAddress runs on its own thread named CheckAddress rather than on the event
				// thread that delivered the menu action.
				new Thread(new Runnable() {
					public void run() {
						JavaFaces.getRef().getResolverRef().checkAddress();
					}}, "CheckAddress").start();
			}}));
		// Starts from the shared static flag; the pack after a change resizes the window to add or
		// drop the status line.
		final CheckboxMenuItem status = new CheckboxMenuItem("Status Line", FaceStatusLabel.getStatusFlag());
		status.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				FaceStatusLabel.setStatusFlag(status.getState());
				pack();
			}});
		options.add(status);
		options.add(item("Debug Info", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JavaFaces.displayDebugInfo();
			}}));
		menubar.add(options);

		Menu cache = new Menu("Cache");
		cache.add(cacheItem("Expire", FaceEvent.ID_CACHE_EXPIRE));
		cache.add(cacheItem("Clear", FaceEvent.ID_CACHE_CLEAR));
		cache.add(cacheItem("List", FaceEvent.ID_CACHE_LIST));
		cache.add(cacheItem("Verify", FaceEvent.ID_CACHE_VERIFY));
		menubar.add(cache);
		setMenuBar(menubar);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				quit();
			}});
		pack();
		setVisible(true);
	}

	private MenuItem item(String label, ActionListener listener) {
		MenuItem item = new MenuItem(label);
		item.addActionListener(listener);
		return item;
	}

	private MenuItem cacheItem(String label, final int id) {
		return item(label, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JavaFaces.getRef().fireFaceEvent(id);
			}});
	}

	/**
	 * Closing the window and the Quit item only request the quit through flags; neither disposes
	 * this frame itself.
	 */
	private void quit() {
		JavaFaces jf = JavaFaces.getRef();
		jf._FlagQuitMail = true;
		jf._FlagWakeup = true;
	}

	public void setCursorBusy(boolean busy) {
		setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}
}
