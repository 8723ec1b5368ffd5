package com.pelviza.config.ui;

import com.pelviza.config.util.ConfigResource;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A component represents a status line.  It can also have an arbitrary number of components
 * in a tray.
 */
public class StatusPanel extends JPanel
{
  private JLabel statusLine;
  private JPanel trayPanel;
  
  /**
   * The status text fills the centre and the tray sits at the east edge, so tray items stay
   * right-aligned as the label widens.
   */
  public StatusPanel()
  {
    super();
    
    setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
    
    setLayout(new BorderLayout());
    statusLine = new JLabel(ConfigResource.getUiRbString("ReadyStatus"));
    trayPanel = new JPanel();
    
    add(statusLine,BorderLayout.CENTER);
    add(trayPanel,BorderLayout.EAST);
  }
  
  /**
   * Sets the status text on the status line
   */
  public void setStatusText(String txt)
  {
    // A null text is ignored, leaving the previous status in place.
    if (txt != null)
      statusLine.setText(txt);
  }
  
  public String getStatusText()
  {
    return statusLine.getText();
  }
  
  /**
   * Add a component to the status tray.
   */
  public void addTrayComponent(Component comp)
  {
    // Null components are skipped; every other one is appended to the tray in call order.
    if (comp != null)
      trayPanel.add(comp);
  }
  
}
