/*
 * A status, a message and a nullable PaymentData.
 */
package com.quadadex.chapaLib.models

data class ChapaResponse(
    val status: String,
    val message: String,
    val data: PaymentData?
)
