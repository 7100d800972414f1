/*
 * Static fields that the rooms and PlaySurface share with no locking. PlaySurface.setSize writes
 * the video size only for the orientation it runs in, so the other orientation's pair keeps its
 * last values.
 */
package com.renvonor.ui.widget.videoplayer;

/**
 * What the rooms and their video surface share: the room kind (1 portrait room, 2 standard room),
 * the window size taken when the room opened, and the shown video size per orientation (0 until
 * the stream has one).
 */
public class Global {
    public static int liveType;
    public static int windowsWidth;
    public static int windowsHeight;
    public static int portraitVideoWidth;
    public static int portraitVideoHeight;
    public static int landscapeVideoWidth;
    public static int landscapeVideoHeight;
}
