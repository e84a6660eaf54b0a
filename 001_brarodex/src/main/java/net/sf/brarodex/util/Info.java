package net.sf.brarodex.util;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.sf.brarodex.AppMac;

/**
 * A small dialog of label and value rows, with an icon, made by its {@link Builder}.
 */
public class Info {
	/**
	 * Never instantiated; dialogs are made only through Builder.
	 */
	private Info() {
	}

	/** collects what the dialog shows, then shows it */
	public static class Builder {
		private final Component m_owner;
		private final String m_title;
		/**
		 * Each row needs at least two entries, label then value. Any entries after the second are
		 * ignored.
		 */
		private final String[][] m_rows;
		private String m_statusMsg;
		private AppMac m_statusTarget;
		private ImageIcon m_icon;

		/**
		 * @param owner the component the dialog is shown over.
		 * @param title the dialog's title.
		 * @param rows pairs of label and value.
		 */
		public Builder(Component owner, String title, String[][] rows) {
			m_owner = owner;
			m_title = title;
			m_rows = rows;
		}

		/** @param statusMsg written to the status target when the dialog is shown */
		public Builder setStatusMsg(String statusMsg) {
			m_statusMsg = statusMsg;
			return this;
		}

		/** @param statusTarget the program whose status bar gets the status message */
		public Builder setStatusTarget(AppMac statusTarget) {
			m_statusTarget = statusTarget;
			return this;
		}

		public Builder setIcon(ImageIcon icon) {
			m_icon = icon;
			return this;
		}

		/** shows the dialog, and returns once it is closed */
		public void show() {
			// The status is written only when both target and message are set, and before the
			// dialog blocks.
			if (null != m_statusTarget && null != m_statusMsg) {
				m_statusTarget.writeStatus(m_statusMsg);
			}

			JPanel panel = new JPanel(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.WEST;
			// The 10 pixels on the right part label from value; the 2 above and below space the
			// rows.
			constraints.insets = new Insets(2, 0, 2, 10);
			constraints.gridy = 0;
			for (String[] row : m_rows) {
				constraints.gridx = 0;
				// The colon is added here, so labels are passed without one.
				panel.add(new JLabel(row[0] + ":"), constraints);
				constraints.gridx = 1;
				panel.add(new JLabel(row[1]), constraints);
				constraints.gridy++;
			}
			// A null icon makes JOptionPane show its own information icon.
			JOptionPane.showMessageDialog(m_owner, panel, m_title, JOptionPane.INFORMATION_MESSAGE, m_icon);
		}
	}
}
