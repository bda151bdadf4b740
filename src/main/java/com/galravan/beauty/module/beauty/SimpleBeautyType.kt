/*
 * Lists the basic beauty effects, each paired with the lowercase string identifier held in type.
 */
package com.galravan.beauty.module.beauty

enum class SimpleBeautyType constructor(val type: String){
    /**美白*/
    SKIN_WHITENING("skin_whitening"),
    /**磨皮*/
    SKIN_SMOOTH("skin_smooth"),
    /***大眼*/
    BIG_EYE("big_eye"),
    /**瘦脸*/
    THIN_FACE("thin_face"),
    /**红润*/
    RUDDY("ruddy"),
}
