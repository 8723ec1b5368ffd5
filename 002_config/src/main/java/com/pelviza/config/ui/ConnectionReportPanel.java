package com.pelviza.config.ui;

import com.pelviza.config.util.ConfigResource;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JSeparator;

/**
 * Connection Report view implementation panel. This panel implements the content 
 * for the connection report data.
 *
 */
class ConnectionReportPanel extends GridPanel
{
    // Declare the class data members
    

    /**
     * The current grid row index being laid out. The left column index at 0, marks the
     * first ROW value, and the value at index 1, marks the second ROW value.
     */
    private int[ ] row;


    /**
     * ConnectionReportPanel constructor, creates a default panel.
     */
    public ConnectionReportPanel()
    {
        // Simply create the panel with no margins
        super(0, 0);

        // Initialize the data members
        initialize();
    }


    /**
     * Creates and adds a heading item to the left side of the current grid row. Rows
     * and spacing are incremented automatically. Will span both columns.
     *
     * @param headingKey the resource key of the heading to add
     * @param column the zero-based column to add the heading on
     */
    protected void addHeading(String headingKey, int column)
    {
        // Grid columns: the left section uses 0–5 and the right section 7–12. Column 6 is the
        // 25-pixel gap between them, so a heading spans 6 columns from 0 or from 7.
        JLabel heading = new JLabel(ConfigResource.getUiRbString(headingKey));
        // Opaque is required, or the background colour is not painted.
        heading.setOpaque(true);
        // Fixed heading colour; panel profiles do not change it.
        heading.setBackground(new Color(197, 214, 252));
        // The foreground is fixed to black so the text stays readable on the heading colour.
        heading.setForeground(Color.BLACK);
        // A 3-pixel inset pads the heading text on every side.
        heading.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        // The heading takes one row, and the spacing below it takes the next, so each heading
        // advances row[column] by 2.
        super.add(heading, row[column]++, 1, (column == 0) ? 0 : 7, 6);
        // The resize policy and stretch factor make the heading fill its full horizontal span
        // without growing vertically.
        super.setResizePolicy(heading, 2);
        // Horizontal stretch 1.0, vertical stretch 0.0.
        super.setStretchFactor(heading, 1.0, 0.0);
        // Second increment: the 10-pixel gap occupies its own row below the heading.
        super.addRowSpacing(row[column]++, 10);
    }


    /**
     * Creates and adds a column heading to the left side of the current grid row. Rows
     * and spacing are incremented automatically.
     *
     * @param headingKey the resource key of the heading to add
     * @param column the zero-based column to add the heading on
     *
     * @see #addHeading
     * @see #addLabel
     */
    protected void addColumnHeading(String headingKey, String minKey, String maxKey, int column)
    {
        // Create and add the heading
        JLabel heading = new JLabel(ConfigResource.getUiRbString(headingKey));
        // The heading, Min and Max labels all sit on the same row. The row advances only after all
        // three have been added.
        heading.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        // Left section columns: name at 0, Min at 2, Max at 4. Right section: 7, 9 and 11. The odd
        // columns between them are 10-pixel gaps.
        super.add(heading, row[column], 1, (column == 0) ? 0 : 7, 1);
        // The gap after the name column, at column 1 or 8.
        super.addColumnSpacing((column == 0) ? 1 : 8, 10);
        
        // Min label at column 2 on the left, or 9 on the right.
        super.add(new JLabel(ConfigResource.getUiRbString(minKey)), row[column], 1, (column == 0) ? 2 : 9, 1);
        // The gap between Min and Max, at column 3 or 10.
        super.addColumnSpacing((column == 0) ? 3 : 10, 10);
        
        // Max label at column 4 on the left, or 11 on the right.
        super.add(new JLabel(ConfigResource.getUiRbString(maxKey)), row[column], 1, (column == 0) ? 4 : 11, 1);

        // Increment the label row
        row[column]++;
        

        // Create and add a separator to the heading
        JSeparator separator = new JSeparator();
        // The separator spans all 6 columns of the section and, like a heading, is followed by a
        // spacing row: 3 rows in total.
        super.add(separator, row[column]++, 1, (column == 0) ? 0 : 7, 6);
        // The separator fills its full horizontal span.
        super.setResizePolicy(separator, 2);
        // Spacing row below the separator.
        super.addRowSpacing(row[column]++, 10);
    }


    /**
     * Creates and adds a new label to the left side of the current grid row. The
     * row index is not incremented.
     *
     * @param labelKey the resource key of the label to add
     * @param column the zero-based column to add the heading on
     *
     * @see #addHeading
     * @see #addLabel
     */
    protected void addColumnLabel(String labelKey, int column)
    {
        // Create and add the label to the left column of the current row
        JLabel label = new JLabel(ConfigResource.getUiRbString(labelKey));
        // The row does not advance here. A following addLabel(int, int, true) on the same section
        // ends the line.
        label.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        // The name sits at column 0 on the left, or 7 on the right, matching the column heading.
        super.add(label, row[column], 1, (column == 0) ? 0 : 7, 1);
        // The gap after the name column.
        super.addColumnSpacing((column == 0) ? 1 : 8, 10);
    }


    /**
     * Creates and adds a new label to the left side of the current grid row. Rows
     * and spacing are incremented automatically.
     *
     * @param labelKey the resource key of the label to add
     * @param column the zero-based column to add the heading on
     *
     * @return the value label that was added
     *
     * @see #addHeading
     * @see #addLabel
     */
    protected JLabel addLabel(String labelKey, int column)
    {
        // Create and add the label to the left column of the current row
        JLabel label = new JLabel(ConfigResource.getUiRbString(labelKey));
        // The label sits at column 0 or 7. The value spans 4 columns starting at 2 or 9, covering
        // the Min/Max area.
        label.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        // Label on the current row of the section.
        super.add(label, row[column], 1, (column == 0) ? 0 : 7, 1);
        // The gap between the label and its value.
        super.addColumnSpacing((column == 0) ? 1 : 8, 10);

        // Create and add a label to the right column of the current row
        JLabel value = new JLabel("");
        // The value starts empty; refreshViewField fills it in later.
        super.add(value, row[column], 1, (column == 0) ? 2 : 9, 4);

        // Increment the row positions
        row[column]++;
        // Each labelled line uses 2 rows: the content row and a 10-pixel spacing row.
        super.addRowSpacing(row[column]++, 10);

        // Return the value label
        return value;
    }


    /**
     * Creates and adds a new value label to the current grid row, without ending
     * the line.
     *
     * @param column the zero-based column to add the heading on
     *
     * @return the value label that was added
     *
     * @see #addHeading
     * @see #addLabel
     */
    protected JLabel addLabel(int column, int section)
    {
        // Without endLine the row is not advanced; the last value on the line must pass true.
        return this.addLabel(column, section, false);
    }


    /**
     * Creates and adds a new value label to the current grid row. When endLine is
     * set, rows and spacing are incremented.
     *
     * @param column the zero-based column to add the heading on
     *
     * @return the value label that was added
     *
     * @see #addHeading
     * @see #addLabel
     */
    protected JLabel addLabel(int column, int section, boolean endLine)
    {
        // Create and add a label to the right column of the current row
        JLabel value = new JLabel("");

        // In this overload, "column" means Min (0) or Max (1), while "section" selects the left
        // (0) or right (1) half. Min goes to column 2 or 9, and Max to 4 or 11.
        if (section == 0)
            super.add(value, row[section], 1, (column == 0) ? 2 : 4, 1);
        else
            super.add(value, row[section], 1, (column == 0) ? 9 : 11, 1);
        
        // Add the column spacing after the first value column
        if (column == 0) super.addColumnSpacing((section == 0) ? 3 : 10, 10);

        // Should we end the line?
        if (endLine)
        {
            // Yes, increment the rows
            row[section]++;
            // Ends the line: 1 row for the values plus 1 spacing row.
            super.addRowSpacing(row[section]++, 10);
        }

        // Return the value label
        return value;
    }


    /**
     * Adds a specified amount of vertical spacing to the grid panel. Note, this is 
     * in addition to the automatic spacing used between grid items. Also increments
     * the row index.
     *
     * @param amount the amount of spacing to add
     * @param section the 0 for left, and 1 for right column.
     *
     * @see #addHeading
     * @see #addLabel
     */
    protected void addSpacing(int amount, int section)
    {
        // Add the spacing
        super.addRowSpacing(row[section]++, amount);
    }


    /**
     * Expands the vertical spacing on the panel to consume available space. This
     * should be the last method call made when completing the panel layout.
     *
     * @see #addHeading
     * @see #addLabel
     */
    protected void addExpansion()
    {
        // Add the expansion spacing below the longer section
        super.addRowExpansion(Math.max(row[0], row[1]));
    }


    /**
     * Does any custom layout configuration necessary for the grid content panel.
     *
     * @see     #addHeading
     * @see     #addLabel
     * @see     #addSpacing
     */
    protected void setupLayout()
    {
        // Simply call initialize to layout and setup the panel
        initialize();
    }


    /**
     * Initialize internal data members.
     */
    private void initialize()
    {
        // Create the row indexes, and zero their index
        row = new int[2];
        // Row 0 is left empty in both sections, because both counters start at 1 below.
        row[0] = row[1] = 0;

        // Create the columns
        super.addColumnSpacing(1, 10);
        // These gaps define the column layout: 1, 3, 8 and 10 are 10 pixels wide inside each
        // section, and 6 is the 25-pixel gap between the sections.
        super.addColumnSpacing(3, 10);
        // The 25-pixel gap separating the left and right sections.
        super.addColumnSpacing(6, 25);
        // Right-section equivalent of column 1.
        super.addColumnSpacing(8, 10);
        // Right-section equivalent of column 3.
        super.addColumnSpacing(10, 10);

        // Start both sections on the first row
        row[0]++;
        // Both sections start together, so their rows can drift apart independently; addExpansion
        // uses the larger of the two.
        row[1]++;

    }
}
