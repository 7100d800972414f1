package org.videolan.libvlc;

/**
 * Stand-in for libVLC's (old API) Media: a stream by its location.
 */
public class Media {
    final String location;

    public Media(LibVLC libVLC, String location) {
        this.location = location;
    }
}
