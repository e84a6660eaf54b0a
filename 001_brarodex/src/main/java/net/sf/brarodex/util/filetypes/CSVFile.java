package net.sf.brarodex.util.filetypes;

import java.io.File;
import java.io.IOException;

import net.sf.brarodex.util.text.AbstractXSVFormat;
import net.sf.brarodex.util.text.CSVFormat;

/**
 * Detects comma-separated value file by extension, formatting it as a
 * table for preview.
 */
public class CSVFile extends AbstractXSVFile {

	@Override
	protected String getExtension() {
		// Lowercase, because it is compared with the lowercased file name.
		return ".csv";
	}

	@Override
	protected String getXSVDescription() {
		return "CSV file";
	}

	@Override
	protected AbstractXSVFormat getFormatter(final File file, final int maxPreview) throws IOException {
		return new CSVFormat(file, maxPreview);
	}

}
