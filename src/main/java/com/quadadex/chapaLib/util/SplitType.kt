/*
 * Split kinds, each paired with the lowercase string it carries.
 */
package com.quadadex.chapaLib.util

enum class SplitType constructor(val value: String) {
    PERCENTAGE("percentage"),
    FLAT("flat")
}
