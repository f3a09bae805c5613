/*
 * Model with three float outputs. The caller supplies the input buffer directly.
 */
package com.velvotec.tilite;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class FeatureClassifier extends BaseClassifier{

    public FeatureClassifier(Model model, Device device, int numThreads,byte[] resId) {
        super(device, numThreads, resId);
    }



    /**
     * Results come back keyed by output index: 0 is 1×1, 1 is 1×2, 2 is 1×5.
     */
    public Map<Integer, Object> extractFeatures(ByteBuffer imageNp){
        float[][] ceshi_555 = new float[1][1];
        float[][] color = new float[1][2];
        float[][] jixing = new float[1][5];
        Object[] data = {imageNp};
        Map<Integer, Object> map = new HashMap<>();
        map.put(0, ceshi_555);
        map.put(1, color);
        map.put(2, jixing);


        interpreter.runForMultipleInputsOutputs( data, map);
        return  map;
    }



}
