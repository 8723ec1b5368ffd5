package com.pelviza.config.ui;

import com.pelviza.config.util.ConfigResource;
import com.pelviza.config.util.ConfigSettings;
import com.pelviza.config.util.SystemLog;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Custom container component. By default the panel is painted with a 
 * transparent white color. Its background image, colors, opacity and size 
 * are read from the window settings using the customize key as prefix.
 */
public class CustomPanel extends JPanel {

	static Color dftBackgroundColor = new Color(255, 255, 255, 0); // transparent/white
	static Color dftForegroundColor = new Color(0, 0, 0, 255); // opaque/black
	String customizeKey;
	
	public ImageIcon backgroundIcon = null;
	public Image backgroundImage = null;
	public boolean tileImage = true;
	public boolean stretchImage = false;
	public boolean opaque = true;
	public Color backgroundColor = dftBackgroundColor;
	public Color foregroundColor = dftForegroundColor;
	private ResourceBundle bundle = null;
	private boolean inPaint = false;
	
	/**
	 * Creates a new instance of <code>CustomPanel</code>.
	 */
	public CustomPanel() {
		// Reads settings under the "Default" prefix, for example "DefaultPanelOpaque".
		this("Default");
	}	

	/**
	 * Creates a new instance of <code>CustomPanel</code>.
	 * 
	 * @param customizeKey the prefix used to customize the panel.
	 */
	public CustomPanel(String customizeKey) {

		this.customizeKey = customizeKey;
		// get background image if any
		try {
			// Falls back to the default key when the panel-specific image key has no value. A
			// missing resource leaves the panel without an image, and other load failures are only
			// logged.
			String fn = ConfigSettings.getProperty("WindowSettings", customizeKey + "PanelBackgroundImage", "WindowSettings", "DefaultPanelBackgroundImage");
			if (fn != null) {
				backgroundIcon = ConfigResource.getImageRbIcon(fn);
				backgroundImage = backgroundIcon.getImage();
			}
		}
		catch(MissingResourceException exception) {
		}
		catch(Exception exception) {
			SystemLog.debug("Unable to load background image for panel " + customizeKey, exception);
		}
		// get tile-repeat background image
		tileImage = ConfigSettings.getBoolean("WindowSettings", customizeKey + "PanelTileBackground", "WindowSettings", "DefaultPanelTileBackground");
		// get stretch background image
		stretchImage = ConfigSettings.getBoolean("WindowSettings", customizeKey + "PanelStretchBackground", "WindowSettings", "DefaultPanelStretchBackground");
		// get opaque
		opaque = ConfigSettings.getBoolean("WindowSettings", customizeKey + "PanelOpaque", "WindowSettings", "DefaultPanelOpaque");
		// Setting alone is not enough because isOpaque still reports false while the background
		// colour has alpha below 255.
		setOpaque(opaque);
		// get background color
		backgroundColor = ConfigSettings.getColor("WindowSettings", customizeKey + "PanelBackgroundColor", "WindowSettings", "DefaultPanelBackgroundColor");
		setBackground(backgroundColor);
		// get foreground color
		foregroundColor = ConfigSettings.getColor("WindowSettings", customizeKey + "PanelForegroundColor", "WindowSettings", "DefaultPanelForegroundColor");
		setForeground(foregroundColor);
		// get size for the panel if any
		try {
			// Both the width and the height keys must read successfully for a size to be applied.
			// Otherwise the panel keeps its layout-given size.
			setSize(ConfigSettings.getInteger("WindowSettings", customizeKey + "PanelWidth"),
					ConfigSettings.getInteger("WindowSettings", customizeKey + "PanelHeight"));
		}
		catch(Exception exception) {
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.JComponent#isOpaque()
	 */
	public boolean isOpaque() {
		
		Color bkg = getBackground();
		// Reports non-opaque whenever the background has any transparency, so Swing repaints
		// whatever lies beneath. During paint the configured opaque flag is returned instead,
		// letting the superclass fill the background as configured.
		if (!inPaint && bkg.getAlpha() < 255) {
			return false;
		} 
		return super.isOpaque();
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) {
		
		int curx, cury, w, h;
		int posx, posy;
		int imgWidth, imgHeight;

		// get panel width/height
		w = getWidth();
		h = getHeight();
		// clear area
		if (this.isOpaque()) {
			// Clears only when isOpaque is true here, which outside paint requires an alpha of
			// 255. A translucent panel keeps the pixels already painted under it.
			g.clearRect(0, 0, w, h);
		}
		// show background image if any
		if (backgroundImage != null) {
			// get image width/height
			imgWidth = backgroundIcon.getIconWidth();
			imgHeight = backgroundIcon.getIconHeight();
			if (tileImage) {
				// repeat the image to fill the panel
				curx = 0;
				// Tiles from the top-left corner. An icon width or height of zero or less would
				// keep the loop from advancing, so nothing is tiled in that case.
				while(curx < w && imgWidth > 0 && imgHeight > 0) {
					cury = 0;
					while(cury < h) {
						g.drawImage(backgroundImage, curx, cury, this);
						cury += imgHeight;
					}
					curx += imgWidth;
				}
			}
			else {
				if (stretchImage) {
					// stretch the image to fill the whole panel
					g.drawImage(backgroundImage, 0, 0, w, h, this);
				}
				else {
					// else get image position for the panel if any
					int imgPos = 1; // left upper corner
					// Position 1 to 9 reads row by row from upper left to lower right. The
					// panel-specific key wins, then the default key, and if neither reads the
					// value stays at 1.
					try {
						imgPos = ConfigSettings.getInteger("WindowSettings", customizeKey + "PanelBackgroundImagePos"); // the position
					}
					catch(Exception exception) {
						try { 
							imgPos = ConfigSettings.getInteger("WindowSettings", "DefaultPanelBackgroundImagePos");
						}
						catch(Exception ex) {
						}
					}
					// show the image in the specified panel's position
					
					switch(imgPos) {
						case 1:
							// upper left corner
							posx = 0;
							posy = 0;
							break;
		                case 2:
		                    // top center
		                    posx = (w / 2) - (imgWidth / 2);
		                    posy = 0;
		                    break;
		                case 3:
		                    // upper right corner
		                    posx = w - imgWidth;
		                    posy = 0;
		                    break;
		
		                case 4:
		                    // left center
		                    posx = 0;
		                    posy = (h / 2) - (imgHeight / 2);
		                    break;
		                case 5:
		                    // center of panel
		                    posx = (w / 2) - (imgWidth / 2);
		                    posy = (h / 2) - (imgHeight / 2);
		                    break;
		                case 6:
		                    // right center
		                    posx = w - imgWidth;
		                    posy = (h / 2) - (imgHeight / 2);
		                    break;

		                case 7:
		                    // lower left corner
		                    posx = 0;
		                    posy = h - imgHeight;
		                    break;
		                case 8:
		                    // bottom center
		                    posx = (w / 2) - (imgWidth / 2);
		                    posy = h - imgHeight;
		                    break;
		                case 9:
		                    // lower right corner
		                    posx = w - imgWidth;
		                    posy = h - imgHeight;
		                    break;
						default:
		                    posx = 0;
		                    posy = 0;
		                    break;
		            }
		            // An image larger than the panel would get a negative offset. Clamping keeps
		            // its upper-left part visible instead of cropping the left or top.
		            if (posx < 0) {
		            	posx = 0;
		            }
		            if (posy < 0) {
		            	posy = 0;
		            }
		            g.drawImage(backgroundImage, posx, posy, imgWidth, imgHeight, this);
		        }
		    }
		}
		// inPaint switches isOpaque to the configured flag while the superclass paints. It must be
		// reset afterwards, or later repaint checks would treat a translucent panel as opaque.
		inPaint = true;
		super.paint(g);
		inPaint = false;
	}
}
