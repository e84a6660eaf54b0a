package net.sf.brarodex.gemini;

import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * For JemiTest, in a JVM of its own: starts Jemi with the command line given, and once its page
 * is shown prints the location and the look and feel, moves the window and exits through the Exit menu item.
 */
public class JemiExit
{
	public static void main(String[] args) throws Exception
	{
		Jemi.main(args);
		JFrame[] frame = { null };
		// This polls up to 200 times 50 ms, that is 10 s, for a showing frame; if there are
		// several, the last JFrame listed wins.
		for (int i = 0; i < 200 && (null == frame[0] || !frame[0].isShowing()); ++i) {
			Thread.sleep(50);
			for (Frame f : Frame.getFrames()) {
				frame[0] = f instanceof JFrame ? (JFrame) f : frame[0];
			}
		}

		// This leaves the page time to load before the location is read.
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> {
			System.out.println(((JTextField) JemiTest.find(frame[0].getContentPane(), JTextField.class)).getText() + " "
					+ UIManager.getLookAndFeel().getName());
			// JemiTest expects this width of 640 and top of 50 to be saved at exit.
			frame[0].setBounds(40, 50, 640, 480);
		});
		Thread.sleep(500);
		// The fourth item of the first menu is expected to be Exit.
		SwingUtilities.invokeAndWait(() -> frame[0].getJMenuBar().getMenu(0).getItem(3).doClick());
		// This exit is reached only if Exit did not end the JVM; JemiTest requires exit code 0, so
		// it fails the test.
		System.exit(2);
	}
}
