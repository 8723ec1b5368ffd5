package com.pelviza.config.ui;

import com.pelviza.config.util.ConfigResource;

import javax.swing.JLabel;

/**
 * Status tray item that shows a lock when the server is reached over https.
 */
public class SecureAccessIcon extends JLabel
{
	public SecureAccessIcon(String serverUrl)
	{
		// The scheme is compared case-insensitively. Any other URL gets no icon, only the "off"
		// tooltip.
		boolean secure = serverUrl.toLowerCase().startsWith("https:");
		if (secure)
			setIcon(ConfigResource.getImageRbIcon("SecureAccessImage"));
		setToolTipText(ConfigResource.getUiRbString(secure ? "SecureAccessOn" : "SecureAccessOff"));
	}
}
