package com.pelviza.config.core;

/**
 * Thrown when a device refuses settings it was given; the cluster holds the
 * reply tree with the errors the device reported.
 */
public class DeviceValidationException extends Exception
{
    private KvpNode cluster;

    /**
     * With this constructor getMessage returns null; the errors are found only in the cluster.
     */
    public DeviceValidationException(KvpNode cluster) {
        this(null, cluster);
    }

    public DeviceValidationException(String message, KvpNode cluster) {
        super(message);
        this.cluster = cluster;
    }

    /**
     * Returns the reply tree that holds the validation errors.
     */
    public KvpNode getCluster() {
        return cluster;
    }
}
