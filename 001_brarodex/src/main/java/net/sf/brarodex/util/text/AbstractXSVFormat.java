/*
 * Reads a delimited text file into lines when constructed, then format() rewrites it with each
 * field padded so that every column starts at the same position. A subclass supplies the
 * separator. XSVLine splits lines, treating separators inside double quotes as text, and XSVFile
 * finds the widest field in each column.
 */
package net.sf.brarodex.util.text;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractXSVFormat {

  private class XSVLine {

    private final String m_xsvString;


    private XSVLine(final String xsvString) {
      m_xsvString = xsvString;
    }


    /**
     * Splits on the separator only outside double quotes and keeps the quote marks in the field,
     * so a,"b,c",d gives a, "b,c" and d. An unclosed quote makes the rest of the line one field.
     */
    private List<String> getVars() {
      final List<String> result = new LinkedList<>();
      boolean quoted = false;
      StringBuilder buf = new StringBuilder();
      final char separator = getSeparator();
      for (int i = 0, length = m_xsvString.length(); i < length; i++) {
        final char ch = m_xsvString.charAt(i);
        if (!quoted && separator == ch) {
          result.add(buf.toString());
          buf = new StringBuilder();
        }
        else if (!quoted && '"' == ch) {
          quoted = true;
          buf.append(ch);
        }
        else if (quoted && '"' == ch) {
          quoted = false;
          buf.append(ch);
        }
        else {
          buf.append(ch);
        }
      }
      // Added after the loop so the last field is kept; an empty line gives one empty field.
      result.add(buf.toString());
      return result;
    }

  }


  private class XSVFile extends File {
    private final List<XSVLine> m_lines = new LinkedList<>();
    private XSVFile(final File file, final int maxPreview) throws IOException {
      this(file.getAbsolutePath(), maxPreview);
    }
    private XSVFile(final String name, final int maxPreview) throws IOException {
      super(name);
      String line = null;
      int charCount = 0;
      try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(name), StandardCharsets.UTF_8))) {
        // A maxPreview of 0 reads the whole file; otherwise the limit is checked before each read
        // against line lengths plus one per break, so the last line read can overshoot: a limit of
        // 10 with 6-character lines reads two lines.
        while ((0 == maxPreview || charCount < maxPreview) && null != (line = in.readLine())) {
          m_lines.add(new XSVLine(line));
          charCount += line.length() + 1;
        }
      }
    }
    /**
     * Returns a new list, so changes to it leave m_lines untouched.
     */
    private List<XSVLine> getLines() {
      final List<XSVLine> result = new LinkedList<>();
      result.addAll(m_lines);
      return result;
    }

    private List<Integer> getWidths() {
      final List<Integer> result = new ArrayList<>();
      for (final XSVLine line : m_lines) {
        final List<String> vars = line.getVars();
        final int count = vars.size();
        for (int col = 0; col < count; col++) {
          final int width = vars.get(col).length();
          // Columns are visited in order, so an unseen column's index always equals the list size;
          // lines ab,c and x,yyy,z give widths 2, 3, 1.
          if (col == result.size()) {
            result.add(width);
          }
          else if (width > result.get(col)) {
            result.set(col, width);
          }
        }
      }
      return result;
    }
  }

  
  protected abstract char getSeparator();

  private final XSVFile m_xsvFile;

  public AbstractXSVFormat(final File xsvFile, final int maxPreview) throws IOException {
    m_xsvFile = new XSVFile(xsvFile, maxPreview);
  }
  

  public String format() {
    final StringBuilder result = new StringBuilder();
    final List<XSVLine> lines = m_xsvFile.getLines();
    final List<Integer> widths = m_xsvFile.getWidths();
    final char separator = getSeparator();
    // A tab separator is written as a space, so the output holds no tabs.
    final char noTabSep = separator == '\t' ? ' ' : separator;

    for (final XSVLine line : lines) {
      final List<String> vars = line.getVars();
      final int varCount = vars.size();
      for (int col = 0, count = widths.size(); col < count; col++) {
        final String var = col < varCount ? vars.get(col) : "";
        result.append(var);
        // The last column gets no separator or padding after it.
        if (1 != count-col) {
          result.append(noTabSep);
          // Padding goes after the separator, so fields line up rather than separators: with
          // widths 2, 3, 1, x,yyy,z becomes "x, yyy,z" and ab,c becomes "ab,c,  ".
          for (int pos = var.length(), width = widths.get(col); pos < width; pos++) {
            result.append(' ');
          }
        }
      }
      result.append('\n');
    }
    return result.toString();
  }
  
  
} // class
