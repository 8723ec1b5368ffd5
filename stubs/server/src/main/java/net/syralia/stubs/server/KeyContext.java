/*
 * Stand-in for the host platform's key store behind ProtocolContext (the platform is not part of
 * the project): the key encryption key of a device is the SHA-256 of the server.kek.secret
 * setting and the device id.
 */
package net.syralia.stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.protocol.common.ProtocolContext;
import net.syralia.util.security.EncrKey;

public class KeyContext implements ProtocolContext
{
    private final byte[] secret;

    public KeyContext(String secret)
    {
        this.secret = secret.getBytes(StandardCharsets.UTF_8);
    }

    public EncrKey createKEK(DeviceIdentifier deviceID)
    {
        try
        {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(secret);
            sha.update(deviceID.toString().getBytes(StandardCharsets.UTF_8));
            return new EncrKey(sha.digest());
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalArgumentException(e.toString());
        }
    }
}
