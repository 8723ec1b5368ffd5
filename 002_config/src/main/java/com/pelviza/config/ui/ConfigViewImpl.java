package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandImpl;
import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceChangeListener;
import com.pelviza.config.core.DeviceCommandException;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.Group;
import com.pelviza.config.core.ValidationError;
import com.pelviza.config.util.Busy;
import com.pelviza.config.util.ConfigResource;
import com.pelviza.config.util.ConfigSettings;
import com.pelviza.config.util.HelpDisplay;
import com.pelviza.config.util.SystemLog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Partial base implementation that contains the common data and methods that
 * are used or shared by all views.
 *
 * @see       com.pelviza.config.ui.ConfigView
 */
public abstract class ConfigViewImpl implements ConfigView
{
    /**
     * Declare the data attributes for the view
     */
    

    /**
     *  The current window associated with this view
     */
    private Dialog window;

    /**
     *  The current target of the view
     */
    private ActionCommandImpl target;

    /**
     *  The relative order of the view
     */
    private int viewIndex;

    /**
     *  Has this view been activated
     */
    private boolean active;
    
    /**
     *  Is this view editable
     */
    private boolean editView;
    
    

    /**
     *  This view's command button panel
     */
    private JPanel buttonPanel;

    /**
     * Declare the Save Changes action for the view
     */
    private ConfigAction saveAction;

    /**
     * Declare the Cancel Changes action for the view
     */
    private ConfigAction cancelAction;

    /**
     * Declare the Refresh Changes action for the view
     */
    private ConfigAction refreshAction;

    /**
     * Declare the View Help action for the view
     */
    private ConfigAction helpAction;


    /**
     * ConfigViewImpl default constructor
     *
     * @throws    Exception
     */
    public ConfigViewImpl() throws Exception 
    {
        // Delegates to the editable constructor with false, so a view built this way is read-only
        // and shows only the Refresh button.
        this(false);
    }
    
    
    
    /**
     * ConfigViewImpl constructor
     *
     * @throws    Exception
     */
    public ConfigViewImpl(boolean editView) throws Exception
    {
        // Initialize the object data members
        initialize();
        
        // Initialize the configuration object data members
        initializeActions();
        
        // Set the active flag.
        this.active = false;
        
        // Set whether the view supports editing
        this.editView = editView;
    }



    /**
     *  Returns true if this view is open and active for this target
     *
     * @return    true if view is active; false otherwise
     */
    public boolean isActive()
    {
        // Set by activate() and cleared by deactivate(); the constructor always starts it as
        // false.
        return active;
    }
    
    
    /**
     * Returns true if this view is read-only. If not, the view can change the
     * device configuration by executing commands or modifying groups.
     * 
     * @return  true if this view is read-only, false otherwise.
     */
    public boolean isReadOnly()
    {
        // editView is fixed at construction and never changed afterwards, so this answer stays the
        // same for the life of the view.
        return !editView;
    }



    /**
     * Returns the view's heading UI component. The heading resides directly
     * beneath the top banner.
     *
     * @return null if the view has no heading
     *
     * @see    #getViewContent
     * @see    #getViewButtons
     */
    public Component getViewHeading()
    {
        // Not every view has a heading
        return null;
    }


    /**
     * Return the view's buttons panel
     *
     * @return null if the view has no custom buttons / actions
     *
     * @see    #getViewContent
     * @see    #getViewHeading
     */
    public Component getViewButtons()
    {
        // Do we need to build the buttons?
        if (buttonPanel == null) {
            // Yes, create the button panel
            buttonPanel = new JPanel();
            // The panel is built once and cached, so editView must already be final by the first
            // call; later changes to the actions or the flag are not reflected.
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            
            // Add the standard buttons
            if (editView)
            {
                // Save and Cancel are only added for editable views. Save sits 10 pixels from
                // Cancel, and Cancel sits 30 pixels from Refresh.
                buttonPanel.add(new JButton(saveAction));
                buttonPanel.add(Box.createHorizontalStrut(10));
                buttonPanel.add(new JButton(cancelAction));
                buttonPanel.add(Box.createHorizontalStrut(30));
            }
            // Refresh is always present. The trailing glue pushes all buttons to the left edge of
            // the panel.
            buttonPanel.add(new JButton(refreshAction));
            buttonPanel.add(Box.createHorizontalGlue());
        }

        return buttonPanel;
    }


    /**
     *  Returns the relative ordering of this view
     *
     * @return    the view index
     */
    public int getViewIndex()
    {
        return viewIndex;
    }


    /**
     * Set the view's relative preferred index
     *
     * @param    value the preferred view index
     */
    public void setViewIndex(int value)
    {
        viewIndex = value;
    }


    /**
     *  Gets the help resource key for this view. 
     *  This key references a help file that can be presented to the user
     *
     * @return    the view help resource.  null if none exists
     */
    public String getHelpResource()
    {
        // This never returns null, so the null branch in doViewHelp is only reached if a subclass
        // overrides this. For example, a view named "ConnectionReportView" yields the key
        // "ConnectionReportViewHelp".
        return getName() + "Help";
    }


    /**
     * Validate all of the modified values for this view. If the view has no
     * modified values, the implementation should equate to a no-op.
     *
     * @param    errorList
     *                    a vector used to hold detailed errors information
     */
    public void validateChanges(Collection errorList)
    {
    }


    /**
     * Refresh the view's content. The default implementation does nothing
     * and should be overridden by any subclass that has data that should
     * be refreshed.
     *
     * @see    #cancelChanges
     * @see    #refreshSettings
     */
    public void refreshView()
    {
    }

    
    
    /**
     * Activates the view. Should be overridden by subclasses and called via their
     * super reference.
     */
    public void activate()
    {
        // The flag is set before the profile is loaded, so loadProfile and any overriding code
        // already see the view as active.
        SystemLog.debug("Activating " + getName());

        // Activate the view
        this.active = true;
        
        // Load the view profile
        this.loadProfile(getName());
    }
    
    
    
    /**
     * Deactivates the view. Should be overridden by subclasses and called via their
     * super reference.
     * 
     * @return true if deactivation was successful, false otherwise.
     */
    public boolean deactivate()
    {
        // Deactivate the view
        SystemLog.debug("Deactivating " + getName());
        
        // Clear the active flag
        this.active = false;
            
        // Save the view profile
        this.saveProfile(getName());
            
        // Successfully deactivated
        return true;
    }


    /**
     * Gets the current window associated with the view
     *
     * @return    the current window
     *
     * @see       #setWindow
     */
    public Dialog getWindow()
    {
        // Null until setWindow is called; dialogs opened with this owner then have no parent
        // window.
        return window;
    }


    /**
     *  Sets the current window associated with the view
     *
     * @param    value the current window
     *
     * @see      #getWindow
     */
    public void setWindow(Dialog value)
    {
        window = value;
    }


    /**
     * Is this view displaying information for a single target
     *
     * @return    true if the view is for a single target; false otherwise
     *
     * @see       #isMultipleTarget
     */
    public boolean isSingleTarget()
    {
        // The view is for a single target only if the target is a single device
        if (getTarget() == null) {
            // With no target, the view counts as a multiple-target view, because isMultipleTarget
            // simply negates this result.
            return false;
        }
        // Group and DeviceList targets both count as multiple targets, even if they contain only
        // one device.
        return this.isDeviceTarget();
    }


    /**
     * Is this view displaying information for multiple targets
     *
     * @return    true if the view is for multiple targets; false otherwise
     *
     * @see       #isSingleTarget
     */
    public boolean isMultipleTarget()
    {
        return !this.isSingleTarget();
    }


    /**
     * Is this view displaying information for a Device target
     *
     * @return true if the view is for a device target; false otherwise
     *
     * @see #isGroupTarget
     * @see #isDeviceListTarget
     */
    public boolean isDeviceTarget()
    {
        // Get the current target
        ActionCommandImpl target = getTarget();

        // Is there a target set?
        if (target == null) {
            // No, then there is no target
            return false;
        }

        // A target is set, is the target a single device
        return (target instanceof Device);
    }


    /**
     * Is this view displaying information for a Group target
     *
     * @return true if the view is for a Group target; false otherwise
     *
     * @see #isDeviceTarget
     * @see #isDeviceListTarget
     */
    public boolean isGroupTarget()
    {
        // Get the current target
        ActionCommandImpl target = getTarget();

        // Is there a target set?
        if (target == null) {
            // No, then there is no target
            return false;
        }

        // A target is set, is the target a Group device
        return (target instanceof Group);
    }


    /**
     * Is this view displaying information for a DeviceList target
     *
     * @return true if the view is for a DeviceList target; false otherwise
     *
     * @see #isDeviceTarget
     * @see #isGroupTarget
     */
    public boolean isDeviceListTarget()
    {
        // Get the current target
        ActionCommandImpl target = getTarget();

        // Is there a target set?
        if (target == null) {
            // No, then there is no target
            return false;
        }

        // A target is set, is the target a DeviceList
        return (target instanceof DeviceList);
    }


    /**
     * Returns the current view target
     *
     * @return    the current view target
     *
     * @see       #setTarget
     */
    public ActionCommandImpl getTarget()
    {
        // May be null until setTarget is called; the is...Target checks guard against that.
        return target;
    }


    /**
     * Sets the current view target, this will replace any existing target
     * references in the view.  The implementation should call super.setTarget(),
     * before performing any additional validation or processing.
     *
     * @param    value the new view target
     *
     * @see      #getTarget
     */
    public void setTarget(ActionCommandImpl value)
    {
        // Subclasses rely on this assignment happening first, before they read getTarget() in
        // their own setTarget.
        target = value;
    }
    
    
    
    /**
     * Adds device change listeners to any device objects that are part of the view target.
     *
     * @param    listener the listener instance to add
     *
     * @see      #removeListeners 
     */
    public void addListeners(DeviceChangeListener listener)
    {
        // Any other target type, or null, adds nothing. removeListeners must walk the same
        // devices, so the target should not change between add and remove.
        if (target instanceof Device)
        {
            ((Device)target).addListener(listener);
        }
        else if (target instanceof DeviceList)
        {
            DeviceList deviceList = (DeviceList)target;
            
            // The devices are read at call time; devices added to the list later do not receive
            // the listener.
            for (int deviceIndex = 0; deviceIndex < deviceList.size(); deviceIndex++)
            {
                deviceList.get(deviceIndex).addListener(listener);
            }
        }
        else if (target instanceof Group)
        {
            // For a Group, the listener goes onto each member device rather than onto the group
            // itself.
            DeviceList deviceList = ((Group)target).getDeviceList();
            
            for (int deviceIndex = 0; deviceIndex < deviceList.size(); deviceIndex++)
            {
                deviceList.get(deviceIndex).addListener(listener);
            }
        }
    }
    
    
    
    /**
     * Removes device change listeners from any device objects that are part of the view target.
     *
     * @param    listener the listener instance to remove
     *
     * @see      #addListeners 
     */
    public void removeListeners(DeviceChangeListener listener)
    {
        // This mirrors addListeners. If the target was replaced after the listeners were added,
        // the old devices keep the listener.
        if (target instanceof Device)
        {
            ((Device)target).removeListener(listener);
        }
        else if (target instanceof DeviceList)
        {
            DeviceList deviceList = (DeviceList)target;
            for (int deviceIndex = 0; deviceIndex < deviceList.size(); deviceIndex++)
            {
                deviceList.get(deviceIndex).removeListener(listener);
            }
        }
        else if (target instanceof Group)
        {
            DeviceList deviceList = ((Group)target).getDeviceList();
            for (int deviceIndex = 0; deviceIndex < deviceList.size(); deviceIndex++)
            {
                deviceList.get(deviceIndex).removeListener(listener);
            }
        }
    }
    
    
    /**
     * Save modified changes for the view. If the view has no modified changes,
     * the user is told that no save is required.
     */
    public void doSaveChanges()
    {
        // Flow: if there are no changes, the user is told no save is required. Otherwise the
        // changes are validated; any error stops the save, and saveChanges only runs on a clean
        // validation.
        SystemLog.debug("ConfigViewImpl.doSaveChanges invoked");
        
        // Does the object have any changes?
        if (this.hasChanges()) {
            // yes, validate the changes
            Vector errorList = new Vector();
            // validateChanges fills the vector in place. The base implementation adds nothing, so
            // without an override saving always proceeds.
            this.validateChanges(errorList);

            // Are there any errors?
            if (errorList.size() > 0) {
                // yes, report the error information to the user
                Iterator errorIterator = errorList.iterator();
                StringBuffer errorBuffer  = new StringBuffer();
                while (errorIterator.hasNext()) {
                    // Every entry must be a ValidationError, or this cast throws
                    // ClassCastException.
                    ValidationError error = (ValidationError)errorIterator.next();
                    
                    // The detailed message is preferred; the short message is used only when the
                    // detailed one is null.
                    if (error.getDetailedMsg() != null)
                    {
                        errorBuffer.append(error.getDetailedMsg() + "\n");
                    }
                    else
                    {
                        errorBuffer.append(error.getMsg() + "\n");
                    }
                }
                
                StringBuffer errorMessage = new StringBuffer();
                errorMessage.append(ConfigResource.getUiRbString("ValidationErrorDesc") + "\n");
                errorMessage.append(errorBuffer);
                
                // The error dialog is parented to the button panel, which is null if
                // getViewButtons was never called. The "not required" dialog uses the window
                // instead.
                JOptionPane.showMessageDialog(buttonPanel, 
                                              errorMessage.toString(),
                                              ConfigResource.getUiRbString("ValidationErrorTitle"),
                                              JOptionPane.ERROR_MESSAGE);
                
                SystemLog.log("ValidationError", new Serializable[] {errorBuffer.toString()});
                // Returning here means saveChanges is never called while any validation error is
                // present.
                return;
            }

            // ok to save changes, invoke implementation to save the changes
            if (this.saveChanges()) {
                SystemLog.log("Op1Succ", new Serializable[] {ConfigResource.getUiRbString("SaveChangesMenu")});
            } else {
                SystemLog.log("Op1Fail", new Serializable[] {ConfigResource.getUiRbString("SaveChangesMenu")});
            }
        } else {
            // The same resource string is used for both the message and the title.
            JOptionPane.showMessageDialog(this.getWindow(),
                                          ConfigResource.getUiRbString("SaveNotRequired"),
                                          ConfigResource.getUiRbString("SaveNotRequired"),
                                          JOptionPane.INFORMATION_MESSAGE);
            
            SystemLog.log("SaveNotRequired");
        }   
    }


    /**
     * Cancel modified changes for the view
     */
    public void doCancelChanges()
    {
        // Simply perform the cancel
        this.cancelChanges();
        
        // Report that the cancel operation succeeded
        SystemLog.log("Op1Succ", new Serializable[] {ConfigResource.getUiRbString("CancelChangesMenu")});
    }


    /**
     * Refresh the view's content with the current target's settings
     *
     * @see    #refreshView
     */
    public void doRefreshSettings()
    {
        // Busy.end comes after the try/catch rather than in a finally block, so an Error, which
        // neither catch handles, would leave the busy state set.
        Busy.begin(ConfigResource.getUiRbString("RefreshStatus"));
        
        SystemLog.debug("ConfigViewImpl.doRefreshSettings invoked");
        
        // cancelChanges re-reads the view from the target. It runs only after refreshSettings
        // returns without throwing, so the view is rebuilt from fresh data.
        try
        {
            // To ensure we are up to date on the device's data we want to first update the 
            // current configuration.
            refreshSettings();
            
            // Refresh the view with the latest device configuration data
            this.cancelChanges();
            
            // Mark that the refresh has completed successfully
            SystemLog.log("Op1Succ", new Serializable[] {ConfigResource.getUiRbString("RefreshMenu")});
        }
        catch (DeviceCommandException dce)
        {
            // Mark the refresh as failed
            SystemLog.log("Op1Fail", new Serializable[] {ConfigResource.getUiRbString("RefreshMenu")}, dce);
        }
        catch (Exception e)
        {
            // Mark the refresh as failed
            SystemLog.log("Op1Fail", new Serializable[] {ConfigResource.getUiRbString("RefreshMenu")}, e);
        }
        Busy.end();
    }


    /**
     * Launch help for the view
     */
    public void doViewHelp()
    {
        // Help is looked up through getHelpResource, so a subclass that overrides it to return
        // null gets a log entry instead of a help window.
        SystemLog.debug("ConfigViewImpl.doViewHelp invoked");
        String helpKey = getHelpResource();
        
        if (helpKey != null) 
        {
            // The help key is shown here exactly as getHelpResource builds it.
            SystemLog.debug("Launching view help . Help key = " + helpKey);
            HelpDisplay.showHelp(helpKey);
        } 
        else 
        {
            // Only reachable when getHelpResource is overridden to return null.
            SystemLog.log("NoHelpAvailable");
        }
    }
    
    
    
    /**
     * Loads a named view configuration profile. This consists of restoring
     * presentation aspects of the view, such as fonts and colors.
     * 
     * @param profileToLoad The name of the profile to load.
     */
    public void loadProfile(String profileToLoad)
    {
        // Attempt to load any font or color settings that should be restored for each
        // view. If the settings are not available, the "CommonView" settings are used.
        
        Font viewFont = ConfigSettings.getFont(profileToLoad,
                                               "ViewPanelFont",
                                               "CommonView",
                                               "ViewPanelFont");
        
        // Each lookup tries the named profile first and then the CommonView entry. A null result
        // leaves the component's current setting unchanged.
        Color viewBackground = ConfigSettings.getColor(profileToLoad,
                                                       "ViewPanelBackground",
                                                       "CommonView",
                                                       "ViewPanelBackground");
        
        // The foreground falls back to the CommonView foreground when the profile does not set
        // one.
        Color viewForeground = ConfigSettings.getColor(profileToLoad,
                                                       "ViewPanelForeground",
                                                       "CommonView",
                                                       "ViewPanelForeground");
        
        // The heading font falls back to CommonView's ViewPanelFont, not to a ViewHeadingFont
        // entry.
        Font viewHeadingFont = ConfigSettings.getFont(profileToLoad,
                                                      "ViewHeadingFont",
                                                      "CommonView",
                                                      "ViewPanelFont");
        
        // The heading background falls back to the CommonView heading background.
        Color viewHeadingBackground = ConfigSettings.getColor(profileToLoad,
                                                              "ViewHeadingBackground",
                                                              "CommonView",
                                                              "ViewHeadingBackground");
        
        // The heading foreground falls back to the CommonView heading foreground.
        Color viewHeadingForeground = ConfigSettings.getColor(profileToLoad,
                                                              "ViewHeadingForeground",
                                                              "CommonView",
                                                              "ViewHeadingForeground");
        
        // Set the background, foreground, and font on the panel content displayed in the main 
        // view body.
        if (viewFont != null)
            getViewContent().setFont(viewFont);
        
        // getViewContent() must not return null by the time activate runs, or this throws.
        if (viewForeground != null)
            getViewContent().setForeground(viewForeground);
        
        // Only settings that were found are applied; anything still null keeps its existing value.
        if (viewBackground != null)
            getViewContent().setBackground(viewBackground);
        
        // If the view content is a GridContentPanel we should also customize its heading settings
        if (getViewContent() instanceof GridContentPanel)
        {
            // The heading settings apply only when the content is a GridContentPanel; other
            // content types skip them.
            GridContentPanel contentPanel = (GridContentPanel)getViewContent();
            
            // The view heading font, background, and foreground color 
            if (viewHeadingFont != null)
                contentPanel.setHeadingFont(viewHeadingFont);
            
            // Heading colours are applied only when a value was found.
            if (viewHeadingForeground != null)
                contentPanel.setHeadingForeground(viewHeadingForeground);
            
            // The heading background is set last, after the font and foreground.
            if (viewHeadingBackground != null)
                contentPanel.setHeadingBackground(viewHeadingBackground);
        }
    }
    
    
    
    /**
     * Saves a named view configuration profile. The default implementation
     * does nothing.
     * 
     * @param profileToSave The name of the profile to save.
     */
    public void saveProfile(String profileToSave)
    {
    }
    
    

    /**
     * Initialize the configuration action implementations. Creates the standard
     * Save, Cancel, Refresh, and Help actions for the view.
     *
     * @throws    Exception
     */
    private void initializeActions() throws Exception
    {
        // Initialize the Save Changes action for the view
        saveAction = new ConfigAction("SaveChanges", this, "doSaveChanges");

        // Initialize the Cancel Changes action for the view
        cancelAction = new ConfigAction("CancelChanges", this, "doCancelChanges");

        // Initialize the Refresh action for the view
        refreshAction = new ConfigAction("Refresh", this, "doRefreshSettings");

        // Initialize the View Help action for the view
        helpAction = new ConfigAction("ViewHelp", this, "doViewHelp");
    }


    /**
     * Initialize the object data members for the view.
     */
    private void initialize()
    {
        // Initialize the default view order index
        viewIndex = 1;

        // Initialize active flag
        active = false;
        
        // Initialize the editable flag
        editView = false;
    }
}
