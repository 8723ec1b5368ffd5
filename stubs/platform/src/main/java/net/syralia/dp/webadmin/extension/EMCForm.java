/*
 * Stand-in for the host platform's web-admin form base (net.syralia.dp.webadmin.extension.EMCForm):
 * the Struts form that plug-in pages hang on the host's forms as auxiliary forms.
 */
package net.syralia.dp.webadmin.extension;

import org.apache.struts.action.ActionForm;

public class EMCForm extends ActionForm {
}
