package org.videolan.libvlc;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for libVLC's (old API) MediaList: the media the player may play, each with or
 * without its video.
 */
public class MediaList {
    final List<Media> media = new ArrayList<Media>();
    final List<Boolean> noVideo = new ArrayList<Boolean>();

    public void clear() {
        media.clear();
        noVideo.clear();
    }

    public void add(Media m, boolean noVideo) {
        media.add(m);
        this.noVideo.add(noVideo);
    }

    public int size() {
        return media.size();
    }
}
