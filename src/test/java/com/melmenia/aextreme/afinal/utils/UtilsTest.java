/*
 * Checks that ACache keeps strings across fresh ACache.get calls and that a null put clears a key.
 * Also checks the date-time round trip through TimeUtils and MyUtil, and the phone, password and
 * identity checks of MyUtil.
 */
package com.melmenia.aextreme.afinal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cache, time and input rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void aCacheKeepsValuesOnDiskAcrossInstances() {
        Context context = RuntimeEnvironment.getApplication();
        // Every step calls ACache.get anew, so each read depends on stored values, not on one
        // instance's fields.
        assertNull(ACache.get(context).getAsString("post_token"));
        ACache.get(context).put("post_token", "abc");
        ACache.get(context).put("city", "成都市");
        assertEquals("abc", ACache.get(context).getAsString("post_token"));
        assertEquals("成都市", ACache.get(context).getAsString("city"));
        // Putting null is expected to remove the value, so the next read gives null.
        ACache.get(context).put("city", null);
        assertNull(ACache.get(context).getAsString("city"));
    }

    @Test
    public void timeRules() {
        // Parsing and formatting use the same text form: the string comes back unchanged, and one
        // minute later differs by 60 * 1000 = 60000 ms.
        long t = TimeUtils.string2Milliseconds("2017-05-01 10:30:00");
        assertEquals("2017-05-01 10:30:00", MyUtil.getDateTime(t));
        assertEquals(60000, TimeUtils.string2Milliseconds("2017-05-01 10:31:00") - t);
        // PublishWalk hands over an empty time when none was picked.
        assertEquals(-1, TimeUtils.string2Milliseconds(""));
        // A date without a time fails like the empty string and gives -1.
        assertEquals(-1, TimeUtils.string2Milliseconds("2017-05-01"));
        // 19 is the length of "yyyy-MM-dd HH:mm:ss": 10 for the date, 1 for the space, 8 for the
        // time.
        assertEquals(19, MyUtil.getNowTime().length());
    }

    @Test
    public void inputRules() {
        // Eleven digits starting 13 pass; a 12 prefix fails, and ten digits fail.
        assertTrue(MyUtil.isMobile("13800000001"));
        assertFalse(MyUtil.isMobile("12800000001"));
        assertFalse(MyUtil.isMobile("1380000000"));
        assertTrue(MyUtil.isPassword("abc123"));
        assertFalse(MyUtil.isPassword("abc 123"));
        // An 18-character number ending in X passes, one that differs only in its last character
        // fails, and a 15-digit one passes.
        assertTrue(MyUtil.isIdentity("11010519491231002X"));
        assertFalse(MyUtil.isIdentity("110105194912310021"));
        assertTrue(MyUtil.isIdentity("110105491231002"));
    }
}
