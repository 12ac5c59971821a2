// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh;

public class Scene {

    final int number;
    final String name;

    Scene(int number, String name) {
        this.number = number;
        this.name = name;
    }
}
