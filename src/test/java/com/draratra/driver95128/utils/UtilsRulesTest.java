/*
 * Calls utility classes the way screens do and pins their outputs. It checks PwdCheckUtil combined
 * by a copy of the password screen's rule, TimeUtil's time comparison and conversions, NaviUtil's
 * distance text, and AuthResult's parsing of an Alipay auth result map.
 */
package com.draratra.driver95128.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draratra.driver95128.utils.al_empower.AuthResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The rules and conversions that screens show or act on, called the way the screens call them.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    /** PasswordActivity.checkEditState: 8-16 chars, letter+digit or letter/digit+special. */
    private static boolean passwordAccepted(String pwd) {
        PwdCheckUtil util = new PwdCheckUtil();
        // Length is checked first, with 8 to 16 inclusive. "abc1234" fails here with 7 characters,
        // and "abc1234567890abcd" fails with 17.
        if (pwd.length() < 8 || pwd.length() > 16) {
            return false;
        }
        // Two ways to pass: isLetterDigit, or isLetterOrDigit together with isSpecialChar. Per the
        // assertions, "abcdefg!" and "1234567@" pass, while all-letter, all-digit and all-special
        // strings are refused.
        return util.isLetterDigit(pwd) || (util.isLetterOrDigit(pwd) && util.isSpecialChar(pwd));
    }

    @Test
    public void passwordNeedsTwoKindsOfCharacters() {
        assertTrue(passwordAccepted("abc12345"));
        assertTrue(passwordAccepted("abcdefg!"));
        assertTrue(passwordAccepted("1234567@"));
        assertFalse(passwordAccepted("abcdefgh"));
        assertFalse(passwordAccepted("12345678"));
        assertFalse(passwordAccepted("!@#$%^&*"));
        assertFalse(passwordAccepted("abc1234"));
        assertFalse(passwordAccepted("abc1234567890abcd"));
    }

    @Test
    public void adTimesAndPickedMonthConvert() {
        TimeUtil timeUtil = new TimeUtil();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // The format drops milliseconds, so the one-minute offsets keep the earlier and later
        // cases clear of that rounding.
        long now = System.currentTimeMillis();
        String current = format.format(new Date(now));
        // Splash / home ads are kept while the current time is before their end time.
        assertTrue(timeUtil.compareTwoTime(current, format.format(new Date(now + 60_000))));
        assertFalse(timeUtil.compareTwoTime(current, format.format(new Date(now - 60_000))));
        // The end time may also be given as an epoch-millisecond string, and it compares the same
        // way.
        assertTrue(timeUtil.compareTwoTime(current, String.valueOf(now + 60_000)));

        // TimeManagementActivity's unpadded pick becomes Unix seconds for the history request.
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the milliseconds, so dividing by 1000 gives a whole number of seconds.
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, 1, 0, 0, 0);
        // The unpadded "2024:3:1 0:0:0" is read in local time and becomes Unix seconds for 1 March
        // 2024 00:00.
        assertEquals(String.valueOf(calendar.getTimeInMillis() / 1000), timeUtil.dataTwo("2024:3:1 0:0:0"));

        // Setting new fields on the already cleared calendar keeps milliseconds at zero.
        calendar.set(2023, Calendar.DECEMBER, 5, 9, 7, 0);
        // The output is zero-padded and stops at minutes, so 9:07 becomes "09:07" and the seconds
        // are dropped.
        assertEquals("2023-12-05 09:07", timeUtil.getDateToString(calendar.getTimeInMillis()));
    }

    @Test
    public void naviStepDistanceFormats() {
        // Below 1000 metres the value stays in metres. From 1000 up it becomes kilometres with one
        // decimal, so 12345 gives "12.3公里" and 1000 gives "1.0公里".
        assertEquals("850米", NaviUtil.formatKM(850));
        assertEquals("1.0公里", NaviUtil.formatKM(1000));
        assertEquals("12.3公里", NaviUtil.formatKM(12345));
    }

    @Test
    public void alipayAuthResultGivesStatusCodeAndAuthCode() {
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "9000");
        raw.put("memo", "");
        // The result is a set of &-joined key="value" pairs, and the getters return the values
        // without quotes: auth_code A1B2 and result_code 200.
        raw.put("result", "success=\"true\"&auth_code=\"A1B2\"&result_code=\"200\"&user_id=\"2088\"");
        AuthResult ok = new AuthResult(raw, true);
        assertEquals("9000", ok.getResultStatus());
        assertEquals("200", ok.getResultCode());
        assertEquals("A1B2", ok.getAuthCode());

        Map<String, String> cancelled = new HashMap<>();
        cancelled.put("resultStatus", "6001");
        // With an empty result string, the status still reads "6001" and the auth code comes back
        // null.
        cancelled.put("result", "");
        AuthResult no = new AuthResult(cancelled, true);
        assertEquals("6001", no.getResultStatus());
        assertEquals(null, no.getAuthCode());
    }
}
