/*
 * Callbacks that Discovery fires for destination frames and for init-done frames.
 */
package net.syralia.edp.server;

public interface DiscoveryListener {
    void discoveryDone(DiscoveryInformation di);
    void discoveryDestination(DiscoveryInformation di);
}
