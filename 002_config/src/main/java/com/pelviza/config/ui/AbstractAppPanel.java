package com.pelviza.config.ui;

import java.util.HashMap;

/**
 * <code>AbstractAppPanel</code> is a simple subclass of <code>CustomPanel</code>
 * to provide any of the custom functionality we need throughout this UI.
 */
public class AbstractAppPanel extends CustomPanel {
	// Variables

    /**
     * Shared attributes.
     */
    private static HashMap sharedAttrs = new HashMap();

    // Constructors

    public AbstractAppPanel() {
	    this("App");
    }

    public AbstractAppPanel(String name) {
    	super(name);
    }

    // Public methods

    /**
     * Sets the initial focus for this panel. The default implementation
     * does nothing; override to set the focus.
     */
    public void setInitialFocus() {
    }

	/**
	 * Store, by key, an attribute that is shared between all
	 * instances of <code>AbstractAppPanel</code>.
	 *
	 * @param key   Attribute's key.
	 * @param value Value to be "associated" with the key.
	 */
    public static void putSharedAttr(String key, Object value) {
    	sharedAttrs.put(key, value);
    }

    /**
     * Retrieve by key a shared attribute that's used between
     * all instances of <code>AbstractAppPanel</code>.
     *
     * @param key Attribute's key.
     * @param def Default value if the key is not found.
     */
    public static Object getSharedAttr(String key, Object def) {
		Object val;

		// A key stored with a null value also returns the default, so null cannot be told apart
		// from a missing key.
		val = sharedAttrs.get(key);
		if (val == null) {
			val = def;
		}
		return val;
    }
}
