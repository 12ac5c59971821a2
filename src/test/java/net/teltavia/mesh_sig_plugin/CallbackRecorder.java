/*
 * Builds a dynamic proxy of the controller's callback interface that appends every callback, by
 * method name and arguments, to one shared list, and hands out filtered copies of that list for
 * assertions. Calls may arrive on other threads, so writing and reading both lock on the list.
 */
package net.teltavia.mesh_sig_plugin;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Test helper: a TeltaviaBleMeshControllerCallbacks that records each call as the caller of the library would see it. */
public class CallbackRecorder {

    public static class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            // A method without parameters reaches the handler with null args; the empty array
            // makes arg(i) an index error rather than a null dereference.
            this.args = args == null ? new Object[0] : args;
        }

        public Object arg(int i) {
            return args[i];
        }
    }

    public final List<Call> calls = new ArrayList<>();

    public final TeltaviaBleMeshControllerCallbacks callbacks = (TeltaviaBleMeshControllerCallbacks) Proxy.newProxyInstance(
            TeltaviaBleMeshControllerCallbacks.class.getClassLoader(),
            new Class<?>[]{TeltaviaBleMeshControllerCallbacks.class},
            (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    // equals, hashCode and toString answer by identity and are not recorded, so
                    // comparing or logging the proxy leaves the call list unchanged.
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "recorder";
                }
                synchronized (calls) {
                    calls.add(new Call(method.getName(), args));
                }
                // Returning null suits only void or reference-typed callbacks; a callback with a
                // primitive return type would make the proxy throw.
                return null;
            });

    public List<Call> named(String name) {
        List<Call> result = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.name.equals(name)) {
                    result.add(call);
                }
            }
        }
        return result;
    }

    public Call last(String name) {
        List<Call> found = named(name);
        // Null when that callback was never made.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }
}
