package com.pelviza.config.ui;

import java.awt.Component;

/**
 * Serial view page for the advanced settings of the selected serial port; the port is the view index set by SerialView.
 * So far it only shows its heading: its fields come with the configure window's issue.
 */
public class SerialAdvancedView extends RciConfigView {

	private GridContentPanel content;

	public SerialAdvancedView() throws Exception {
		super(true, false);
	}

	public String getName() {
		return "SerialAdvancedView";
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
