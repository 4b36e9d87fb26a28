/*
 * Checks how UserInfoEntity masks its fields for display. Each helper builds a fresh entity, sets
 * one field and returns its secure display string, so the tests pin the masking rules by input and
 * output alone.
 */
package com.jaltetix.wifi.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the user's mobile number and real name are shown. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoEntityTest {

    private static String mobile(String value) {
        UserInfoEntity user = new UserInfoEntity();
        user.setMobile(value);
        return user.getMobileSecDisplay();
    }

    private static String realName(String value) {
        UserInfoEntity user = new UserInfoEntity();
        user.setRealName(value);
        return user.getRealNameSecDisplay();
    }

    @Test
    public void mobileShowsFirstThreeAndLastFourOfElevenDigits() {
        assertEquals("138****8000", mobile("13800138000"));
        // Only an eleven-character number is masked. Ten digits come back unchanged, an already
        // masked value keeps its form, and empty stays empty.
        assertEquals("1380013800", mobile("1380013800"));
        assertEquals("138****8000", mobile("138****8000"));
        assertEquals("", mobile(""));
    }

    @Test
    public void realNameShowsOnlyItsLastCharacter() {
        assertEquals("*丰", realName("张三丰"));
        assertEquals("*三", realName("张三"));
        // A single character has nothing before it to hide, so it is shown unmasked.
        assertEquals("张", realName("张"));
        assertEquals("*三", realName("*三"));
    }
}
