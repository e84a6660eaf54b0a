package net.sf.brarodex;

import java.awt.event.KeyEvent;

import net.sf.brarodex.util.Log;

/**
 * The text and mnemonic of a label. An underscore marks the mnemonic character, as in "_File" or
 * "Save _as", and a doubled underscore stands for an underscore.
 */
public class ButtonDecor {

	private static final Log s_log = Log.getInstance();

	/**
	 * The text to show, without markers.
	 */
	private final String m_text;

	/**
	 * Where the mnemonic character is in the text, or -1.
	 */
	private final int m_mnemonicIndex;

	private ButtonDecor(String text, int mnemonicIndex) {
		m_text = text;
		m_mnemonicIndex = mnemonicIndex;
	}

	/**
	 * @param label the label, with any mnemonic marker; may be <code>null</code>.
	 * @param indent by how much shall log output be indented?
	 *
	 * @return the label's text and mnemonic.
	 */
	public static ButtonDecor getInstance(String label, int indent) {
		if (null == label)
			return new ButtonDecor(null, -1);
		StringBuilder text = new StringBuilder();
		int mnemonicIndex = -1;
		for (int i = 0; i < label.length(); i++) {
			char c = label.charAt(i);
			// A trailing underscore has nothing after it and stays in the text.
			if ('_' == c && i + 1 < label.length()) {
				c = label.charAt(++i);
				// Only the first single marker becomes the mnemonic; later ones are dropped from
				// the text. "Save _as" gives "Save as" with index 5, and "a__b" gives "a_b" with
				// none.
				if ('_' != c && -1 == mnemonicIndex)
					mnemonicIndex = text.length();
			}
			text.append(c);
		}
		if (s_log.isOnVerbose())
			s_log.verbose(UIBuilder.indent(indent), "Label ", label, " - mnemonic index ", mnemonicIndex);
		return new ButtonDecor(text.toString(), mnemonicIndex);
	}

	/**
	 * @return the text to show.
	 */
	public String getText() {
		return m_text;
	}

	/**
	 * @return whether the label has a mnemonic.
	 */
	public boolean hasMnemonic() {
		return -1 < m_mnemonicIndex;
	}

	/**
	 * @return the mnemonic's key code, e.g. <code>KeyEvent.VK_F</code>.
	 */
	public int getMnemonic() {
		// Extended key codes also cover characters outside ASCII.
		return hasMnemonic() ? KeyEvent.getExtendedKeyCodeForChar(m_text.charAt(m_mnemonicIndex)) : KeyEvent.VK_UNDEFINED;
	}

	/**
	 * @return where the mnemonic character is in the text, or -1 if there is none.
	 */
	public int getMnemonicIndex() {
		return m_mnemonicIndex;
	}
}
