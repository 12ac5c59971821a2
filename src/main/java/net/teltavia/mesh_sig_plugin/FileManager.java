/*
 * Keeps mesh network JSON files and a firmware update binary in the app's private files directory.
 * Each network file is named "<key>_network.json", where the key is a network name or mesh UUID.
 * The write, read and delete methods all lower-case the key, so they find the same file whatever
 * case the caller uses. The update file sits at a fixed path built in the constructor:
 * createUpdateFile resets it to empty and deleteUpdateFile removes it. readUpdateFileAsBytes
 * returns a named file's bytes and then deletes that file.
 */
package net.teltavia.mesh_sig_plugin;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import no.nordicsemi.android.mesh.MeshManagerApi;

public class FileManager {

    public static String TAG = "FileManager";

    /**
     * Absolute path "<filesDir>/update.bin", fixed once the constructor runs.
     */
    private String updateFilePath = "";
    private Context context = null;

    /**
     * Static, so every instance shares the same update file name.
     */
    private static String updateFileName = "update.bin";

    public FileManager(Context context) {
        this.context = context;
        this.updateFilePath = context.getFilesDir().getPath() + "/" + updateFileName;
    }

    /**
     * MODE_PRIVATE replaces any earlier content instead of appending; for example "Home" is
     * written to "home_network.json". Only IOException becomes false, so a null name throws
     * NullPointerException to the caller.
     */
    public boolean writeNetworkToFile(String networkName, String json) {
        try {

            try (FileOutputStream fileOutputStream = context.openFileOutput(getNetworkFileName(networkName.toLowerCase()), Context.MODE_PRIVATE)) {
                fileOutputStream.write(json.getBytes("utf-8"));
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Exports the manager's current network and saves it under its mesh UUID, returning false
     * without writing when no network is loaded.
     */
    public boolean writeNetworkToFile(MeshManagerApi manager) {
        try {

            if (manager.getMeshNetwork() == null) {
                Log.e(TAG, "REALM MANAGEMENT : Network does not exist, can't save it.");
                return false;
            }

            // The file is named by the network's mesh UUID in lower case.
            try (FileOutputStream fileOutputStream = context.openFileOutput(getNetworkFileName(manager.getMeshNetwork().getMeshUUID().toLowerCase()), Context.MODE_PRIVATE)) {
                fileOutputStream.write(manager.exportMeshNetwork().getBytes("utf-8"));
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The name is lower-cased, as writeNetworkToFile does. Line breaks are dropped when lines are
     * joined. Returns null when the file is missing or unreadable.
     */
    public String readNetworkFromFile(String networkName) {
        // A missing file raises FileNotFoundException, which is an IOException, so it ends in the
        // null return below.
        try (FileInputStream fileInputStream = context.openFileInput(getNetworkFileName(networkName.toLowerCase()))) {

            InputStreamReader inputStreamReader =
                    new InputStreamReader(fileInputStream);

            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns false both when the file is absent and when deletion fails, logging each case
     * differently.
     */
    public boolean deleteNetworkFile(String networkName) {
        String fileName = getNetworkFileName(networkName.toLowerCase());
        // Resolves against getFilesDir, the same directory openFileOutput writes into, so it finds
        // the saved network file.
        File file = new File(context.getFilesDir(), fileName);

        if (file.exists()) {
            boolean deleted = file.delete();
            if (!deleted) {
                Log.e(TAG, "REALM MANAGEMENT : Failed to delete network file: " + fileName);
            }
            return deleted;
        } else {
            Log.w(TAG, "REALM MANAGEMENT : Network file does not exist: " + fileName);
            return false;
        }
    }

    /**
     * Adds the suffix only; callers lower-case first, so "ABC" becomes "abc_network.json".
     */
    public String getNetworkFileName(String meshUuid) {
        return meshUuid + "_network.json";
    }

    public String getUpdateFilePath() {
        return this.updateFilePath;
    }

    /**
     * Removes any existing file and creates an empty one. True is returned whenever no IOException
     * occurs, even if createNewFile reports that it made nothing.
     */
    public boolean createUpdateFile() {
        Log.v(TAG, "Binary path : " + updateFilePath);
        File file = new File(updateFilePath);
        try {
            if (file.exists()) {
                file.delete();
            }
            // Creates the parent directory when it is missing, so createNewFile has somewhere to
            // put the file.
            file.getParentFile().mkdirs();
            if(file.createNewFile()){
                Log.v(TAG, "File created success");
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void deleteUpdateFile() {
        Log.v(TAG, "Binary path : " + updateFilePath);
        File file = new File(updateFilePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The file-name part of getUpdateFilePath.
     */
    public String getUpdateFileName() {
        return this.updateFileName;
    }

    /**
     * Reads a file in the app's files directory by bare name. It returns null if the file can't be
     * opened. The array is sized from available(), and if the read fails after that, the array is
     * still returned.
     */
    public byte[] readUpdateFileAsBytes(String name) {
        FileInputStream fis = null;
        byte[] data = null;
        try {
            // Open the file
            fis = context.openFileInput(name);

            // Read the file into a byte array
            data = new byte[fis.available()];
            fis.read(data);

        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "Error reading file: " + e.getMessage());
        } finally {
            // Close the FileInputStream if it's not null, then delete the file
            if (fis != null) {
                try {
                    fis.close();
                    // The path matches where openFileInput looked, so the file just read is
                    // removed. This only runs when the stream was opened.
                    File file = new File(context.getFilesDir().getPath() + "/" + name);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Error closing FileInputStream: " + e.getMessage());
                }
            }
        }

        return data;
    }

    /**
     * Unlike readUpdateFileAsBytes, this takes a full path, sizes the array from the file length,
     * and leaves the file in place. It returns null on any IOException.
     */
    public static byte[] readBytesFromFile(String path) {
        FileInputStream fis = null;
        byte[] data = null;
        try {
            // Open the file
            File file = new File(path);
            fis = new FileInputStream(file);

            // Read the file into a byte array
            data = new byte[(int) file.length()];
            fis.read(data);

        } catch (IOException e) {
            Log.e("FileUtil", "Error reading file: " + e.getMessage());
            return null;
        } finally {
            // Close the FileInputStream if it's not null
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e("FileUtil", "Error closing FileInputStream: " + e.getMessage());
                }
            }
        }

        return data;
    }
}
