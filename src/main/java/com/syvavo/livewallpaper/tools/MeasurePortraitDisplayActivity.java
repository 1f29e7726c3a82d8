/*
 * Stores the default display's width and height in Prefs as the portrait size, then sets an empty
 * vertical layout and posts a task to it. That task runs once the layout is attached. It reads the
 * visible display frame and the content view's position, derives heights from them, and then
 * finishes the activity. Only the width and height are written to Prefs.
 */
package com.syvavo.livewallpaper.tools;

import airborne.cfhalloween.Prefs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * A simple plain activity to measure the display properties
 */
public class MeasurePortraitDisplayActivity extends Activity {
    private static final String LOGTAG = Prefs.createLogtag(MeasurePortraitDisplayActivity.class.getSimpleName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display display = getWindowManager().getDefaultDisplay();
        int newWidth = display.getWidth();  // deprecated
        int newHeight = display.getHeight();  // deprecated
        Prefs.setPortraitWidth(newWidth);
        Prefs.setPortraitHeight(newHeight);

        LinearLayout lySpin = new LinearLayout(this);        
        lySpin.setOrientation(LinearLayout.VERTICAL);
        // A view posts its runnable only once attached, so it is the content view.
        setContentView(lySpin);

        // Deferring the work until after attachment gives getTop and getBottom real positions
        // rather than zeros.
        lySpin.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                Window window = MeasurePortraitDisplayActivity.this.getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rect);
                // The visible frame starts below the status bar, so its top equals the status bar
                // height, for example 63.
                int statusBarHeight = rect.top;
                int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
                // For example, a content top of 119 with a status bar of 63 gives a title bar of
                // 56.
                int titleBarHeight = contentViewTop - statusBarHeight;
                
                if (window != null) {
                    // The visible display frame 
                    Rect frame = new Rect();
                    window.getDecorView().getWindowVisibleDisplayFrame(frame);

                    // The top of contents view (below the title but above the keyboard)
                    View contentsView = window.findViewById(Window.ID_ANDROID_CONTENT);
                    
                    // Height of the display
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    // Keyboard height is the display height minus the content bottom plus the
                    // frame top, for example 1920 - 1857 + 63 = 126.
                    int displayHeight = display.getHeight();
                    
                    // Calc keyboard height
                    int keyboardHeight = displayHeight - contentsView.getBottom() + frame.top;
                }
                
                // Finishing here rather than in onCreate keeps the window alive until the
                // measurement has run.
                finish();
            }
        });
        
    }    	
}
