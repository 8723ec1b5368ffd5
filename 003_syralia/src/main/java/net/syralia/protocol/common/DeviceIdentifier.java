package net.syralia.protocol.common;

/**
 * Defines a device identifier as passed back by transport devices
 *
 */

public interface DeviceIdentifier extends Identifier
{
}
