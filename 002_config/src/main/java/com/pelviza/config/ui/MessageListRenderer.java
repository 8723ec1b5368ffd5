/*
 * Draws each system log entry in a list as its message text with a severity icon, and picks a
 * second icon set when the entry carries a detailed message. The icons are static and shared: the
 * first renderer constructed loads all ten from the resource bundle and sets iconsLoaded, so later
 * instances skip loading. One renderer instance is reused for every cell, so
 * getListCellRendererComponent resets colours, font, text and icon on each call.
 */
package com.pelviza.config.ui;

import com.pelviza.config.util.ConfigResource;
import com.pelviza.config.util.SystemLogEntry;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class MessageListRenderer extends DefaultListCellRenderer implements ListCellRenderer<Object> {
	/**
	 * Guards the one-time load in initialize; once set it never goes back to false.
	 */
	static boolean iconsLoaded = false;
	static ImageIcon fatalIcon = null;
	static ImageIcon errorIcon = null;
	static ImageIcon warningIcon = null;
	static ImageIcon infoIcon = null;
	static ImageIcon debugIcon = null;
	
	static ImageIcon detailFatalIcon = null;
	static ImageIcon detailErrorIcon = null;
	static ImageIcon detailWarningIcon = null;
	static ImageIcon detailInfoIcon = null;
	static ImageIcon detailDebugIcon = null;
	
	public MessageListRenderer() {
		super();
		initialize();
	}
	
	/**
	 * Returns the plain icon for an entry without a detailed message and the detailed variant
	 * otherwise. A severity outside the five levels yields null, so that cell shows no icon.
	 */
	public ImageIcon getImageIcon(SystemLogEntry msg) {
		ImageIcon icon = null;
		int severity = msg.getSeverity();
		if (!msg.hasDetailedMsg()) {
			if (severity == SystemLogEntry.MSG_LEVEL_FATAL) {
				icon = MessageListRenderer.fatalIcon;
			} else if (severity == SystemLogEntry.MSG_LEVEL_ERROR) {
				icon = MessageListRenderer.errorIcon;
			} else if (severity == SystemLogEntry.MSG_LEVEL_WARNING) {
				icon = MessageListRenderer.warningIcon;
			} else if (severity == SystemLogEntry.MSG_LEVEL_INFORMATION) {
				icon = MessageListRenderer.infoIcon;
			} else if (severity == SystemLogEntry.MSG_LEVEL_DEBUG) {
				icon = MessageListRenderer.debugIcon;
			}
		} else {
			if (severity == SystemLogEntry.MSG_LEVEL_FATAL) {
				icon = MessageListRenderer.detailFatalIcon;
			} else if (severity == SystemLogEntry.MSG_LEVEL_ERROR) {
				icon = MessageListRenderer.detailErrorIcon;
			} else if (severity == SystemLogEntry.MSG_LEVEL_WARNING) {
				icon = MessageListRenderer.detailWarningIcon;
			} else if (severity == SystemLogEntry.MSG_LEVEL_INFORMATION) {
				icon = MessageListRenderer.detailInfoIcon;
			} else if (severity == SystemLogEntry.MSG_LEVEL_DEBUG) {
				icon = MessageListRenderer.detailDebugIcon;
			}
		}
		return icon;
	}
	
	public Component getListCellRendererComponent(JList list,
			Object value, int index, boolean isSelected, boolean cellHasFocus ) {
		// The cast assumes the list model holds only SystemLogEntry objects; a null value returns
		// no component at all.
		SystemLogEntry msg = (SystemLogEntry) value;
		if (msg == null) {
			return null;
		}
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
			// The tooltip is set on the whole list rather than the cell, and only when a selected
			// row is rendered; unselected rows leave it unchanged. It holds only the first line of
			// the details, so "Disk full" followed by a newline and more text gives "Disk full".
			if (msg.hasDetailedMsg()) {
				String tooltip = msg.getDetailedMsg();
				tooltip = tooltip.split("\n", 2)[0];
				list.setToolTipText(tooltip);
			} else {
				list.setToolTipText(null);
			}
		} else {
			setBackground( list.getBackground()) ;
			setForeground( list.getForeground()) ;
		}
		// Font, text and icon are set for every row because this same label is returned for all
		// cells.
		setFont( list.getFont()) ;
		setText( msg.getMsg());
		setIcon( getImageIcon(msg)) ;
		
		return this;
	}
	
	protected void initialize() {
		// All ten icons load on the first construction only; later renderers reuse the static
		// fields.
		if (!MessageListRenderer.iconsLoaded) {
			MessageListRenderer.fatalIcon = ConfigResource.getImageRbIcon("FatalImage");
			MessageListRenderer.errorIcon = ConfigResource.getImageRbIcon("ErrorImage");
			MessageListRenderer.warningIcon = ConfigResource.getImageRbIcon("WarningImage");
			MessageListRenderer.infoIcon = ConfigResource.getImageRbIcon("InformationImage");
			MessageListRenderer.debugIcon = ConfigResource.getImageRbIcon("DebugImage");
			
			MessageListRenderer.detailFatalIcon = ConfigResource.getImageRbIcon("DetailedFatalImage");
			MessageListRenderer.detailErrorIcon = ConfigResource.getImageRbIcon("DetailedErrorImage");
			MessageListRenderer.detailWarningIcon = ConfigResource.getImageRbIcon("DetailedWarningImage");
			MessageListRenderer.detailInfoIcon = ConfigResource.getImageRbIcon("DetailedInformationImage");
			MessageListRenderer.detailDebugIcon = ConfigResource.getImageRbIcon("DetailedDebugImage");
			
			MessageListRenderer.iconsLoaded = true;
		}
	}
}
