/*
 * Checks that a burst of requests to one ActionDelayer runs only the last one, and that a request
 * made after that run still runs.
 */
package net.sf.brarodex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ActionDelayerTest
{
	@Test
	void onlyTheLastOfQuickRepeatsRuns() throws Exception
	{
		ActionDelayer delayer = new ActionDelayer("test", 200);
		List<Integer> ran = new CopyOnWriteArrayList<>();
		CountDownLatch done = new CountDownLatch(1);
		for (int i = 0; i < 5; ++i) {
			int request = i;
			delayer.delay(() -> ran.add(request));
		}
		delayer.delay(() -> {
			ran.add(5);
			done.countDown();
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// The extra 300 ms, beyond the 200 given to the constructor, leaves time for any earlier
		// request still pending to run and show up in the list before it is checked.
		Thread.sleep(300);
		assertEquals(List.of(5), ran);

		// After the quiet time a new request runs again:
		CountDownLatch again = new CountDownLatch(1);
		delayer.delay(again::countDown);
		assertTrue(again.await(5, TimeUnit.SECONDS));
	}
}
