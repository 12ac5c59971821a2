/*
 * Lists the message kinds used on the web socket, each enum constant pairing a feature type string
 * with an action string that callers read through getType and getAction.
 */
package net.teltavia.mesh_sig_plugin.iothub;

public class WebSocketMessageType {
    /**
     * Types repeat across constants and differ only by action ("get", "cmd" or "adjust"), so
     * matching an incoming message needs both strings. Sensor, health and battery have only a get,
     * the scene has only a cmd under type "scenario", and only featureProperty has an adjust.
     */
    public enum MessageType {
        FEATURE_ONOFF_GET("onoff", "get"),
        FEATURE_ONOFF_SET("onoff", "cmd"),
        FEATURE_LEVEL_GET("level", "get"),
        FEATURE_LEVEL_SET("level", "cmd"),
        FEATURE_VENTILATION_GET("ventilation", "get"),
        FEATURE_VENTILATION_SET("ventilation", "cmd"),
        FEATURE_HEATER_GET("heater", "get"),
        FEATURE_HEATER_SET("heater", "cmd"),
        FEATURE_PROPERTY_GET("featureProperty", "get"),
        FEATURE_PROPERTY_SET("featureProperty", "cmd"),
        FEATURE_PROPERTY_ADJUST("featureProperty", "adjust"),
        FEATURE_SHUTTER_GET("shutter", "get"),
        FEATURE_SHUTTER_SET("shutter", "cmd"),
        FEATURE_CHIME_GET("chime", "get"),
        FEATURE_CHIME_SET("chime", "cmd"),
        FEATURE_SENSOR_GET("sensor", "get"),
        FEATURE_HEALTH_GET("health", "get"),
        FEATURE_SCENE_SET("scenario", "cmd"),
        FEATURE_BATTERY_GET("battery", "get");

        private final String type;
        private final String action;
        MessageType(String type, String action) {
            this.type = type;
            this.action = action;
        }
        public String getAction() {
            return action;
        }
        public String getType() {
            return type;
        }
    }

}
