package org.videolan.libvlc;

/**
 * Stand-in for libVLC's (old API) IVideoPlayer: told the size of the video it shows.
 */
public interface IVideoPlayer {
    void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);
}
