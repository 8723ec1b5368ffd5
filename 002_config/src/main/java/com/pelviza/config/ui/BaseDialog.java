package com.pelviza.config.ui;

import com.pelviza.config.core.ValidationError;
import com.pelviza.config.util.ConfigResource;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Provides a base modal dialog from which other dialogs are derived. Derived dialogs must configure
 * their user interface and be executed with the <code>run()</code> method, which when called will
 * return <code>BaseDialog.ACCEPT</code> if the user approved the dialog changes or <code>BaseDialog.CANCEL</code>
 * if the user canceled the dialog.
 *
 * Looks for properties in the resource bundle based on a text identifier.
 * For example, if the identifier parameter given to the constructor is "BaseDialog", the resource bundle
 * is looked for a property named "BaseDialogTitle".
 */
public class BaseDialog extends JDialog
{
  // Return Values
  public static final int CANCEL  = 0;
  public static final int ACCEPT  = 1;

  /**
   * Set to CANCEL by initialize(). It changes only through accept() or cancel(), so closing the
   * window any other way returns CANCEL.
   */
  private int status;

  private String resource;

  /**
   * Construct <code>BaseDialog(Dialog)</code> with the given resource name.
   *
   * @param owner
   * @param resource
   */
  public BaseDialog(Dialog owner, String resource)
  {
    super(owner,true);
    // initialize() runs before resource is assigned, so an override must not rely on the resource
    // name.
    initialize();
    this.resource = resource;
    // The title resource key is the identifier plus "Title". For example, "BackupDialog" looks up
    // "BackupDialogTitle".
    setTitle(getResource(resource+"Title"));
  }

  /**
   * Construct <code>BaseDialog(Frame)</code> with the given resource name.
   *
   * @param owner
   * @param resource
   */
  public BaseDialog(Frame owner, String resource)
  {
    super(owner,true);
    initialize();
    this.resource = resource;
    setTitle(getResource(resource+"Title"));
  }

  /**
   * Runs the dialog modally. The title of the window is derived from the resource bundle.
   *
   * @return int return ACCEPT if user opted to carry out the dialog settings, CANCEL otherwise.
   */
  public int run()
  {
    this.setPreferredSize();
    this.setLocationRelativeTo(this.getOwner());
    this.loadProfile(this.resource);
    // Because the dialog is modal, setVisible blocks until it is disposed. Only then are the
    // profile saved and the status read.
    this.setVisible(true);
    this.saveProfile(this.resource);
    return this.status;
  }

  /**
   * Dismiss the dialog and return the ACCEPT value.
   */
  public void accept()
  {
    this.status = ACCEPT;
    this.dispose();
  }

  /**
   * Dismiss the dialog and return the CANCEL value.
   */
  public void cancel()
  {
    this.status = CANCEL;
    this.dispose();
  }

  /**
   * Show the specified validation errors along with the given header.
   *
   * @param header
   * @param errors
   */
  public void showErrors(String header, Collection errors)
  {
    // Header and messages are placed into HTML as they are, so any markup characters in them are
    // rendered as HTML.
    String errorsHtml = "<html>" + header + "<ul>";
    for (Iterator iErrors = errors.iterator(); iErrors.hasNext(); ) {
      // Every element of errors must be a ValidationError, or the cast throws.
      ValidationError e = (ValidationError)iErrors.next();
      errorsHtml += "<li>" + e.getMsg() + "</li>";
    }
    errorsHtml += "</ul></html>";
    JOptionPane.showMessageDialog(this, errorsHtml, "Validation Error", JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Convenience method for getting i18n resource objects
   */
  protected String getResource(String resName)
  {
    return ConfigResource.getUiRbString(resName);
  }

  /**
   * Convenience method for loading images
   *
   * @param imageName
   * @return ImageIcon
   */
  protected ImageIcon getImage(String imageName)
  {
    return ConfigResource.getImageRbIcon(imageName);
  }

  /**
   * Lays all the components out and then sets them to their preferred size. This is called prior to
   * running the dialog and can be overridden to achieve other preferred sizes or handling.
   */
  protected void setPreferredSize()
  {
    this.pack();
  }

  /**
   * Load dialog's size and position
   */
  protected void loadProfile(String section)
  {
    // nothing is loaded in the base dialog.
  }

  /**
   * Save dialog's size and position
   */
  protected void saveProfile(String section)
  {
    // nothing is saved in the base dialog.
  }

  /**
   * Default <code>initialize()</code> method. This should be overridden by derived dialog types to
   * perform their data object initialization and setup. The method is called by the
   * <code>BaseDialog()</code> constructor.
   */
  protected void initialize()
  {
    // Set default return to be CANCEL
    this.status = CANCEL;
  }
}
