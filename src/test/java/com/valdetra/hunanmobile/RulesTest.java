package com.valdetra.hunanmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valdetra.hunanmobile.jpush.ExampleUtil;
import com.valdetra.hunanmobile.utils.SignCheckUtil;
import com.valdetra.hunanmobile.utils.Validator;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules every request and form rests on: the request signature, mobile numbers, push tags. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void signIsMd5OfSortedOddKeyCharsVersionAndTimestamp() throws Exception {
        assertEquals("bdf", SignCheckUtil.getOdd("abcdefg"));
        assertEquals("", SignCheckUtil.getOdd("a"));

        long ts = 1700000000123L; // ts % 9 == 5, appended as text
        char[] chars = ("bdfh" + "v" + "2.0" + "1700000000123" + "5").toCharArray();
        Arrays.sort(chars);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(new String(chars).getBytes("UTF-8"));
        String expected = String.format("%032X", new BigInteger(1, md5));
        assertEquals(expected, SignCheckUtil.getDigest("abcdefgh", "2.0", ts));
    }

    @Test
    public void mobileIsElevenDigitsStartingWithOne() {
        assertTrue(Validator.isMobile("13812345678"));
        assertFalse(Validator.isMobile("1381234567"));
        assertFalse(Validator.isMobile("138123456789"));
        assertFalse(Validator.isMobile("1381234567a"));
        assertFalse(Validator.isMobile("23812345678"));
        assertFalse(Validator.isMobile(""));
        assertFalse(Validator.isMobile(null));
    }

    @Test
    public void pushTagsAllowLettersDigitsChineseAndFewSigns() {
        assertTrue(ExampleUtil.isValidTagAndAlias("13812345678"));
        assertTrue(ExampleUtil.isValidTagAndAlias("长沙_tag@1"));
        assertFalse(ExampleUtil.isValidTagAndAlias("a b"));
        assertFalse(ExampleUtil.isValidTagAndAlias("a-b"));
        assertFalse(ExampleUtil.isValidTagAndAlias(""));
    }
}
