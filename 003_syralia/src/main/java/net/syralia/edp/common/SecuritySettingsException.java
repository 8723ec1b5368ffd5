package net.syralia.edp.common;

/**
 * Exception to indicate problems finding and loading
 * Security Settings.
 *
 */

public class SecuritySettingsException
    extends Exception {

    /**
     * This is a checked exception, so callers that load settings must handle or declare it.
     */
    public SecuritySettingsException(String message) {
        super(message);
    }

}
