// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.utils;

public enum AddressType {
    UNASSIGNED_ADDRESS, UNICAST_ADDRESS, VIRTUAL_ADDRESS, GROUP_ADDRESS
}
