/*
 * Exception carrying a message, thrown by ChapaValidator for missing payment fields.
 */
package com.quadadex.chapaLib.util

class ChapaException constructor(message: String) : Exception(message) {
}
