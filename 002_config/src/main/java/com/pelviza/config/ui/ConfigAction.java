package com.pelviza.config.ui;

import com.pelviza.config.util.ConfigResource;
import com.pelviza.config.util.SystemLog;

import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/** 
 * Quick convenience preparation class for Static Actions.
 * <br><br>
 * 
 *
 * <p>Based on the specified actionKey, this class will
 * load the following resources from the ConfigResource.
 * <br>
 * Key used:  ConfigResource.getUiRbString(actionKey + "Menu")
 * Key used:  ConfigResource.getUiRbString(actionKey + "Tip")
 * Key used:  ConfigResource.getUiRbString(actionKey + "Accelerator")
 * Key used:  ConfigResource.getUiRbString(actionKey + "Mnemonic")
 *
 * <p>The icon will be looked up using the following image resource.
 * <br>
 * Resource used:  ConfigResource.getImageRbIcon(actionKey + "Image")
 * <br>
 * Added property:   Action.SMALL_ICON
 *
 * <p>Action.NAME is always set.  If no text name is previously stored
 * in the text registry, the action name will be used as the text.
 * <br>
 * Added property:  Action.NAME
 */



public class ConfigAction extends AbstractAction 
{
	// Variables ...
	String						actionKey;
	Object						actionTarget;
	String						actionMethodName;
	String						actionMethodParam;
	Method						actionMethod;


	/** Action key constructor.  We will use the supplied action_key value
	 *	to determine the action's method name = 'do' + action_key + 'Action'.
	 */

	public ConfigAction(String action_key, Object action_target) throws Exception
	{
		// The method name is taken from the key: the key "Save" calls doSaveAction() on the
		// target.
		this(action_key, action_target, "do"+action_key+"Action");
		return;
	}


	/** Action key and action method name constructor.  The method must
	 *	use no parameters.
	 */

	public ConfigAction(String action_key, Object action_target, String action_method) throws Exception
	{
		String		aux;

		actionKey = action_key;

		actionTarget = action_target;

		actionMethodName = action_method;

		actionMethodParam = null;

		// Throws at construction if the target has no public method with that name and no
		// parameters, so a bad name fails early and not on click.
		actionMethod = action_target.getClass().getMethod(action_method, null);


		// Reading "ConfigResource".

		// Reading *Menu.
		aux = ConfigResource.getUiRbString(action_key+"Menu");
		// A lookup that gives back the key unchanged is treated as "no entry", so NAME falls back
		// to the plain action key.
		if (!aux.equals(action_key+"Menu"))
		{
			putValue(AbstractAction.NAME, aux);
		}
		else
		{
			putValue(AbstractAction.NAME, action_key);
		}

		// Reading *Tip for tooltip
		aux = ConfigResource.getUiRbString(action_key+"Tip");
		if (!aux.equals(action_key+"Tip"))
		{
			putValue(Action.SHORT_DESCRIPTION, aux);
		}

		// Reading *Accelerator key
		aux = ConfigResource.getUiRbString(action_key+"Accelerator");
		if (!aux.equals(action_key+"Accelerator"))
		{
			// The entry uses the KeyStroke text format, for example "ctrl S".
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(aux));
		}
	    
		// Reading *Mnemonic key
		aux = ConfigResource.getUiRbString(action_key+"Mnemonic");
		if (!aux.equals(action_key+"Mnemonic"))
		{
			// Only the first character of the entry is used as the mnemonic.
			putValue(Action.MNEMONIC_KEY, new Integer((int) aux.charAt(0)));
		}

		// Reading key*Image  Small_Icon
		putValue(Action.SMALL_ICON, ConfigResource.getImageRbIcon(action_key+"Image"));

		return;
	}


	/**
	 * Action key, action method name and parameter constructor.  The method
	 * must take a single String parameter; if action_param is null, the
	 * action key is passed instead.
	 */
	public ConfigAction(String action_key, Object action_target, String action_method, String action_param) throws Exception
	{
		String		aux;

		actionKey = action_key;

		actionTarget = action_target;

		actionMethodName = action_method;

		// A null param falls back to the action key, so the method always gets a string argument.
		actionMethodParam = (action_param != null ? action_param : action_key);

		// Looks up a method that takes exactly one String parameter.
		actionMethod = action_target.getClass().getMethod(action_method, Class.forName("java.lang.String"));


		// Reading "ConfigResource".

		// Reading *Menu.
		aux = ConfigResource.getUiRbString(action_key+"Menu");
		if (!aux.equals(action_key+"Menu"))
		{
			putValue(AbstractAction.NAME, aux);
		}
		else
		{
			putValue(AbstractAction.NAME, action_key);
		}

		// Reading *Tip for tooltip
		aux = ConfigResource.getUiRbString(action_key+"Tip");
		if (!aux.equals(action_key+"Tip"))
		{
			putValue(Action.SHORT_DESCRIPTION, aux);
		}

		// Reading *Accelerator key
		aux = ConfigResource.getUiRbString(action_key+"Accelerator");
		if (!aux.equals(action_key+"Accelerator"))
		{
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(aux));
		}
	    
		// Reading *Mnemonic key
		aux = ConfigResource.getUiRbString(action_key+"Mnemonic");
		if (!aux.equals(action_key+"Mnemonic"))
		{
			putValue(Action.MNEMONIC_KEY, new Integer((int) aux.charAt(0)));
		}

		// Reading key*Image  Small_Icon
		putValue(Action.SMALL_ICON, ConfigResource.getImageRbIcon(action_key+"Image"));

		return;
	}


	/** Convenience method to add all the decorations of this Action to
	 *	the specified JComponent.  The Action.SHORT_DESCRIPTION is added
	 *	as the ToolTipText to the component.
	 * @param button
	 */
	public void addDecorations(JComponent button)
	{
		String		aux;

		aux = (String) this.getValue(Action.SHORT_DESCRIPTION);
		// Only the tooltip is copied; a component without a SHORT_DESCRIPTION keeps the tooltip it
		// already has.
		if (aux != null)
			button.setToolTipText(aux);
	}


	/** Convenience method to add all the decorations of this Action to
	 *	the specified JMenuItem.  The Action.SHORT_DESCRIPTION is added
	 *	as the ToolTipText to the component.  And the Action.ACCELERATOR_KEY
	 *	is added as the menu item's accelerator.
	 * @param menuitem
	 */
	public void addDecorations(JMenuItem menuitem)
	{
		String		aux;

		aux = (String) this.getValue(Action.SHORT_DESCRIPTION);
		if (aux != null)
			menuitem.setToolTipText(aux);

		KeyStroke	ks;

		ks = (KeyStroke) this.getValue(Action.ACCELERATOR_KEY);
		if (ks != null)
		{
			menuitem.setAccelerator(ks);
		}
	}


	/** Convenience method to add all the decorations of this Action to
	 *	the specified JMenuItem.  The Action.SHORT_DESCRIPTION is added
	 *	as the ToolTipText to the component.  And the Action.ACCELERATOR_KEY
	 *	is added as the menu item's accelerator.
	 *
	 *	If the useIcon string is null, then we will set the JMenuItem icon
	 *	to null.
	 * @param menuitem
	 * @param useicon
	 */
	public void addDecorations(JMenuItem menuitem, String useicon)
	{
		// check...
		if (useicon == null)
			menuitem.setIcon(null);

		// invoke normal...
		addDecorations(menuitem);
		// return...
		return;
	}


	/** Implementation of the actionPerformed event for ActionListener(s).
	 * @param e
	 */
	public void actionPerformed(ActionEvent e)
	{
		String		str;

		// The action name is captured before the call so that the failure log can name the action.
		str = (String) this.getValue(Action.NAME);

		try
		{
			// A null parameter selects the no-argument form; only the four-argument constructor
			// sets it.
			if (actionMethodParam == null)
				actionMethod.invoke(actionTarget, null);
			else
				actionMethod.invoke(actionTarget, new Object[] {(Object) actionMethodParam});
		}
		catch (Exception ex)
		{
			// Any exception from the invoked method, including one wrapped by reflection, is
			// logged and not passed on to the event dispatcher.
			SystemLog.log("Op1Fail", new Serializable[] {str}, ex);
		}

		return;
	}

}
