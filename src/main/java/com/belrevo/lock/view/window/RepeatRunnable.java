/*
 * Steps the picker by one on each run and reposts itself after picker.delay ms while incrementing
 * or decrementing is set. Increment wins if both flags are set.
 */
package com.belrevo.lock.view.window;

class RepeatRunnable implements Runnable {
    final NumberPicker2 picker;
    RepeatRunnable(NumberPicker2 picker) {
        this.picker = picker;
    }
    public void run() {
        if (picker.incrementing) {                
            picker.changeValue(picker.getValue() + 1);
            picker.handler.postDelayed(this, picker.delay);
        } else if (picker.decrementing) {
            picker.changeValue(picker.getValue() - 1);
            picker.handler.postDelayed(this, picker.delay);
        }
    }
}
