/*
 * Receives the outcome of the version handshake: the accepted version number, or a failure.
 */
package net.syralia.edp.server;

public interface VersionListener {
    public void versionDone (final int version);

    public void versionFailure ();
}
