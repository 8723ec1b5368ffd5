package com.pelviza.config.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelviza.config.core.RciSoapConnection;
import com.pelviza.config.core.ValidationError;
import com.pelviza.config.ui.CustomPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * The rules the client's jobs rest on: the settings (values, fallbacks, defaults), the resources
 * (missing texts and images) and the table sorting (several columns, row mapping).
 */
public class ClientRulesTest
{
    @Test
    public void settingsParseTheirValuesAndFallBack()
    {
        ConfigSettings.setProperty("RulesTest", "Color", "10,20,30");
        ConfigSettings.setProperty("RulesTest", "Font", "Dialog,14,1");
        ConfigSettings.setDimension("RulesTest", "Size", new Dimension(640, 480));
        ConfigSettings.setProperty("RulesTest", "Bad", "ten");
        assertEquals(new Color(10, 20, 30), ConfigSettings.getColor("RulesTest", "Color"));
        Font font = ConfigSettings.getFont("RulesTest", "Font");
        assertEquals(14, font.getSize());
        assertEquals(Font.BOLD, font.getStyle());
        assertEquals(new Dimension(640, 480), ConfigSettings.getDimension("RulesTest", "Size"));
        // a value that is no number or colour reads as unset
        assertEquals(0, ConfigSettings.getInteger("RulesTest", "Bad"));
        assertNull(ConfigSettings.getColor("RulesTest", "Bad"));
        // unset keys: the fallback pair, then DefaultConfigSettings, else nothing
        assertEquals(new Color(0, 0, 128), ConfigSettings.getColor("RulesTest", "HeadingBackground", "CommonDialog", "HeadingBackground"));
        assertEquals(150, ConfigSettings.getInteger("CommonWindow", "NavigationWidth"));
        assertEquals(0, ConfigSettings.getInteger("RulesTest", "Missing"));
        assertNull(ConfigSettings.getPoint("RulesTest", "Missing"));
    }

    @Test
    public void missingResourcesGiveTheKeyOrNoImage()
    {
        ConfigResource.loadUiTextRb("com.pelviza.config.resources.ManagementUiResourceBundle");
        ConfigResource.loadUiImageRb("com.pelviza.config.resources.ManagementImgResourceBundle");
        ConfigResource.loadMsgTextRb("com.pelviza.config.resources.ManagementResourceBundle");
        assertEquals("Device Management - host", ConfigResource.getUiRbString("AppTitle", new Object[] { "host" }));
        assertEquals("NoSuchKeyMenu", ConfigResource.getUiRbString("NoSuchKeyMenu"));
        assertNull(ConfigResource.getImageRbIcon("NoSuchKeyImage"));
        assertEquals(16, ConfigResource.getImageRbIcon("RefreshImage").getIconWidth());
        // the client's messages, and the server's bundle behind them
        assertEquals("The options could not be saved: disk full",
                     new ValidationError("OptionsDialogSaveError", new String[] { "disk full" }).getMsg());
        assertEquals("{0}", ConfigResource.getMsgRbString("DebugMsg"));
    }

    // A background image that did not load (no size) is not tiled, and painting ends.
    @Test(timeout = 10000)
    public void aBackgroundImageThatDidNotLoadIsNotTiled()
    {
        CustomPanel panel = new CustomPanel();
        panel.backgroundIcon = new ImageIcon(new byte[0]);
        panel.backgroundImage = panel.backgroundIcon.getImage();
        panel.tileImage = true;
        panel.setBackground(Color.WHITE);
        panel.setSize(20, 20);
        panel.paint(new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB).getGraphics());
    }

    @Test
    public void sortingOnSeveralColumnsMapsTheRows()
    {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {
            { "b", new Integer(2) }, { "a", new Integer(2) }, { "c", new Integer(1) } }, new Object[] { "name", "count" });
        TableSorter sorter = new TableSorter(model);
        sorter.setSortingStatus(1, TableSorter.ASCENDING);
        sorter.setSortingStatus(0, TableSorter.DESCENDING);
        assertEquals(0, sorter.getSortingIndex(1));
        assertEquals(1, sorter.getSortingIndex(0));
        // by count, then by name descending: c(1), b(2), a(2)
        assertEquals("c", sorter.getValueAt(0, 0));
        assertEquals("b", sorter.getValueAt(1, 0));
        assertEquals("a", sorter.getValueAt(2, 0));
        assertEquals(1, sorter.modelIndex(2));
        assertEquals(2, sorter.viewIndex(1));
        assertEquals(-1, sorter.viewIndex(7));

        // changing a column keeps its rank; unsorting drops it
        sorter.setSortingStatus(1, TableSorter.DESCENDING);
        assertEquals(0, sorter.getSortingIndex(1));
        sorter.setSortingStatus(1, TableSorter.NOT_SORTED);
        assertEquals(-1, sorter.getSortingIndex(1));
        assertEquals(0, sorter.getSortingIndex(0));
        assertEquals("c", sorter.getValueAt(0, 0));

        // a new row is shown in its place
        model.addRow(new Object[] { "d", new Integer(0) });
        assertEquals("d", sorter.getValueAt(0, 0));
        assertEquals(4, sorter.getRowCount());
    }

    // https: the platform's trusted authorities are trusted without asking the user.
    @Test
    public void httpsTrustsThePlatformsAuthorities()
    {
        assertTrue(new HttpsTrustManager().getAcceptedIssuers().length > 0);
    }

    // A connection that nobody holds any more is collected, and its command thread ends.
    @Test
    public void aDroppedConnectionEndsItsCommandThread() throws Exception
    {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        new RciSoapConnection();
        Thread commandThread = null;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t) && t.getClass().getName().endsWith("$CommandThread"))
                commandThread = t;
        for (int i = 0; i < 50 && commandThread.isAlive(); i++)
        {
            System.gc();
            commandThread.interrupt();
            commandThread.join(100);
        }
        assertFalse(commandThread.isAlive());
    }
}
