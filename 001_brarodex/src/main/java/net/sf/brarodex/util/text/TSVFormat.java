/*
 * Aligns tab-separated files into columns by giving AbstractXSVFormat a tab as its separator.
 */
package net.sf.brarodex.util.text;

import java.io.File;
import java.io.IOException;

public class TSVFormat extends AbstractXSVFormat {

  public TSVFormat(final File file, final int maxPreview) throws IOException {
    super(file, maxPreview);
  }


	@Override
	protected char getSeparator() {
		return '\t';
	}


}
