// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

import java.util.ArrayList;
import java.util.List;

/**
 * Composition data page 0 (layout in {@link PlainPdu}).
 */
public class ConfigCompositionDataStatus extends MeshMessage {
    static final int OP_CODE = 0x0002;

    private final List<List<Integer>> elementModelIds = new ArrayList<>();

    ConfigCompositionDataStatus(byte[] p) {
        super(null, OP_CODE, p);
        int i = 11;
        while (i + 4 <= p.length) {
            int sigModels = p[i + 2] & 0xFF;
            int vendorModels = p[i + 3] & 0xFF;
            i += 4;
            List<Integer> modelIds = new ArrayList<>();
            for (int s = 0; s < sigModels; s++, i += 2)
                modelIds.add(PlainPdu.le16(p, i));
            for (int v = 0; v < vendorModels; v++, i += 4)
                modelIds.add(PlainPdu.le16(p, i) << 16 | PlainPdu.le16(p, i + 2));
            elementModelIds.add(modelIds);
        }
    }

    /**
     * Per element, in order, its model ids (vendor ids as companyId << 16 | model number).
     */
    public List<List<Integer>> getElementModelIds() {
        return elementModelIds;
    }
}
