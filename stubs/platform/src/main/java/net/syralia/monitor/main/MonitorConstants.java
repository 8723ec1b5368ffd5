// Stand-in for the host's monitor plug-in (net.syralia.monitor), which is not part of this
// project: only the members the plug-ins call.
package net.syralia.monitor.main;

/** Constants of the monitor; none is used by the plug-ins. */
public interface MonitorConstants {
}
