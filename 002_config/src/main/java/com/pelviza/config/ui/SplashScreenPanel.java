/*
 * Builds a fixed 750x450 white panel that holds a vertical stack of the logo image, a loading
 * message and an indeterminate progress bar; horizontal glue on both sides keeps the stack centred
 * across the width.
 */
package com.pelviza.config.ui;

import com.pelviza.config.util.ConfigResource;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Shows a splash screen with a logo and an indeterminate progress bar while the applet loads.
 */
public class SplashScreenPanel extends JPanel
{
  public SplashScreenPanel()
  {
    System.out.println("Initializing Splash Screen...");
    
    setOpaque(true);
    setBackground(Color.WHITE);
    setSize(750,450);
    
    JLabel logoLabel = new JLabel(ConfigResource.getImageRbIcon("logo"), JLabel.CENTER);
    // An X alignment of 0.5 on each stacked component centres it within the vertical box.
    logoLabel.setAlignmentX(0.5f);

    JLabel textLabel = new JLabel("Loading applet, please wait...", JLabel.CENTER);
    textLabel.setAlignmentX(0.5f);
    
    JProgressBar progBar = new JProgressBar();
    progBar.setAlignmentX(0.5f);
    progBar.setIndeterminate(true);
    
    Box imgPanel = Box.createVerticalBox();
    imgPanel.add(logoLabel);
    imgPanel.add(textLabel);
    imgPanel.add(Box.createVerticalStrut(10));
    imgPanel.add(progBar);
    imgPanel.add(Box.createVerticalStrut(10));
    // The trailing glue takes up the spare height, so the stack sits at the top of the centre area
    // instead of stretching.
    imgPanel.add(Box.createGlue());
    
    Box secondPanel = Box.createHorizontalBox();
    secondPanel.add(Box.createGlue());
    secondPanel.add(imgPanel);
    secondPanel.add(Box.createGlue());
    
    setLayout(new BorderLayout());
    add(secondPanel,BorderLayout.CENTER);
  }  
}
