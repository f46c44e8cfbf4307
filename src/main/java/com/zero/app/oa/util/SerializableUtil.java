/*
 * Reads, writes and deletes one Java-serialized object per file in the app's private file storage,
 * keyed by file name.
 */
package com.zero.app.oa.util;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

public final class SerializableUtil {

    /**
     * Returns null on any failure, including a missing file, so null cannot be told apart from a
     * stored null.
     */
    public static Serializable getSerializableData(Context con, String fileName) {
        try (ObjectInputStream oin = new ObjectInputStream(con.openFileInput(fileName))) {
            return (Serializable) oin.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * MODE_PRIVATE replaces any file of the same name. Any failure returns false and nothing is
     * logged.
     */
    public static boolean saveSerializableData(Context con, Serializable data, String fileName) {
        try (ObjectOutputStream oout = new ObjectOutputStream(con.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            oout.writeObject(data);
            return true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns false when the file does not exist, as well as when the delete fails.
     */
    public static boolean deleteSerializableData(Context context, String fileName){
        File file = context.getFileStreamPath(fileName);
        if(file != null && file.exists())
            return file.delete();
        return false;
    }
}
