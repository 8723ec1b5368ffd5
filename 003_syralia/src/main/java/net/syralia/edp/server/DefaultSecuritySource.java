/*
 * Supplies no security scheme: getSecuritySchemeSettings returns null for every identity URL.
 */
package net.syralia.edp.server;

import java.net.URL;

import net.syralia.edp.common.SecuritySchemeSettings;
import net.syralia.edp.common.SecuritySchemeSource;

public class DefaultSecuritySource
	implements SecuritySchemeSource
{
	public SecuritySchemeSettings getSecuritySchemeSettings(URL identity)
	{
		return null;
	}
}
