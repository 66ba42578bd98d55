/*
 * Checks four app rules, each test standing alone: the request signature built by SignCheckUtil,
 * the SMS-code request on the forgotten-password screen, the mobile-number check and the push tag
 * and alias check. Only the SMS test starts the backend and builds an activity; the others call
 * static helpers directly.
 */
package com.valdetra.hunanmobile;

import static com.valdetra.hunanmobile.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valdetra.hunanmobile.activity.mycenter.ForgetPasswordActivity;
import com.valdetra.hunanmobile.jpush.ExampleUtil;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.utils.SignCheckUtil;
import com.valdetra.hunanmobile.utils.Validator;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rules every request and form rests on: the request signature, mobile numbers, push tags, the SMS-code request. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void signIsMd5OfSortedOddKeyCharsVersionAndTimestamp() throws Exception {
        // getOdd keeps the characters at odd indexes, here 1, 3 and 5 of "abcdefg"; a
        // one-character key has none, so the result is empty.
        assertEquals("bdf", SignCheckUtil.getOdd("abcdefg"));
        assertEquals("", SignCheckUtil.getOdd("a"));

        // 1700000000123 has digit sum 14, and 14 mod 9 is 5. The expected text joins bdfh (the odd
        // characters of the key), "v", the version, the timestamp and that remainder, then sorts
        // it.
        long ts = 1700000000123L; // ts % 9 == 5, appended as text
        char[] chars = ("bdfh" + "v" + "2.0" + "1700000000123" + "5").toCharArray();
        Arrays.sort(chars);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(new String(chars).getBytes("UTF-8"));
        // %032X gives upper-case hex padded with leading zeros to 32 digits, so a digest with a
        // leading zero byte still has full length.
        String expected = String.format("%032X", new BigInteger(1, md5));
        assertEquals(expected, SignCheckUtil.getDigest("abcdefgh", "2.0", ts));
        // check takes the timestamp as text and must accept the sign that getDigest made from the
        // same key and version.
        assertTrue(SignCheckUtil.check("abcdefgh", "2.0", "1700000000123", expected));
    }

    @Test
    public void smsCodeRequestTakesAnUnreadableReplyAsFailed() {
        Backend.start();
        SharePreferenceUtil.getInstance(RuntimeEnvironment.getApplication(), "sp").setMobile("13900000099");
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // Only the next getAuthCode reply is the HTML page, so the request gets an answer it
        // cannot parse.
        Backend.replyOnce("getAuthCode", "<html>502</html>");
        forget.findViewById(R.id.btn_code).performClick();
        waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        // The screen must close its dialog on the failed reply as well, not only on success.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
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
