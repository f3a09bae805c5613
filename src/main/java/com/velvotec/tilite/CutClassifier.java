/*
 * Full-image detection model. The constructor loads the model and allocates a fixed input buffer
 * of 640*360 elements at 4 bytes each. Callers fill that buffer after resetInputBuffer, then call
 * runCut to get three outputs.
 */
package com.velvotec.tilite;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

//整张图像的检测模型
public class CutClassifier extends BaseClassifier{
    /**
     * Direct buffer of 640*360*4 = 921,600 bytes, reused on every run.
     */
    public ByteBuffer inputBuffer;

    public CutClassifier(Model model, Device device, int numThreads,byte[] buffer) {
        super(device, numThreads,buffer);
        float[][][] outPutFloat = new float[1][4420][6];
        ByteBuffer.allocateDirect(getBytesPerElement()*4420*4);
        //检测模型的大小固定为640*360*4 需要在创建的时候固定好
        inputBuffer = ByteBuffer.allocateDirect(getBytesPerElement()*640*360);
    }


    public Map<Integer, Object> runCut(){
        Map<Integer, Object> map = new HashMap<>();
        float[][] ceshi_444 = new float[4420][4];
        int[] ceshi_555 = new int[20];
        ByteBuffer faces = ByteBuffer.allocateDirect(4);
        faces.position(0);
        faces.order(ByteOrder.nativeOrder());

        // Map keys are output tensor indices: 0 gets 4420×4 floats, 1 gets 20 ints, 2 gets a
        // 4-byte buffer.
        map.put(0, ceshi_444);
        map.put(1, ceshi_555);
        map.put(2, faces);
        Object[] data = {inputBuffer};
        long start = System.currentTimeMillis();
        interpreter.runForMultipleInputsOutputs( data ,map);
        long end = System.currentTimeMillis();
        Log.e("裁剪耗时",(end-start)+" ");
        return map;

    }

    public ByteBuffer resetInputBuffer()
    {
        // clear sets position to 0 and limit to capacity without zeroing the old bytes.
        this.inputBuffer.clear();
        this.inputBuffer.position(0);
        return this.inputBuffer;
    }


//    每个元素占用的字节数
    public int getBytesPerElement() {
        return 4;
    }

}
