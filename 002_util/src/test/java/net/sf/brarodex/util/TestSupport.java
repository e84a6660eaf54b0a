package net.sf.brarodex.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Helpers for the tests: answering option dialogs, running a main in a new JVM, and a desktop
 * handler that writes down what it is asked to open.
 */
public final class TestSupport
{
	private TestSupport() { }

	/**
	 * Runs the job on a thread of its own and answers each option dialog it shows by clicking the
	 * first of the buttons that the dialog has.
	 * @param job the job
	 * @param buttons button keys as in UIManager's "OptionPane.yesButtonText": yes, no, ok, cancel
	 * @return the messages of the dialogs, in order
	 */
	public static List<String> answer(Runnable job, String... buttons) throws Exception
	{
		// Each dialog's message is recorded once, when the dialog is first seen. It is clicked
		// only on later passes.
		List<String> messages = new ArrayList<>();
		// Keyed by pane identity, with the time the pane was first seen. A dialog that stays open
		// is clicked again but not recorded again.
		Map<JOptionPane, Long> seen = new IdentityHashMap<>();
		FutureTask<Void> task = new FutureTask<>(job, null);
		// The job runs on its own thread, because it may block in a modal dialog while this loop
		// clicks.
		new Thread(task).start();
		// The whole job gets 20 seconds. If it is still running after that, task.get below times
		// out and throws.
		long end = System.currentTimeMillis() + 20000;
		while (!task.isDone() && System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w.isShowing() ? find(w, JOptionPane.class, null) : null;
				AbstractButton button = null;
				// Buttons are tried in the given order, and the first one this dialog has is used.
				// Labels come from UIManager, so they match the look and feel's button text.
				for (int i = 0; pane != null && button == null && i < buttons.length; i++)
					button = find(pane, AbstractButton.class, UIManager.getString("OptionPane." + buttons[i] + "ButtonText"));
				if (button != null && null == seen.putIfAbsent(pane, System.currentTimeMillis()))
					messages.add(String.valueOf(pane.getMessage()));
				// A click before the modal dialog has settled can be lost, so it waits, and repeats
				// while the dialog stays.
				else if (button != null && System.currentTimeMillis() - seen.get(pane) > 300)
					SwingUtilities.invokeAndWait(button::doClick);
			}
			Thread.sleep(100);
		}
		// Rethrows any exception of the job, wrapped in ExecutionException.
		task.get(1, TimeUnit.SECONDS);
		return messages;
	}

	private static <T extends Component> T find(Component c, Class<T> type, String text)
	{
		// A non-null text only works when type is AbstractButton or a subclass; otherwise the cast
		// fails. A null text matches any instance of type.
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton)c).getText())))
			return type.cast(c);
		// Depth-first search that returns the first match in component order.
		for (Component child : (c instanceof Container) ? ((Container)c).getComponents() : new Component[0]) {
			T found = find(child, type, text);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Makes a desktop handler in dir for files and web pages, which writes what it opens to
	 * dir/opened.
	 * @return the environment that makes the platform's open (java.awt.Desktop, xdg-open) use it
	 */
	public static Map<String, String> recorder(File dir) throws Exception
	{
		File script = new File(dir, "rec.sh");
		// The script appends its first argument as one line to dir/opened.
		Files.writeString(script.toPath(), "#!/bin/sh\necho \"$1\" >> '" + new File(dir, "opened") + "'\n");
		script.setExecutable(true);
		File apps = new File(dir, "data/applications");
		apps.mkdirs();
		// Registers the script for text/plain and for http links. %u passes the file or URL as its
		// argument.
		Files.writeString(new File(apps, "rec.desktop").toPath(), "[Desktop Entry]\nType=Application\nName=rec\n"
			+ "Exec=" + script + " %u\nMimeType=text/plain;x-scheme-handler/http;\n");
		Files.writeString(new File(dir, "mimeapps.list").toPath(),
			"[Default Applications]\ntext/plain=rec.desktop\nx-scheme-handler/http=rec.desktop\n");
		// XDG_CONFIG_HOME lets xdg tools find mimeapps.list, and XDG_DATA_HOME lets them find
		// applications/rec.desktop. BROWSER covers openers that go through it.
		return Map.of("XDG_CONFIG_HOME", dir.getPath(), "XDG_DATA_HOME", new File(dir, "data").getPath(),
			"BROWSER", script.getPath());
	}

	/** @return the text the recorder in dir wrote, waiting up to 20 seconds for it. */
	public static String opened(File dir) throws Exception
	{
		File file = new File(dir, "opened");
		// Up to 200 x 100 ms = 20 s. If the file never appears, readString throws.
		for (int i = 0; i < 200 && !file.exists(); i++)
			Thread.sleep(100);
		// Gives the script time to finish writing after the file has appeared.
		Thread.sleep(100);
		return Files.readString(file.toPath()).trim();
	}

	/**
	 * Runs a main in a new JVM with the test class path.
	 * @return the exit code, and the output (stdout and stderr)
	 */
	public static Object[] java(Map<String, String> env, Class<?> main, String... args) throws Exception
	{
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
			"-cp", System.getProperty("java.class.path"), main.getName()));
		command.addAll(List.of(args));
		File out = File.createTempFile("java", ".out");
		// Output goes to a file, so the child never blocks on an unread pipe while waitFor runs.
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out);
		// Entries are added on top of the inherited environment.
		builder.environment().putAll(env);
		Process process = builder.start();
		// After 60 seconds the child is killed, and exitValue then gives the code of the killed
		// process.
		if (!process.waitFor(60, TimeUnit.SECONDS))
			process.destroyForcibly().waitFor();
		String output = Files.readString(out.toPath());
		out.delete();
		return new Object[] { process.exitValue(), output };
	}
}
