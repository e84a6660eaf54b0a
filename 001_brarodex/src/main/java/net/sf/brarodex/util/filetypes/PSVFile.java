package net.sf.brarodex.util.filetypes;

import java.io.File;
import java.io.IOException;

import net.sf.brarodex.util.text.AbstractXSVFormat;
import net.sf.brarodex.util.text.PSVFormat;

/**
 * Detects vertical-bar (pipe) separated file by extension, formatting it as
 * a table for preview.
 */
public class PSVFile extends AbstractXSVFile {

	@Override
	protected String getExtension() {
		// Lowercase, because it is compared with the lowercased file name.
		return ".psv";
	}

	@Override
	protected String getXSVDescription() {
		return "PSV file";
	}

	@Override
	protected AbstractXSVFormat getFormatter(final File file, final int maxPreview) throws IOException {
		return new PSVFormat(file, maxPreview);
	}

}
