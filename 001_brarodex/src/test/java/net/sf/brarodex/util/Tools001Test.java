package net.sf.brarodex.util;

/**
 * The same jobs as 002's ToolsTest, run here where 001's copies of ZipDump, ExifReader and Filters come first on
 * the class path.
 */
class Tools001Test extends ToolsTest
{
}
