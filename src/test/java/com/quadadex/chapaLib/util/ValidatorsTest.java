/*
 * Checks the order in which the validators refuse post data. The three MChapaValidator overloads
 * and ChapaValidator each report only the first missing value, in the order email, first name,
 * last name, tx ref, currency, then amount. assertOrder fills the first n fields from FILLED and
 * blanks the rest, then compares refusal's "SimpleName: message" with REFUSALS[n]. JUtil's email
 * and name-format checks are tested on their own.
 */
package com.quadadex.chapaLib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadadex.chapaLib.models.ChapaPostData;
import com.quadadex.chapaLib.models.MChapaPostData;
import com.quadadex.chapaLib.models.MGChapaPostData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The validators. */
@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {
    /**
     * Positions are email, first name, last name, tx ref and currency; post and the constructors
     * read currency from index 4.
     */
    private static final String[] FILLED = {"abebe@example.com", "Abebe", "Bikila", "tx-1", "ETB"};
    /**
     * Index n is the refusal expected when only the first n fields are filled; index 5 is the
     * amount message, used once all five strings are filled.
     */
    private static final String[] REFUSALS = {"Email is required", "First Name is required", "Last Name is required",
            "Transaction is required", "Currency is required", "Amount is required"};

    /**
     * One functional shape lets assertOrder drive validators whose argument types differ.
     */
    private interface Check {
        void run(String[] fields, double amount) throws Exception;
    }

    /** The refusal's type and message (of its cause where the validator wraps one), or null when it passes. */
    private static String refusal(Check check, String[] fields, double amount) {
        try {
            check.run(fields, amount);
            return null;
        } catch (Exception e) {
            // Unwraps one level, so a validator that wraps an MChapaException is compared by that
            // inner type.
            Throwable reason = e.getCause() != null ? e.getCause() : e;
            return reason.getClass().getSimpleName() + ": " + reason.getMessage();
        }
    }

    /** With the first n fields filled, the rest blank and amount 0, the n-th refusal comes. */
    private static void assertOrder(Check check, String type, String amountType) {
        // For n = 2, email and first name are filled, so "Last Name is required" is expected; for
        // n = 5 all strings are filled with amount 0, so amountType and the amount message are
        // expected.
        for (int n = 0; n <= 5; n++) {
            // Blanks are a single space, so each validator must treat whitespace-only values as
            // missing.
            String[] fields = {" ", " ", " ", " ", " "};
            System.arraycopy(FILLED, 0, fields, 0, n);
            assertEquals((n < 5 ? type : amountType) + ": " + REFUSALS[n], refusal(check, fields, 0));
        }
        // With every field filled and amount 1, the check passes and refusal returns null.
        assertNull(refusal(check, FILLED, 1));
    }

    private static ChapaPostData post(String[] f, double amount) {
        // Callback, customization and return fields are empty strings, which these validators do
        // not check.
        return new ChapaPostData(amount, f[4], f[0], f[1], f[2], f[3], "", "", "", "", "");
    }

    @Test
    public void mChapaValidatorReportsTheFirstMissingFieldInEachOverload() {
        // The string refusals are MChapaException, while the amount refusal is a ChapaException.
        assertOrder((f, a) -> MChapaValidator.isValid(post(f, a)), "MChapaException", "ChapaException");
        assertOrder((f, a) -> MChapaValidator.isValid(new MChapaPostData(a, f[4], f[0], f[1], f[2], f[3])),
                "MChapaException", "ChapaException");
        assertOrder((f, a) -> MChapaValidator.isValid(new MGChapaPostData(a, f[4], f[0], f[1], f[2], f[3])),
                "MChapaException", "ChapaException");
    }

    @Test
    public void chapaValidatorKeepsTheSameOrder() {
        assertOrder((f, a) -> ChapaValidator.Companion.isValid(post(f, a)), "ChapaException", "ChapaException");
    }

    @Test
    public void jUtilChecksTheEmailBeforeTheNameFormat() {
        Check jUtil = (f, a) -> JUtil.validate(post(f, a));
        // Both the email and the first name are bad here; the email refusal comes out, so the
        // email is checked first.
        String[] f = {"abebe@", "Abebe1", "Bikila", "tx-1", "ETB"};
        assertEquals("RuntimeException: Invalid email address.", refusal(jUtil, f, 1));
        f[0] = "abebe@example.com";
        assertTrue(refusal(jUtil, f, 1).startsWith("RuntimeException: Invalid name format."));
        // An apostrophe and a hyphen are accepted in a name.
        f[1] = "O'Neil-Abebe";
        assertNull(refusal(jUtil, f, 1));
    }
}
