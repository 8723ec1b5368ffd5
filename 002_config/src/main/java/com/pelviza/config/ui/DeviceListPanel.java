/*
 * Wraps a DeviceListComponent in a scroll pane that scrolls only vertically and never
 * horizontally. When a visible device count is set, the preferred height is sized to show exactly
 * that many rows, and the scroll steps are tuned to match. Colour changes are passed down to the
 * viewport and the list.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.DeviceList;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class DeviceListPanel extends JScrollPane
{
	/* DeviceListPanel Attributes */
	private int visibleCount;
	
	public DeviceListPanel(DeviceList devs)
	{
		super(new DeviceListComponent(devs), VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_NEVER);
		
		setBorder(BorderFactory.createEmptyBorder());
	}
	
	/**
	 * The cast relies on the viewport still holding the DeviceListComponent created in the
	 * constructor.
	 */
	public void setDeviceList(DeviceList devs)
	{
		((DeviceListComponent)getViewport().getView()).setDeviceList(devs);
	}

	public void setVisibleDeviceCount(int count)
	{
		visibleCount = count;
	}
	
	/*------------------------------------------------------------------------------
	  getPreferredSize
	------------------------------------------------------------------------------*/
	public Dimension getPreferredSize()
	{
		Dimension pref = super.getPreferredSize();
		
		// A count of zero or less keeps the default size, padded for the scroll bars.
		if (visibleCount > 0)
		{
			DeviceListComponent list = ((DeviceListComponent)getViewport().getView());
			int margin = list.getMargin();
			int spacing = list.getSpacing();
			
			// Rows, plus a margin above and below, plus gaps only between rows; e.g. 3 rows, 15px
			// font, margin 4, spacing 2 gives 45 + 8 + 4 = 57.
			int height = (visibleCount * getFontMetrics(getFont()).getHeight()) + (margin * 2) + ((visibleCount - 1) * spacing);
			
			pref.setSize(pref.getWidth(), height);
			
			JScrollBar sb = getVerticalScrollBar();
			
			if (sb != null)
			{
				// One block step scrolls a full page of visible rows, and one unit step scrolls a
				// single row plus its gap.
				sb.setBlockIncrement(height);
				sb.setUnitIncrement(getFontMetrics(getFont()).getHeight() + spacing);
			}
		}
		else
			// Leave room for the scroll bars.
			pref.setSize(pref.getWidth() + 30.0, pref.getHeight() + 20.0);
		
		return pref;
	}
	
	/*------------------------------------------------------------------------------
	  setBackground
	------------------------------------------------------------------------------*/
	public void setBackground(Color c)
	{
		super.setBackground(c);
		
		// The viewport and the list paint separately, so each gets the colour to keep the whole
		// area uniform.
		getViewport().setBackground(c);
		getViewport().getView().setBackground(c);
	}
	
	/*------------------------------------------------------------------------------
	  setForeground
	------------------------------------------------------------------------------*/
	public void setForeground(Color c)
	{
		super.setForeground(c);
		
		getViewport().setForeground(c);
		getViewport().getView().setForeground(c);
	}

	/*------------------------------------------------------------------------------
	  initialize
	------------------------------------------------------------------------------*/
	/**
	 * Performs any other internal initialization necessary.
	 *
	 */
	protected void initialize()
	{
		// Zero restores the default sizing in getPreferredSize.
		visibleCount = 0;
	}
}
