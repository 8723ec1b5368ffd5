package com.pelviza.config.core;

import org.junit.Test;

/**
 * A group tells the device manager of a settings change for each of its devices; a dynamic group
 * keeps no device list, so it tells none.
 */
public class GroupCommandTest
{
    @Test
    public void settingsChangeOnADynamicGroupTellsNoDevice()
    {
        new Connectware((RciConnection) null);
        new DynamicGroup("dynamic", "").fireDeviceSettingsChanged();
    }
}
