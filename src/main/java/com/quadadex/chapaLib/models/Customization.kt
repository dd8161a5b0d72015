/*
 * A title, description and logo, each a string that may be null.
 */
package com.quadadex.chapaLib.models

data class Customization(
    val title: String?,
    val description: String?,
    val logo: String?
)
