package net.sf.brarodex.util;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Assorted utility methods for loading resources as streams, icons, etc.
 */
public abstract class ResourceLoader
{
/**
 * Throws so the constructor cannot be run through reflection either.
 */
private ResourceLoader() {throw new UnsupportedOperationException();}

/**
 * Convenience for {@code getIcon(name).getImage()}.
 * @param name the resource name
 * @return the image or null if it fails
 */
public static Image getImage(String name)
{
    ImageIcon ii = getIcon(name);
    
    // A null icon from a failed load gives a null image instead of an exception.
    return (null == ii) ? null : ii.getImage();
}

/**
 * Return an {@code InputStream} for the given resource name, or for the
 * given file name. This will try a resource name first and, if this fails,
 * tries a file name.
 * @param name the resource or file name
 * @return the {@code InputStream} object or null if there is a failure.
 */
public static InputStream getResourceAsStream(String name)
{
    if (null == name)
    {
        return null;
    }

    // A classpath resource with this name shadows a file of the same name.
    InputStream classLoaderResult = s_cl.getResourceAsStream(name);

    if (null != classLoaderResult)
    {
        // Buffered as a file's stream is, so mark and reset work on a resource from a jar too.
        return new BufferedInputStream(classLoaderResult);
    }

    return getFileAsStream(new File(name));
}

/**
 * Get an {@code InputStream} for the given file.
 * @param file the file
 * @return the {@code InputStream} object or null if there is a failure.
 */
public static InputStream getFileAsStream(File file)
{
    if (null == file)
    {
        return null;
    }

    if (file.exists())
    {
        try
        {
            // The file can still fail to open after the exists check, for example when it is a
            // directory or unreadable; that gives null too.
            return new BufferedInputStream(new FileInputStream(file));
        }
        catch (FileNotFoundException x)
        {
            return null;
        }
    }

    return null;
}

/**
 * Load an icon.
 * @param name the resource name
 * @return the icon or null if it fails
 */
public static ImageIcon getIcon(String name)
{
    if (null == name)
    {
        return null;
    }

    InputStream is = getResourceAsStream(name);

    if (null == is)
    {
        return null;
    }

    // The stream is consumed and closed by the helper.
    return getIcon(is, name);
}

/**
 * Load an icon with the given dimensions.
 * @param name the resource name
 * @param width the icon's width
 * @param height the icon's height
 * @param lastModified the modification time in millis - used to invalidate
 * the cache
 * @return the icon or null if it fails
 */
public static ImageIcon getIcon(String name, int width, int height, long lastModified)
{
    // lastModified is part of the key, so a changed file misses the cache and is loaded again.
    ImageCacheKey cacheKey = new ImageCacheKey(name, width, height, lastModified);

    ImageIcon cachedImage = s_imageCache.get(cacheKey);

    if (null == cachedImage)
    {
        // A failed load yields null, which is cached but reads back as a miss, so the load is
        // retried on the next call.
        ImageIcon uncachedImage = sizedIcon(getIcon(name), width, height);

        s_imageCache.put(cacheKey, uncachedImage);

        return uncachedImage;
    }

    return cachedImage;
}

/**
 * Load an icon for the given file.
 * @param file the file
 * @return the icon or null if it fails
 */
public static ImageIcon getIcon(File file)
{
    if (null == file)
    {
        return null;
    }

    InputStream is = getFileAsStream(file);

    if (null == is)
    {
        return null;
    }

    return getIcon(is, file.getName());
}

/**
 * Load an icon for the given file with size hints.
 * @param file the file
 * @param width the icon's width
 * @param height the icon's height
 * @return the icon or null if it fails
 */
public static ImageIcon getIcon(File file, int width, int height)
{
    return getIcon(file.getAbsolutePath(), width, height, file.lastModified());
}

private static ImageIcon sizedIcon(ImageIcon source, int width, int height)
{
    // A width or height of -1 means keep the original size.
    if ((null == source) || (-1 == width) || (-1 == height))
    {
        return source;
    }
    
    // resize
    Image image = source.getImage();

    // the avail area in the panel
    Dimension size = fit(width, height, image.getWidth(null), image.getHeight(null));

    // SCALE_FAST favours speed over smoothness for previews.
    return new ImageIcon(image.getScaledInstance(size.width, size.height, Image.SCALE_FAST));
}

/**
 * Return the size that actualWidth,actualHeight needs to be to be
 * scaled down to fit within maxWidth,maxHeight.
 * @param maxWidth the max width allowed
 * @param maxHeight the max height allowed
 * @param actualWidth the current width
 * @param actualHeight the current height
 * @return the new size (always non-null)
 */
public static Dimension fit(int maxWidth, int maxHeight, int actualWidth, int actualHeight)
{

    // Both dimensions use the smaller factor so the aspect ratio is kept. For max 100x100 and
    // actual 400x200 the factors are 0.25 and 0.5, giving 100x50. Factors above 1 enlarge: max
    // 200x200 and actual 100x50 give 200x100.
    double widthFactor = maxWidth / (double)actualWidth;
    double heightFactor = maxHeight / (double)actualHeight;
    
    // On equal factors both branches pick widthFactor, the same value.
    int width = (widthFactor > heightFactor)  ?
        (int)(actualWidth * heightFactor) :
        (int)(actualWidth * widthFactor);

    int height = (heightFactor < widthFactor) ?
        (int)(actualHeight * heightFactor) :
        (int)(actualHeight * widthFactor);

    return new Dimension(width, height);
}
           
private static ImageIcon getIcon(InputStream is, String name)
{
    ImageIcon result = null;
    byte[] buffer = new byte[1024];
    
    try (BufferedInputStream bis = new BufferedInputStream(is);
         ByteArrayOutputStream baos = new ByteArrayOutputStream())
    {
        // The whole stream is read into memory so the icon is decoded from bytes; the try closes
        // the stream on success and on failure.
        for (int read = 0; -1 != (read = bis.read(buffer));)
        {
            baos.write(buffer, 0, read);
        }
        
        result = new ImageIcon(baos.toByteArray());

        // The toolkit decodes GIF, JPG and PNG only; other images, such as BMP, are read
        // through ImageIO.
        if (MediaTracker.ERRORED == result.getImageLoadStatus())
        {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(baos.toByteArray()));

            if (null != image)
            {
                result = new ImageIcon(image);
            }
        }
    }
    catch (IOException ex)
    {
        // The load failure is a warning and close failures are errors; the method then returns
        // null.
        s_log.warn("Could not load icon [" + name + "]: " + ex, ex);
        for (Throwable suppressed : ex.getSuppressed())
        {
            s_log.error("Could not close streams when loading icon [" + name + "]: " + suppressed, suppressed);
        }
    }
    
    return result;
}

/**
 * Read a text file. The file must be UTF-8.
 * @param fileName the filename. This can be a resource, in which case
 * the resource must be UTF-8.
 * @return the file contents
 * @throws IOException if there is a problem reading the file.
 */
public static String readUTF8File(String fileName)
throws IOException
{
    return readUTF8File(fileName, 0);
}

/**
 * Read a text file. The file must be UTF-16.
 * @param fileName the filename. This can be a resource, in which case
 * the resource must be UTF-16.
 * @return the file contents
 * @throws IOException if there is a problem reading the file.
 */
public static String readUTF16File(String fileName)
throws IOException
{
    return readUTF16File(fileName, 0);
}

/**
 * Read a text file. The file must be UTF-8.
 * @param fileName the filename. This can be a resource, in which case
 * the resource must be UTF-8.
 * @param limit the maximum number of characters to read. 0 means unlimited.
 * @return the file contents
 * @throws IOException if there is a problem reading the file.
 */
public static String readUTF8File(String fileName, int limit)
throws IOException
{
    return readFile(fileName, limit, UTF8);
}

/**
 * Read a text file. The file must be UTF-16.
 * @param fileName the filename. This can be a resource, in which case
 * the resource must be UTF-16.
 * @param limit the maximum number of characters to read. 0 means unlimited.
 * @return the file contents
 * @throws IOException if there is a problem reading the file.
 */
public static String readUTF16File(String fileName, int limit)
throws IOException
{
    return readFile(fileName, limit, UTF16);
}

/**
 * Read the first {@code limit} characters of a stream.
 * @param is the input stream (closed by this method)
 * @param limit the max limit in characters. 0 means unlimited.
 * @param charset the charset
 * @return the stream contents up to and including {@code limit} characters
 * (or fewer, if the stream is shorter)
 * @throws IOException if there is a problem reading the stream.
 */
public static String readStream(InputStream is, int limit, Charset charset)
throws IOException
{
    try (StringWriter writer = new StringWriter();
         Reader reader = new BufferedReader(
             new InputStreamReader(new BufferedInputStream(is), charset)))
    {
        char[] buffer = new char[1024];
        
        for (int read = 0; -1 != (read = reader.read(buffer));)
        {
            writer.write(buffer, 0, read);

            // The check runs after each whole chunk, so the writer can overshoot the limit by up
            // to a chunk less one character.
            if ((0 != limit) && (writer.getBuffer().length() >= limit))
            {
                break;
            }
        }

        // Trims the overshoot: with limit 100 and a first read of 1024 characters the loop stops
        // and 100 characters are returned.
        return ((0 != limit) && (writer.getBuffer().length() > limit)) ?
            writer.toString().substring(0, limit) : writer.toString();
    }
    catch (IOException x)
    {
        // Close failures arrive as suppressed exceptions on the primary one; they are logged and
        // the primary is rethrown.
        for (Throwable suppressed : x.getSuppressed())
        {
            s_log.error("Could not close stream when reading: " + suppressed, suppressed);
        }
        
        throw x;
    }
}

/**
 * Read a text file.
 * @param fileName the filename. This can be a resource, in which case
 * the resource must be the given charset.
 * @param limit the maximum number of characters to read. 0 means unlimited.
 * @param charset the charset
 * @return the file contents
 * @throws IOException if there is a problem reading the file.
 */
public static String readFile(String fileName, int limit, Charset charset)
throws IOException
{
    return readStream(getResourceAsStream(fileName), limit, charset);
}

/**
 * Guess what kind of file this is. Special-case directories.
 * @param fileName the file name
 * @param maxPreview the maximum number of chars to grab (or 0 for unlimited)
 * @return the callback for accessing the content preview or {@code null}
 * if the type cannot be determined because the file is empty, is not recognised
 * or a stream cannot otherwise be obtained.
 * @throws IOException if there is an error closing streams or another file (thrown from
 * handler)
 */
public static FileTypeHandler.Callback guessFileType(String fileName, int maxPreview)
throws IOException
{
    File file = new File(fileName);
    
    try
    {
        // Directories never open a stream; anything else is looked up as a resource first, then as
        // a file.
        return (file.isDirectory()) ?
            new FileTypeHandler.DirectoryCallback(file) :
            guessFileType(getResourceAsStream(fileName), file, maxPreview);
    }
    catch (RuntimeException x)
    {
        // Runtime failures, including those thrown while a callback reads its preview, reach
        // callers as IOException.
        throw new IOException("Failed to guess type of " + fileName + " - " + x, x);
    }
}

/**
 * Guess what kind of file this is. Special-case directories.
 * @param file the file
 * @param maxPreview the maximum number of chars to grab (or 0 for unlimited)
 * @return the callback for accessing the content preview or {@code null}
 * if the type cannot be determined because the file is empty, is not recognised
 * or a stream cannot otherwise be obtained.
 * @throws IOException if there is an error closing streams or another file (thrown from
 * handler)
 */
public static FileTypeHandler.Callback guessFileType(File file, int maxPreview)
throws IOException
{
    try
    {
        // Same as the name-based form, but the stream always comes from the file itself.
        return (file.isDirectory()) ?
            new FileTypeHandler.DirectoryCallback(file) :
            guessFileType(getFileAsStream(file), file, maxPreview);
    }
    catch (RuntimeException x)
    {
        throw new IOException("Failed to guess type of " + file.getAbsolutePath() + " - " + x, x);
    }
}

/**
 * Image file: previewed as an icon; a JPG image has its EXIF data as properties.
 */
public static class ImageCallback extends FileTypeHandler.CallbackAdapter
{
    private final String m_type;
    private final File m_file;
    
    /**
     * @param description the file type's description
     * @param file the image file, opened when a preview or properties are asked for
     */
    public ImageCallback(String description, File file) {m_type = description; m_file = file;}
    
    @Override public FileTypeHandler.PreviewType getPreviewType() {return FileTypeHandler.PreviewType.IMAGE;}
    /**
     * Reopens the file by path rather than using the guessing stream, which is closed by
     * the time a preview is asked for.
     */
    @Override public ImageIcon getImagePreview(int maxWidth, int maxHeight) {return getIcon(m_file, maxWidth, maxHeight);}
    @Override public String getDescription() {return m_type;}
    @Override public Config getProperties()
    {
        if (!"JPG image".equals(m_type))
        {
            return super.getProperties();
        }
        
        // Only JPG images get properties; the EXIF data is read from a fresh stream for
        // the same reason as the preview.
        try (InputStream is = getFileAsStream(m_file))
        {
            Config result = new Config();

            for (Map.Entry<String, Object> exifItem : new ExifReader(is).getData().entrySet())
            {
                result.setProperty(exifItem.getKey(), exifItem.getValue().toString());
            }

            return result;
        }
        catch (IOException x)
        {
            // A read failure becomes a one-entry Config holding the message instead of an
            // exception.
            return new Config()
            {{
                setProperty("Could not load image properties for " + m_file.getName(), x.getMessage());
            }};
        }
    }
}

private static FileTypeHandler.Callback guessFileType(
    InputStream inputStream, final File file, final int maxPreview)
throws IOException
{
    final String name = file.getName();

    // The resource closes this stream on every return, including the null return below, so each
    // callback built here must finish reading it in its instance initializer while it is still
    // open.
    try (InputStream is = inputStream)
    {
        if (null == is)
        {
            return null;
        }
        
        // The read limit of 32 equals the header size, so reset stays valid after the single read
        // and every callback reads from the first byte, header included.
        is.mark(32);

        byte[] header = new byte[32];
        // One read may return fewer than 32 bytes even for a longer file, and count is -1 for an
        // empty stream.
        int count = is.read(header);

        is.reset();

        if (0 >= count)
        {
            return null;
        }

        // Bytes past count are zero, so short input fails the multi-byte signatures below instead
        // of matching leftover data.
        for (int i = count; i < header.length; i++)
        {
            header[i] = 0;
        }

        // Registered handlers are asked first, in registration order; the first callback wins.
        for (FileTypeHandler handler : s_fileTypeHandlers)
        {
            FileTypeHandler.Callback callback = handler.getCallback(header, file, maxPreview);

            if (null != callback)
            {
                return callback;
            }
        }

        if (   (header[0] == 'G')
            && (header[1] == 'I')
            && (header[2] == 'F')
            && (header[3] == '8'))
        {
            return new ImageCallback("GIF image", file);
        }

        if (   (header[0] == (byte)0xff)
            && (header[1] == (byte)0xd8)
            && (header[2] == (byte)0xff))
        {
            return new ImageCallback("JPG image", file);
        }

        if (   (header[0] == (byte)0x89)
            && (header[1] == (byte)'P')
            && (header[2] == (byte)'N'))
        {
            return new ImageCallback("PNG image", file);
        }

        // regular zip files start with PK\3\4, but zip files
        // with partial contents start with a partial header,
        // e.g., 00 (0x30 0x30)
        if (   (header[0] == 'P')
            && (header[1] == 'K')
            && (   ((header[2] == 3) && (header[3] == 4))
                || ((header[2] == '0') && (header[3] == '0'))))
        {
            return
                new FileTypeHandler.CallbackAdapter()
                {
                    private String m_string;
                    
                    {
                        try
                        {
                            // The dump reads from the start of the stream, since reset restored
                            // the position.
                            m_string = new ZipDump(is).toString();
                        }
                        catch (ZipDump.ZipDumpException x)
                        {
                            m_string = "Could not read zip \"" + name + "\": " + x.getMessage();
                        }
                    }

                    @Override public FileTypeHandler.PreviewType getPreviewType() {return FileTypeHandler.PreviewType.TEXT;}
                    @Override public String getTextPreview() {return m_string;}
                    @Override public String getDescription() {return "Zip file";}
                };
        }
        
        // Checked before the BOM tests, so an HTML header with printable bytes is previewed as
        // HTML.
        if (looksLikeHtml(header, 0))
        {
            return
                new FileTypeHandler.CallbackAdapter()
                {
                    private String m_html;
                    
                    {
                        try
                        {
                            m_html = readStream(is, 0, UTF8);
                        }
                        catch (IOException x)
                        {
                            m_html = "Could not read HTML \"" + name + "\": " + x.getMessage();
                        }
                    }

                    @Override public FileTypeHandler.PreviewType getPreviewType() {return FileTypeHandler.PreviewType.HTML;}
                    @Override public String getHtmlPreview() {return m_html;}
                    @Override public String getDescription() {return "HTML file";}
                };
        }

        if (   ((header[0] == (byte)0xff) && (header[1] == (byte)0xfe)) // byte order mark
            || ((header[0] == (byte)0xfe) && (header[1] == (byte)0xff))) // byte order mark
        {
            return
                new FileTypeHandler.CallbackAdapter()
                {
                    private String m_string;
                    
                    {
                        try
                        {
                            // The UTF-16 charset takes the byte order from the BOM and drops it
                            // from the decoded text.
                            m_string = readStream(is, 0, UTF16);
                        }
                        catch (IOException x)
                        {
                            m_string = "Could not read text file \"" + name + "\": " + x.getMessage();
                        }
                    }

                    @Override public FileTypeHandler.PreviewType getPreviewType() {return FileTypeHandler.PreviewType.TEXT;}
                    @Override public String getTextPreview() {return m_string;}
                    @Override public String getDescription() {return "Text file";}
                };
        }
        
        if (   ((header[0] == (byte)0xef)
             && (header[1] == (byte)0xbb)
             && (header[2] == (byte)0xbf)))
        {
            return
                new FileTypeHandler.CallbackAdapter()
                {
                    private String m_string;
                    
                    {
                        try
                        {
                            // The UTF-8 decoder keeps the BOM, so this text starts with U+FEFF.
                            m_string = readStream(is, 0, UTF8);
                        }
                        catch (IOException x)
                        {
                            m_string = "Could not read text file \"" + name + "\": " + x.getMessage();
                        }
                    }

                    @Override public FileTypeHandler.PreviewType getPreviewType() {return FileTypeHandler.PreviewType.TEXT;}
                    @Override public String getTextPreview() {return m_string;}
                    @Override public String getDescription() {return "Text file";}
                };
        }
            
        // This header begins with printable ASCII and would otherwise pass the text test below;
        // returning null leaves it untyped.
        if (   (header[0] == 'P')
            && (header[1] == 'a')
            && (header[2] == 'i')
            && (header[3] == 'n')
            && (header[4] == 't')
            && (header[5] == ' ')
            && (header[6] == 'S')
            && (header[7] == 'h')
            && (header[8] == 'o')
            && (header[9] == 'p')
            && (header[10] == ' ')
            && (header[11] == 'P')
            && (header[12] == 'r')
            && (header[13] == 'o'))
        {
            return null;
        }
            
        // Only these control characters and printable ASCII count as text:
        // \a 7
        // \b 8
        // \t 9
        // \n 10
        // \r 13
        // \040 32
        // printable
        for (int i = 0; i < count; i++)
        {
            // A continue inside this switch moves on to the next byte of the for loop, not out of
            // the switch.
            switch (header[i])
            {
            case (byte)7:
            case (byte)8:
            case (byte)9:
            case (byte)10:
            case (byte)13:
                continue;
            }
            
            // Bytes are signed, so 0x80 and above are negative and fail this range; any non-ASCII
            // byte in the header rejects the file as text.
            if ((32 <= header[i]) && (header[i] <= 126))
            {
                continue;
            }
            
            return null;
        }
            
        return
            new FileTypeHandler.CallbackAdapter()
            {
                private String m_text;
                
                {
                    try
                    {
                        // Only this fallback honours maxPreview; the HTML and BOM branches above
                        // read the whole stream.
                        m_text = readStream(is, maxPreview, UTF8);
                    }
                    catch (IOException x)
                    {
                        m_text = "Could not read file \"" + name + "\": " + x.getMessage();
                    }
                }

                @Override public FileTypeHandler.PreviewType getPreviewType() {return FileTypeHandler.PreviewType.TEXT;}
                @Override public String getTextPreview() {return m_text;}
                @Override public String getDescription() {return "Text file";}
            };
    }
    catch (IOException x)
    {
        for (Throwable suppressed : x.getSuppressed())
        {
            s_log.error("Could not close stream when guessing file type [" + name + "]: " + suppressed, suppressed);
        }
        
        throw x;
    }
}

/**
 * Scans every offset of the header for "<html" or "<!doctype html"; letters match either case
 * through the 0x20 bit, while '<', '!' and the space must match exactly.
 */
private static boolean looksLikeHtml(byte[] bytes, int offset)
{
    // With a 32-byte header, "<html" can start at offset 27 at the latest and the doctype form at
    // offset 18, so the recursion is at most 28 deep.
    if ((offset + 4) >= bytes.length)
    {
        return false;
    }

    // check for "<html"
    if ((bytes[offset] == '<')
    &&  ((bytes[offset + 1] | 0x20) == 'h')
    &&  ((bytes[offset + 2] | 0x20) == 't')
    &&  ((bytes[offset + 3] | 0x20) == 'm')
    &&  ((bytes[offset + 4] | 0x20) == 'l'))
    {
        return true;
    }

    if ((offset + 13) >= bytes.length)
    {
        return looksLikeHtml(bytes, offset + 1);
    }

    // check for "<!doctype html"
    if ((bytes[offset] == '<')
    &&   (bytes[offset + 1] == '!')
    &&  ((bytes[offset + 2] | 0x20) == 'd')
    &&  ((bytes[offset + 3] | 0x20) == 'o')
    &&  ((bytes[offset + 4] | 0x20) == 'c')
    &&  ((bytes[offset + 5] | 0x20) == 't')
    &&  ((bytes[offset + 6] | 0x20) == 'y')
    &&  ((bytes[offset + 7] | 0x20) == 'p')
    &&  ((bytes[offset + 8] | 0x20) == 'e')
    &&   (bytes[offset + 9] == ' ')
    &&  ((bytes[offset + 10] | 0x20) == 'h')
    &&  ((bytes[offset + 11] | 0x20) == 't')
    &&  ((bytes[offset + 12] | 0x20) == 'm')
    &&  ((bytes[offset + 13] | 0x20) == 'l'))
    {
        return true;
    }

    // A tag preceded by whitespace or a BOM is still found; the zero padding can never match '<'.
    return looksLikeHtml(bytes, offset + 1);
}

/**
 * Register a user-defined file type handler. Only one handler is allowed
 * per call.
 * @param handlerDescriptor the handler name. This has the form
 * {@code jarFile jar_path_separator fully.qualified.classname}. The jar_path_separator
 * character is the platform path separator ({@code Env.PATH_SEP}). The full file name is required
 * for the jar file and must not contain the path separator character. For example,
 * {@code /lib/tika-core-1.7.jar:org.apache.tika.Tika} or
 * {@code C:\dev\compositor\dist\compositor.jar;annoted.file.Handler}. If the jar filename
 * is not given, it is assumed it is already on the classpath.
 */
public static void registerFileTypeHandler(String handlerDescriptor)
{
    // With ':' as separator, "/lib/x.jar:com.A" gives jar "/lib/x.jar" and class "com.A"; "com.A"
    // alone gives a null jar name.
    Matcher matcher = FILE_TYPE_HANDLER_PATTERN.matcher(handlerDescriptor);
    
    if (!matcher.matches())
    {
        s_log.error("Bad file type handler descriptor: " + handlerDescriptor);
        
        return;
    }
    
    String jarName = matcher.group(1);
    String className = matcher.group(2);
    
    if (null != jarName)
    {
        try
        {
            // The jar is added before the class lookup so the jar loader can find classes in it; if
            // the jar fails, no class is loaded.
            RuntimeJarLoader.addFile(jarName);
        }
        catch (IOException x)
        {
            s_log.error("Could not load file type handler descriptor jar \"" + handlerDescriptor + "\" - " + x, x);
            
            return;
        }
    }
    
    try
    {
        // The handler class needs an accessible no-argument constructor; handlers are kept in
        // registration order.
        s_fileTypeHandlers.add((FileTypeHandler)Class.forName(className, true, RuntimeJarLoader.getClassLoader()).newInstance());
    }
    catch (ClassNotFoundException | InstantiationException | IllegalAccessException x)
    {
        s_log.error("Could not load file type handler descriptor jar \"" + handlerDescriptor + "\" - " + x, x);
    }
}

/**
 * Handler for custom file types.
 */
public static interface FileTypeHandler
{
    /**
     * How to preview this type of file.
     */
    static enum PreviewType
    {
        /** This can be previewed as an image (jpg, png, etc.) */
        IMAGE, 
        
        /** This can be previewed as html */
        HTML, 
        
        /** This can be previewed as text */
        TEXT;
    }
    
    /**
     * Check whether this handler can handle the given file.
     * @param header the first 32 bytes of the file, zero-padded if the file is shorter
     * @param file the file. The handler reads it itself when a preview is asked for.
     * @param maxPreview the maximum number of chars to preview (or 0 for unlimited)
     * @return the handler callback or {@code null} if this (handler type) is
     * definitely not for this data.
     */
    Callback getCallback(byte[] header, File file, int maxPreview);

    /**
     * Callback for a file handler.
     */
    public static interface Callback
    {
        /**
         * What kind of preview is available for this type.
         * @return the type.
         */
        PreviewType getPreviewType();
        
        /**
         * Return an image preview of this type with the given max dimensions.
         * @param maxWidth the largest width acceptable. The actual image may be smaller.
         * @param maxHeight the largest height acceptable. The actual image may be smaller.
         * @return the image icon
         * @throws UnsupportedOperationException if this is not an image type
         */
        ImageIcon getImagePreview(int maxWidth, int maxHeight);
        
        /**
         * Return a html preview of this type.
         * @return the html
         * @throws UnsupportedOperationException if no html preview is available
         */
        String getHtmlPreview();
        
       /**
        * Return a short text preview of this type.
        * @return the text preview
        * @throws UnsupportedOperationException if no text preview is available
        */
        String getTextPreview();
        
        /**
         * Return a human-readable name for this file type.
         * @return the plain-text description
         */
        String getDescription();
        
        /**
         * Return any properties the loader may find interesting when
         * loading the file.
         * @return the properties (an empty config if there are none).
         */
        Config getProperties();
    }
    
    /**
     * Default implementation for operating via a callback.
     */
    static abstract class CallbackAdapter implements Callback
    {
        /**
         * {@inheritDoc}
         * @return always throws {@code UnsupportedOperationException}.
         * @throws UnsupportedOperationException always
         */
        @Override
        public ImageIcon getImagePreview(int maxWidth, int maxHeight) {throw new UnsupportedOperationException();}
        
        /**
         * {@inheritDoc}
         * @return always throws {@code UnsupportedOperationException}.
         * @throws UnsupportedOperationException always
         */
        @Override
        public String getHtmlPreview() {throw new UnsupportedOperationException();}
        
        /**
         * {@inheritDoc}
         * @return always throws {@code UnsupportedOperationException}.
         * @throws UnsupportedOperationException always
         */
        @Override
        public String getTextPreview() {throw new UnsupportedOperationException();}
        
        /**
         * {@inheritDoc}
         * @return an empty config
         */
        @Override
        public Config getProperties() {return new Config();}
    }
    
    /**
     * Directories handled/overridden specially.
     */
    public static class DirectoryCallback extends CallbackAdapter
    {
        final File m_dir;
        final String m_name;
        final String m_path;
        final int m_count;
        final String m_size;
        
        /**
         * Only ResourceLoader constructs this, after checking isDirectory.
         */
        private DirectoryCallback(File dir)
        {
            // list returns null when the path is not a directory or cannot be read; the counts
            // then stay zero.
            String[] files = dir.list();
            int count = 0;
            long size = 0;
            
            m_dir = dir;
            m_name = m_dir.getName();
            m_path = m_dir.getAbsolutePath();
            
            if (null != files)
            {
                // Counts every direct entry, subdirectories included; size sums only their own
                // lengths, without recursing.
                for (File file : dir.listFiles())
                {
                    ++count;
                    size += file.length();
                }
            }
            
            m_count = count;
            m_size  = Formats.formattedByteCount(size, 1);
        }
        
        @Override public PreviewType getPreviewType() {return PreviewType.HTML;}
        
        @Override public String getHtmlPreview()
        {
            return "<html><title>" + m_name + "</title>"
                +    "<body style='font: monospace'>"
                +    "<h1 style='font: 14pt'>" + m_path + "</h1>"
                +    "<strong>" + "Entries: " + "</strong>" + m_count + " files, " + m_size
                +    "</body>"
                + "</html>";
        }
        
        @Override public String getTextPreview()
        {
            return m_path + Env.NL + "Entries: " + m_count + " files, " + m_size;
        }
        
        @Override public String getDescription() {return "Directory";}
    }
}


//------------
// Private
//------------
private static final Charset UTF8 = Charset.forName("UTF-8");
private static final Charset UTF16 = Charset.forName("UTF-16");

/**
 * Comments mode ignores the whitespace, and each "\n" ends a "#" comment so the next fragment is
 * not swallowed by it.
 */
private static final Pattern FILE_TYPE_HANDLER_PATTERN =
    Pattern.compile(""
    + "(?x)                         # comments and whitespace    \n"
    + "(?:                          # optional group             \n"
    + " ([^" + Env.PATH_SEP + "]+?) # jar name (no separator)    \n"
    + " " + Env.PATH_SEP + "        # separator                  \n"
    + ")?                           # optional group is optional \n"
    + "([^" + Env.PATH_SEP + "]+)   # class name (no separator)  \n"
    );

/** The user-defined file type handlers */
private static List<FileTypeHandler> s_fileTypeHandlers = new LinkedList<>();

private static class ImageCacheKey
{
    private ImageCacheKey(String fileName, int width, int height, long lastModified)
    {
        m_fileName = fileName;
        m_width = width;
        m_height = height;
        m_lastModified = lastModified;
    }

    private String m_fileName;
    private int m_width;
    private int m_height;
    private long m_lastModified;
    private int m_hashCode;
    
    @Override public boolean equals(Object o)
    {
        if (!(o instanceof ImageCacheKey))
        {
            return false;
        }
        
        ImageCacheKey that = (ImageCacheKey)o;
        
        return (that.m_fileName.equals(m_fileName))
            && (that.m_width == m_width)
            && (that.m_height == m_height)
            && (that.m_lastModified == m_lastModified);
    }

    @Override public int hashCode()
    {
        int hashCode = 0;
        
        // Zero marks the hash as not yet computed; a key whose string hash is zero recomputes it
        // on every call.
        if (0 == m_hashCode)
        {
            // Built from all four fields that equals compares, so equal keys hash alike.
            m_hashCode = hashCode = (m_fileName  + '|' + m_width + 'x' + m_height + '|' + m_lastModified).hashCode();
        }
        else
        {
            hashCode = m_hashCode;
        }
        
        return hashCode;
    }
}

private static final Log s_log = Log.getInstance();
private static final ClassLoader s_cl = StackProbe.getMyClass().getClassLoader();
private static final SoftMap<ImageCacheKey, ImageIcon> s_imageCache = new SoftMap<>();
}
