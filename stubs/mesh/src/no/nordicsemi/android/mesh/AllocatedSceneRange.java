// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh;

public class AllocatedSceneRange {

    private int firstScene;
    private int lastScene;

    public AllocatedSceneRange(int firstScene, int lastScene) {
        this.firstScene = firstScene;
        this.lastScene = lastScene;
    }

    public int getFirstScene() {
        return firstScene;
    }

    public void setFirstScene(int firstScene) {
        this.firstScene = firstScene;
    }

    public int getLastScene() {
        return lastScene;
    }

    public void setLastScene(int lastScene) {
        this.lastScene = lastScene;
    }
}
