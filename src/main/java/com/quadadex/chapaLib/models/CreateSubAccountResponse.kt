/*
 * A nullable SubAccountData with a non-null message and status.
 */
package com.quadadex.chapaLib.models

data class CreateSubAccountResponse(
    val data: SubAccountData?,
    val message: String,
    val status: String
)
