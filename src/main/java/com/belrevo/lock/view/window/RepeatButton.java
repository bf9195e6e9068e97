/*
 * An ImageButton that tells its NumberPicker2 when a press ends, so that a long-press repeat
 * started by the picker stops. Which stop method it calls depends only on whether its own id is
 * increment or decrement. setPicker must be called before any event reaches notifyPicker.
 */
package com.belrevo.lock.view.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.belrevo.lock.R;

/**
 * Repeater button.
 *
 */
public class RepeatButton extends ImageButton {

    public RepeatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RepeatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RepeatButton(Context context) {
        super(context);
    }

    /**
     * Listener placeholder.
     */
    private NumberPicker2 picker;

    /**
     * @param picker Listener to inform on clicks.
     */
    public void setPicker(NumberPicker2 picker) {
        this.picker = picker;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        // Events still go to super afterwards, so normal click and long-click handling keep
        // working.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        handleTouch(event);
        return super.onTrackballEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode
                || KeyEvent.KEYCODE_ENTER == keyCode) {
            notifyPicker();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Handles the touch events.
     *
     * @param event The event.
     */
    private void handleTouch(MotionEvent event) {
        // Both lifting the finger and a cancelled gesture end repeating, so a press that is
        // intercepted or slides away does not keep counting.
        if (MotionEvent.ACTION_CANCEL == event.getAction()
                || MotionEvent.ACTION_UP == event.getAction()) {

        	notifyPicker();
        }
    }
    
    private void notifyPicker(){
    	if (R.id.increment == getId()) {
            picker.stopIncrement();
        } else if (R.id.decrement == getId()) {
            picker.stopDecrement();
        }
    }
}
