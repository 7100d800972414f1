package com.galmeto.engine.util;

/**
 * An exception thrown when an application fails to close its interactive shell.
 */
@SuppressWarnings("serial")
public final class ShellNotClosedException extends RuntimeException {
    private static String closeErrorMessage = "Application did not close() interactive shell";

    /**
     * Always carries the same fixed message; there is no constructor that takes a cause or custom
     * text.
     */
    public ShellNotClosedException() {
        super(closeErrorMessage);
    }
}
