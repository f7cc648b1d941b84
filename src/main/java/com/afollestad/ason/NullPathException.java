/*
 * Specialises InvalidPathException with a message-only constructor that only code in its own
 * package can call.
 */
package com.afollestad.ason;

public class NullPathException extends InvalidPathException {

    NullPathException(String message) {
        super(message);
    }
}
