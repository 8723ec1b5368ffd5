package com.pelviza.config.ui;

import com.pelviza.config.core.DeviceCommandException;
import com.pelviza.config.core.DeviceValidationException;
import com.pelviza.config.core.KvpNode;
import com.pelviza.config.core.RciCommand;
import com.pelviza.config.core.RciCommandError;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

/**
 * Class <code>ErrorDialog</code> shows a list of errors taken from
 * a collection of exceptions.
 *
 */

public class ErrorDialog extends BaseDialog {

  private String heading;
  private Collection exceptionList;

  /**
   * Create an error dialog with a dialog as parent.
   * 
   * @param parent  The dialog that is parent to this dialog.
   * @param name  The name of the dialog.
   * @param exceptions  The exceptions whose errors are shown.
   */
  public ErrorDialog(Dialog parent, String name, Collection exceptions) {
    super(parent, name);
    initialize();
    // The heading is a resource key built from the dialog name, for example "SaveError" gives
    // "SaveErrorHeading".
    setHeading(name + "Heading");
    exceptionList = exceptions;
    setupLayout();
  }	

  /**
   * Create an error dialog with a frame as parent.
   * 
   * @param parent  The frame that is parent to this dialog.
   * @param name  The name of the dialog.
   * @param exceptions  The exceptions whose errors are shown.
   */
  public ErrorDialog(Frame parent, String name, Collection exceptions) {
    super(parent, name);
    initialize();
    setHeading(name + "Heading");
    exceptionList = exceptions;
    setupLayout();
  }	

  /**
   * Get the resource key of the dialog heading.
   */
  public String getHeading() {
    return heading;
  }

  /**
   * Set the resource key of the dialog heading.
   */
  public void setHeading(String heading) {
    this.heading = heading;
  }

  /**
   * Set up the preferred size for this dialog.
   */
  protected void setPreferredSize() {
    setSize(new Dimension(550, 350));
  }

  /**
   * Create and layout the components in the dialog.
   */
  private void setupLayout() {
    setResizable(true);

    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    // Rows 0 to 6 in order: heading, spacing, error list, spacing, separator, spacing and buttons.
    GridPanel gridPanel = new GridPanel(6,5);

    JLabel headingLabel = new JLabel(getResource(getHeading()));
    headingLabel.setHorizontalAlignment(JLabel.LEFT);
    headingLabel.setVerticalAlignment(JLabel.TOP);
    gridPanel.add(headingLabel, 0, 0);
    gridPanel.setResizePolicy(headingLabel, GridBagConstraints.BOTH);
    gridPanel.setStretchFactor(headingLabel, 1.0, 0.0);
    gridPanel.addRowSpacing(1, 5);

    
    int row = 0;
    GridPanel errorGridPanel = new GridPanel();
    // The collection must hold Exception instances; any other element type fails the cast below.
    Iterator exceptions = exceptionList.iterator();
    while ( exceptions.hasNext() ) {
      Exception e = (Exception)exceptions.next();
      
      Iterator errors = null;
      if ( e instanceof DeviceCommandException ) {
        RciCommand command = ((DeviceCommandException)e).getCommand();
        if ( command != null && command.hasErrors() ) {
          errors = command.getErrors().iterator();
        }
      } else if ( e instanceof DeviceValidationException ) {
        KvpNode target = ((DeviceValidationException)e).getCluster();
        if ( target != null && target.hasErrors() ) {
          errors = target.getErrors().iterator();
        }
      }
      
      // Exceptions that carry detailed error entries show one line per entry; any other exception
      // shows its message once.
      if ( errors != null ) {
        while ( errors.hasNext() ) {
          RciCommandError error = (RciCommandError)errors.next();
          
          // Wrapping in html lets long descriptions wrap inside the label.
          JLabel exceptionLabel = new JLabel("<html>" + error.getDescription() + "</html>");
          exceptionLabel.setHorizontalAlignment(JLabel.LEFT);
          exceptionLabel.setVerticalAlignment(JLabel.TOP);
          exceptionLabel.setBorder(BorderFactory.createEmptyBorder(0,10,0,0));
          errorGridPanel.add(exceptionLabel, row++, 0);
          errorGridPanel.setResizePolicy(exceptionLabel, GridBagConstraints.HORIZONTAL);
          errorGridPanel.setStretchFactor(exceptionLabel, 1.0, 0.0);
        }
      } else {
        JLabel exceptionLabel = new JLabel("<html>" + e.getMessage() + "</html>");
        exceptionLabel.setHorizontalAlignment(JLabel.LEFT);
        exceptionLabel.setVerticalAlignment(JLabel.TOP);
        exceptionLabel.setBorder(BorderFactory.createEmptyBorder(0,10,0,0));
        errorGridPanel.add(exceptionLabel, row++, 0);
        errorGridPanel.setResizePolicy(exceptionLabel, GridBagConstraints.HORIZONTAL);
        errorGridPanel.setStretchFactor(exceptionLabel, 1.0, 0.0);
      }
    }
    // The row after the last message absorbs spare height so the messages stay at the top of the
    // scroll pane.
    errorGridPanel.addRowExpansion(row);
    
    JScrollPane scrollPane = new JScrollPane(errorGridPanel);
    gridPanel.add(scrollPane, 2, 0);
    gridPanel.setResizePolicy(scrollPane, GridBagConstraints.BOTH);
    gridPanel.setStretchFactor(scrollPane, 1.0, 1.0);
    gridPanel.addRowSpacing(3, 10);

    JSeparator separator = new JSeparator();
    gridPanel.add(separator, 4, 0);
    gridPanel.setResizePolicy(separator, GridBagConstraints.BOTH);
    gridPanel.setStretchFactor(separator, 1.0, 0.0);
    gridPanel.addRowSpacing(5, 5);
    
    Box buttons = Box.createHorizontalBox();
    try {
      JButton closeButton = new JButton(new ConfigAction("Close", this, "dispose"));
      buttons.add(closeButton);
      buttons.add(Box.createHorizontalGlue());

      // Enter closes the dialog through the default button.
      getRootPane().setDefaultButton(closeButton);
    } catch (Exception e) {
    }
    gridPanel.add(buttons, 6, 0);
    gridPanel.setResizePolicy(buttons, GridBagConstraints.BOTH);
    gridPanel.setStretchFactor(buttons, 1.0, 0.0);
    
    contentPane.add(gridPanel, BorderLayout.CENTER);
  }

  /**
   * Reset the fields of this class.
   */
  protected void initialize() {
    // Called before the fields are set in the constructors, so it must not read them.
    heading = null;
    exceptionList = null;
  }

}
