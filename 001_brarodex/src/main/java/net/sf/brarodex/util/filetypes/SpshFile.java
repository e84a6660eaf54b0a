package net.sf.brarodex.util.filetypes;

/**
 * Detects spsh file by extension, formatting it as tab-separated values.
 */
public class SpshFile extends TSVFile {

	@Override
	protected String getExtension() {
		// Only the extension and description differ; the tab-separated formatter is inherited from
		// TSVFile.
		return ".spsh";
	}

	@Override
	protected String getXSVDescription() {
		return "Spsh file";
	}

}
