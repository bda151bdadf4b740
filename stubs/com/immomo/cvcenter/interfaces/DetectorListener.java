// Stand-in for the outside CV center library (com.immomo.cvcenter):
// listener types for detector preparation.
package com.immomo.cvcenter.interfaces;

import java.util.Map;

public interface DetectorListener {
    interface OnDetectorPreparedListener {
        void onPrepared(Map<Integer, Boolean> results);
    }
}
