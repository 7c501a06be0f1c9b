/*
 * Checks DateTimeUtil on fixed "yyyy-MM-dd HH:mm:ss" timestamps. TimeCompute cuts a time down to
 * its hour and adds whole hours. getMinuteDistance gives signed whole minutes, and stays correct
 * when two threads call it at once. getNextDate accepts a compact date, and getDateInRange stops
 * when the range runs backwards.
 */
package com.example.xueqiao;

import com.example.xueqiao.Util.DateTimeUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The expiry rule the order screens show as "N分钟": TimeCompute(createTime, interval + 1) less now. */
public class DateTimeUtilTest {
	@Test
	public void expiryIsTheCreationHourPlusTheSpanInHours() throws Exception {
		assertEquals("2024-05-01 12:00:00", DateTimeUtil.TimeCompute("2024-05-01 10:47:12", 2));
		assertEquals("2024-05-02 00:00:00", DateTimeUtil.TimeCompute("2024-05-01 23:59:59", 1));
		assertEquals("", DateTimeUtil.TimeCompute("", 2));
		// Against the real clock the gap lands anywhere from 60 to 120 minutes: at 10:59 the
		// expiry is 12:00, 61 minutes away, while at exactly 10:00:00 it is 120.
		long left = DateTimeUtil.getMinuteDistance(DateTimeUtil.TimeCompute(DateTimeUtil.getNowTime(), 2),
				DateTimeUtil.getNowTime());
		assertTrue(String.valueOf(left), left >= 60 && left <= 120);
	}

	@Test
	public void minuteDistanceIsSignedAndTruncated() {
		// 12:00:00 less 11:58:30 is 90 seconds, truncated to 1 minute; swapping the arguments
		// gives -1, so the sign is first time minus second.
		assertEquals(1, DateTimeUtil.getMinuteDistance("2024-05-01 12:00:00", "2024-05-01 11:58:30"));
		assertEquals(-1, DateTimeUtil.getMinuteDistance("2024-05-01 11:58:30", "2024-05-01 12:00:00"));
		assertEquals(-120, DateTimeUtil.getMinuteDistance("2024-05-01 10:00:00", "2024-05-01 12:00:00"));
		assertEquals(-1, DateTimeUtil.getMinuteDistance("", "2024-05-01 12:00:00"));
	}

	@Test
	public void minuteDistanceStaysRightOnTwoThreads() throws Exception {
		final AtomicInteger wrong = new AtomicInteger();
		Runnable work = new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 5000; i++) {
					if (DateTimeUtil.getMinuteDistance("2024-05-01 12:00:00", "2024-05-01 11:58:30") != 1) {
						wrong.incrementAndGet();
					}
				}
			}
		};
		Thread other = new Thread(work);
		other.start();
		work.run();
		other.join();
		assertEquals(0, wrong.get());
	}

	@Test(timeout = 10000)
	public void compactDatesShiftAndBackwardRangesEnd() {
		assertEquals("2024-05-02 00:00:00", DateTimeUtil.getNextDate("20240501"));
		// A start later than the end returns just the start date; the timeout turns an endless
		// loop into a failure.
		assertEquals(Arrays.asList("2024-05-03"), DateTimeUtil.getDateInRange("2024-05-03", "2024-05-01"));
	}
}
