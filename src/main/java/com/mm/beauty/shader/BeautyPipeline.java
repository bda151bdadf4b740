/*
 * A filter group that smooths in stages. The source frame feeds a first box blur, and a blend of
 * the source and that blur feeds a second box blur. The output filter takes the source and both
 * blurs at full frame size. Computer-vision results are passed on to the output filter.
 */
package com.mm.beauty.shader;

import com.mm.beauty.cv.CvResult;
import com.mm.beauty.cv.CvResultListener;
import com.mm.beauty.filter2.BaseFilterGroup;
import com.mm.beauty.render.RenderContext;
import com.mm.beauty.pipeline.BeautyFilter;

public class BeautyPipeline extends BaseFilterGroup implements CvResultListener {

    public BeautyFilter sourceFilter;
    public BoxBlurFilter blurPass1;
    public BoxBlurFilter blurPass2;
    public SmoothBlendFilter mixFilter;
    public RenderOutputFilter outputFilter;

    public BeautyPipeline() {
        sourceFilter = new BeautyFilter();
        blurPass1 = new BoxBlurFilter();
        blurPass2 = new BoxBlurFilter();
        mixFilter = new SmoothBlendFilter();
        outputFilter = new RenderOutputFilter();


        sourceFilter.addTarget(blurPass1);

        // The blend reads both the original frame and the first blur, so each is added as a target
        // and also registered as a source.
        sourceFilter.addTarget(mixFilter);
        blurPass1.addTarget(mixFilter);
        mixFilter.registerSource(sourceFilter);
        mixFilter.registerSource(blurPass1);
        mixFilter.addTarget(blurPass2);


        sourceFilter.addTarget(outputFilter);
        blurPass1.addTarget(outputFilter);
        blurPass2.addTarget(outputFilter);
        outputFilter.addTarget(this);
        outputFilter.registerSource(sourceFilter);
        outputFilter.registerSource(blurPass1);
        outputFilter.registerSource(blurPass2);

        // sourceFilter is the group's entry and outputFilter its exit, with the three middle
        // passes added between them.
        setFirstFilter(sourceFilter);
        addFilter(blurPass1);
        addFilter(blurPass2);
        addFilter(mixFilter);
        setLastFilter(outputFilter);


    }

    @Override
    public void applyCvResult(CvResult cvResult) {
        if (outputFilter != null) {
            outputFilter.outputCallback = cvResult;
        }
    }


    @Override
    public void onIndexChanged(int index, RenderContext input, boolean newData) {
        if (!excludedInputs.contains(input)) {

            // intermediate passes run at half size, capped at 360x480
            int width = Math.min(input.width / 2, 360);
            int height = Math.min(input.height / 2, 480);
            // For a 1280x720 input: width = min(640, 360) = 360 and height = min(360, 480) = 360,
            // so the middle passes run at 360x360 while the output stays at 1280x720.
            blurPass1.setTextureSize(width, height);
            blurPass2.setTextureSize(width, height);
            mixFilter.setTextureSize(width, height);
            outputFilter.setTextureSize(input.width, input.height);

        }
        // Runs for excluded inputs too; only the resizing is skipped for them.
        super.onIndexChanged(index, input, newData);
    }
}
