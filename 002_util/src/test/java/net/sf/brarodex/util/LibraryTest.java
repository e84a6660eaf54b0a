/*
 * Tests several small library classes directly, then runs this class's main through
 * TestSupport.java and checks the result: its first element must be 0 and its second, the text,
 * must hold the expected dump and task lines.
 */
package net.sf.brarodex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

class LibraryTest
{
	@Test
	void throttlerRunsAtMostBandwidthAtATime() throws Exception
	{
		Throttler throttler = Throttler.getInstance("test", 2);
		AtomicInteger running = new AtomicInteger();
		AtomicInteger most = new AtomicInteger();
		List<Thread> threads = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			Thread t = new Thread(() -> {
				try {
					throttler.throttle(() -> {
						// Records the most tasks seen running at once; each holds its turn for 100
						// ms, so the six threads overlap.
						most.accumulateAndGet(running.incrementAndGet(), Math::max);
						Thread.sleep(100);
						running.decrementAndGet();
					});
				}
				catch (ThrottlerException x) {
					throw new IllegalStateException(x);
				}
			});
			threads.add(t);
			t.start();
		}
		for (Thread t : threads)
			t.join(10000);
		// Bandwidth 2 with six overlapping tasks must peak at exactly two, neither fewer nor more.
		assertEquals(2, most.get());
		// A task that throws an IOException makes throttle throw ThrottlerException.
		assertThrows(ThrottlerException.class, () -> throttler.throttle(() -> { throw new IOException("x"); }));
	}

	@Test
	void objectPoolReusesUntilExpiry()
	{
		ObjectPool pool = new ObjectPool();
		Object first = pool.getElement();
		// With nothing released yet, each call hands out a new element.
		assertNotSame(first, pool.getElement());
		pool.releaseElement(first);
		// The element just released is the one handed out next.
		assertSame(first, pool.getElement());
		pool.releaseElement(first);
		ObjectPool aged = new ObjectPool()
		{
			@Override
			public boolean timedOut(ResourcePool<Object>.Holder<Object> elementHolder)
			{
				// Backdates the holder by 25 hours before the inherited check, so getElement drops
				// the freshly released element and makes a new one, as the assertion below
				// requires.
				elementHolder.lastInUse = new Date(System.currentTimeMillis() - 25 * 3600 * 1000L);
				return super.timedOut(elementHolder);
			}
		};
		aged.releaseElement(first);
		assertNotSame(first, aged.getElement());
	}

	@Test
	void smallUtilities() throws IOException
	{
		PropertiesIgnoreCase props = new PropertiesIgnoreCase();
		props.setProperty("Colour", "red");
		props.putAll(Map.of("Shape", "round"));
		assertEquals("red", props.getProperty("COLOUR"));
		assertEquals("round", props.getProperty("shape"));
		assertTrue(props.containsKey("colour"));
		// Lookups ignore case, but the stored names keep the case they were set with.
		assertEquals(Set.of("Colour", "Shape"), props.stringPropertyNames());
		StringWriter stored = new StringWriter();
		props.store(stored, null);
		Properties plain = new Properties();
		plain.load(new StringReader(stored.toString()));
		// The stored text loads into a plain Properties with the keys in their original case.
		assertEquals(Map.of("Colour", "red", "Shape", "round"), plain);

		Error root = new Error("root");
		// The cause chain is followed two levels down to the innermost throwable.
		assertSame(root, Unwinder.unwind(new RuntimeException(new IOException(root))));

		Mutint m = new Mutint(1);
		assertNotEquals(new Mutint(2), m);
		m.value = 2;
		assertEquals(new Mutint(2), m);
		// Equality follows the current value, yet hashCode throws UnsupportedOperationException.
		assertThrows(UnsupportedOperationException.class, m::hashCode);

		BufferedImage image = new BufferedImage(10, 20, BufferedImage.TYPE_INT_RGB);
		ImageIcon padded = new ImageIcon(Toolkit.getDefaultToolkit().createImage(
			new FilteredImageSource(image.getSource(), new PadImageFilter(3, 4))));
		// The 10 by 20 image comes out 10 + 3 = 13 wide and 20 + 4 = 24 high.
		assertEquals(13, padded.getIconWidth());
		assertEquals(24, padded.getIconHeight());
	}

	@Test
	void dumpsObjectsAndRunsTestTask() throws Exception
	{
		Object[] result = TestSupport.java(Map.of(), LibraryTest.class);
		String output = (String)result[1];
		assertEquals(0, result[0], output);
		assertTrue(output.contains("net.sf.brarodex.util.Mutint.value: [7]"), output);
		assertTrue(output.contains("getDeclaredFields: java.lang.reflect.InaccessibleObjectException"), output);
		assertTrue(output.contains("class [java.lang.Integer] instance [2]"), output);
		// The Mutint(8) dump, made at level 4, must not appear.
		assertFalse(output.contains("[8]"), output);
		// split gives one more piece than there are matches, so subtracting 1 counts ten
		// "Snoozing..." lines.
		assertEquals(10, output.split("Snoozing\\.\\.\\.").length - 1, output);
		assertTrue(output.contains("ThreadPoolTestTask.run: object") && output.trim().endsWith(": end"), output);
	}

	/** Dumps at levels 5 (a JDK object, a null element and a primitive array too, their fields refused) and 4 (nothing shows), then runs the test task with tracing. */
	public static void main(String[] args)
	{
		Log log = Log.getInstance();
		// Level 5 lets the dumps show; the later dump at level 4 is expected to produce nothing.
		log.setLevel(5);
		ObjectInfo.dump(log, new Mutint(7));
		ObjectInfo.dump(log, new Object[] { "jdk", null });
		ObjectInfo.dump(log, new int[] { 1, 2 });
		log.setLevel(4);
		ObjectInfo.dump(log, new Mutint(8));
		new ThreadPoolTestTask().run();
	}
}
