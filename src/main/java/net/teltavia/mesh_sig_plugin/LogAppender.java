/*
 * Appends an object's text to a shared builder, then verbose-logs everything the builder holds.
 */
package net.teltavia.mesh_sig_plugin;

import android.util.Log;

public abstract class LogAppender {
    public static void appendAndLog(Object obj, StringBuilder builder, String TAG){
        builder.append(obj.toString());
        Log.v(TAG, builder.toString());
    }
}
