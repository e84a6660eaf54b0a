/*
 * Command-line text filters that read all of standard input and print a result chosen by the first
 * argument. The only command, lineUp, pads each line before its first pattern match so that every
 * match starts in the same column.
 */
package net.sf.brarodex.util.text;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.brarodex.util.Env;

public class Filters {

  private Filters() {
    throw new UnsupportedOperationException();
  }

  
  public static void main(final String[] args) {
    try (final BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in))) {
      switch (args[0]) {
        default:
          System.out.println("Unexpected filter command \"" + args[0] + "\"");
          break;

        case "lineUp":
          System.out.println(lineUp(readString(stdin), args[1]));
          break;

      } // switch command
    }
    catch (final IOException x) {
      System.out.println(x);
      x.printStackTrace();
    }
  }

  
  private static String readString(final BufferedReader in) throws IOException {
    String line;
    final StringBuilder buf = new StringBuilder();
    while (null != (line = in.readLine())) {
      buf.append(line).append(Env.NL);
    }
    return buf.toString();
  }
  
  
  public static String lineUp(final String source, final String pattern) {
    // CRLF is tried first so it counts as one break; split also drops trailing empty strings, so
    // blank lines at the end are lost.
    final String[] lines = source.split("\\r\\n|\\r|\\n");
    
    int pos = 0;
    final StringBuilder result = new StringBuilder();
    
    // A leading slash marks a regex and is dropped; any other pattern is quoted so it matches
    // literally.
    final Pattern p = Pattern.compile(pattern.startsWith("/") ? pattern.substring(1) : Pattern.quote(pattern));
    Matcher m;
    // Holds each line's matcher, positioned on its first match, or null when there is none, for
    // reuse in the second pass.
    final Matcher[] ms = new Matcher[lines.length];
    
    // Find the position of the pattern in each line and work out the rightmost position at which the pattern
    // appears - then we have a uniform position for all the patterns
    for (int i = 0; i < lines.length; i++) {
      final String line = lines[i];
      m = p.matcher(line);
      if (m.find()) {
        final int linePos = m.start();
        ms[i] = m;
        if (linePos > pos) {
          pos = linePos;
        }
      }
    }

    // Now reconstruct the source using the adjusted position of the pattern in each line in the result
    for (int i = 0; i < lines.length; i++) {
      final String oldLine = lines[i];
      m = ms[i];
      if (i > 0) {
        result.append(Env.NL);
      }
      if (null == m) {
        result.append(oldLine);
      }
      else {
        final int linePos = m.start();
        // appendReplacement copies the text before the match and puts the padding in its place,
        // and the match and appendTail restore the rest: a=1 and abc=2 with = give pos 3, so a=1
        // becomes "a  =1".
        m.appendReplacement(result, repeat(' ', pos - linePos));
        result.append(m.group(0));
        m.appendTail(result);
      }
    }
    
    return result.toString();
  }
  
  
  /**
   * A length of zero, as for the rightmost match, gives an empty string.
   */
  private static String repeat(final char c, final int length) {
    final StringBuilder buf = new StringBuilder();
    for (int i = 0; i < length; i++) {
      buf.append(c);
    }
    
    return buf.toString();
  }
  
  
} // class
