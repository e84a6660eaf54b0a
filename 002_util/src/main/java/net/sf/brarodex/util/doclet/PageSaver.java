/*
 * Writes a string to a named file inside a directory, first creating the directory and its parents
 * if they are missing. save encodes the text as UTF-8, replaces any existing file with that name,
 * and closes the stream even when writing fails.
 */
package net.sf.brarodex.util.doclet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

class PageSaver {
	
	private final File m_dir;
	private final String m_name;
	private final String m_content;

	PageSaver(File dir, String name, String content) {
		m_dir = dir;
		m_name = name;
		m_content = content;
	}

	public void save() throws IOException {
		File file = new File(m_dir, m_name);
		OutputStreamWriter osw = null;
		if (!m_dir.exists()) {
			if (!m_dir.mkdirs()) {
				throw new IOException("Could not make directory " + m_dir);
			}
		}
		try {
			osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			osw.append(m_content);
			osw.flush();
		} finally {
			if (null != osw) osw.close();
		}
	}

}
