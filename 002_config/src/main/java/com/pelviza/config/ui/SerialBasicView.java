package com.pelviza.config.ui;

import java.awt.Component;

/**
 * Serial view page for the basic settings of the selected serial port (serial group); the port is the view index set by SerialView.
 * So far it only shows its heading: its fields come with the configure window's issue.
 */
public class SerialBasicView extends RciConfigView {

	private GridContentPanel content;

	public SerialBasicView() throws Exception {
		super(true, false);
	}

	public String getName() {
		return "SerialBasicView";
	}

	public Component getViewContent() {
		if (content == null) {
			content = new GridContentPanel(getName(), 1);
			content.addTextLine(getName() + "Desc");
			content.addVGlue();
		}
		return content;
	}
}
