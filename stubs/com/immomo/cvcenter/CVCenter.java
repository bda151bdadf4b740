// Stand-in for the outside CV center library (com.immomo.cvcenter):
// prepares a detector by checking its model files through ModelResourceManager.
package com.immomo.cvcenter;

import android.content.Context;

import com.immomo.cvcenter.interfaces.DetectorListener;
import com.immomo.resdownloader.ResourceCallbackAdapter;
import com.immomo.resdownloader.manager.ModelResourceManager;
import com.immomo.resdownloader.utils.SDKConfig;

import java.util.HashMap;
import java.util.Map;

public class CVCenter {
    private static final CVCenter INSTANCE = new CVCenter();

    private static final int FACE_DETECTOR = 1;

    private Context context;
    private SDKConfig config;

    private CVCenter() {
    }

    public static CVCenter getInstance() {
        return INSTANCE;
    }

    public void init(Context context, SDKConfig config) {
        this.context = context;
        this.config = config;
    }

    public void prepareDetector(final DetectorListener.OnDetectorPreparedListener listener,
                                final int detectorType) {
        if (detectorType != FACE_DETECTOR) {
            report(listener, detectorType, false);
            return;
        }
        ModelResourceManager.getInstance().loadSource(new ResourceCallbackAdapter() {
            @Override
            public void onSuccess() {
                report(listener, detectorType, true);
            }

            @Override
            public void onFailed(String message) {
                report(listener, detectorType, false);
            }
        }, "mmcv_android_fa_model", "mmcv_android_facedetect_model");
    }

    private static void report(DetectorListener.OnDetectorPreparedListener listener,
                               int detectorType, boolean ok) {
        if (listener == null) {
            return;
        }
        Map<Integer, Boolean> results = new HashMap<>();
        results.put(detectorType, ok);
        listener.onPrepared(results);
    }
}
