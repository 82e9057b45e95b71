/*
 * Runs a task repeatedly, every delay milliseconds after a first wait of the same length, on the
 * Swing event-dispatch thread.
 */
package be.obbebex.java.hermes.alpha.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class SimpleClock {
    public static void run(int delay, Runnable runnable) {
        new Timer(delay, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                runnable.run();
            }
        }).start();
    }
}
