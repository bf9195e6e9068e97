/*
 * Handles the two buttons of SettingActivity's time-range dialog. adjust_cancle saves the start
 * and end picked on the four number pickers, turns sleep on and updates the horizontal text.
 * adjust_confim turns sleep off. Both close the dialog and refresh the states. Every click then
 * sends the time_sleep action to AutoLockService.
 */
package com.belrevo.lock;

import android.content.Intent;
import android.view.View;

import com.belrevo.lock.server.AutoLockService;
import com.belrevo.lock.util.AppUtils;

import net.simonvt.numberpicker.NumberPicker;

class TimeRangeListener implements View.OnClickListener {
    final SettingActivity activity;
    private final NumberPicker hourStart;
    private final NumberPicker minuteStart;
    private final NumberPicker hourEnd;
    private final NumberPicker minuteEnd;

    TimeRangeListener(SettingActivity activity, NumberPicker hourStart, NumberPicker minuteStart, NumberPicker hourEnd, NumberPicker minuteEnd) {
        this.activity = activity;
        this.hourStart = hourStart;
        this.minuteStart = minuteStart;
        this.hourEnd = hourEnd;
        this.minuteEnd = minuteEnd;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.adjust_cancle:
            // Each time is counted in minutes from midnight, so 22:30 gives 22*60+30 = 1350.
            final int startValue = hourStart.getValue() * 60 + minuteStart.getValue();
            final int endValue = hourEnd.getValue() * 60 + minuteEnd.getValue();
            activity.app.setSleepStart(startValue);
            activity.app.setSleepFinish(endValue);
            activity.app.setSleepEnabled(true);
            activity.refreshState();
            activity.dialog.cancel();
            // This runs after refreshState, so the range text replaces whatever the refresh wrote
            // to horizontalText.
            activity.horizontalText.setText(String.format("%s-%s时段,光感暂停",
                    AppUtils.formatMinutesSecondsPadded(startValue),
                    AppUtils.formatMinutesSecondsPadded(endValue)));
            break;
        case R.id.adjust_confim:
            // Only the enabled flag is cleared. The saved start and finish stay as they were.
            activity.app.setSleepEnabled(false);
            activity.dialog.cancel();
            activity.refreshState();
            break;
        }
        // Runs after the switch for any view id, including ids the switch does not handle.
        activity.startService(new Intent(activity, AutoLockService.class).setAction("time_sleep"));
    }
}
