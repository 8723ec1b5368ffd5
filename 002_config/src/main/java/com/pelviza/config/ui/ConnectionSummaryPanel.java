package com.pelviza.config.ui;

import com.pelviza.config.util.ConfigResource;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Grid panel that lays out headings and labelled value fields in two
 * side-by-side sections.
 *
 */
class ConnectionSummaryPanel extends GridPanel
{
    // Declare the class data members
    

    /**
     * The current grid row index being laid out. The left column index at 0, marks the
     * first ROW value, and the value at index 1, marks the second ROW value.
     */
    private int[ ] row;


    /**
     * ConnectionSummaryPanel constructor, creates a default panel.
     */
    public ConnectionSummaryPanel()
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
        // Columns: the left section uses 0–4 and the right section 6–10. Column 5 is the 25-pixel
        // gap, so a heading spans 5 columns.
        JLabel heading = new JLabel(ConfigResource.getUiRbString(headingKey));
        // Opaque is needed for the heading colour to be painted.
        heading.setOpaque(true);
        // Same fixed heading colour as the other summary panel.
        heading.setBackground(new Color(197, 214, 252));
        // Black text on the heading colour.
        heading.setForeground(Color.BLACK);
        // A 3-pixel inset on every side.
        heading.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        // The heading row plus the spacing row after it advance row[column] by 2.
        super.add(heading, row[column]++, 1, (column == 0) ? 0 : 6, 5);
        // The heading fills its horizontal span.
        super.setResizePolicy(heading, 2);
        // It stretches horizontally only.
        super.setStretchFactor(heading, 1.0, 0.0);
        // Spacing row below the heading.
        super.addRowSpacing(row[column]++, 10);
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
     */
    protected JLabel addLabel(String labelKey, int column)
    {
        // Create and add the label to the left column of the current row
        JLabel label = new JLabel(ConfigResource.getUiRbString(labelKey));
        // The label spans 2 columns, 0–1 or 6–7. The value sits at column 3 or 9, after the
        // 10-pixel gap at 2 or 8.
        label.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        // Label on the current row of the section.
        super.add(label, row[column], 1, (column == 0) ? 0 : 6, 2);

        // create and add a label to the right column of the current row
        JLabel value = new JLabel("");
        // The value starts empty and is filled in by the owning view.
        super.add(value, row[column], (column == 0) ? 3 : 9);

        // Increment the row positions
        row[column]++;
        // Each labelled line uses 2 rows: the content row and a spacing row.
        super.addRowSpacing(row[column]++, 10);

        // Return the value label
        return value;
    }


    /**
     * Adds a specified amount of vertical spacing to the grid panel. Note, this is 
     * in addition to the automatic spacing used between grid items. Also increments
     * the row index.
     *
     * @param amount the amount of spacing to add
     *
     * @param section the 0 for left, and 1 for right column.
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
        // Row 0 stays empty because both counters start at 1.
        row[0] = row[1] = 0;

        // Create the columns
        super.addColumnSpacing(2, 10);
        // A 25-pixel gap separates the two sections; columns 2 and 8 are the 10-pixel gaps before
        // the values.
        super.addColumnSpacing(5, 25);
        // Right-section gap before the value column.
        super.addColumnSpacing(8, 10);

        // Start both sections on the first row
        row[0]++;
        // Both sections start on row 1; addExpansion uses the larger of the two rows.
        row[1]++;

    }
}
