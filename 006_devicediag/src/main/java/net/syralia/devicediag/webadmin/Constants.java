package net.syralia.devicediag.webadmin;

/**
 * Class the contains the constants for the plugin.
 */
public final class Constants {

  // Device operations
	public static final String CREATE="create";
  /**
   * Action names are compared ignoring case against the "action" request parameter, and the same
   * names serve as forward names.
   */
  public static final String UPDATE="update";
  public static final String DISCONNECT="disconnect";
  public static final String REDIRECT="redirect";
  public static final String REBOOT="reboot";

}
