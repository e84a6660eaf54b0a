/*
 * Aligns comma-separated files into columns by giving AbstractXSVFormat a comma as its separator.
 */
package net.sf.brarodex.util.text;

import java.io.File;
import java.io.IOException;

public class CSVFormat extends AbstractXSVFormat {

  public CSVFormat(final File file, final int maxPreview) throws IOException {
    super(file, maxPreview);
  }
  


	@Override
	protected char getSeparator() {
		return ',';
	}

  
} // class
