/*
 * A bank as an id and a name, both non-null strings.
 */
package com.quadadex.chapaLib.models

data class Bank(
    val id: String,
    val name: String
)
