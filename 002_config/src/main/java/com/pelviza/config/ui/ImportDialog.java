/*
 * Lets the user pick an XML settings file and applies its settings to the devices of a device list
 * or group. doImport reads the file's set_setting element into a KvpNode tree. If reading or
 * parsing fails, it shows one validation error naming the path and keeps the dialog open.
 * Otherwise the tree goes into an import event run in an ActionCommandWindow, and the dialog
 * closes only when that run returns true.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandEventFactory;
import com.pelviza.config.core.ActionCommandImpl;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.Group;
import com.pelviza.config.core.KvpNode;
import com.pelviza.config.core.ValidationError;
import com.pelviza.config.util.XmlHelper;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Provides a modal dialog that imports a settings file, as written by the
 * ExportDialog (an RCI set_setting request), into the devices.
 */
public class ImportDialog extends ActionDialog
{
  private JTextField fileField;

  public ImportDialog(Frame owner, DeviceList deviceList)
  {
    super(owner, "ImportDialog", deviceList);
    setupLayout();
  }

  public ImportDialog(Frame owner, Group group)
  {
    super(owner, "ImportDialog", group);
    setupLayout();
  }

  public void doBrowse()
  {
    JFileChooser chooser = new JFileChooser();
    ExampleFileFilter filter = new ExampleFileFilter();
    filter.addExtension("xml");
    filter.setDescription("Settings Files");
    chooser.setFileFilter(filter);
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
      fileField.setText(chooser.getSelectedFile().getPath());
  }

  /**
   * Reads the settings of the file and sets them on the devices.
   */
  public void doImport()
  {
    KvpNode settingTree;
    try {
      // The field text is used as typed, so an empty or wrong path fails when the stream is opened
      // and lands in the catch below.
      settingTree = readSettings(new File(fileField.getText()));
    }
    catch (Exception e) {
      ArrayList errors = new ArrayList();
      errors.add(new ValidationError("ImportFileValidationError", new Serializable[] { fileField.getText() }));
      showErrors(getResource("ImportDialogErrorHeading"), errors);
      return;
    }

    ActionCommandWindow actionCmdWnd = new ActionCommandWindow("ImportDialog", (ActionCommandImpl)getActionCommand(), this);
    actionCmdWnd.addEvent("ImportActionMsg", ActionCommandEventFactory.createImportEvent(settingTree));
    // A false result leaves the dialog open, so the user can pick another file or cancel.
    if (!actionCmdWnd.run(true))
      return;
    accept();
  }

  /**
   * Returns the settings of the set_setting element of the file.
   */
  protected KvpNode readSettings(File file) throws Exception
  {
    InputStream in = new FileInputStream(file);
    try {
      Document doc = XmlHelper.parseDocument(in);
      // Only the document element's direct children are searched; the first one named set_setting
      // is taken and any later ones are ignored.
      Node node = doc.getDocumentElement().getFirstChild();
      while (node != null && !"set_setting".equals(node.getNodeName()))
        node = node.getNextSibling();
      if (node == null)
        throw new Exception("No set_setting in " + file);
      KvpNode settingTree = new KvpNode();
      settingTree.parseChildren(node);
      return settingTree;
    }
    finally {
      // Closes the stream whether parsing succeeds or throws, including the no set_setting case.
      in.close();
    }
  }

  protected void setupLayout()
  {
    GridPanel panel = new GridPanel(5, 10);
    panel.add(new JLabel(getResource("ImportFileLabel")), 0, 0);
    fileField = new JTextField(30);
    panel.add(fileField, 0, 1);
    panel.setResizePolicy(fileField, 2);
    panel.setStretchFactor(fileField, 1.0, 0.0);
    try {
      // If building any action throws, that button and the buttons after it are not added, and no
      // error is shown.
      panel.add(new JButton(new ConfigAction("Browse", this, "doBrowse")), 0, 2);
      getButtonPane().add(new JButton(new ConfigAction("ImportDevices", this, "doImport")));
      getButtonPane().add(new JButton(new ConfigAction("Cancel", this, "cancel")));
    }
    catch (Exception ignore) {}
    panel.addRowExpansion(1);
    getActionPane().setLayout(new BorderLayout());
    getActionPane().add(panel, BorderLayout.CENTER);
  }
}
