package com.galravan.beauty.module.beauty

/**
 *  智能美型类型
 */

enum class SmartBeautyType constructor(val type: String) {
    /**下颌骨*/
    JAW_SHAPE("jaw_shape"),
    /**脸宽*/
    FACE_WIDTH("face_width"),
    /**下巴*/
    CHIN_LENGTH("chin_length"),
    /**发际线*/
    FOREHEAD("forehead"),
    /**短脸*/
    SHORTEN_FACE("shorten_face"),
    /*冷淡风<->生动风*/
    EYE_TILT("eye_tilt"),
    /**眼距*/
    EYE_DISTANCE("eye_distance"),
    /**大鼻翼*/
    NOSE_LIFT("nose_lift"),
    /**鼻子大小*/
    NOSE_SIZE("nose_size"),
    /**水滴鼻*/
    NOSE_WIDTH("nose_width"),
    /**鼻梁*/
    NOSE_RIDGE_WIDTH("nose_ridge_width"),
    /**鼻头*/
    NOSE_TIP_SIZE("nose_tip_size"),
    /**嘴巴厚度*/
    LIP_THICKNESS("lip_thickness"),
    /**嘴巴大小*/
    MOUTH_SIZE("mouth_size"),
    /**眼睛高度*/
    EYE_HEIGHT("eye_height");
}
