package com.galravan.beauty.module

import com.galravan.beauty.model.MMRenderFrameParams

/**
 * Runs registered modules over each camera frame. renderFrame and destroyModuleChain belong to the
 * GL thread.
 */
interface IMMRenderModuleManager {

    fun prepare(isCameraMode: Boolean)

    /**
     * A module registered here takes part in each later renderFrame.
     */
    fun registerModule(module: IModule)

    /**
     * Once unregistered, a module is left out of later frames.
     */
    fun unRegisterModule(module: IModule)

    /**
     * Returns the texture holding the processed frame, or inputTexture when nothing ran.
     */
    fun renderFrame(inputTexture: Int, renderFrameParams: MMRenderFrameParams): Int

    fun destroyModuleChain()

    fun release()
}
