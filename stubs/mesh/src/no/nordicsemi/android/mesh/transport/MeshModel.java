// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

import java.util.ArrayList;
import java.util.List;

public class MeshModel {

    private final int modelId;
    private final List<Integer> boundAppKeyIndexes = new ArrayList<>();

    public MeshModel(int modelId) {
        this.modelId = modelId;
    }

    public int getModelId() {
        return modelId;
    }

    /**
     * Named from the id: the SIG models this project uses by their names, other SIG ids
     * "SIG Model", ids above 0xFFFF "Vendor Model".
     */
    public String getModelName() {
        switch (modelId) {
            case 0x0000: return "Configuration Server";
            case 0x0002: return "Health Server";
            case 0x1000: return "Generic OnOff Server";
            case 0x1002: return "Generic Level Server";
            case 0x100C: return "Generic Battery Server";
            case 0x1100: return "Sensor Server";
            case 0x1200: return "Time Server";
            case 0x1203: return "Scene Server";
            case 0x1204: return "Scene Setup Server";
            default: return modelId > 0xFFFF ? "Vendor Model" : "SIG Model";
        }
    }

    /**
     * App key indexes bound to this model; a live list.
     */
    public List<Integer> getBoundAppKeyIndexes() {
        return boundAppKeyIndexes;
    }
}
