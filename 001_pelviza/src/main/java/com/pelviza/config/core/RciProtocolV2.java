package com.pelviza.config.core;

/**
 * Version 2.0 of the protocol (the management commands), available as a single shared instance.
 */
public final class RciProtocolV2 extends RciProtocol
{
    /** Compared by identity on the client, so every command hands out this same literal. */
    public static final String PROTOCOL_VERSION_VALUE = "2.0";

    public String getVersion()
    {
        return PROTOCOL_VERSION_VALUE;
    }

    private RciProtocolV2()
    {
        // singleton; use getInstance()
    }

    /**
     * Created when the class loads, so getInstance needs no locking and always returns this same
     * object.
     */
    private static final RciProtocolV2 INSTANCE = new RciProtocolV2();

    public static RciProtocolV2 getInstance()
    {
        return INSTANCE;
    }
}
