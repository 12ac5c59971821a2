/*
 * Collects a remote control's liveness flag, last heartbeat text, battery and health readings, and
 * a growing list of sensor readings. getHashMap flattens these into nested maps through Utils
 * converters. The setters and addSensorMetrics can run in any order, and getHashMap reflects
 * whatever state exists at the time of the call.
 */
package net.teltavia.mesh_sig_plugin.models;

import java.util.ArrayList;
import java.util.HashMap;

import net.teltavia.mesh_sig_plugin.Utils;

public class RemoteControlStatus {
    private boolean alive = false;
    private String lastHeartbeat = "";
    private FeatureBatteryStatus batteryLevel;
    private FeatureHealthStatus currentHealthStatus;
    private ArrayList<FeatureSensorStatus> sensorMetrics = new ArrayList<>();

    public RemoteControlStatus(boolean alive){
        this.alive = alive;
    }

    public void addSensorMetrics(FeatureSensorStatus sensorMetric){
        this.sensorMetrics.add(sensorMetric);
    }

    /**
     * Converts each entry through Utils.getFeatureSensorStatusMap into a new list, keeping the
     * input order. An empty input gives an empty list.
     */
    public ArrayList<HashMap<String, Object>> getFeatureSensorStatusArrayList(ArrayList<FeatureSensorStatus> featureSensorStatusArrayList){
        ArrayList<HashMap<String, Object>> tempFeatureSensorStatusArrayList = new ArrayList<>();
        for (FeatureSensorStatus featureSensorStatus: featureSensorStatusArrayList) {
            tempFeatureSensorStatusArrayList.add(Utils.getFeatureSensorStatusMap(featureSensorStatus));
        }
        return tempFeatureSensorStatusArrayList;
    }

    public HashMap getHashMap() {
        HashMap remoteControlStatusHashMap = new HashMap();
        remoteControlStatusHashMap.put("alive", this.alive);
        remoteControlStatusHashMap.put("lastHeartbeat", this.lastHeartbeat);
        // Battery and health stay null until their setters run, so the map holds null under those
        // keys instead of a converted map. sensorMetrics starts as an empty list, so it yields an
        // empty list when nothing was added.
        remoteControlStatusHashMap.put("batteryLevel", batteryLevel != null ? Utils.getFeatureBatteryStatusMap(batteryLevel) : null);
        remoteControlStatusHashMap.put("currentHealthStatus", currentHealthStatus != null ? Utils.getFeatureHealthStatusMap(currentHealthStatus) : null);
        remoteControlStatusHashMap.put("sensorMetrics", sensorMetrics != null ? getFeatureSensorStatusArrayList(sensorMetrics) : null);
        return remoteControlStatusHashMap;
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    public void setBatteryLevel(FeatureBatteryStatus batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setCurrentHealthStatus(FeatureHealthStatus currentHealthStatus) {
        this.currentHealthStatus = currentHealthStatus;
    }

    public void setLastHeartbeat(String lastHeartbeat) {
        this.lastHeartbeat = lastHeartbeat;
    }
}
