package com.mm.beauty.pipeline;

import com.mm.beauty.face.FaceData;

import java.util.Collection;
import java.util.Collections;

/**
 * The beauty group's last filter; it keeps the face data of the frame it draws.
 */
public class LutFilter extends BeautyFilter {
    /**
     * Empty until updateFaces sets it.
     */
    public Collection<FaceData> faces = Collections.emptyList();

    public void updateFaces(Collection<FaceData> faces) {
        // Stores the given collection itself, not a copy.
        this.faces = faces;
    }
}
