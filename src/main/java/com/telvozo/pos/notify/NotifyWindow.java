package com.telvozo.pos.notify;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A message shown in a window of its own for a while, then closed. NotifyType and NPosition hold only
 * the one type and the one position (the centre of the screen) that the program uses.
 */
public class NotifyWindow extends JWindow {

    /**
     * Can be called from any thread, because building and showing run later on the Swing event
     * thread. The duration is in milliseconds.
     */
    public NotifyWindow(JFrame owner, NotifyType type, final String message, final int duration, NPosition position) {
        super(owner);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JLabel label = new JLabel(message);
                label.setBorder(BorderFactory.createEmptyBorder(30, 40, 30, 40));
                add(label);
                pack();
                // A null reference centres the window on the screen.
                setLocationRelativeTo(null);
                setVisible(true);
                Timer timer = new Timer(duration, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        dispose();
                    }
                });
                // One-shot, so the window is disposed once, after the duration.
                timer.setRepeats(false);
                timer.start();
            }
        });
    }
}
