// Stand-in for the face SDK engine (a native model that can't be had here). It classifies
// nothing: an RGB frame that holds a whole image (width * height * 3 bytes, both sides > 0)
// yields one face whose box is the middle half of the image; anything else yields no face.
package app.facesdk;

import android.content.Context;
import android.graphics.Rect;

import com.velvotec.bean.FaceFeatures;
import com.velvotec.face.OptimizationRecognize;

import java.util.ArrayList;
import java.util.List;

public final class FaceEngine {
    private FaceEngine() {
    }

    public static void init(Context context, OptimizationRecognize.InitCallback callback) {
        if (context == null) {
            callback.onInitFailed(-1);
        } else {
            callback.onInitSuccess(0);
        }
    }

    public static void setDebugMode(boolean debug) {
        // nothing to log: there is no model behind this stand-in
    }

    public static void loadModels(int modelId, OptimizationRecognize.Model... models) {
        // nothing to load: detection needs no model here
    }

    public static List<FaceFeatures> detect(byte[] rgb, int width, int height) {
        List<FaceFeatures> faces = new ArrayList<>();
        if (rgb == null || width <= 0 || height <= 0 || rgb.length < (long) width * height * 3) {
            return faces;
        }
        Rect box = new Rect(width / 4, height / 4, width * 3 / 4, height * 3 / 4);
        faces.add(new FaceFeatures(box, FaceFeatures.Race.Other, FaceFeatures.Gender.Male, 0));
        return faces;
    }
}
