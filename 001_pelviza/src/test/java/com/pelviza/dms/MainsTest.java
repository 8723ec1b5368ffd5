package com.pelviza.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The plug-in's main programs, with the application home of the repository (its device
 * dictionaries in home/prop).
 */
public class MainsTest
{
    private static String run(Class main) throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text, true, "UTF-8"));
        try
        {
            main.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        }
        finally
        {
            System.setOut(out);
        }
        return text.toString("UTF-8");
    }

    @Test
    public void groupMains() throws Exception
    {
        assertEquals("Running standalone testcase", run(Group.class).trim());
        assertEquals("Running standalone testcase", run(GroupManager.class).trim());
        // a group asked for the first time is made, kept and listed
        Group group = GroupManager.getInstance().getGroup("first");
        assertTrue(group != null && group == GroupManager.getInstance().getGroup("first"));
        assertTrue(GroupManager.getInstance().getGroupList().contains("first"));
    }

    // Both shipped dictionaries load; DigiConnectCRB gets the categories of the type it extends.
    @Test
    public void deviceDictionaryManagerMain() throws Exception
    {
        String out = run(DeviceDictionaryManager.class);
        assertTrue(out, out.contains("3: Category:c1"));
        int crb = out.indexOf("Descriptor for device type: 'DigiConnectCRB', version: v1.0");
        assertTrue(out, out.indexOf("Descriptor for device type: 'DigiConnectCDS', version: v1.0") >= 0 && crb > 0);
        String crbDump = out.substring(crb);
        assertTrue(out, crbDump.contains("extends from device type: 'DigiConnectCDS', version: v1.0"));
        assertTrue(out, crbDump.contains("Field:baudrate") && crbDump.contains("Field:contact") && crbDump.contains("Field:uptime"));
    }
}
