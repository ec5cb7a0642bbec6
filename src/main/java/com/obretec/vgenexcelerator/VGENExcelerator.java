/*
 * Starts the text interface when any argument is given and the window otherwise, reporting the
 * launch mode on its own thread and waiting for that thread before main ends.
 */
package com.obretec.vgenexcelerator;

import com.obretec.analyticsreporter.AnalyticsReporter;

import java.awt.EventQueue;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class VGENExcelerator {

	public static final String APPLICATION_NAME = "VGENExcelerator";
	public static final String VERSION = "4.1";

	public static void main(String[] args) {
		if (args.length > 0) {//TUI launched
			Thread analyticsThread = new Thread(new AnalyticsReporter(APPLICATION_NAME, VERSION, "TUI launched"));
			analyticsThread.start();
			new VGENExceleratorTUI(args);
			try {
				analyticsThread.join();
			} catch (InterruptedException e) {}
			// Exits once the text interface's constructor returns and the report thread has
			// finished.
			System.exit(0);
		} else {
			Thread analyticsThread = new Thread(new AnalyticsReporter(APPLICATION_NAME, VERSION, "GUI launched"));
			analyticsThread.start();
			try {
				// If the system look and feel can't be loaded, the default stays in place.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (ClassNotFoundException e2) {
				//do nothing...
			} catch (InstantiationException e2) {
				//do nothing...
			} catch (IllegalAccessException e2) {
				//do nothing...
			} catch (UnsupportedLookAndFeelException e2) {
				//do nothing...
			}
			UIManager.getDefaults().put("TextArea.font", UIManager.getFont("TextField.font"));
			UIManager.getDefaults().put("TextPane.font", UIManager.getFont("Label.font"));
			// The window is built on the event dispatch thread, which keeps it running after main
			// returns.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					new VGENExceleratorGUI().setVisible(true);
				}
			});
			try {
				analyticsThread.join();
			} catch (InterruptedException e) {}
		}
	}
}
