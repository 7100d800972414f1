package org.videolan.libvlc;

import android.net.Uri;
import android.view.Surface;

/**
 * Stand-in for libVLC's (old API) player, a renderer that decodes nothing: playing a media whose
 * location names a scheme and a host reports "playing", any other location reports an error;
 * a surface attached while a media plays is told a 640x480 video.
 */
public class LibVLC {
    private final MediaList mediaList = new MediaList();
    private boolean showsVideo;

    public void eventVideoPlayerActivityCreated(boolean created) {
    }

    public void setDeblocking(int deblocking) {
    }

    public MediaList getMediaList() {
        return mediaList;
    }

    public void playIndex(int position) {
        Uri uri = Uri.parse(String.valueOf(mediaList.media.get(position).location));
        boolean opens = uri.getScheme() != null && uri.getHost() != null;
        showsVideo = opens && !mediaList.noVideo.get(position);
        EventHandler.getInstance().callback(opens ? EventHandler.MediaPlayerPlaying : EventHandler.MediaPlayerEncounteredError);
    }

    public void attachSurface(Surface surface, IVideoPlayer player) {
        if (showsVideo) {
            // A fixed 640x480 with square pixels, told at once, while libVLC reports the decoded
            // video's own size later, from its video output.
            player.setSurfaceSize(640, 480, 640, 480, 1, 1);
        }
    }

    public void detachSurface() {
    }

    public void stop() {
        showsVideo = false;
    }

    public void destroy() {
        stop();
    }
}
