package net.syralia.protocol.common;

import net.syralia.util.security.EncrKey;

/**
 * This interface defines the API for objects that work with a plugin
 * to help it do its job.
 *
 */

public interface ProtocolContext
{
  /**
   * The method returns an encryption key for the Key Encryption Key used
   * by the designated device to encrypt data encryption keys.
   * @param deviceID DeviceIdentifier the device id of the device.
   * @return EncrKey the key encryption key for the device
   */
  public EncrKey createKEK(DeviceIdentifier deviceID);
}
