/*
 * Moves an app database file between two names under the device data directory. demoIn copies the
 * file at DBPathWork onto DBPathDemo and then deletes the source. demoOut copies DBPathDemo back
 * over DBPathWork, or deletes DBPathWork when DBPathDemo does not exist. Calling demoIn and then
 * demoOut restores the DBPathWork contents and leaves the DBPathDemo copy in place.
 */
package com.jaltetec.ru;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class DemoSwitch {

    /**
     * Both paths are resolved against Environment.getDataDirectory(), and File collapses the
     * doubled slashes into single separators.
     */
    private static final String DBPathWork =
            "//data//com.jaltetec.ru//databases//mydb";
    private static final String DBPathDemo =
            "//data//com.jaltetec.ru//databases//mydbWork";

    public void demoIn() {
        try {
            File data = Environment.getDataDirectory();

            File currentDB = new File(data, DBPathWork);
            File backupDB = new File(data, DBPathDemo);
            vLog(DBPathDemo + "," + DBPathDemo);
            // When the source file is absent, nothing is copied or deleted.
            if (currentDB.exists()) {
                FileChannel src = new FileInputStream(currentDB).getChannel();
                // FileOutputStream truncates an existing target, so a shorter source leaves no
                // stale bytes behind.
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                // The source is deleted only after both channels are closed, and the boolean
                // result of delete is ignored.
                currentDB.delete();
            }
        } catch (Exception e) {
            // Every failure is only printed, so the caller cannot tell whether the files moved.
            e.printStackTrace();
        }
    }

    public void demoOut() {
        try {
            File data = Environment.getDataDirectory();

            File currentDB = new File(data, DBPathDemo);
            File backupDB = new File(data, DBPathWork);
            vLog(DBPathDemo + "," + DBPathDemo);
            if (currentDB.exists()) {

                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();

            } else  { // тестовая БД не создана  - удаляем рабочую БД
                backupDB.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void vLog(String message) {
        Log.d("asd", message);
    }
}
