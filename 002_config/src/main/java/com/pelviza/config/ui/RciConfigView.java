/*
 * Base for views that edit a device's settings and/or state through two local KvpNode trees that
 * subclasses fill. setTarget fetches any missing tree from the device through an
 * ActionCommandWindow, then rebuilds the controls. refreshView runs the refreshViewData and
 * refreshViewControls hooks in that order. saveChanges collects the changed trees, sends them as
 * set events and then commits. A device-change listener, attached in activate and removed in
 * deactivate, refreshes the view on events, and deactivate asks what to do with unsaved edits.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandEventFactory;
import com.pelviza.config.core.ActionCommandImpl;
import com.pelviza.config.core.DeviceChangeEvent;
import com.pelviza.config.core.DeviceChangeListener;
import com.pelviza.config.core.DeviceChangeListenerImpl;
import com.pelviza.config.core.KvpNode;
import com.pelviza.config.util.ConfigResource;

import javax.swing.JOptionPane;

public abstract class RciConfigView
extends ConfigViewImpl
{

  // Fields
  private boolean includeStates;
  private boolean includeSettings;

  /**
   * Both trees are owned by the view and created in initialize during construction, so later
   * methods can use them without a null check.
   */
  protected KvpNode viewStateTree;
  protected KvpNode viewSettingTree;

  private DeviceChangeListener deviceChangeListener;

  public RciConfigView()
  throws Exception
  {
    this(false, false, false);
  }

  public RciConfigView(boolean fullTreeValidation)
  throws Exception
  {
    this(fullTreeValidation, false, false);
  }

  public RciConfigView(boolean includeSettings, boolean includeStates)
  throws Exception
  {
    this(false, includeSettings, includeStates);
  }

  public RciConfigView(boolean fullTreeValidation, boolean includeSettings, boolean includeStates)
  throws Exception
  {
    super(fullTreeValidation);

    // Set up library and class defaults
    initialize();
    setIncludeSettingsFields(includeSettings);
    setIncludeStateFields(includeStates);

    // Initialize components.
    deviceChangeListener = new DeviceChangeListenerImpl() {
      public void deviceChanged(DeviceChangeEvent event) {
        if (event.isRegistryChange()) {
          refreshViewContent();
          refreshView();
        } else if (event.isSettingsChange() || event.isStateChange()) {
          refreshView();
        }
      }
    };
  }

  public void setIncludeSettingsFields(boolean include)
  {
    includeSettings = include;
  }

  public void setIncludeStateFields(boolean include)
  {
    includeStates = include;
  }

  public void setTarget(ActionCommandImpl target)
  {
    if (target != null) {
      ActionCommandWindow acw = new ActionCommandWindow("RefreshConfig",
                                                        target, getWindow());
      // Only trees the target does not already have are fetched, and only for the kinds this view
      // includes.
      if (includeStates && !target.hasStateTree())
        acw.addEvent("RefreshStateActionMsg", ActionCommandEventFactory.createRefreshStateEvent());
      if (includeSettings && !target.hasSettingTree())
        acw.addEvent("RefreshSettingsActionMsg", ActionCommandEventFactory.createRefreshSettingEvent());
      // If the fetch run reports failure, the view gets a null target and shows no controls.
      target = (acw.run(true)) ? target : null;
    }

    super.setTarget(target);

    refreshViewContent();
  }

  public boolean saveChanges()
  {
    // No target or no edits counts as success, so deactivate can proceed.
    if ((getTarget() == null) || (!hasChanges()))
      return true;

    KvpNode stateChanges = new KvpNode();
    KvpNode settingChanges = new KvpNode();

    getChanges(settingChanges, stateChanges);

    ActionCommandWindow acw = new ActionCommandWindow("SaveConfig", getTarget(), getWindow());
    // An event is added only for an included kind whose change tree has at least one group.
    if ((stateChanges.getAllGroups().size() > 0) && includeStates)
      acw.addEvent("SetStateActionMsg", ActionCommandEventFactory.createSetStateEvent(stateChanges));
    if ((settingChanges.getAllGroups().size() > 0) && includeSettings)
      acw.addEvent("SetSettingsActionMsg", ActionCommandEventFactory.createSetSettingEvent(settingChanges));

    // On failure nothing is committed, so the edits stay pending and hasChanges stays true.
    if (!acw.run(true))
      return false;

    // Resetting the change marks after a successful send makes hasChanges false, then refreshView
    // re-reads the stored values.
    commitChanges();
    refreshView();

    return true;
  }

  public void refreshSettings()
  throws Exception
  {
    if (getTarget() == null)
      return;

    ActionCommandWindow acw = new ActionCommandWindow("RefreshConfig", getTarget(), getWindow());
    // Unlike setTarget, every included tree is refreshed whether or not it is present; the view is
    // refreshed even if the run fails.
    if (includeStates)
      acw.addEvent("RefreshStateActionMsg", ActionCommandEventFactory.createRefreshStateEvent(true));
    if (includeSettings)
      acw.addEvent("RefreshSettingsActionMsg", ActionCommandEventFactory.createRefreshSettingEvent(true));
    acw.run(true);

    refreshView();
  }

  public void activate()
  {
    super.activate();
    addListeners(deviceChangeListener);
    refreshView();
  }

  public boolean deactivate()
  {
    // The base class may veto deactivation first.
    if (!super.deactivate())
      return false;

    // Check for unsaved changes
    if ( hasChanges() ) {
      Object options[] = {"Save", "Discard", "Cancel" };
      // Index 0 is Save and 1 is Discard; Cancel (2, the default) and closing the dialog (-1) both
      // reach the "option != 1" branch and block deactivation.
      int option = JOptionPane.showOptionDialog(getWindow(),
                                                ConfigResource.getUiRbString("ChangesExistWarning"),
                                                ConfigResource.getUiRbString("ChangesExistTitle"),
                                                JOptionPane.YES_NO_CANCEL_OPTION,
                                                JOptionPane.WARNING_MESSAGE,
                                                null, options, options[2]);
      if (option == 0) { // Save
        if (!saveChanges())
          return false;
      } else if (option != 1) { // Cancel
        return false;
      }
    }

    // The listener is removed only when deactivation actually goes ahead.
    removeListeners(deviceChangeListener);
    return true;
  }

  public void refreshView()
  {
    refreshViewData();
    refreshViewControls();
  }

  public void setViewIndex(int viewIndex)
  {
    super.setViewIndex(viewIndex);
    refreshView();
  }

  public boolean hasChanges()
  {
    // Read-only views never report edits, so saveChanges returns true without sending anything.
    if (isReadOnly())
      return false;
    if (includeSettings && viewSettingTree.hasChanged())
      return true;
    if (includeStates && viewStateTree.hasChanged())
      return true;
    return false;
  }

  public void getChanges(KvpNode settingChanges, KvpNode stateChanges)
  {
    if (isReadOnly())
      return;
    if (includeSettings)
      settingChanges.merge(viewSettingTree, false);
    if (includeStates)
      stateChanges.merge(viewStateTree, false);
  }

  public void commitChanges()
  {
    if (isReadOnly())
      return;
    if (includeSettings)
      viewSettingTree.resetChanged();
    if (includeStates)
      viewStateTree.resetChanged();
  }

  /**
   * Discarding relies on the subclass's refreshViewData rebuilding the view trees from the target.
   */
  public void cancelChanges()
  {
    refreshView();
  }

  protected void refreshViewContent()
  {
  }

  protected void refreshViewData()
  {
  }

  protected void refreshViewControls()
  {
  }

  private void initialize()
  {
    includeSettings = false;
    includeStates = false;
    viewStateTree = new KvpNode();
    viewSettingTree = new KvpNode();
  }
}
