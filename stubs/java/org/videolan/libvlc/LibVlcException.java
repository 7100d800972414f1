package org.videolan.libvlc;

/**
 * Stand-in for libVLC's (old API) LibVlcException: the engine could not be made.
 */
public class LibVlcException extends Exception {
}
