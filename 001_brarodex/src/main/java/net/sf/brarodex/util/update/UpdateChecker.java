/*
 * Checks a server for a newer release and, if the user agrees, opens its download page and ends
 * the JVM. checkForUpdate fetches baseUrl/version.txt with a short-timeout GET, decodes it using
 * the charset from its content type, and compares it with the running version through Version. On
 * a failed fetch, the server's error body is carried in an UpdateCheckerException, and any
 * IOException ends up in an error dialog.
 */
package net.sf.brarodex.util.update;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import net.sf.brarodex.util.NativeBrowser;

public class UpdateChecker {
  
  /**
   * Used for both the connect and the read timeout.
   */
  private static final int TIMEOUT_MILLIS = 2000;
  /**
   * Used when the response has no content type or no charset parameter.
   */
  private static final String UTF_8 = "UTF-8";
  /**
   * Takes the value after "charset=", leaving out quotes and any later parameters, so
   * "text/plain; charset=\"UTF-8\"; x=y" gives UTF-8.
   */
  private static final Pattern CHARSET_FINDER =
      Pattern.compile(
          "(?x)    # comments and whitespace\n" +
          "(?i)    # case insensitive\n" +
          ".*      # MIME type\n" +
          ";       # separator\n" +
          "\\s*    # optional white space\n" +
          "charset # right bit!\n" +
          "\\s*    # optional white space\n" +
          "=       # yes! yes!\n" +
          "\\s*    # optional white space\n" +
          "\"?     # optional quote\n" +
          "([^\";\\s]*) # at last the bit we want\n" );
  
  
  /**
   * Check whether there is a later version of the application on the server. If so, ask the user 
   * whether they want to go to the download page. If yes, then open the system browser and 
   * exit this JVM.
   */
  public static void checkForUpdate(final String appName, final String currentVersion, final String baseUrl) {
    try {
      // The user is asked only when the server version is newer.
      if (updateAvailable(currentVersion, baseUrl) && userWantsUpdate(appName)) {
        openDownloadPage(baseUrl);
        try {
          // A one-second pause separates opening the browser from the closing dialog; an interrupt
          // only ends it early.
          Thread.sleep(1000);
        }
        catch (final InterruptedException x) {
          // safe to ignore
        }
        alert("Closing " + appName + " while you install the update...", "Bye", JOptionPane.INFORMATION_MESSAGE);
        // Ends the JVM, so nothing after this call runs once the user accepts.
        System.exit(0);
      }
    }
    catch (final IOException x) {
      // For a failed version fetch, the message includes the server's error text.
      alert("Could not check for newer version of " + appName + " - " + x.getMessage(), "Oops", JOptionPane.ERROR_MESSAGE);
    }
  }


  private static boolean updateAvailable(final String currentVersion, final String baseUrl) throws IOException {
    // True only when greaterThan reports the trimmed server version as later than the current one.
    return Version.parse(getServerVersion(baseUrl)).greaterThan(Version.parse(currentVersion));
  }


  private static boolean userWantsUpdate(final String appName) {
    // Choosing No and closing the dialog both count as declining.
    return JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(null, "An updated version of " + appName + 
        " is available. Would you like to get it now?", "Update available", JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE);
  }

  
  private static void alert(final String msg, final String title, final int style) {
    JOptionPane.showMessageDialog(null, msg, title, style);
  }
  
  
  /**
   * Keeps the original IOException as cause and appends the server's error text to the message.
   */
  private static class UpdateCheckerException extends IOException {
    private final String m_errorText;
    private UpdateCheckerException(final String message, final IOException cause, final String errorText) {
      super(message);
      initCause(cause);
      m_errorText = errorText;
    }
    @Override
    public String getMessage() {
      return super.getMessage() + " - Error text from server is: " + m_errorText;
    }
  }
  
  
  private static String getServerVersion(final String baseUrl) throws IOException {
    HttpURLConnection conn = null;
    InputStreamReader is = null;
    final StringBuilder buf = new StringBuilder();
    try {
      // baseUrl is joined directly with /version.txt, so it should have no trailing slash.
      conn  = (HttpURLConnection) new URL(baseUrl + "/version.txt").openConnection();
      setupGet(conn);
      is = new InputStreamReader(conn.getInputStream(), getCharset(conn.getContentType()));
      readIntoBuffer(is, buf);
    }
    catch (final IOException x) {
      // conn is still null if the URL or connection could not be made, and getErrorResponse then
      // reports that instead of reading.
      throw new UpdateCheckerException(x.getMessage(), x, getErrorResponse(conn));
    }
    finally {
      // Runs on both success and failure; safeClose accepts the null reader left when opening
      // failed.
      safeClose(is);
      if (null != conn) { conn.disconnect(); }
    }
    return buf.toString().trim();
  }


  /**
   * text/html; charset=ISO-8859-1 gives ISO-8859-1, while text/plain has no semicolon and falls
   * back to UTF-8.
   */
  static String getCharset(final String contentType) {
    if (null == contentType) {
      return UTF_8;
    }
    final Matcher m = CHARSET_FINDER.matcher(contentType);
    return m.find() ? m.group(1) : UTF_8;
  }


  /**
   * Appends to whatever the buffer already holds, one char at a time until read returns -1.
   */
  static void readIntoBuffer(final Reader reader, final StringBuilder buffer) throws IOException {
    int c;
    while (-1 != (c = reader.read())) {
      buffer.append((char) c);
    }
  }


  /**
   * Must run before getInputStream, as request settings cannot change once connected.
   */
  private static void setupGet(final HttpURLConnection conn) throws ProtocolException {
    conn.setConnectTimeout(TIMEOUT_MILLIS);
    conn.setReadTimeout(TIMEOUT_MILLIS);
    conn.setDoInput(true);
    conn.setInstanceFollowRedirects(true);
    conn.setRequestProperty("Connection", "close");
    conn.setUseCaches(false);
    conn.setDoOutput(false);
    conn.setRequestMethod("GET");
    conn.setRequestProperty("Accept", "text/plain");
  }


  private static void openDownloadPage(final String baseUrl) throws IOException {
    NativeBrowser.open(baseUrl + "/download");
  }


  /**
   * Close failures are only printed, so cleanup in a finally block never throws over the original
   * exception.
   */
  private static void safeClose(final Closeable thingYouCanClose) {
    if (null == thingYouCanClose) {
      return;
    }
    try {
      thingYouCanClose.close();
    } catch (final IOException x) {
      System.out.println("Could not close instance of " + thingYouCanClose.getClass() + ": " + x);
    }
  }


  /**
   * Never throws: a null connection, a missing error stream or a failed read each becomes
   * descriptive text instead.
   */
  private static String getErrorResponse(final HttpURLConnection conn) {
    InputStreamReader es = null;
    final StringBuilder errorResponse = new StringBuilder();
    if (null == conn) {
      errorResponse.append("Could not get error response: null connection.");
    }
    else {
      try {
        final InputStream error = conn.getErrorStream();
        if (null == error) {
          errorResponse.append("Could not get error stream.");
        }
        else {
          // Decoded with the same charset lookup as the normal response.
          es = new InputStreamReader(error, getCharset(conn.getContentType()));
          readIntoBuffer(es, errorResponse);
        }
      }
      catch (final IOException x) {
        errorResponse.append("Could not get error response: ").append(x);
      }
      finally {
        safeClose(es);
      }
    }
    return errorResponse.toString();
  }

}
