package net.teltavia.mesh_sig_plugin;

public final class R {

    private R() { }

}
