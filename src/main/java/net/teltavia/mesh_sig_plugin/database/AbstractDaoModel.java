/*
 * Joins the values of the fields declared by the runtime subclass into a pipe-separated line, e.g.
 * "| a | 1 | ", and leaves out any field whose read fails.
 */
package net.teltavia.mesh_sig_plugin.database;

import java.lang.reflect.Field;

public abstract class AbstractDaoModel {
    public String toStringSQL() {
        Field[] fields = this.getClass().getDeclaredFields();
        String result = "| ";
        for (Field field : fields) {
            try {
                result += field.get(this) + " | ";
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
