package com.velvotec.tilite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.tensorflow.lite.Interpreter;
import org.tensorflow.lite.gpu.GpuDelegate;

public abstract class BaseClassifier {



    /**
     * An instance of the driver class to run model inference with Tensorflow Lite.
     */
    public Interpreter interpreter;

    /**
     * Initializes a {@code Classifier}.
     *
     */

//    初始化解析
    public BaseClassifier(Device device, int numThreads,final byte[] directByteBuffer) {
        // The TensorFlow Lite Interpreter reads an in-memory model only from a direct ByteBuffer,
        // so the model bytes are copied into one sized exactly to the array.
        ByteBuffer byteBuffer= ByteBuffer.allocateDirect(directByteBuffer.length);
        // 把字节数组放入buffer中
        byteBuffer.order(ByteOrder.nativeOrder());
        byteBuffer.put(directByteBuffer);
        Interpreter.Options opt = new Interpreter.Options();
        switch (device) {
            case CPU:
                break;
            case GPU:
                GpuDelegate.Options options=new GpuDelegate.Options();
                // The GPU delegate runs at full precision. On CPU no delegate is added, and the
                // interpreter uses its defaults plus the thread count below.
                options.setPrecisionLossAllowed(false);
                opt.addDelegate(new GpuDelegate(options));
                break;
        }
        opt.setNumThreads(numThreads);
        interpreter = new Interpreter(byteBuffer,opt);
    }



    /**
     * Creates a classifier with the provided configuration.
     *
     * @param device The device to use for classification.
     * @param numThreads The number of threads to use for classification.
     * @return A classifier with the desired configuration.
     */
    public static BaseClassifier create(Model model, Device device, int numThreads,final byte[] buffer) {
        // Every current Model constant has a case. A null model throws NullPointerException at the
        // switch, and null is returned only for a constant without a case.
        switch (model){
            case CUT:
                return new CutClassifier(model,device, numThreads,buffer);
            case POINT:
                return new PointClassifier(model,device,numThreads,buffer);
            case features:
                return new FeatureClassifier(model,device,numThreads,buffer);
            default:
                return null;
        }
    }


    /** The model type used for classification. */
    public enum Model {
        POINT,
        CUT,
        features
    }

    /** The runtime device type used for executing classification. */
    public enum Device {
        CPU,
        GPU
    }




}
