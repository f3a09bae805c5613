package json;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import media.util.FileUtils;

public class JsonUtils {

    // parse json to bean
    public static <T> T fromJson(String json, Type t) {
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

    @Nullable
    public static <T> T fromEncryptedJson(String encryptedJson, Type t) {
        // Decoded text goes through fromJson, so an empty decode result gives null.
        String json = FileUtils.cleaner.decode(encryptedJson);
        return fromJson(json, t);
    }

    /**
     * Returns null if Gson throws.
     */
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
