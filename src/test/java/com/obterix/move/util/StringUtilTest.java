/*
 * Pins StringUtil's two size formatters and its lenient parsing helpers: parseLongToKbOrMb keeps
 * the smaller unit until a value reaches 2048 of it and drops the fraction, parseLong steps up at
 * 1024, and the parsers fall back to 0, null or "".
 */
package com.obterix.move.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void sizesStepUpAt2048WholeUnits() {
        assertEquals("2047B", StringUtil.parseLongToKbOrMb(2047, 0));
        // 3000 bytes is at least 2048, so it is shown in KB: 3000 / 1024 = 2.93, with the fraction
        // dropped, gives 2KB.
        assertEquals("2KB", StringUtil.parseLongToKbOrMb(3000, 0));
        assertEquals("2MB", StringUtil.parseLongToKbOrMb(2097152, 0));
        assertEquals("2GB", StringUtil.parseLongToKbOrMb(2048L * 1024 * 1024, 0));
    }

    @Test
    public void sizesStepUpAt1024WithTwoDecimalsCut() {
        assertEquals("1023B", StringUtil.parseLong(1023));
        assertEquals("1.5KB", StringUtil.parseLong(1536));
        assertEquals("1MB", StringUtil.parseLong(1048576));
        assertEquals("1.23KB", StringUtil.parseLong(1260));
        assertEquals("1.5MB", StringUtil.parseLong(1572864));
        assertEquals("512KB", StringUtil.parseLong(524800));
        assertEquals("1GB", StringUtil.parseLong(1073741824L));
    }

    @Test
    public void parsingAndDefaults() {
        // Text that is not a whole number and null both give 0, not an exception.
        assertEquals(0, StringUtil.getInt("x1"));
        assertEquals(0, StringUtil.getInt(null));
        assertEquals(-12, StringUtil.getInt("-12"));
        // The first argument that is neither null nor empty wins; when there is none, the result
        // is null.
        assertEquals("b", StringUtil.getNotEmpty(null, "", "b", "c"));
        assertNull(StringUtil.getNotEmpty("", null));
        assertEquals("", StringUtil.trim(null));
    }
}
