package net.syralia.security;

import java.security.SecureRandom;

/**
 * Source of the random nonces of the security handshake.
 */
public class Random
{
    /**
     * One generator, shared by every caller.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * Only the static method is meant to be used.
     */
    private Random()
    {
    }

    /**
     * Fills the array with random bytes.
     */
    public static void nextBytes(byte[] bytes)
    {
        random.nextBytes(bytes);
    }
}
