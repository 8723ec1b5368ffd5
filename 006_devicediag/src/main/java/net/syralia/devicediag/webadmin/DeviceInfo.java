package net.syralia.devicediag.webadmin;

import net.syralia.dp.webadmin.extension.EMCForm;

/**
 * Auxiliary form holding the redirect destination URL.
 *
 */
public class DeviceInfo extends EMCForm {

    /**
     * This default applies until the form field is bound.
     */
    private String destURL = "en://localhost";

    /**
     * @return Returns the destURL.
     */
    public String getDestURL() {
        return this.destURL;
    }
    /**
     * @param destURL
     *            The destURL to set.
     */
    public void setDestURL(String destURL) {
        this.destURL = destURL;
    }
    
}
