/*
 * Reads and writes one private SharedPreferences file named "yimei", fetched through the
 * application instance. It stores booleans directly. It stores objects as Base64 text of their
 * Java serialization, so saveObjectToShare and getObjectFromShare must be used as a pair for the
 * same key. Every write uses commit, which blocks the calling thread until the data is on disk.
 * Failures while saving or reading objects are logged and not thrown: a failed save keeps the old
 * value, and a failed read returns null.
 */
package com.zenmelia.yimei.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.zenmelia.yimei.ApplicationEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SPUtil {

    /**
     * ApplicationEx.getInstance() must already be set when any method here is called.
     */
    private static SharedPreferences getSP() {
        return ApplicationEx.getInstance().getSharedPreferences("yimei", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        // A missing key reads as false.
        return getSP().getBoolean(key, false);
    }

    public static void saveboolean(String key, boolean value) {
        getSP().edit().putBoolean(key, value).commit();
    }

    /**
     * Stores a Serializable object (Base64 of its Java serialization); null removes the key.
     */
    public static void saveObjectToShare(String key, Object object) {
        if (object == null) {
            getSP().edit().remove(key).commit();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Throws NotSerializableException if the object or any field it holds is not
            // Serializable. The catch below then logs it and leaves the previous value in place.
            out.writeObject(object);
            out.close();
            // Base64.DEFAULT adds line breaks, and decoding with the same flag below accepts them.
            getSP().edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
        } catch (Exception e) {
            MyLog.e("SPUtil", "save " + key, e);
        }
    }

    /**
     * The object stored under key, or null.
     */
    public static Object getObjectFromShare(String key) {
        String value = getSP().getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            // An object whose class has since changed in an incompatible way fails here and makes
            // the method return null.
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            MyLog.e("SPUtil", "read " + key, e);
            return null;
        }
    }
}
