package com.afollestad.ason;

/**
 * Thrown for a path that Ason cannot use.
 */
public class InvalidPathException extends RuntimeException {

    public InvalidPathException(String message) {
        super(message);
    }
}
