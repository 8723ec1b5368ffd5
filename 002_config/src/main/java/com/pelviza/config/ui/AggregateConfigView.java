/*
 * Combines several config views into one view, giving each one a tab in a lazily built tabbed
 * panel. A change listener maps the selected tab back to its view. It asks the current view to
 * deactivate and reselects that view's tab if it refuses; otherwise it activates the new view and
 * records it as currentView. Change, save, cancel, validate, settings and help calls go to
 * currentView alone, while setViewIndex, setWindow and setTarget go to every added view. Each tab
 * wraps a view's content in a JScrollPane, so lookups unwrap the viewport's view before comparing
 * it with getViewContent by identity.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandImpl;
import com.pelviza.config.util.ConfigResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AggregateConfigView extends ConfigViewImpl {
	
	private JLabel viewTitle;
	private JPanel viewPanel;
	private JTabbedPane tabbedPane;
	
	private ArrayList viewList;
	private ConfigView currentView;
	
	public AggregateConfigView() throws Exception {
		this(false);
		// this(false) already ran initialize, so this second call only replaces the list and
		// current view before any view can have been added.
		initialize();
	}
	
	public AggregateConfigView(boolean userTarget) throws Exception {
		super(userTarget);
		initialize();
	}
	
	public void addView(ConfigView view) {
		// The call builds tabbedPane on first use, so showView has a pane to add the tab to.
		getViewContent();
		viewList.add(view);
		showView(view);
	}
	
	public ConfigView getView(int index) {
		if (index >= 0 && viewList != null && viewList.size() > index)
			return (ConfigView)viewList.get(index);
		return null;
	}
	
	public void showView(ConfigView view) {
		ImageIcon icon = ConfigResource.getImageRbIcon(view.getName()+"Icon");
		String title = ConfigResource.getUiRbString(view.getName()+"Title");
		String tip = ConfigResource.getUiRbString(view.getName()+"Tip");
		// When the lookup returns the key itself, e.g. "NetworkTip", the tab gets no tooltip.
		if (tip.equals(view.getName()+"Tip")) tip = null;
		
		JScrollPane scrollPane = new JScrollPane(view.getViewContent());
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		
		tabbedPane.addTab(title, icon, scrollPane, tip);
	}
	
	public void showAllViews() {
		// Existing tabs are not checked, so each call appends one more tab for every view.
		Iterator it = viewList.iterator();
		while (it.hasNext()) {
			showView((ConfigView)it.next());
		}
	}
	
	public void hideView(ConfigView view) {
		// tabs hold the view content wrapped in a scroll pane
		for (int i=0; i<tabbedPane.getTabCount(); i++) {
			Component tabComp = tabbedPane.getComponentAt(i);
			if (tabComp instanceof JScrollPane)
				tabComp = ((JScrollPane)tabComp).getViewport().getView();
			// Only the first tab whose unwrapped content is this view's content is removed.
			if (tabComp == view.getViewContent()) {
				tabbedPane.removeTabAt(i);
				return;
			}
		}
	}
	
	public void hideAllViews() {
		tabbedPane.removeAll();
	}

	public Component getViewContent() {
		if (viewPanel == null) {
			viewPanel = new CustomPanel();
			viewPanel.setLayout(new BorderLayout());
			
			tabbedPane = new JTabbedPane();
			// An alpha of zero makes the pane's background fully transparent.
			tabbedPane.setBackground(new Color(0, 0, 0, 0));
			
			viewPanel.add(tabbedPane, BorderLayout.CENTER);
			
			ChangeListener changeListener = new ChangeListener() {
				public void stateChanged(ChangeEvent changeEvent) {
					// Without a target, tab changes are ignored and currentView stays as it is.
					if (getTarget() == null)
						return;
					
					ConfigView selView = null;
					Component selComp = tabbedPane.getSelectedComponent();
					if (selComp == null)
						return;
					
					if (selComp instanceof JScrollPane) {
						selComp = ((JScrollPane)selComp).getViewport().getView();
						if (selComp == null)
							return;
					}
					
					Iterator it = viewList.iterator();
					while (it.hasNext()) {
						ConfigView cv = (ConfigView)it.next();
						if (cv.getViewContent() == selComp) {
							selView = cv;
							break;
						}
					}
					
					// This also ends the nested event raised when the refusal branch below
					// reselects the current view's tab, because that tab maps back to currentView.
					if (selView == currentView)
						return;
					
					if (currentView != null && !currentView.deactivate()) {
						// the current view refused to give up focus, so reselect its tab
						for (int i=0; i<tabbedPane.getTabCount(); i++) {
							selComp = tabbedPane.getComponentAt(i);
							if (selComp instanceof JScrollPane) {
								selComp = ((JScrollPane)selComp).getViewport().getView();
								if (selComp == null)
									continue;
							}
							if (currentView.getViewContent() == selComp) {
								tabbedPane.setSelectedIndex(i);
								return;
							}
						}
					}
					
					// If the tab's content matches no listed view, selView is null and currentView
					// becomes null.
					if (selView != null)
						selView.activate();
					currentView = selView;
				}
			};
			tabbedPane.addChangeListener(changeListener);
		}
		
		return viewPanel;
	}
	
	public void setViewIndex(int index) {
		super.setViewIndex(index);
		Iterator it = viewList.iterator();
		while (it.hasNext()) {
			ConfigView view = (ConfigView)it.next();
			view.setViewIndex(index);
		}
	}
	
	public String getHelpResource() {
		if (currentView == null)
			return null;
		return currentView.getHelpResource();
	}
	
	public boolean hasChanges() {
		if (currentView == null)
			return false;
		return currentView.hasChanges();
	}
	
	public boolean saveChanges() {
		if (currentView == null)
			return true;
		return currentView.saveChanges();
	}
	
	public void cancelChanges() {
		if (currentView == null)
			return;
		currentView.cancelChanges();
	}
	
	public void validateChanges(Collection errors) {
		if (currentView == null)
			return;
		currentView.validateChanges(errors);
	}
	
	public void refreshView() {
		
	}
	
	public void refreshSettings() throws Exception {
		if (currentView == null)
			return;
		currentView.refreshSettings();
	}
	
	public void activate() {
		refreshView();
		if (viewList.size() > 0) {
			// if no active view, select the first view by default
			if (currentView == null)
				currentView = getView(0);
			currentView.activate();
		}
		super.activate();
	}
	
	public boolean deactivate() {
		if (viewList.size() > 0 && currentView != null) {
			// The aggregate refuses to deactivate whenever its current view refuses.
			if (!currentView.deactivate())
				return false;
		}
		return super.deactivate();
	}
	
	public void setWindow(Dialog window) {
		super.setWindow(window);
		Iterator it = viewList.iterator();
		while (it.hasNext()) {
			// Every added view must be a ConfigViewImpl, or this cast throws.
			ConfigViewImpl view = (ConfigViewImpl)it.next();
			view.setWindow(window);
		}
	}
	
	public void setTarget(ActionCommandImpl target) {
		super.setTarget(target);
		// If the superclass left no target, every child receives null.
		target = (getTarget() != null ? target : null);
		Iterator it = viewList.iterator();
		while (it.hasNext()) {
			ConfigViewImpl view = (ConfigViewImpl)it.next();
			view.setTarget(target);
			if (view.getTarget() == null)
				target = null;
		}
	}
	
	private void initialize() {
		currentView = null;
		viewList = new ArrayList();
	}
}
