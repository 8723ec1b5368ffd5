/*
 * Shows an undecorated modal progress dialog while a worker thread runs queued command events.
 * Callers queue events with addEvent and then call run, which sizes and centres the window, starts
 * the thread and blocks in setVisible until the thread finishes and calls endEvents to dispose the
 * dialog. Before the superclass runs each event, the window shows that event's message and waits
 * 750 ms. Errors gathered by the thread decide run's result and can be shown in an ErrorDialog.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandEvent;
import com.pelviza.config.core.ActionCommandImpl;
import com.pelviza.config.core.ActionCommandThread;
import com.pelviza.config.util.ConfigResource;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class ActionCommandWindow extends JDialog {
	
	private Frame frame;
	private Dialog dialog;
	private String resource;
	
	private JLabel messageLabel;
	private JProgressBar progressBar;
	
	private ActionCommandEventThread eventThread;
	
	public ActionCommandWindow(String resource, ActionCommandImpl command, Dialog parent) {
		super(parent, true);
		initialize();
		this.dialog = parent;
		this.resource = resource;
		// The title key is built from the resource prefix; for example, resource "Save" looks up
		// "SaveActionTitle".
		this.setTitle(ConfigResource.getUiRbString(this.resource+"ActionTitle"));
		// The thread must be created after initialize, because initialize sets eventThread to null
		// and would discard it.
		eventThread = new ActionCommandEventThread(this, command);
		setupLayout();
	}
	
	public ActionCommandWindow(String resource, ActionCommandImpl command, Frame frame) {
		super(frame, true);
		initialize();
		this.frame = frame;
		this.resource = resource;
		this.setTitle(ConfigResource.getUiRbString(this.resource+"ActionTitle"));
		eventThread = new ActionCommandEventThread(this, command);
		setupLayout();
	}
	
	public void addEvent(String uiMessage, ActionCommandEvent event) {
		eventThread.addEvent(uiMessage, event);
	}
	
	public boolean hasErrors() {
		return eventThread.hasErrors();
	}
	
	public ArrayList getExceptions() {
		return eventThread.getExceptions();
	}
	
	public void showErrors() {
		if (!hasErrors())
			return;
		// Error texts come from the key resource+"Error", together with every exception the thread
		// collected.
		ErrorDialog errDlg = new ErrorDialog(this, resource+"Error", getExceptions());
		errDlg.run();
	}
	
	public boolean run() {
		return run(false);
	}
	
	public boolean run(boolean reportErrors) {
		// With nothing queued, no window is shown, no thread is started, and the result is
		// success.
		if (!eventThread.hasEvents())
			return true;
		
		setPreferredSize();
		setLocationRelativeTo(getOwner());
		runEvents();
		// The dialog is modal, so this call blocks until the worker thread calls endEvents, which
		// disposes the window.
		setVisible(true);
		
		if (reportErrors)
			showErrors();
		
		// The result is true only when the thread recorded no errors.
		return !hasErrors();
	}
	
	protected void runEvents() {
		eventThread.start();
	}
	
	protected void endEvents() {
		dispose();
	}
	
	protected void setPreferredSize() {
		// pack lays out the components before their preferred heights are read.
		this.pack();
		int msgHeight = (int)messageLabel.getPreferredSize().getHeight();
		int prbHeight = (int)progressBar.getPreferredSize().getHeight();
		// The width is fixed at 400; the height adds 50 for borders and the gap, e.g. label 16 +
		// bar 14 + 50 = 80.
		this.setSize(new Dimension(400, msgHeight + prbHeight + 50));
	}
	
	protected void setupLayout() {
		this.setUndecorated(true);
		this.setResizable(false);
		
		GridPanel infoPanel = new GridPanel(0, 10);
		infoPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createRaisedBevelBorder(),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		
		messageLabel = new JLabel();
		messageLabel.setText("");
		messageLabel.setVerticalAlignment(JLabel.TOP);
		progressBar = new JProgressBar();
		// The bar shows no value; the label text is the only sign of which step is running.
		progressBar.setIndeterminate(true);
		
		infoPanel.add(messageLabel, 0, 0);
		infoPanel.setResizePolicy(messageLabel, GridBagConstraints.BOTH);
		infoPanel.setStretchFactor(messageLabel, 1.0, 1.0);
		infoPanel.add(progressBar, 1, 0);
		infoPanel.setResizePolicy(progressBar, GridBagConstraints.BOTH);
		infoPanel.setStretchFactor(progressBar, 1.0, 0.0);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(infoPanel, BorderLayout.CENTER);
	}
	
	protected void initialize() {
		eventThread = null;
	}
	
	static class ActionCommandEventThread extends ActionCommandThread {
		
		private final ActionCommandWindow window;
		public ActionCommandEventThread(ActionCommandWindow window, ActionCommandImpl command) {
			super(command);
			this.window = window;
		}

		public void run() {
			super.run();
			// Runs once super.run returns, and closing the window releases the setVisible call
			// that is blocked in run.
			window.endEvents();
		}
		
		public boolean runEvent(String uiMessage, ActionCommandEvent event) {
			// A null message falls back to the key "DefaultActionMsg" for display only;
			// super.runEvent still receives the original uiMessage.
			String msg = uiMessage != null ? uiMessage : "DefaultActionMsg";
			window.messageLabel.setText(ConfigResource.getUiRbString(msg));
			try {
				// The fixed pause means n events take at least n × 0.75 s, e.g. 4 events take at
				// least 3 s. Interruption is ignored.
				Thread.currentThread().sleep(750);
			} catch (Exception e) {
				// ignore...
			}
			return super.runEvent(uiMessage, event);
		}
	}

}
