// Stand-in for the on-device face recognition SDK's model registry (the model and its native
// library can't be had here): the model kinds and the init callback that FaceSdkWrapper uses.
package com.velvotec.face;

public final class OptimizationRecognize {
    private OptimizationRecognize() {
    }

    public enum Model {
        FACE_BOXES,
        FACE_FEATRUE
    }

    public interface InitCallback {
        void onInitSuccess(int code);

        void onInitFailed(int code);
    }
}
