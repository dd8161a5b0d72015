/*
 * Checks a post data's email and both names against fixed patterns and throws RuntimeException on
 * the first mismatch. The email is checked before the names.
 */
package com.quadadex.chapaLib.util;

import com.quadadex.chapaLib.models.ChapaPostData;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public class JUtil {
    public static void validate(ChapaPostData data) {
        if (!new Regex("^([a-z0-9\\+_\\-]+)(\\.[a-z0-9\\+_\\-]+)*@([a-z0-9\\-]+\\.)+[a-z]{2,6}$", RegexOption.IGNORE_CASE).matches(data.getEmail())) {
            throw new RuntimeException("Invalid email address.");
        } else if (!new Regex("^[A-Z\u00c0-\u00ffa-z-,']*$").matches(data.getFirstName()) ||
                !new Regex("^[A-Z\u00c0-\u00ffa-z-,']*$").matches(data.getLastName())) {
            throw new RuntimeException("Invalid name format. Name should match the following regex: ^[A-Z\u00c0-\u00ffa-z-,']*$");
        }
    }
}
