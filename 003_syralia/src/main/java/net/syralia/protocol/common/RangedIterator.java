package net.syralia.protocol.common;

/**
 * An iterator over sets of device identifiers.
 *
 */

public interface RangedIterator
{

	/**
	 * Validates the Ranged Iterator properties.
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
  public DeviceIdentifier next();

}
