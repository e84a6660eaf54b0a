package net.sf.brarodex.examples;

import java.io.FileNotFoundException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.sf.brarodex.AppMac;
import net.sf.brarodex.util.Env;
import net.sf.brarodex.widgets.FileTree;

/**
 * A window with a file tree, expanded to the folder named on the command line (the home folder by
 * default). Its UI is in FileTreeExample.xml.
 */
public class FileTreeExample extends AppMac {

	/**
	 * The folder to expand the tree to.
	 */
	private static String s_folder;

	public JFrame x_main;
	public FileTree x_main_tree;

	/**
	 * @param args the folder to expand the tree to, if any.
	 */
	public static void main(String[] args) {
		// Kept in a static field because main sets it before the instance exists, and main__onLoad
		// reads it later.
		s_folder = 0 < args.length ? args[0] : Env.USER_HOME;
		new FileTreeExample();
	}

	/**
	 * Errors from an unknown or bad folder are shown in a message box instead of being thrown.
	 */
	public void main__onLoad() {
		try {
			x_main_tree.expandTo(s_folder);
			x_main_tree.fixScroll(true);
		} catch (FileNotFoundException | IllegalArgumentException x) {
			msgBox(x_main, x.getMessage(), getAppName(), JOptionPane.ERROR_MESSAGE);
		}
	}
}
