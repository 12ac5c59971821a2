// Stand-in for the mcumgr Android library (not served by any registry): written from this project's call sites.
package io.runtime.mcumgr.dfu.mcuboot.model;

import io.runtime.mcumgr.exception.McuMgrException;

import java.util.ArrayList;
import java.util.List;

/**
 * Images to upload. add() accepts bytes that are either an MCUboot image (at least the 32-byte
 * header long and starting with the header magic 0x96f3b83d, little-endian) or a SUIT envelope
 * (starting with CBOR tag 107, bytes 0xD8 0x6B), and throws McuMgrException on anything else.
 * Cache images given to set() are not checked.
 */
public class ImageSet {

    private final List<byte[]> images = new ArrayList<>();
    private List<byte[]> cacheImages = new ArrayList<>();

    public ImageSet add(byte[] image) throws McuMgrException {
        boolean mcuboot = image.length >= 32 && (image[0] & 0xFF) == 0x3D && (image[1] & 0xFF) == 0xB8
                && (image[2] & 0xFF) == 0xF3 && (image[3] & 0xFF) == 0x96;
        boolean suit = image.length >= 2 && (image[0] & 0xFF) == 0xD8 && (image[1] & 0xFF) == 0x6B;
        if (!mcuboot && !suit) throw new McuMgrException("Not an MCUboot image or SUIT envelope");
        images.add(image);
        return this;
    }

    /** Sets the cache images, uploaded after the added images. */
    public void set(List<byte[]> cacheImages) {
        this.cacheImages = cacheImages;
    }

    /** Added images, then cache images, in upload order. */
    public List<byte[]> getImages() {
        List<byte[]> all = new ArrayList<>(images);
        all.addAll(cacheImages);
        return all;
    }
}
