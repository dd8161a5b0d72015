/*
 * Declares an empty final class with no fields or methods.
 */
package com.quadadex.chapaLib.models;

public final class ModelsHolder {
}
