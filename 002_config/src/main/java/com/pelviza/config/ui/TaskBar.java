/*
 * Paints a 25x25 icon chosen by the status code (none, success, error or warning) and, while
 * active, spins it around its centre. setActive starts or stops a Swing timer whose ticks call
 * actionPerformed, which advances the angle and repaints; paint then draws the chosen image
 * rotated by that angle. The four images are loaded once, on first use, and shared by all
 * instances.
 */
package com.pelviza.config.ui;

import com.pelviza.config.util.ConfigResource;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.Timer;

class TaskBar extends JComponent implements ActionListener
{
  public static final int NONE = 0;
  public static final int SUCCESS = 1;
  public static final int ERROR = 2;
  public static final int WARNING = 3;
  
  /**
   * The timer period is in milliseconds and the rotation is added on each tick, so an active icon
   * turns 15 degrees every 100 ms, a full turn in about 2.4 seconds.
   */
  protected static final int ANIMATION_TIMEOUT       = 100;
  protected static final int ANIMATION_ROTATION      = 15;
  
  private int status;
  private int degrees;
  private boolean active;
  private Timer refreshTimer;
  
  /**
   * The getters fill these static caches on first use; if the resource lookup returns null, the
   * cache stays empty and the lookup is tried again on the next call.
   */
  private static ImageIcon defaultImage = null;
  private static ImageIcon successImage = null;
  private static ImageIcon errorImage = null;
  private static ImageIcon warningImage = null;
  
  
  public TaskBar()
  {
    initialize();
    setupLayout();
  }
  
  public boolean isActive()
  {
    return active;
  }
  
  public void setActive(boolean active)
  {
    // Activating resets the angle to 0, so each spin starts from upright.
    this.active = active;
    if(this.active)
      startAnimation();
    else
      stopAnimation();
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status)
  {
    this.status = status;
    repaint();
  }

  @Override
  public Dimension getPreferredSize()
  {
    return new Dimension(25,25);
  }
  
  /**
   * Handler for the animation timer.
   */
  public void actionPerformed(ActionEvent e)
  {
    degrees += ANIMATION_ROTATION;
    // The angle wraps back only after it passes 360, so 360 itself is kept and the steps run 345,
    // 360, then 15.
    if(degrees > 360)
      degrees -= 360;
    repaint();
  }
  
  @Override
  public void paint(Graphics g)
  {
    Graphics2D g2 = (Graphics2D)g;
    
    AffineTransform oldTransform = g2.getTransform();
    
    // translate the entire canvas to the center so we will be rotating the image from the center
    AffineTransform transform = new AffineTransform();
    transform.setToIdentity();
    transform.translate(getSize().getWidth()/2, getSize().getHeight()/2);
    transform.rotate(Math.toRadians(degrees));
    
    Object image = null;
    if (status == ERROR)
      image = getErrorImage();
    else if (status == WARNING)
      image = getWarningImage();
    else if(status == SUCCESS)
      image = getSuccessImage();
    else
      image = getDefaultImage();
    
    // Nothing is painted when the resource lookup returned null.
    if(image == null)
      return;

    AffineTransform imageTransform = new AffineTransform();
    imageTransform.concatenate(transform);
    // Shifting back by half the icon's width and height puts the icon's centre on the rotated
    // origin; a 16x16 icon is drawn from (-8,-8).
    imageTransform.translate(-(((ImageIcon)image).getIconWidth()/2), -(((ImageIcon)image).getIconHeight()/2));
    g2.transform(imageTransform);

    g2.drawImage(((ImageIcon)image).getImage(),null,null);
    
    // Restoring the saved transform keeps the rotation from affecting later painting with the same
    // Graphics.
    g2.setTransform(oldTransform);
  }
  
  protected void startAnimation()
  {
    degrees = 0;
    refreshTimer.start();
  }
  
  protected void stopAnimation()
  {
    refreshTimer.stop();
    degrees = 0;
  }
  
  protected static ImageIcon getDefaultImage()
  {
    if (defaultImage == null)
      defaultImage = ConfigResource.getImageRbIcon("TaskDefaultImage");
    return defaultImage;
  }
  
  protected static ImageIcon getSuccessImage()
  {
    if (successImage == null)
      successImage = ConfigResource.getImageRbIcon("TaskSuccessImage");
    return successImage;
  }
  
  protected static ImageIcon getErrorImage()
  {
    if (errorImage == null)
      errorImage = ConfigResource.getImageRbIcon("TaskErrorImage");
    return errorImage;
  }
  
  protected static ImageIcon getWarningImage()
  {
    if (warningImage == null)
      warningImage = ConfigResource.getImageRbIcon("TaskWarningImage");
    return warningImage;
  }
  
  protected void setupLayout()
  {
    setToolTipText(
        "<html><b><u>Status:</u></b><br><br>" +
        "An error has occurred on the system</html>");
  }
  
  protected void initialize()
  {
    // set defaults
    active = false;
    status = NONE;
    degrees = 0;
    // The timer is created here, but only setActive(true) starts it; its ticks are delivered on
    // the Swing event thread.
    refreshTimer = new Timer(ANIMATION_TIMEOUT,this);
    refreshTimer.setRepeats(true);
  }
  
}
