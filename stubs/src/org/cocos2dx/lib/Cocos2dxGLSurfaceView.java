package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

/**
 * Stand-in for the Cocos2d-x engine's game view. The game's scenes are native and are not drawn:
 * the view shows one plain colour and has no GL thread. Queued events run in order on the engine's
 * one render thread. It also adds the app's keyboard layout (createF3KeyboardInstance).
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private static HandlerThread sRenderThread;
    private static Handler sRenderHandler;
    private static Cocos2dxGLSurfaceView sView;

    private Cocos2dxEditBox mEditBox;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sView = this;
        setBackgroundColor(0xFF2E7D32);
        setFocusableInTouchMode(true);
    }

    /** The looper of the render thread, started on first use. */
    public static synchronized Looper getRenderLooper() {
        if (sRenderThread == null || !sRenderThread.isAlive()) {
            sRenderThread = new HandlerThread("GLThread");
            sRenderThread.start();
            sRenderHandler = new Handler(sRenderThread.getLooper());
        }
        return sRenderThread.getLooper();
    }

    @Override
    public void queueEvent(final Runnable event) {
        getRenderLooper();
        sRenderHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    event.run();
                } catch (Throwable t) {
                    // reported like an uncaught exception, but the one render thread goes on
                    Thread thread = Thread.currentThread();
                    thread.getUncaughtExceptionHandler().uncaughtException(thread, t);
                }
            }
        });
    }

    @Override
    public void onResume() {
        // no GL thread to resume
    }

    @Override
    public void onPause() {
        // no GL thread to pause
    }

    public Cocos2dxEditBox getCocos2dxEditText() {
        return mEditBox;
    }

    public void setCocos2dxEditText(Cocos2dxEditBox editBox) {
        mEditBox = editBox;
    }

    /**
     * Adds the app's keyboard layout to the game view's frame. Its game text field (a
     * Cocos2dxEditText) gets the game view and the input focus; the button ends the input as the
     * keyboard's done key.
     */
    public static void createF3KeyboardInstance(int layoutId, int editId, int buttonId) {
        ViewGroup frame = (ViewGroup) sView.getParent();
        ViewGroup keyboard = (ViewGroup) LayoutInflater.from(sView.getContext()).inflate(layoutId, frame, false);
        frame.addView(keyboard);
        for (int i = 0; i < keyboard.getChildCount(); i++) {
            if (keyboard.getChildAt(i) instanceof Cocos2dxEditText) {
                final Cocos2dxEditText field = (Cocos2dxEditText) keyboard.getChildAt(i);
                field.setMainView(sView);
                field.requestFocus();
                keyboard.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
                    }
                });
            }
        }
    }
}
