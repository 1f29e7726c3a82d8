/*
 * Hosts LiveWallpaperService's engine the way the system would. It builds the service with
 * Robolectric, gives the engine a wrapper and a surface holder whose canvas draws into a
 * screen-sized bitmap, then calls create, surface-created and surface-changed in that order. After
 * construction, setVisible, run, scrollTo and tap feed events to the engine, and frame holds
 * whatever was drawn last.
 */
package airborne.cfhalloween;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.android.internal.view.BaseSurfaceHolder;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Android's side of a live wallpaper, which Robolectric lacks: starts the service, attaches an
 * engine with a surface backed by a bitmap, and reports visibility, scrolling and touches to it.
 */
class WallpaperHost {
    /**
     * Clock step for each looper task; 40 ms is 25 frames a second.
     */
    static final int FRAME_MILLIS = 40;

    final LiveWallpaperService service;
    final WallpaperService.Engine engine;
    final Bitmap frame;

    WallpaperHost(boolean preview) throws Exception {
        service = Robolectric.setupService(LiveWallpaperService.class);
        engine = service.onCreateEngine();
        // allocateInstance creates the wrapper without running any constructor, leaving every
        // field at its default except mIsPreview, which the engine is given through
        // mIWallpaperEngine.
        Class<?> wrapperClass = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
        Object wrapper = unsafe("allocateInstance", Class.class).invoke(unsafeInstance(), wrapperClass);
        set(wrapperClass, wrapper, "mIsPreview", preview);
        set(WallpaperService.Engine.class, engine, "mIWallpaperEngine", wrapper);

        // The size comes from ResourceManager's screen fields, which must be non-zero before a
        // host is built, because createBitmap rejects zero sizes.
        Rect screen = new Rect(0, 0, ResourceManager.screenWidth, ResourceManager.screenHeight);
        frame = Bitmap.createBitmap(screen.width(), screen.height(), Bitmap.Config.ARGB_8888);
        BaseSurfaceHolder holder = new BaseSurfaceHolder() {
            @Override public void onUpdateSurface() {}
            @Override public void onRelayoutContainer() {}
            @Override public boolean onAllowLockCanvas() { return true; }
            @Override public boolean isCreating() { return false; }
            @Override public void setFixedSize(int width, int height) {}
            @Override public void setKeepScreenOn(boolean screenOn) {}
            @Override public Rect getSurfaceFrame() { return screen; }
            // Every lock hands out a new canvas over the same bitmap, so posting needs no copy and
            // frame always shows the latest drawing.
            @Override public Canvas lockCanvas() { return new Canvas(frame); }
            @Override public void unlockCanvasAndPost(Canvas canvas) {}
        };
        set(WallpaperService.Engine.class, engine, "mSurfaceHolder", holder);
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, screen.width(), screen.height());
    }

    void setVisible(boolean visible) {
        engine.onVisibilityChanged(visible);
    }

    /** Runs the main looper for the given time, a frame's worth of clock before each task. */
    void run(long millis) {
        // Rounds up to whole frames: 3000 ms is 75 steps and 50 ms would be 2. Each step advances
        // the clock by 40 ms, then runs at most one main-looper task.
        for (long t = 0; t < millis; t += FRAME_MILLIS) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME_MILLIS));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    void scrollTo(float xOffset) {
        // Only the x offset changes; y stays 0.5, and an x step of 0.25 describes five pages.
        engine.onOffsetsChanged(xOffset, 0.5f, 0.25f, 0f, 0, 0);
    }

    void tap(float x, float y) {
        // Both events share one down time, and the up event is stamped 50 ms after it.
        long now = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        engine.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A private part of the service, such as one of its sprites. */
    @SuppressWarnings("unchecked")
    <T> T part(String name) throws Exception {
        // The field is read from the service instance and cast to whatever the caller expects, so
        // a wrong type only fails where the result is used.
        Field f = LiveWallpaperService.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(service);
    }

    private static Object unsafeInstance() throws Exception {
        // The Unsafe singleton is held in the private static field theUnsafe, so it is read
        // reflectively with a null target.
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        return f.get(null);
    }

    private static java.lang.reflect.Method unsafe(String name, Class<?>... types) throws Exception {
        return Class.forName("sun.misc.Unsafe").getMethod(name, types);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
