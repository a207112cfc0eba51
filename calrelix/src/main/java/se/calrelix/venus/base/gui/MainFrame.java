package se.calrelix.venus.base.gui;

import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import org.openide.windows.WindowManager;

import se.calrelix.venus.support.gui.LAFProperties;

/**
 * Paints the background image of the selected look and feel behind the main window's content.
 * The main window shows it because "NbMainWindow.showCustomBackground" is set before this is made,
 * which leaves the window's own panels transparent.
 */
@SuppressWarnings("serial")
public class MainFrame extends JComponent {

    public MainFrame() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                final JLayeredPane layeredPane = ((JFrame) WindowManager.getDefault().getMainWindow()).getLayeredPane();
                layeredPane.add(MainFrame.this, Integer.valueOf(JLayeredPane.FRAME_CONTENT_LAYER - 1));
                setBounds(0, 0, layeredPane.getWidth(), layeredPane.getHeight());
                layeredPane.addComponentListener(new ComponentAdapter() {

                    @Override
                    public void componentResized(ComponentEvent e) {
                        setBounds(0, 0, layeredPane.getWidth(), layeredPane.getHeight());
                    }
                });
            }
        });
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.drawImage(LAFProperties.getInstance().getBackgroundImage(), 0, 0, getWidth(), getHeight(), this);
    }
}
