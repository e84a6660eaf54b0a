/*
 * Checks StringUtil's indenting, tag escaping and null-safe conversion to text.
 */
package net.sf.brarodex.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StringUtilTest {

	@Test
	void indentEscapeAndSafeString() {
		// Both "\r\n" and "\n" become Env.NL, and the trailing line end adds no empty indented
		// line.
		assertEquals("\ta" + Env.NL + "\tb" + Env.NL, StringUtil.indent("a\r\nb\n"));
		// Empty text at level 2 still gives the indent twice.
		assertEquals("    ", StringUtil.indent("", 2, "  "));
		assertEquals("--<p>" + Env.NL + "text" + Env.NL + "-- <br>",
				StringUtil.indent("<p>\ntext\n <br>", 1, "--", StringUtil.TAGS_ONLY));
		assertEquals("a&lt;b&gt;&lt;", StringUtil.tagEscape("a<b><"));
		assertEquals("", StringUtil.toSafeString(null));
		assertEquals("1", StringUtil.toSafeString(1));
	}

}
