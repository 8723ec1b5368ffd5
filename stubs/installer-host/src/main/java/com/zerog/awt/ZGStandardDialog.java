// Stand-in for the installer host's standard alert dialog (com.zerog.awt), which no registry serves:
// a modal message dialog with OK and, when asked for, Cancel. setVisible(true) returns when a
// button is pressed; getLastButtonPressed then tells which (1 = OK, 2 = Cancel).
package com.zerog.awt;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ZGStandardDialog extends Dialog {
    public static final int OK = 1;
    public static final int CANCEL = 2;
    private static final String[] LEVELS = { "Warning", "Error", "Question" };

    private final Label level = new Label();
    private final Button ok = new Button("OK");
    private final Button cancel = new Button("Cancel");
    private ActionListener listener;
    private int lastButton = 0;

    public ZGStandardDialog(String title, String message) {
        this(null, title, null, message);
    }

    public ZGStandardDialog(Frame owner, String title, String message) {
        this(owner, title, null, message);
    }

    public ZGStandardDialog(Frame owner, String title, String heading, String message) {
        super(owner, title, true);
        setLayout(new BorderLayout(8, 8));
        Panel top = new Panel(new BorderLayout());
        top.add(level, BorderLayout.WEST);
        if (heading != null) top.add(new Label(heading), BorderLayout.CENTER);
        add(top, BorderLayout.NORTH);
        // the message, wrapped at word boundaries
        Panel text = new Panel(new GridLayout(0, 1));
        StringBuilder line = new StringBuilder();
        for (String word : String.valueOf(message).split(" ")) {
            if (line.length() > 0 && line.length() + word.length() > 60) {
                text.add(new Label(line.toString()));
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        text.add(new Label(line.toString()));
        add(text, BorderLayout.CENTER);
        Panel buttons = new Panel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        add(buttons, BorderLayout.SOUTH);
        cancel.setVisible(false);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { close(OK, e); }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { close(CANCEL, e); }
        });
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close(cancel.isVisible() ? CANCEL : OK, null);
            }
        });
        pack();
        setLocationRelativeTo(owner);
    }

    /** 0 warning, 1 error, 2 question. */
    public void setAlertLevel(int alertLevel) {
        level.setText(alertLevel >= 0 && alertLevel < LEVELS.length ? LEVELS[alertLevel] + ": " : "");
        pack();
    }

    public void setCancelButtonVisible(boolean visible) {
        cancel.setVisible(visible);
        pack();
    }

    public void addActionListener(ActionListener listener) {
        this.listener = AWTEventMulticaster.add(this.listener, listener);
    }

    public int getLastButtonPressed() {
        return lastButton;
    }

    private void close(int button, ActionEvent e) {
        lastButton = button;
        setVisible(false);
        dispose();
        if (listener != null) {
            listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, button == OK ? "OK" : "Cancel"));
        }
    }
}
