package com.pelviza.config.core;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements an array list of Device objects.
 */
public class DeviceList extends DeviceListCommand
{
    private ArrayList deviceList;

    /**
     * Construct the device list.
     */
    public DeviceList() {
        this(10);
    }

    /**
     * Construct the device list with the specified initial capacity.
     */
    public DeviceList(int initialCapacity) {
        // Setup the device list as the DeviceListCommand target to enable the
        // invoking of device (as list) commands from device list objects.
        super.setDeviceList(this);
        deviceList = new ArrayList(initialCapacity);
    }

    /**
     * Return the size of the device list.
     * @return The number of devices in this device list.
     */
    public int size() {
        return deviceList.size();
    }

    /**
     * Return an iterator over all devices in this device list.
     */
    public Iterator iterator() {
        return deviceList.iterator();
    }

    /**
     * Return the device in the list at the given index.
     */
    public Device get(int index) {
        return (Device)deviceList.get(index);
    }

    /**
     * Append the specified device to the end of the device list.
     */
    public void add(Device device) {
        deviceList.add(device);
    }

    /**
     * Append the specified device list to the end of this device list.
     */
    public void addAll(DeviceList deviceList) {
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            // Devices already present, by equals, are skipped, so duplicates from the added list
            // are left out.
            if (!this.deviceList.contains(device))
                this.deviceList.add(device);
        }
    }

    /**
     * Attempts to find a device based on the device ID.
     * @return The device found, null otherwise.
     */
    public Device find(String deviceID) {
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = (Device)deviceList.get(i);
            // The ID match here is case sensitive, unlike contains.
            if (device.getDeviceID().equals(deviceID))
                return device;
        }
        return null;
    }

    /**
     * Removes all of the devices from this device list.
     */
    public void clear() {
        deviceList.clear();
    }

    /**
     * Returns true if this device list contains the specified device.
     */
    public boolean contains(Device device) {
        // Try the raw list contains.
        if (deviceList.contains(device)) return true;
        // If that failed, try finding based on the case insensitive device ID.
        String deviceID = device.getDeviceID();
        for (int i = 0; i < size(); i++) {
            // Falls back to a case insensitive ID match, so "00ab" and "00AB" count as the same
            // device.
            if (get(i).getDeviceID().equalsIgnoreCase(deviceID))
                return true;
        }
        return false;
    }

    /**
     * Removes the first occurrence of the specified device from the device list.
     */
    public boolean remove(Device device) {
        return deviceList.remove(device);
    }

    /**
     * Remove the Device at the specified position in this device list.
     */
    public Device remove(int index) {
        return (Device)deviceList.remove(index);
    }

    /**
     * Returns true if this device list contains no devices.
     */
    public boolean isEmpty() {
        return deviceList.isEmpty();
    }

    /**
     * Creates a list of count devices whose IDs are consecutive hexadecimal
     * values starting at startDeviceID.
     */
    public static DeviceList createRange(String startDeviceID, DeviceType deviceType,
                                         int count, int restriction) {
        DeviceList deviceList = new DeviceList();
        String cdid = startDeviceID;
        // Each new ID is the previous one plus one in hex, keeping its length; for example "0009"
        // gives "000A", and "00FF" gives "0100".
        for (int i = 0; i < count; i++) {
            Device device = new Device(cdid, deviceType);
            device.setRestriction(restriction);
            deviceList.add(device);
            // No increment after the last device, so the range holds exactly count entries.
            if (i == (count -1)) break;
            int j = cdid.length() - 1;
            // If every digit was 'F', the loop ends at all zeros, so the range wraps around with
            // no longer ID.
            while(j >= 0) {
                char ch = cdid.charAt(j);
                switch (ch) {
                    // An 'F' rolls over to '0' and the carry moves one digit left.
                    case 'F':
                        if (j == (cdid.length() - 1))
                            cdid =cdid.substring(0, j) + '0';
                        else
                            cdid =cdid.substring(0, j) + '0' + cdid.substring(j + 1, cdid.length());
                        j--;
                        continue;
                    case '9':
                        // '9' jumps to 'A', skipping the punctuation that follows '9' in character
                        // order.
                        ch = 'A';
                        break;
                    default:
                        // Only uppercase hex digits are handled; other characters are just moved
                        // up to the next character code.
                        ch = (char)(ch + 1);
                }
                if (j == (cdid.length() - 1))
                    cdid = cdid.substring(0, j) + ch;
                else
                    cdid = cdid.substring(0, j) + ch + cdid.substring(j + 1, cdid.length());
                break;
            }
        }
        return deviceList;
    }
}
