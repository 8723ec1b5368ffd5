package com.pelviza.config.util;

/**
 * Base64 decoding as the server needs it, handed on to the Ostermiller utilities.
 */
public class Base64
{
    public static byte[] decode(String data)
    {
        // Malformed input gets whatever the Ostermiller decoder does with it; nothing is checked
        // here.
        return com.Ostermiller.util.Base64.decodeToBytes(data);
    }
}
