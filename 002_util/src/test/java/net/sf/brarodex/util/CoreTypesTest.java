/*
 * Exercises argument splitting, log level checks and typed config lookups; the log test restores
 * the level it found, since Log keeps one instance for the whole program.
 */
package net.sf.brarodex.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The rules of the core types the tools and programs start from. */
class CoreTypesTest
{
	@Test
	void argsHandlerSplitsFlagsFromNames()
	{
		ArgsHandler ah = new ArgsHandler(new String[] { "-size", "a.zip", "-", "b" });
		assertTrue(ah.getFlag("size"));
		assertFalse(ah.getFlag("date"));
		assertEquals("a.zip", ah.getName(0));
		// A lone "-" is read as a name, not as a flag.
		assertEquals("-", ah.getName(1));
		// Three names were given (indices 0 to 2), so index 3 yields null rather than throwing.
		assertNull(ah.getName(3));

		// With "--" as the flag prefix, "-x" stays a name, and "5" is left out of the names
		// because it follows width, which is in the set passed in.
		ah = new ArgsHandler(Set.of("width"), "--", new String[] { "--debug", "-x", "--width", "5", "url" });
		assertTrue(ah.getFlag("debug"));
		assertTrue(ah.getFlag("width"));
		assertEquals(List.of("-x", "url"), ah.getNames());
	}

	@Test
	void logLevelsDecideWhatShows()
	{
		Log log = Log.getInstance();
		int old = log.getLevel();
		try {
			// Hides the "Log level" line that setLevel writes at level -1, which would otherwise
			// show at any level.
			log.suppressOneMessage();
			log.setLevel(0);
			assertFalse(log.isOnTrace() || log.isOnDebug() || log.isOnVerbose());
			log.setLevel(4);
			assertTrue(log.isOnTrace() && log.isOnDebug());
			assertFalse(log.isOnVerbose());
			log.setLevel(6);
			assertTrue(log.isOnVerbose());
		}
		finally {
			log.setLevel(old);
		}
	}

	@Test
	void configTypedGettersFallBackToDefaults()
	{
		Config config = new Config();
		config.setProperty("n", " 12 ");
		config.setProperty("bad", "twelve");
		config.setBooleanProperty("b", true);
		assertEquals(12, config.getIntProperty("n"));
		assertEquals(0, config.getIntProperty("missing"));
		assertThrows(NumberFormatException.class, () -> config.getIntProperty("bad"));
		// The three-argument form falls back to the given default both for an unparsable value and
		// for a missing key, where the one-argument form throws or gives 0.
		assertEquals(7, config.getIntProperty("bad", 7, true));
		assertEquals(7, config.getIntProperty("missing", 7, true));
		assertTrue(Float.isNaN(config.getFloatProperty("bad", Float.NaN)));
		assertEquals(12f, config.getFloatProperty("n", 0f));
		assertTrue(config.getBooleanProperty("b", false));
		assertTrue(config.getBooleanProperty("missing", true));
	}
}
