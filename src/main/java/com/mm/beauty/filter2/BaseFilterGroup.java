/*
 * Wraps a sub-graph of filters so that it acts as one filter. Input from outside goes to each
 * first filter. When a last filter reports, the group takes that filter's texture and size as its
 * own and notifies its own targets. Detection results, prepare and release reach each member once.
 * The lists are copy-on-write, so a loop over them sees a snapshot even if the lists change
 * meanwhile.
 */
package com.mm.beauty.filter2;

import com.mm.beauty.cv.CvResult;
import com.mm.beauty.cv.CvResultListener;
import com.mm.beauty.render.RenderContext;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A filter made of filters: its input goes to the first filters, and the output of the last
 * filters leaves the group through the group's own targets.
 */
public class BaseFilterGroup extends Filter implements CvResultListener {
    protected final List<Filter> firstFilters = new CopyOnWriteArrayList<>();
    protected final List<Filter> groupFilters = new CopyOnWriteArrayList<>();
    /**
     * The last filters: input from them is the group's output, not new input.
     */
    protected final List<Filter> excludedInputs = new CopyOnWriteArrayList<>();

    public void setFirstFilter(Filter filter) {
        firstFilters.add(filter);
    }

    public void addFilter(Filter filter) {
        groupFilters.add(filter);
    }

    public void setLastFilter(Filter filter) {
        excludedInputs.add(filter);
    }

    /**
     * Removes duplicates but keeps the order, so a filter held in two lists is visited once, e.g.
     * a one-filter line that is both first and last.
     */
    protected Set<Filter> allFilters() {
        Set<Filter> all = new LinkedHashSet<>(firstFilters);
        all.addAll(groupFilters);
        all.addAll(excludedInputs);
        return all;
    }

    @Override
    public void onIndexChanged(int index, RenderContext source, boolean newData) {
        // This check comes before forwarding, so a last filter's output is never fed back into the
        // first filters, and newData is dropped at this point.
        if (excludedInputs.contains(source)) {
            setWidth(source.width);
            setHeight(source.height);
            currentIndex = index;
            notifyFilters();
        } else {
            for (Filter filter : firstFilters) {
                filter.onIndexChanged(index, source, newData);
            }
        }
    }

    @Override
    public void applyCvResult(CvResult cvResult) {
        this.cvResult = cvResult;
        for (Filter filter : allFilters()) {
            if (filter instanceof CvResultListener) {
                ((CvResultListener) filter).applyCvResult(cvResult);
            }
        }
    }

    @Override
    public void prepare() {
        for (Filter filter : allFilters()) {
            filter.prepare();
        }
    }

    @Override
    public void release() {
        // The group's own state is released before its members.
        super.release();
        for (Filter filter : allFilters()) {
            filter.release();
        }
    }
}
