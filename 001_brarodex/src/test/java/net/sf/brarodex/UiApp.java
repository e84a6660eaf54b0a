/*
 * Test program declared in UiApp.xml: the UI framework fills its public x_ fields and calls its
 * handlers, and counters record each call so UiJobsTest can check the wiring. Started through main
 * with a settings file, it loads that file in beforeUIBuilt. It then copies the settings into the
 * settings dialog, changes two fields and copies them back. Last, it closes the main window, whose
 * exit writes the file.
 */
package net.sf.brarodex;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.sf.brarodex.util.ComponentGetter;
import net.sf.brarodex.util.Config;
import net.sf.brarodex.util.Configurator;
import net.sf.brarodex.widgets.FileTree;

/**
 * The program of the UI tests, declared in UiApp.xml. Run by main, it shows its settings in the
 * settings dialog, changes them there and exits.
 */
public class UiApp extends AppMac {
	/**
	 * Null in the in-process tests. main sets it before the constructor runs, because
	 * beforeUIBuilt reads it.
	 */
	static File s_settings;
	/** static, as Jemi's is, so it exists before AppMac's queued start-up calls beforeUIBuilt */
	static final Config s_config = new Config();
	Configurator m_configurator;
	/**
	 * Read by UiJobsTest after it clicks a button or menu item or closes the window.
	 */
	int m_opened, m_goPressed, m_exits;
	String m_postInvoked;

	public JFrame x_main;
	public JLabel x_main_status;
	public JButton x_main_go;
	public FileTree x_main_files;
	public JDialog x_settings;
	public JTextField x_settings_homePage;
	public JCheckBox x_settings_flag;

	@Override
	protected void beforeUIBuilt() {
		if (null != s_settings)
			readWriteConfig(s_settings.getPath(), s_config, "1.0");
		// Links the config keys to the components of the "settings" window, found through AppMac's
		// get and getAll.
		m_configurator = new Configurator(s_config, "settings", new ComponentGetter() {

			@Override
			public JComponent doGet(String name) {
				return get(name).getComponent();
			}

			@Override
			public Map<String, AppComponent> doGetAll(String window) {
				return getAll(window);
			}
		});
	}

	public void doOpen() {
		m_opened++;
	}

	public void doWrap() {
		// Inverts the checked state of the "wrap" action; UiJobsTest expects its menu item and
		// toggle button to follow.
		getAction("wrap").setChecked(!getAction("wrap").isChecked());
	}

	@Override
	protected void actionPostInvoke(String actionId) {
		m_postInvoked = actionId;
	}

	public void main_go_onPress() {
		m_goPressed++;
	}

	@Override
	public void doExit() {
		m_exits++;
		// With no settings file, as for the test's shared instance, only the count changes and
		// AppMac's exit is not run.
		if (null != s_settings)
			super.doExit();
	}

	public static void main(String[] args) throws Exception {
		// Set before the constructor, since start-up reads it.
		s_settings = new File(args[0]);
		UiApp app = new UiApp();
		// Queued behind AppMac's start-up, so the configurator and components exist here. The
		// printed line, such as "shown start true", is what UiJobsTest looks for.
		EventQueue.invokeAndWait(() -> {
			app.m_configurator.configToDialog();
			System.out.println("shown " + app.x_settings_homePage.getText() + ' ' + app.x_settings_flag.isSelected());
			app.x_settings_homePage.setText("changed");
			app.x_settings_flag.setSelected(false);
			app.m_configurator.dialogToConfig();
			// Leads to doExit, which, with s_settings set, runs AppMac's exit.
			app.x_main.dispatchEvent(new WindowEvent(app.x_main, WindowEvent.WINDOW_CLOSING));
		});
	}
}
