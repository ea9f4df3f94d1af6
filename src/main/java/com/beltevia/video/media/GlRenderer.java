/*
 * Calls IMediaPlayer.openGLInit when the GL surface is created, passes each new surface size to
 * IMediaPlayer.openGLResize, and does no work per drawn frame.
 */
package com.beltevia.video.media;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GlRenderer implements GLSurfaceView.Renderer {
	public final void onDrawFrame(GL10 arg0) {
	}

	public final void onSurfaceChanged(GL10 arg0, int width, int height) {
		IMediaPlayer.openGLResize(width, height);
	}

	public final void onSurfaceCreated(GL10 arg0, EGLConfig arg1) {
		IMediaPlayer.openGLInit();
	}
}
