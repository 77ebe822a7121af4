package com.lorrara.yinyuekestu.parts;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.util.DateUtil;
import com.lorrara.yinyuekestu.util.VerifacationUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules in the utils that the login, register, password and course jobs rest on. These classes
 * touch no Android API, so plain JUnit runs them.
 */
public class UtilRulesTest {

    /** Login/register take 11-digit mainland mobiles; passwords are 6-16 letters or digits (the screens' own tip). */
    @Test
    public void verifacationChecksMobilePasswordEmailAndChinese() {
        assertTrue(VerifacationUtil.isMobile("13800000001"));
        assertTrue(VerifacationUtil.isMobile("19912345678"));
        // Rejected: a second digit of 2, 10 and 12 digits, a letter, and a leading space (no
        // trimming). Null gives false rather than throwing.
        for (String bad : new String[]{"12800000001", "1380000000", "138000000012", "1380000000a", " 13800000001", null}) {
            assertFalse(bad, VerifacationUtil.isMobile(bad));
        }

        // Both ends of the 6-16 range pass: 6 characters, and 16 mixed-case characters.
        assertTrue(VerifacationUtil.isPassword("abc123"));
        assertTrue(VerifacationUtil.isPassword("ABCdef1234567890"));
        // Rejected: 5 and 17 characters, a space, an underscore, Chinese characters, empty and
        // null. Only letters and digits count.
        for (String bad : new String[]{"abc12", "ABCdef12345678901", "abc 123", "abc_123", "密码abc123", "", null}) {
            assertFalse(bad, VerifacationUtil.isPassword(bad));
        }

        assertTrue(VerifacationUtil.isEmail("student@lessonapp.example"));
        assertTrue(VerifacationUtil.isEmail("li.xiao-ming+1@mail.school.cn"));
        // "a@b" and "a@b." fail, so the domain needs a dot followed by a non-empty part.
        for (String bad : new String[]{"student.lessonapp.example", "student@", "@lessonapp.example", "a@b", "a@b.", "a b@c.cn", null}) {
            assertFalse(bad, VerifacationUtil.isEmail(bad));
        }

        assertTrue(VerifacationUtil.isContainChinese("abc密码"));
        assertTrue(VerifacationUtil.isContainChinese("中"));
        assertFalse(VerifacationUtil.isContainChinese("abc123!@#"));
        // Full-width Latin letters and full-width punctuation do not count as Chinese. Only the
        // characters themselves do.
        assertFalse(VerifacationUtil.isContainChinese("ａｂｃ，。"));
        assertFalse(VerifacationUtil.isContainChinese(""));
    }

    /** The server's "yyyy-MM-dd HH:mm:ss" times are parsed and shown as the course screens format them. */
    @Test
    public void dateUtilParsesServerTimesAndFormatsThem() {
        Date d = DateUtil.parseDateTimeToYMDHMS("2024-03-07 14:30:05");
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        assertEquals(2024, c.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so the test compares with the constant, not with 3.
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(14, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, c.get(Calendar.SECOND));
        // getDay gives the day of the month (7), not the day of the week.
        assertEquals(7, DateUtil.getDay(d));
        assertEquals("03-07 14:30", DateUtil.formatDate(d, "MM-dd HH:mm"));
        assertEquals("2024年03月07日", DateUtil.formatDate(d, "yyyy年MM月dd日"));
        assertEquals("2024-03", DateUtil.getDateTime(d.getTime(), "yyyy-MM"));

        // an unparsable time gives null, which formats as "" (the course list's empty check)
        assertNull(DateUtil.parseDateTimeToYMDHMS("2024/03/07 14:30"));
        // "--" fails to parse like any malformed time, and the null still formats without
        // throwing.
        assertEquals("", DateUtil.formatDate(DateUtil.parseDateTimeToYMDHMS("--"), "HH:mm"));

        // tomorrow at this time, in the server's format
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Date after = DateUtil.parseDateTimeToYMDHMS(DateUtil.getAfterDay(1));
        // The server format drops milliseconds, and the two clocks are read at slightly different
        // moments, so up to 2 s of drift is allowed.
        assertTrue(Math.abs(after.getTime() - tomorrow.getTimeInMillis()) < 2000);
    }

    /** A value handed between screens is taken once (e.g. LoginActivity's "exit_login"); the false form only reads. */
    @Test
    public void globalMapGetTakesTheValueOnce() {
        GlobalMap.putValue("parts_once", 1);
        // The false form reads without removing, so the plain get below still finds the value.
        assertEquals(1, GlobalMap.getValue("parts_once", false));
        assertEquals(1, GlobalMap.getValue("parts_once"));
        // The plain get removed it, so a second get sees nothing.
        assertNull(GlobalMap.getValue("parts_once"));

        GlobalMap.putValue("parts_once", "x");
        // The true form removes, like the plain get.
        assertEquals("x", GlobalMap.getValue("parts_once", true));
        assertNull(GlobalMap.getValue("parts_once", false));
        // The String and boolean getters fall back to "" and false for a missing key, not null.
        assertEquals("", GlobalMap.getStringValue("parts_once", true));
        assertFalse(GlobalMap.getBooleanValue("parts_once", true));
    }
}
