package com.mm.beauty.render;

import com.mm.beauty.cv.CvResult;
import com.mm.beauty.face.FaceData;
import com.mm.beauty.filter2.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The source side of the render graph: hands its current texture index on to its targets, together
 * with the frame's size, detection result and face data, which a target reads from its source.
 */
public abstract class RenderContext {
    public int width;
    public int height;
    public CvResult cvResult;
    public Collection<FaceData> faceParams;

    /**
     * The texture index handed on by notifyFilters.
     */
    public int currentIndex;

    protected final Object listLock = new Object();
    /**
     * Guarded by listLock; each target is held once.
     */
    protected final List<Filter> targets = new ArrayList<>();

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void applyFaceParams(Collection<FaceData> faceParams) {
        this.faceParams = faceParams;
    }

    public void addTarget(Filter target) {
        synchronized (listLock) {
            // Adding a target twice is a no-op.
            if (!targets.contains(target)) {
                targets.add(target);
            }
        }
    }

    public void removeTarget(Filter target) {
        synchronized (listLock) {
            targets.remove(target);
        }
    }

    protected void notifyFilters() {
        // The lock is held through the whole pass, so other threads cannot add or remove targets
        // mid-frame.
        synchronized (listLock) {
            for (Filter target : targets) {
                // newData is always true from here.
                target.onIndexChanged(currentIndex, this, true);
            }
        }
    }
}
