/*
 * Draws decoded YUV video frames into a caller-supplied surface on a dedicated render thread that
 * owns an EGL context. A producer call to renderByteArrays or renderByteBuffers takes renderLock,
 * fills the shared one-slot VideoData with the planes and the current pan, scale and rotation,
 * then releases frameSemaphore to wake the thread. The thread sets up EGL lazily on the first
 * usable frame, giving up after three failed attempts, passes the frame to GLRenderer, draws and
 * swaps. On a successful draw this code does not give renderLock back; it is handed to the
 * renderer through setRenderLock. stop sets state 3 and releases both semaphores so blocked
 * callers and the thread can leave, after which the thread tears down EGL and the surface it
 * created.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.GLUtils;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.qqlive.mediaplayer.opengl.EGLConfigChooser;
import com.tencent.qqlive.mediaplayer.opengl.EGLConfigStrategy;
import com.tencent.qqlive.mediaplayer.opengl.FrameSemaphore;
import com.tencent.qqlive.mediaplayer.opengl.GLRenderer;
import com.tencent.qqlive.mediaplayer.utils.Logger2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderMgr implements IRenderMgr {
    /**
     * Shared by all instances; each constructor bumps it and appends it to tag so log lines of
     * separate instances can be told apart.
     */
    private static int instanceCount = 0;
    private Object surfaceObject = null;
    private Surface surface = null;
    private EGL10 egl;
    private GL gl;
    private EGLDisplay eglDisplay = EGL10.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL10.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;
    private boolean initialized = false;
    /**
     * Counts failed EGL setups; once it reaches 3 the render thread drops every frame, and it is
     * reset only when the thread exits.
     */
    private int glInitRetries = 0;

    /**
     * Lifecycle value: 1 while constructing (and left at 1 if no surface could be derived), 2
     * while rendering, 3 after stop. Render calls and the thread loop act only in state 2.
     */
    private int state = 0;
    /**
     * Pan and zoom set by setOffsetAndScale or reset by setRotation; they are copied into each
     * frame as cropX, cropY, scaleX and scaleY.
     */
    private int panX;
    private int panY;
    private float currentScale;
    private float scale;
    private boolean useByteBuffers = false;
    private GLRenderer renderer;
    /**
     * Starts with one permit, so at most one frame is between a producer and the renderer at a
     * time; a second render call blocks until the permit comes back.
     */
    private FrameSemaphore renderLock = null;
    private Thread renderThread = null;
    /**
     * Starts at zero, so the render thread sleeps until a frame is submitted, requestFrame is
     * called or stop wakes it.
     */
    private FrameSemaphore frameSemaphore;
    private int rotation = 0;
    private VideoData videoData;
    private int viewHeight;
    private int viewWidth;
    private String tag = "GLRenderMgr.java";

    /**
     * Resolves a Surface from a Surface, SurfaceHolder or SurfaceTexture and starts the render
     * thread. Any other object type logs and returns early in state 1, with no thread, so all
     * later render calls are ignored.
     */
    public GLRenderMgr(Object surfaceObject, int viewWidth, int viewHeight) {
        state = 1;
        instanceCount++;
        tag += "_" + instanceCount;

        videoData = new VideoData();
        this.renderLock = new FrameSemaphore(1);
        this.frameSemaphore = new FrameSemaphore(0);

        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        glInitRetries = 0;
        panX = 0;
        panY = 0;
        currentScale = 1.0f;
        scale = 1.0f;
        rotation = 0;

        this.surfaceObject = surfaceObject;
        if (surfaceObject instanceof Surface) {
            surface = (Surface) surfaceObject;
        } else {
            if (Build.VERSION.SDK_INT >= 14 && (surfaceObject instanceof SurfaceHolder)) {
                surface = ((SurfaceHolder) surfaceObject).getSurface();
            } else {
                if (Build.VERSION.SDK_INT >= 14 && (surfaceObject instanceof SurfaceTexture)) {
                    // This Surface is created and owned here, which is why the render thread
                    // releases it on exit only when surfaceObject is a SurfaceTexture.
                    surface = new Surface((SurfaceTexture) surfaceObject);
                } else {
                    Logger2.log(tag, 0, 10,
                            "MediaPlayerMgr", "--------GLRenderMgr-------, surface is null");
                    return;
                }
            }
        }
        // An invalid surface is only logged; the render thread re-checks validity before each
        // frame and skips frames until it becomes valid.
        if ((surface != null) && (!surface.isValid()))
            Logger2.log(tag, 0, 10,
                    "MediaPlayerMgr", "--------GLRenderMgr-------, surface not valid");
        // State must be 2 before start, otherwise the thread loop condition fails at once and the
        // thread exits.
        state = 2;
        try {
            renderThread = new RenderThread("TextureViewGLThread");
            renderThread.start();
        }catch (Throwable t){
            Logger2.logThrowable("MediaPlayerMgr",t);
        }
        Logger2.log(tag, 0, 40,
                "MediaPlayerMgr", "--------GLRenderMgr-------" + viewWidth + " " + viewHeight);
    }

    @Override
    public void release() {}

    @Override
    public void renderByteArrays(byte[] Y, byte[] U, byte[] VU, int yStride, int uvStride, int videoWidth, int videoHeight,
                                 float offsetxFactor, boolean doubleFactor, int offsetX, int offsetY) {

        this.useByteBuffers = false;
        if (this.state == 2) {
            // Taking the lock before writing VideoData keeps the producer from overwriting the
            // slot while the previous frame is still being drawn.
            this.renderLock.acquire();
            // Parameters land in VideoData as: offsetxFactor to angle, doubleFactor to flipped,
            // panX/panY to cropX/cropY, currentScale to scaleX, scale to scaleY and rotation to
            // frameRotation.
            this.videoData.setByteArrays(Y, U, VU, yStride, uvStride, videoWidth, videoHeight, offsetxFactor, doubleFactor, this
                    .panX, this.panY, this.currentScale, this.scale, this.rotation, offsetX, offsetY);

            this.frameSemaphore.release();
        }
    }

    @Override
    public void renderByteBuffers(ByteBuffer Y, ByteBuffer U, ByteBuffer VU, int format, int yStride, int uvStride, int videoWidth, int videoHeight,
                                  float offsetxFactor, boolean doubleFactor, int offsetX, int offsetY) {

        this.useByteBuffers = true;
        if (this.state == 2) {
            this.renderLock.acquire();
            this.videoData.setByteBuffers(Y, U, VU, format, yStride, uvStride, videoWidth, videoHeight, offsetxFactor, doubleFactor, this
                    .panX, this.panY, this.currentScale, this.scale, this.rotation, offsetX, offsetY);

            this.frameSemaphore.release();
        }
    }

    @Override
    public void requestFrame() {
        // Adds a wakeup only when none is pending, so a burst of redraw requests collapses into
        // one redraw of whatever VideoData holds.
        if (this.state == 2 && this.frameSemaphore.getCount() <= 0) {
            this.frameSemaphore.release();
        }
    }

    @Override
    public void resize(int width, int height) {
        // Same size is ignored. Before EGL setup the new size is still used, because
        // initialisation reads viewWidth and viewHeight when it calls onSurfaceChanged.
        if (this.viewWidth == width && this.viewHeight == height) {
            return;
        }

        this.viewWidth = width;
        this.viewHeight = height;
        if (this.renderer != null)
            this.renderer.onSurfaceChanged((GL10) this.gl,width, height);
    }

    @Override
    public Object getSurfaceObject() {
        return this.surfaceObject;
    }

    @Override
    public void setOffsetAndScale(int offsetX, int offsetY, float scale) {
        this.panX = offsetX;
        this.panY = offsetY;

        if (scale < 1.0f) {
            this.currentScale = this.scale = 1.0f;
        } else {
            this.scale = scale;
            this.currentScale = scale;
        }

        this.rotation = 0;
    }

    @Override
    public void setTransform(float scaleX, float scaleY, float pvtAngle) {
    }

    @Override
    public void setScaleToFit(boolean isStretch) {
    }

    @Override
    public void setFlipped(boolean isUp) {
    }

    @Override
    public void setRotation(int degrees) {
        this.rotation = degrees;
        this.currentScale = this.scale = 1.0f;
        this.panX = 0;
        this.panY = 0;
    }

    @Override
    public void setAutoRotate(boolean auto) {}

    @Override
    public void setDisplayMode(int m) {}

    @Override
    public void stop() {
        // Releasing both semaphores unblocks a producer waiting on renderLock and the thread
        // waiting on frameSemaphore; the thread then sees state 3, leaves its loop and cleans up.
        this.state = 3;
        this.useByteBuffers = false;
        this.renderLock.release();
        this.frameSemaphore.release();
    }

    /**
     * Runs all EGL and GLRenderer work, so the context is created, made current and destroyed on
     * this one thread.
     */
    private class RenderThread extends Thread {
        public RenderThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            GLRenderMgr.this.renderer = new GLRenderer(true);
            GLRenderMgr.this.renderer.setRenderLock(GLRenderMgr.this.renderLock);
            Logger2.log(tag, 0, 40,
                    "MediaPlayerMgr", "--------RenderThread start-------");
            while (GLRenderMgr.this.state == 2) {
                GLRenderMgr.this.frameSemaphore.acquire();
                // Each skip path gives renderLock back, otherwise the producer that submitted this
                // frame would block forever on its next call.
                if ((GLRenderMgr.this.videoData == null)|| (!GLRenderMgr.this.videoData.hasData())) {
                    Logger2.log(tag, 0, 10,
                            "MediaPlayerMgr", "--------mVideoData is invalid-------");
                    GLRenderMgr.this.renderLock.release();
                    continue;
                }

                if ((surface != null) && (!surface.isValid())) {
                    Logger2.log(tag, 0, 10,
                            "MediaPlayerMgr", "--------surface is invalid-------");
                    GLRenderMgr.this.renderLock.release();
                    continue;
                }
                // After three failed setups frames are still consumed and unlocked but never
                // drawn, until the thread exits and the counter resets.
                if (GLRenderMgr.this.glInitRetries >= 3) {
                    Logger2.log(tag, 0, 10,
                            "MediaPlayerMgr", "--------GL init retry reach max-------");

                    GLRenderMgr.this.renderLock.release();
                    continue;
                }
                try {
                    // Setup runs once; later frames go straight to drawing while initialized stays
                    // true.
                    if ((GLRenderMgr.this.initialized) == false) {

                        Logger2.log(tag, 0, 40,
                                "MediaPlayerMgr", "--------initGL start-------");
                        GLRenderMgr.this.egl = ((EGL10) EGLContext.getEGL());
                        GLRenderMgr.this.eglDisplay = GLRenderMgr.this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

                        if (GLRenderMgr.this.eglDisplay == EGL10.EGL_NO_DISPLAY) {
                            throw new Exception("eglGetdisplay failed : " + GLRenderMgr.this
                                    .eglErrorString(GLRenderMgr.this.egl.eglGetError()));
                        }
                        int[] arrayOfInt = new int[2];
                        if (!GLRenderMgr.this.egl.eglInitialize(GLRenderMgr.this.eglDisplay, arrayOfInt))
                            throw new Exception("eglInitialize failed : " + GLRenderMgr.this
                                    .eglErrorString(GLRenderMgr.this.egl.eglGetError()));

                        // Fallback config attributes, used only when both the FASTEST and BEST
                        // chooser strategies find no config.
                        int[] arrayOfIntx = {12320, -1, 12321, 0, 12322, 5, 12323, 6, 12324, 5, 12352, 4, 12339, 4, 12344};

                        EGLConfig[] arrayOfEGLConfig = new EGLConfig[1];
                        // FASTEST
                        EGLConfigChooser configChooser = new EGLConfigChooser(new EGLConfigStrategy("FASTEST"));
                        if (configChooser.chooseConfig(GLRenderMgr.this.egl, GLRenderMgr.this.eglDisplay)){
                            arrayOfEGLConfig[0] = configChooser.getConfig();
                        }
                        else{
                            Logger2.log(tag, 0, 10,
                                    "MediaPlayerMgr", "setEGLConfigChooser, unable to find fastest EGL config, need not set chooser");

                            //BEST
                            configChooser = new EGLConfigChooser(new EGLConfigStrategy("BEST"));
                            if (configChooser.chooseConfig(GLRenderMgr.this.egl, GLRenderMgr.this.eglDisplay)) {
                                arrayOfEGLConfig[0] = configChooser.getConfig();
                            } else {
                                Logger2.log(tag, 0, 10,
                                        "MediaPlayerMgr", "setEGLConfigChooser, unable to find best EGL config, need not set chooser");

                                //default
                                int[] arrayOfInt3 = new int[1];
                                if (!GLRenderMgr.this.egl.eglChooseConfig(GLRenderMgr.this.eglDisplay, arrayOfIntx, arrayOfEGLConfig, 1, arrayOfInt3)) {
                                    throw new Exception("eglChooseConfig failed : " + GLRenderMgr.this
                                            .eglErrorString(GLRenderMgr.this.egl.eglGetError()));
                                }
                            }
                        }
                        int[] arrayOfInt2 = {12440, 2, 12344};
                        GLRenderMgr.this.eglContext = GLRenderMgr.this.egl.eglCreateContext(GLRenderMgr.this.eglDisplay, arrayOfEGLConfig[0], EGL10.EGL_NO_CONTEXT, arrayOfInt2);
                        // A null surface passes the raw surfaceObject to EGL. If creating from the
                        // Surface throws, the raw object is tried once as a fallback.
                        try {
                            if (surface == null) {
                                GLRenderMgr.this.eglSurface = GLRenderMgr.this.egl.eglCreateWindowSurface(GLRenderMgr.this.eglDisplay, arrayOfEGLConfig[0], GLRenderMgr.this.surfaceObject, null);
                            } else {
                                GLRenderMgr.this.eglSurface = GLRenderMgr.this.egl.eglCreateWindowSurface(GLRenderMgr.this.eglDisplay, arrayOfEGLConfig[0], GLRenderMgr.this.surface, null);
                            }
                        }catch (Throwable t){
                            Logger2.logThrowable("MediaPlayerMgr",t);
                            GLRenderMgr.this.eglSurface = GLRenderMgr.this.egl.eglCreateWindowSurface(GLRenderMgr.this.eglDisplay, arrayOfEGLConfig[0], GLRenderMgr.this.surfaceObject, null);
                        }
                        // A failed eglCreateContext also ends up here, since both handles are
                        // checked together; the error code named in the first message gets its own
                        // exception text.
                        if ((GLRenderMgr.this.eglSurface == EGL10.EGL_NO_SURFACE) || (GLRenderMgr.this.eglContext == EGL10.EGL_NO_CONTEXT)) {
                            if (GLRenderMgr.this.egl.eglGetError() == 12299) {
                                throw new Exception("eglCreateWindowSurface returned  EGL_BAD_NATIVE_WINDOW. ");
                            }
                            throw new Exception("eglCreateWindowSurface failed : " + GLRenderMgr.this
                                    .eglErrorString(GLRenderMgr.this.egl.eglGetError()));
                        }

                        if (!GLRenderMgr.this.egl.eglMakeCurrent(GLRenderMgr.this.eglDisplay, GLRenderMgr.this.eglSurface, GLRenderMgr.this.eglSurface, GLRenderMgr.this.eglContext)) {
                            throw new Exception("eglMakeCurrent failed : " + GLRenderMgr.this
                                    .eglErrorString(GLRenderMgr.this.egl.eglGetError()));
                        }

                        // Confirms the new context is really current on this thread before GL
                        // calls are made through it.
                        if (!GLRenderMgr.this.eglContext.equals(GLRenderMgr.this.egl.eglGetCurrentContext()))
                            throw new Exception("mEglContext not equal currentcontext : " + GLRenderMgr.this
                                    .eglErrorString(GLRenderMgr.this.egl.eglGetError()));

                        GLRenderMgr.this.gl = GLRenderMgr.this.eglContext.getGL();

                        // The renderer learns the config and view size only after the context is
                        // current; the lock is handed over again on the now-initialised renderer.
                        GLRenderMgr.this.renderer.onSurfaceCreated((GL10) GLRenderMgr.this.gl, arrayOfEGLConfig[0]);
                        GLRenderMgr.this.renderer.onSurfaceChanged( (GL10) GLRenderMgr.this.gl, GLRenderMgr.this.viewWidth, GLRenderMgr.this.viewHeight);
                        GLRenderMgr.this.renderer.setRenderLock(GLRenderMgr.this.renderLock);

                        GLRenderMgr.this.initialized = true;
                        Logger2.log(tag, 0, 40,
                                "MediaPlayerMgr", "--------initGL done-------");
                    }
                } catch (Throwable r) {
                    // Any setup failure unbinds and destroys whatever surface and context were
                    // created and resets the handles, so the next frame retries from scratch; it
                    // also returns the lock and counts the attempt.
                    Logger2.log(tag, 0, 10,
                            "MediaPlayerMgr", "--------initGL failed------");
                    Logger2.logThrowable("MediaPlayerMgr",r);
                    if ((GLRenderMgr.this.egl != null) && (GLRenderMgr.this.eglDisplay != EGL10.EGL_NO_DISPLAY)) {
                        GLRenderMgr.this.egl.eglMakeCurrent(GLRenderMgr.this.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                        if ((GLRenderMgr.this.eglSurface != null) && (GLRenderMgr.this.eglSurface != EGL10.EGL_NO_SURFACE))
                            GLRenderMgr.this.egl.eglDestroySurface(GLRenderMgr.this.eglDisplay, GLRenderMgr.this.eglSurface);
                        if ((GLRenderMgr.this.eglContext != null) && (GLRenderMgr.this.eglContext != EGL10.EGL_NO_CONTEXT))
                            GLRenderMgr.this.egl.eglDestroyContext(GLRenderMgr.this.eglDisplay, GLRenderMgr.this.eglContext);
                    }
                    GLRenderMgr.this.eglContext = EGL10.EGL_NO_CONTEXT;
                    GLRenderMgr.this.eglSurface = EGL10.EGL_NO_SURFACE;
                    GLRenderMgr.this.renderLock.release();
                    GLRenderMgr.this.glInitRetries += 1;
                    continue;
                }

                // Format 0 takes the byte-array path; any other value takes the direct-buffer path
                // with that format passed on.
                if (GLRenderMgr.this.videoData.format == 0)
                    GLRenderMgr.this.renderer.setFrameData(GLRenderMgr.this.videoData.yData,GLRenderMgr.this.videoData.uData,GLRenderMgr.this.videoData.vData,
                            GLRenderMgr.this.videoData.yStride, GLRenderMgr.this.videoData.uvStride, GLRenderMgr.this.videoData.width, GLRenderMgr.this.videoData.height,
                            GLRenderMgr.this.videoData.angle,GLRenderMgr.this.videoData.flipped, GLRenderMgr.this.videoData.cropX, GLRenderMgr
                                    .this.videoData.cropY, GLRenderMgr.this.videoData.scaleX, GLRenderMgr.this.videoData.scaleY, GLRenderMgr.this
                                    .videoData.frameRotation, GLRenderMgr.this.videoData.offsetX, GLRenderMgr.this.videoData.offsetY);
                else {
                    GLRenderMgr.this.renderer.setFrameBuffers(GLRenderMgr.this.videoData.yBuffer,GLRenderMgr.this.videoData.uBuffer,GLRenderMgr.this.videoData.vBuffer,
                            GLRenderMgr.this.videoData.format, GLRenderMgr.this.videoData.yStride, GLRenderMgr.this.videoData.uvStride, GLRenderMgr.this.videoData.width,
                            GLRenderMgr.this.videoData.height, GLRenderMgr.this.videoData.angle, GLRenderMgr.this.videoData.flipped, GLRenderMgr.this.videoData.cropX, GLRenderMgr
                                    .this.videoData.cropY, GLRenderMgr.this.videoData.scaleX, GLRenderMgr.this.videoData.scaleY, GLRenderMgr.this
                                    .videoData.frameRotation, GLRenderMgr.this.videoData.offsetX, GLRenderMgr.this.videoData.offsetY);
                }
                // The GL interface is fetched again from the context before every draw.
                GLRenderMgr.this.gl = GLRenderMgr.this.eglContext.getGL();
                GLRenderMgr.this.renderer.onDrawFrame((GL10) GLRenderMgr.this.gl);
                //绘制一帧
                GLRenderMgr.this.egl.eglSwapBuffers(GLRenderMgr.this.eglDisplay, GLRenderMgr.this.eglSurface);
            }

            // Runs once the loop exits after stop; the renderer is released before the EGL objects
            // it drew with are destroyed.
            if (GLRenderMgr.this.renderer != null) {
                GLRenderMgr.this.renderer.release();
                GLRenderMgr.this.renderer.destroy();
            }
            GLRenderMgr.this.initialized = false;
            GLRenderMgr.this.glInitRetries = 0;

            // egl is null only if setup never began, in which case there is no context or surface
            // to destroy.
            if (GLRenderMgr.this.egl != null) {
                GLRenderMgr.this.egl.eglMakeCurrent(GLRenderMgr.this.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

                GLRenderMgr.this.egl.eglDestroyContext(GLRenderMgr.this.eglDisplay, GLRenderMgr.this.eglContext);
                GLRenderMgr.this.egl.eglDestroySurface(GLRenderMgr.this.eglDisplay, GLRenderMgr.this.eglSurface);

                GLRenderMgr.this.eglContext = EGL10.EGL_NO_CONTEXT;
                GLRenderMgr.this.eglSurface = EGL10.EGL_NO_SURFACE;

                GLRenderMgr.this.egl = null;
            }
            // Surfaces passed in directly or taken from a SurfaceHolder belong to the caller and
            // are left alone.
            if ((GLRenderMgr.this.surface != null) && (GLRenderMgr.this.surfaceObject instanceof SurfaceTexture)) {
                GLRenderMgr.this.surface.release();
            }
            // Drops plane references and sets consumed, so hasData reports no frame afterwards.
            GLRenderMgr.this.videoData.clear2();

            Logger2.log(tag, 0, 40,
                    "MediaPlayerMgr", "--------destoryGL-------");

            // A final permit so a producer that was blocked when stop ran is not left waiting.
            GLRenderMgr.this.renderLock.release();
        }
    }

    /**
     * One-slot frame holder shared by producer threads and the render thread; access is ordered by
     * renderLock and frameSemaphore rather than by synchronisation.
     */
    private class VideoData {
        public int width = 0;
        public int height = 0;
        public int yStride = 0;
        public int uvStride = 0;
        public float angle = 0.0f;
        public boolean flipped = false;
        public int cropX = 0;
        public int cropY = 0;
        public float scaleX = 1.0f;
        public float scaleY = 1.0f;
        public int frameRotation = 0;
        /**
         * Set to false by each successful set call and back to true only by clear2, so
         * requestFrame can redraw the same frame repeatedly.
         */
        public boolean consumed = true;
        public int offsetX = 0;
        public int offsetY = 0;
        public int format = 0;

        public byte[] yData = null;
        public byte[] uData = null;
        public byte[] vData = null;

        public ByteBuffer yBuffer;
        public ByteBuffer uBuffer;
        public ByteBuffer vBuffer;

        public VideoData() {
            yData = null;
            uData = null;
            vData = null;
        }

        /**
         * Keeps references to the caller's arrays rather than copies, so their content is read at
         * draw time. If any plane is null the call changes nothing and the previous frame stays.
         */
        public void setByteArrays(byte[] yb, byte[] ub, byte[] vb, int ystride, int uvstride, int width, int height, float angle, boolean d, int cropX, int cropY,
                                  float sX, float sY, int r, int offsetX, int offsetY) {

            if ((yb != null) && (ub != null) && (vb != null)) {
                this.yData = yb;
                this.uData = ub;
                this.vData = vb;

                this.width = width;
                this.height = height;
                this.yStride = ystride;
                this.uvStride = uvstride;

                this.angle = angle;
                this.flipped = d;

                this.cropX = cropX;
                this.cropY = cropY;

                this.scaleX = sX;
                this.scaleY = sY;

                this.frameRotation = r;
                this.consumed = false;

                this.offsetX = offsetX;
                this.offsetY = offsetY;
            }
        }

        /**
         * Copies the planes into direct, native-order buffers that are reused and reallocated only
         * when too small: a Y source with limit 921600 and an existing capacity of 460800 gets a
         * new 921600-byte buffer. V is optional; Y and U are required.
         */
        public void setByteBuffers(ByteBuffer yb, ByteBuffer ub, ByteBuffer vb, int format, int ystride, int uvstride, int width, int height, float angle, boolean d, int cropX, int cropY,
                                   float sX, float sY, int r, int offsetX, int offsetY) {
            if ((yb != null) && (ub != null)) {

                //Y
                if ((this.yBuffer == null) || ((this.yBuffer != null) && (this.yBuffer.capacity() < yb.limit()))) {
                    if (this.yBuffer != null) {
                        this.yBuffer.clear();
                    }
                    this.yBuffer = ByteBuffer.allocateDirect(yb.limit());
                    this.yBuffer.order(ByteOrder.nativeOrder());
                }

                //U
                if ((this.uBuffer == null) || ((this.uBuffer != null) && (this.uBuffer.capacity() < ub.limit()))) {
                    if (this.uBuffer != null) {
                        this.uBuffer.clear();
                    }
                    this.uBuffer = ByteBuffer.allocateDirect(ub.limit());
                    this.uBuffer.order(ByteOrder.nativeOrder());
                }

                //V
                if ((vb != null) && ((this.vBuffer == null) || ((this.vBuffer != null) && (this.vBuffer.capacity() < vb.limit())))) {
                    if (this.vBuffer != null) {
                        this.vBuffer.clear();
                    }
                    this.vBuffer = ByteBuffer.allocateDirect(vb.limit());
                    this.vBuffer.order(ByteOrder.nativeOrder());
                }

                // put copies from the source's position up to its limit; resetting position to 0
                // lets the renderer read the plane from the start.
                this.yBuffer.put(yb);
                this.yBuffer.position(0);

                this.uBuffer.put(ub);
                this.uBuffer.position(0);

                if(null != vb){
                    this.vBuffer.put(vb);
                    this.vBuffer.position(0);
                }


                this.format = format;
                this.width = width;
                this.height = height;
                this.yStride = ystride;
                this.uvStride = uvstride;

                this.angle = angle;
                this.flipped = d;

                this.cropX = cropX;
                this.cropY = cropY;

                this.scaleX = sX;
                this.scaleY = sY;

                this.frameRotation = r;
                this.consumed = false;

                this.offsetX = offsetX;
                this.offsetY = offsetY;
            }
        }

        /**
         * Byte-array frames need all three non-empty planes; buffer frames need Y and U buffers
         * backed by arrays. Both also need an unconsumed frame.
         */
        public boolean hasData() {
            if (((this.format == 0) && (this.yData != null) && (this.yData.length > 0) && (this.uData != null) && (this.uData.length > 0) && (this.vData != null) && (this.vData.length > 0) && (!this.consumed))

                    || ((this.format != 0) && (this.yBuffer != null) && (this.yBuffer.hasArray()) && (this.uBuffer != null) && (this.uBuffer.hasArray()) && (!this.consumed)))
                return true;

            return false;
        }

        public void clear2() {
            this.yData = null;
            this.uData = null;
            this.vData = null;
            this.width = 0;
            this.height = 0;
            this.yStride = 0;
            this.uvStride = 0;
            this.angle = 0.0f;
            this.flipped = false;
            this.cropX = 0;
            this.cropY = 0;
            this.scaleX = 1.0f;
            this.scaleY = 1.0f;
            this.frameRotation = 0;
            this.consumed = true;
            this.format = 0;
            this.offsetX = 0;
            this.offsetY = 0;
        }
    }

    @TargetApi(14)
    private String eglErrorString(int error) {
        if (Build.VERSION.SDK_INT >= 14) {
            return GLUtils.getEGLErrorString(error);
        } else {
            return "err: " + error;
        }
    }
}
