package net.syralia.edp.common;

import java.net.URL;

/**
 * Allows clients to find out what 'security schemes'
 * are in operation for a given scope idenitified by
 * a URL. The concept of scope is an implementation detail.
 *
 * For use with the SecurityEnforcer framework.
 *
 */
public interface SecuritySchemeSource {

    /**
     * Settings are looked up by URL, so two URLs in the same scope may return the same settings.
     */
    SecuritySchemeSettings getSecuritySchemeSettings(URL url);

}
