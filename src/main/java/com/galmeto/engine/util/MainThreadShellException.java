package com.galmeto.engine.util;

/**
 * An exception thrown when an application tries to run a shell command, or to wait for a
 * shell, from the main thread.
 */
@SuppressWarnings("serial")
public final class MainThreadShellException extends RuntimeException {
    private static String runOnMainThreadMessage = "Application attempted to run a shell " +
            "command from the main thread";
    private static String waitNonIdleOnMainThreadMessage = "Application attempted to wait " +
            "for a non-idle shell to close on the main thread";
    private static String waitIdleOnMainThreadMessage = "Application attempted to wait " +
            "for a shell to become idle on the main thread";

    /**
     * The caller supplies the whole message text, and it is passed on unchanged. Being a
     * RuntimeException, it needs no throws clause.
     */
    public MainThreadShellException(String msg) {
        super(msg);
    }
}
