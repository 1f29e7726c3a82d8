/*
 * A keyboard view that paints each key's icon again after the default drawing, fitted to the key,
 * and remaps long presses. onDraw picks the icon inset by display size. onLongPress turns a
 * lower-case letter into its upper-case code and delete into a space, passing every other key to
 * the default handling.
 */
package com.aldetix.halloween;

import android.content.Context;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import java.util.List;

public class LatinKeyboardView extends KeyboardView
{

	static final int KEYCODE_OPTIONS = -100;
	static final int KEYCODE_CHANGE_UP = -200;
	static final int KEYCODE_CHANGE_DOWN = -300;
	static final int KEYCODE_CHANGE_THEME = -500;
	static final int KEYCODE_NKFURI=-4;
	static final int KEYCODE_NUMBERMODECHANGE=-150;
	
	static final int KEYCODE_LOKI=-6;
	static final int KEYCODE_IRONMAN=-7;
	static final int KEYCODE_HULK=-8;
	static final int KEYCODE_HOKEY=-9;
	static final int KYCODE_CANCEL=-10;
	static final int KYCODE_BLACKWIDOW=-11;
	static final int KYCODE_MARVEL=-12;
	KeyboardView lm;
	
	public LatinKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
         DisplayMetrics metrics = this.getContext() .getResources().getDisplayMetrics();
		
		int screenWidth=metrics.widthPixels;
		int screenHeight=metrics.heightPixels;
        
		List<Keyboard.Key> keys=getKeyboard().getKeys();
        for(Keyboard.Key key: keys)
        {
        	if (key.icon!=null) {
			
        		// On a 240×320 display in either orientation, the icon starts at the key origin
        		// and is one pixel narrower. Elsewhere it is inset by 2,5 and shrunk by 4. For
        		// example, a 60×50 key at (10,20) gets a 56×46 icon at (12,25).
        		if( (screenWidth==240 && screenHeight==320) ||  (screenHeight==240 && screenWidth==320) )
			{
				int drawableX = key.x + 0;
				int drawableY = key.y + 0 ;
	        	canvas.translate(drawableX, drawableY);
	   		    key.icon.setBounds(0, 0, key.width-1, key.height);
	   		    
	   		    key.icon.draw(canvas);
	   		    // Translating back restores the canvas origin for the next key.
	   		    canvas.translate(-drawableX, -drawableY);
			}
        		else
        	{
	        	int drawableX = key.x + 2;
	        	int drawableY = key.y + 5 ;
	        	canvas.translate(drawableX, drawableY);
	   		    key.icon.setBounds(0, 0, key.width-4, key.height-4);
	   		    
	   		    key.icon.draw(canvas);
	   		    canvas.translate(-drawableX, -drawableY);
        	}
        	}
        }
    }
	
	public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	// A long press on a letter sends its upper-case code, on delete a space.
	@Override
	 protected boolean onLongPress(Keyboard.Key popupKey) {
		// Subtracting 32 maps ASCII lower case to upper case, so 'a' (97) becomes 'A' (65). The
		// positive-code check excludes the negative special key codes.
		if(Character.isLetter((char)popupKey.codes[0]) && popupKey.codes[0]>0)
		{
			getOnKeyboardActionListener().onKey(popupKey.codes[0]-32, null);
			return true;
		}
		else if(popupKey.codes[0]==Keyboard.KEYCODE_DELETE)
		{
			// The space is sent through the listener before returning, yet the method reports
			// false rather than true.
			getOnKeyboardActionListener().onKey(32, null);
			return false;
		}
	        
	        return super.onLongPress(popupKey);
	    }

}
