/*
 * Converts between JSON text and objects with a fresh Gson per call, returning null instead of
 * throwing when input is empty or conversion fails.
 */
package json;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import media.util.FileUtils;

public class JsonUtils {

    // parse json to bean
    public static <T> T fromJson(String json, Type t) {
        // Null or empty input returns null without reaching Gson.
        if (TextUtils.isEmpty(json)) return null;
        T bean = null;
        try {
            Gson gson = new Gson();
            bean = gson.fromJson(json, t);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    public static <T> T fromJson(String json, Class<T> type) {
        // The cast picks the Type overload, avoiding recursion into this method.
        return fromJson(json, (Type) type);
    }

    /** Reads a JSON file into a bean; null when the file can't be read or parsed. */
    @Nullable
    public static <T> T fromFile(String path, Class<T> type) {
        return fromJson(FileUtils.INSTANCE.readFileText(path), type);
    }

    public static String toJson(Object object) {
        String json = null;
        try {
            Gson gson = new Gson();
            json = gson.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }


}
