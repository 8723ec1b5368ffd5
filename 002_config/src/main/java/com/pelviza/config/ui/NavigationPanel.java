package com.pelviza.config.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Abstract base class for navigation panels.
 * <p>
 * Each subclass might do something different, depending on the designers
 * idea of a good look/feel.
 */
abstract class NavigationPanel extends GridPanel {

   /**
    * Set font for the heading title text.
    * @param at           font to set
    */
   public void setHeadingFont(Font at) { }

   /**
    * Set background color for the heading title text.
    * @param at           color to set
    */
   public void setHeadingBackground(Color at) { }

   /**
    * Set foreground color for the heading title text.
    * @param at           color to set
    */
   public void setHeadingForeground(Color at) { }

   /**
    * Load the navigation panel with data from the specified menu.
    * @param p            menu to load
    */
   public void updateNavigation(JMenu p) {
      JMenu sub;           // subsection menu
      JMenuItem mi;        // current menu item
      removeAll();         // remove any current content
      addHeading();
      // Top-level items become sections. A submenu's items become links inside that section, but
      // any item without an action becomes a section title of its own. Only one level of submenus
      // is walked.
      for (int i=0; i < p.getItemCount(); i++) {
         mi = p.getItem(i);
         if (mi != null) {
            // An item with no action is added by its text alone, so it has nothing to invoke.
            if (mi.getAction() == null)
               addSection(mi.getText());
            else
               addSection(mi.getAction());
            if (mi instanceof JMenu) {
               sub = (JMenu) mi;
               for(int j=0; j < sub.getMenuComponentCount(); j++) {
                  Component c = sub.getMenuComponent(j);
                  if (c != null && c instanceof JMenuItem) {
                     mi = (JMenuItem) c;
                     if (mi.getAction() == null)
                        addSection(mi.getText());
                     else
                        addLink(mi.getAction());
                  }
               }
            }
         }
      }
      // Expansion is added last, so the links stay packed at the top and the leftover space goes
      // below them.
      addExpansion();
      // validate is needed because components were removed and added after the panel may already
      // have been laid out.
      this.validate();
   }

   /**
    * Add a section name title.
    * This is added after calling addHeading and changes the current section where
    * links are added.
    * @param title        name of section to add
    */
   protected void addSection(String title) { addSection(title, null); }

   /**
    * Add a section for the specified action.
    * @param a            action to add section for
    */
   protected void addSection(Action a) { addSection(null, a); }

   //----------------------------------------------------------------------------

   /**
    * Add heading name
    * This is added to the top of the panel. Section names are added after.
    */
   protected abstract void addHeading();

   /**
    * Add a section name title to panel.
    * This is added after calling addHeading and changes the current section where
    * links are added.
    * @param title        name of section to add
    * @param a            action to add section for
    */
   protected abstract void addSection(String title, Action a);

   /**
    * Add a link to the panel.
    * This is added after calling addSection and is added to the current section.
    * @param a            action to add link for
    */
   protected abstract void addLink(Action a);

   /**
    * Add some spacing to the panel.
    * @param pixels       number of vertical pixels to add
    */
   protected abstract void addSpacing(int pixels);

   /**
    * Add any components necessary to expand the navigation panel.
    */
   protected abstract void addExpansion();

}
