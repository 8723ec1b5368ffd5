package net.syralia.protocol.common;

import java.util.Iterator;

/**
 * An iterator over sets of device identifiers.
 *
 */

public interface DeviceIDIterator extends Iterator
{

	/**
	 * Validates the DeviceID Iterator properties.
	 */
  public void validate();

  /**
   * Returns true if there are more elements within the Iterator.
   * @return boolean true if more identifiers remain.
   */
  public boolean hasNext();

  /**
   * Returns the next DeviceIdentifier.
   * @return DeviceIdentifier
   */
  public DeviceIdentifier nextID();

}
