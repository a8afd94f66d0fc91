/*
 * Polling helper that the tests use for results that arrive on other threads or processes.
 */
package com.adventnet.me.servicedesk.start;

import java.util.function.Supplier;

/** Polls until a probe gives a value other than null or false, for at most 30 seconds. */
class WaitFor {

	/**
	 * 300 tries with 100 ms sleeps make the 30 seconds. Any non-null value that is not Boolean
	 * false counts as success and is returned, for example a window's progress bar.
	 */
	static <T> T until(Supplier<T> probe) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			T value = probe.get();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
