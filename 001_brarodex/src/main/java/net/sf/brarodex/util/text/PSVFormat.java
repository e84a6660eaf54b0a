/*
 * Aligns pipe-separated files into columns by giving AbstractXSVFormat a vertical bar as its
 * separator.
 */
package net.sf.brarodex.util.text;

import java.io.File;
import java.io.IOException;

public class PSVFormat extends AbstractXSVFormat {

  public PSVFormat(final File file, final int maxPreview) throws IOException {
    super(file, maxPreview);
  }


	@Override
	protected char getSeparator() {
		return '|';
	}


}
