/*
 * Unpacks a firmware-update ZIP held in memory, keeping the bytes of the .suit entry and of every
 * .bin entry and ignoring all others. The constructor does all the reading in one pass and refuses
 * a package with neither kind of entry. The getters then wrap the stored bytes as an mcumgr
 * ImageSet for image upload or as a CacheImageSet, building a new set on each call.
 */
package net.teltavia.mesh_sig_plugin;

import io.runtime.mcumgr.dfu.mcuboot.model.ImageSet;
import io.runtime.mcumgr.dfu.suit.model.CacheImageSet;
import io.runtime.mcumgr.exception.McuMgrException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Firmware update package read from a ZIP archive. A .suit entry is the SUIT envelope and the .bin
 * entries, in archive order, are the images (or, next to an envelope, the cache images). Other
 * entries, such as a manifest, are skipped.
 */
public class ZipPackage {

    /**
     * Each .suit entry overwrites this, so when there are several, the last one in the archive
     * wins.
     */
    private byte[] suitEnvelope;
    private final List<byte[]> binaries = new ArrayList<>();

    public ZipPackage(byte[] data) throws IOException {

        ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(data));
        ZipEntry entry;
        while ((entry = zipInputStream.getNextEntry()) != null) {
            // Lower-cased so names such as APP.BIN still match.
            String name = entry.getName().toLowerCase();
            if (name.endsWith(".suit")) {
                suitEnvelope = readEntry(zipInputStream);
            } else if (name.endsWith(".bin")) {
                binaries.add(readEntry(zipInputStream));
            }
        }
        zipInputStream.close();

        // Bytes that are not a ZIP archive read as an empty one, so a package with nothing to
        // upload is refused here.
        if (suitEnvelope == null && binaries.isEmpty()) {
            throw new IOException("No .suit or .bin entry in package");
        }
    }

    /**
     * Returns null when the package has no .suit entry.
     */
    public byte[] getSuitEnvelope() {
        return suitEnvelope;
    }

    /**
     * Throws when a .bin entry is not an image.
     */
    public ImageSet getBinaries() throws McuMgrException {
        // Images are added in archive order; the first .bin that ImageSet rejects stops the loop
        // with the exception.
        ImageSet imageSet = new ImageSet();
        for (byte[] binary : binaries) {
            imageSet.add(binary);
        }
        return imageSet;
    }

    /**
     * Returns null when the package has no .bin entry.
     */
    public CacheImageSet getCacheBinaries() {
        return binaries.isEmpty() ? null : new CacheImageSet(binaries);
    }

    private static byte[] readEntry(ZipInputStream zipInputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // ZipInputStream.read returns -1 at the end of the current entry, not of the archive, so
        // each call reads exactly one entry's bytes.
        while ((read = zipInputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
        return outputStream.toByteArray();
    }
}
