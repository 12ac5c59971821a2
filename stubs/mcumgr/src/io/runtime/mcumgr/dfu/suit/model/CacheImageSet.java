// Stand-in for the mcumgr Android library (not served by any registry): written from this project's call sites.
package io.runtime.mcumgr.dfu.suit.model;

import java.util.List;

/**
 * Raw cache images sent after a SUIT envelope.
 */
public class CacheImageSet {

    private final List<byte[]> images;

    public CacheImageSet(List<byte[]> images) {
        this.images = images;
    }

    public List<byte[]> getImages() {
        return images;
    }
}
