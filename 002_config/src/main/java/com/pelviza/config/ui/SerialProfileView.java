package com.pelviza.config.ui;

import com.pelviza.config.core.KvpField;
import com.pelviza.config.core.KvpNode;

/**
 * Serial view page on the settings of the selected serial port (the view index set by SerialView)
 * whose changes mark the port's serial profile as custom, as SerialNetworkServicesView does.
 */
abstract class SerialProfileView extends RciConfigView {

    /**
     * Stays null when the port has no profile node. Then changes are passed on without marking the
     * profile.
     */
    private KvpField serialProfileKvpField;

    protected SerialProfileView() throws Exception {
        super(true);
        setIncludeSettingsFields(true);
    }

    /* ********************************************************************
     * ConfigView.getChanges(): any change marks the serial profile as custom
     * ******************************************************************** */
    public void getChanges(KvpNode setting, KvpNode state) {
        // Set before super.getChanges so the "custom" profile type is part of the changes
        // collected with the page's own fields.
        if (hasChanges() && serialProfileKvpField != null)
            serialProfileKvpField.setStringValue("custom");
        super.getChanges(setting, state);
    }

    /* ********************************************************************
     * Clears the view's setting tree and takes the port's profile into it; a page then merges
     * its own fields
     * ******************************************************************** */
    protected void refreshViewData() {
        // Cleared first so fields of the port shown earlier do not stay in the tree.
        viewSettingTree.clear();
        KvpNode serialProfileNode = viewSettingTree.mergeChild(getTarget().getInternalSettingTree().getChild("profile", getViewIndex()), true);
        // Taken from the merged node in the view's tree, so the value set in getChanges goes out
        // with the view's changes.
        serialProfileKvpField = (null == serialProfileNode ? null : serialProfileNode.getChild("profile_type"));
    }
}
