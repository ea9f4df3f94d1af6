/*
 * A static block loads the native libraries once, when the class is first used, with mediaplayer
 * loaded last, and two native methods initialise and resize OpenGL.
 */
package com.beltevia.video.media;

public class IMediaPlayer {

    static{
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("iconv");
        System.loadLibrary("avutil");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("avresample");
        System.loadLibrary("swresample");
        System.loadLibrary("mediaplayer");
    }

    public static native void openGLInit();
    public static native void openGLResize(int width, int height);
}
