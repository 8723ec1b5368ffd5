// Part of the installer-host stand-in: the wizard frame of GUI mode. It shows one custom panel at a
// time under its title, with Next and Cancel; Next asks the panel's okToContinue before going on.
package net.syralia.iahost;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.SynchronousQueue;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.GUIAccess;

public class Wizard extends JFrame implements GUIAccess {
    private final JLabel title = new JLabel();
    private final JPanel content = new JPanel(new BorderLayout());
    private final JButton next = new JButton("Next");
    private final JButton cancel = new JButton("Cancel");
    private final SynchronousQueue<Boolean> answers = new SynchronousQueue<Boolean>();
    private CustomCodePanel panel;

    public Wizard(String name) {
        super(name);
        title.setFont(title.getFont().deriveFont(16f));
        title.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JPanel buttons = new JPanel();
        buttons.add(cancel);
        buttons.add(next);
        getContentPane().add(title, BorderLayout.NORTH);
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (panel == null || panel.okToContinue()) answer(Boolean.TRUE);
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { answer(Boolean.FALSE); }
        });
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { answer(Boolean.FALSE); }
        });
        setSize(720, 560);
        setLocationRelativeTo(null);
    }

    public Frame getFrame() {
        return this;
    }

    public void setNextButtonEnabled(final boolean enabled) {
        next.setEnabled(enabled);
    }

    /** Shows the panel and waits for Next (true) or Cancel (false); called off the event thread. */
    boolean show(final CustomCodePanel p) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                panel = p;
                title.setText(p.getTitle());
                content.removeAll();
                content.add(p, BorderLayout.CENTER);
                setVisible(true);
                validate();
                // the panel is heavyweight: it paints over what the panel before it left
                p.repaint();
                p.panelIsDisplayed();
            }
        });
        return answers.take().booleanValue();
    }

    private void answer(Boolean value) {
        // the host thread waits in show(); a press while it does not is dropped
        answers.offer(value);
    }
}
