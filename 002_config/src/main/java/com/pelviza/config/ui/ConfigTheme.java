package com.pelviza.config.ui;

import com.pelviza.config.util.ConfigSettings;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * The application's Metal theme: the default Metal theme, with the primary and
 * secondary colours taken from the ThemeSettings section when set there
 * (Primary1..3, Secondary1..3 as "R,G,B").
 */
public class ConfigTheme extends DefaultMetalTheme
{
	public String getName()
	{
		return "Config";
	}

	protected ColorUIResource getPrimary1() { return getColor("Primary1", super.getPrimary1()); }

	protected ColorUIResource getPrimary2() { return getColor("Primary2", super.getPrimary2()); }

	protected ColorUIResource getPrimary3() { return getColor("Primary3", super.getPrimary3()); }

	protected ColorUIResource getSecondary1() { return getColor("Secondary1", super.getSecondary1()); }

	protected ColorUIResource getSecondary2() { return getColor("Secondary2", super.getSecondary2()); }

	protected ColorUIResource getSecondary3() { return getColor("Secondary3", super.getSecondary3()); }

	/**
	 * Returns the ThemeSettings colour of the key as a ColorUIResource, which marks it as
	 * look-and-feel supplied so a later theme change can replace it. When the key has no colour,
	 * the Metal default passed in is used.
	 */
	private ColorUIResource getColor(String key, ColorUIResource defaultColor)
	{
		Color color = ConfigSettings.getColor("ThemeSettings", key);
		return (color != null) ? new ColorUIResource(color) : defaultColor;
	}
}
