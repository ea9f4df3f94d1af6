/*
 * A GLSurfaceView set up for OpenGL ES 2 with an 8-bit RGBA colour buffer, a 16-bit depth buffer
 * and no stencil buffer, drawn by a GlRenderer.
 */
package com.beltevia.video.media;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class VideoSurfaceView extends GLSurfaceView {

    GlRenderer renderer;

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        renderer = new GlRenderer();
        setRenderer(renderer);
    }
}
