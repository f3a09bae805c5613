/*
 * Only loads a model; it adds no inference method.
 */
package com.velvotec.tilite;

public class PointClassifier extends BaseClassifier{
    public PointClassifier(Model model, Device device, int numThreads,final byte[] buffer) {
        super(device, numThreads,buffer);
    }
}
