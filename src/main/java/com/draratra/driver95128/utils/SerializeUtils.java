/*
 * Saves and restores objects with Java serialization in two styles. serialization and
 * deserialization take a full path, rethrow every failure as a RuntimeException and close the
 * stream again in finally through uIOUtils.close. writeToFile and readServiceListFromFile use the
 * app's private file area; the writer logs failures and the reader returns null on any error. Only
 * writeToFile is synchronized, so concurrent calls to it take turns.
 */
package com.draratra.driver95128.utils;

import android.content.Context;

import com.draratra.driver95128.MyApplication;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import timber.log.Timber;

/**
 * <pre>
 * @Description: 序列化工具
 * </pre>
 */
public class SerializeUtils {

    /**
     * Throwing here blocks instantiation of this static-only helper, even through reflection.
     */
    private SerializeUtils(){
        throw new AssertionError();
    }


    /**
     * 反序列化
     */
    public static Object deserialization(String filePath) {
        Object obj = null;
        ObjectInputStream objIn = null;
        try {
            objIn = new ObjectInputStream(new FileInputStream(filePath));
            // The stored object may itself be null, so a null return does not by itself mean
            // failure.
            obj = objIn.readObject();
            objIn.close();
        } catch (FileNotFoundException e) {
            throw new RuntimeException("FileNotFoundException occurred. ", e);

        } catch (ClassNotFoundException e) {
            throw new RuntimeException("ClassNotFoundException occurred. ", e);
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            uIOUtils.close(objIn);
        }
        return obj;
    }

    /**
     * Any failure, including a missing file or a class that no longer matches, yields null instead
     * of an exception.
     */
    public static Object readServiceListFromFile(String filename) {
        Object object = null;
        try {
            FileInputStream fis = MyApplication.getInstance().openFileInput(filename);
            ObjectInputStream ois = new ObjectInputStream(fis);
            object = ois.readObject();
            ois.close();
        } catch (Exception e) {
        }
        return object;
    }

    public synchronized static void writeToFile(String filename, Object model) {
        try {
            // MODE_PRIVATE replaces any existing file of that name, and the file stays readable
            // only by this app.
            FileOutputStream out = MyApplication.getInstance().openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(model);
            oos.flush();
            oos.close();
            Timber.d("writeToFile_success");
        } catch (FileNotFoundException e) {
            Timber.e("writeToFile_failed1=%s", e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Timber.e("writeToFile_failed2=%s", e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * 序列化
     */
    public static void serialization(String filePath, Object obj) {
        ObjectOutputStream objOut = null;
        try {
            // Replaces any existing file at filePath.
            objOut = new ObjectOutputStream(new FileOutputStream(filePath));
            objOut.writeObject(obj);
            objOut.close();
        } catch (FileNotFoundException e) {
            throw new RuntimeException("FileNotFoundException occurred. ", e);
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            uIOUtils.close(objOut);
        }
    }
}
