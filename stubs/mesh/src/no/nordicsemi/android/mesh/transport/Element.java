// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

import java.util.LinkedHashMap;
import java.util.Map;

public class Element {

    private final int elementAddress;
    private final Map<Integer, MeshModel> meshModels = new LinkedHashMap<>();

    public Element(int elementAddress) {
        this.elementAddress = elementAddress;
    }

    public int getElementAddress() {
        return elementAddress;
    }

    /**
     * Models keyed by model id (16-bit SIG id, or companyId << 16 | model number); a live map.
     */
    public Map<Integer, MeshModel> getMeshModels() {
        return meshModels;
    }
}
