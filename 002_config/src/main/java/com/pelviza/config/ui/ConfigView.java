package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandImpl;

import java.awt.Component;
import java.awt.Dialog;
import java.util.Collection;

/**
 * A view shown in a configuration or report window: its heading, content and
 * buttons, on a target (device, device list or group).
 */
public interface ConfigView
{
	public String getName();

	public Component getViewHeading();

	public Component getViewContent();

	public Component getViewButtons();

	public int getViewIndex();

	public void setViewIndex(int value);

	public String getHelpResource();

	public boolean isActive();

	public boolean isReadOnly();

	/**
	 * ConnectionSummaryView starts listening for device changes here and stops in deactivate, so a
	 * view can rely on this pair to bound its listeners.
	 */
	public void activate();

	/**
	 * Leaves the view; false when it may not be left now.
	 */
	public boolean deactivate();

	public Dialog getWindow();

	public void setWindow(Dialog value);

	public ActionCommandImpl getTarget();

	public void setTarget(ActionCommandImpl value);

	public boolean hasChanges();

	/**
	 * A view with nothing to save, such as ConnectionSummaryView, returns true here.
	 */
	public boolean saveChanges();

	public void cancelChanges();

	public void validateChanges(Collection errorList);

	public void refreshView();

	public void refreshSettings() throws Exception;
}
