/*
 * Robolectric-run checks that values stored through SharePrefsUtil survive a second init on the
 * same application, that DateUtils parses and formats "yyyy-MM-dd HH:mm:ss" times and counts
 * calendar days between them, and that StringUtils.isEmpty treats only null and "" as empty.
 */
package com.zentenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

/**
 * Rules of the zentenia utilities that the jobs rest on: stored preferences (privacy consent, work
 * duration), the pay-time rules of the collect-money history and the empty-text check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilRulesTest {

    @Test
    public void preferencesKeepTheirValuesAcrossInit() {
        Application app = RuntimeEnvironment.getApplication();
        SharePrefsUtil.init(app);
        // Nothing is stored yet, so each getter is expected to return the default it is given.
        assertFalse(SharePrefsUtil.getBoolean("privacy", false));
        assertEquals(0L, SharePrefsUtil.getLong("driver_7_tickSumDuration", 0L));
        assertNull(SharePrefsUtil.getString("reg_driver_info_7", null));

        SharePrefsUtil.setBoolean("privacy", true);
        SharePrefsUtil.setLong("driver_7_tickSumDuration", 3600L);
        SharePrefsUtil.setString("reg_driver_info_7", "{\"name\":\"张三\"}");

        // Calling init again must keep what was written; the reads below would fail if it cleared
        // the store.
        SharePrefsUtil.init(app);
        assertTrue(SharePrefsUtil.getBoolean("privacy", false));
        assertEquals(3600L, SharePrefsUtil.getLong("driver_7_tickSumDuration", 0L));
        assertEquals("{\"name\":\"张三\"}", SharePrefsUtil.getString("reg_driver_info_7", null));
    }

    @Test
    public void payTimesParseAndCountCalendarDays() {
        Date late = DateUtils.toDate("2024-03-01 23:59:59");
        assertEquals("2024-03-01 23:59:59", DateUtils.format(late.getTime()));
        // These times are two seconds apart yet count as 1, because diffDay counts calendar days
        // rather than 24-hour spans.
        assertEquals(1, DateUtils.diffDay(late, DateUtils.toDate("2024-03-02 00:00:01")));
        assertEquals(0, DateUtils.diffDay(DateUtils.toDate("2024-03-01"), late));
        // 7 days 8 hours apart, but eight date changes, so 8.
        assertEquals(8, DateUtils.diffDay(late, DateUtils.toDate("2024-03-09 08:00:00")));
        // Empty or slash-separated text is expected to give null, not an exception.
        assertNull(DateUtils.toDate(""));
        assertNull(DateUtils.toDate("2024/03/01"));

        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty(""));
        // No trimming: a single space is not empty.
        assertFalse(StringUtils.isEmpty(" "));
    }
}
