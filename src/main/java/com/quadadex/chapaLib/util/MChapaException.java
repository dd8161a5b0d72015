/*
 * Checked exception that carries only a message, handed to Exception.
 */
package com.quadadex.chapaLib.util;

public class MChapaException extends Exception{

    public MChapaException(String msg) {
        super(msg);
    }

}
