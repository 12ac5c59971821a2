/*
 * Defines int codes naming each kind of feature status, numbered consecutively from 0 to 14 with
 * no duplicates.
 */
package net.teltavia.mesh_sig_plugin.models;

public class FeatureStatusType {

    /**
     * As plain ints, these codes are not checked by the compiler; any int can stand where one of
     * them is expected.
     */
    public static final int ON_OFF_STATUS = 0;
    public static final int LEVEL_STATUS = 1;
    public static final int SHUTTER_STATUS = 2;
    public static final int BATTERY_STATUS = 3;
    public static final int PILOT_WIRE_STATUS = 4;
    public static final int SENSOR_STATUS = 5;
    public static final int ENOCEAN_GET_STATUS = 6;
    public static final int ENOCEAN_SET_STATUS = 7;
    public static final int ENOCEAN_DELETE_STATUS = 8;
    public static final int CHIME_STATUS = 9;
    public static final int VENTILATION_STATUS = 10;
    public static final int THERMOSTAT_STATUS = 11;
    public static final int HEALTH_STATUS = 12;
    public static final int HEATER_STATUS = 13;
    public static final int ADV_SCHEDULER_STATUS = 14;
}
