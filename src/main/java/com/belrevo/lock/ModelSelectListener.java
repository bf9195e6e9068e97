/*
 * One listener serves the four model rows and the confirm and cancel buttons of SettingActivity's
 * model dialog. A row tap stores a pending modelType and highlights only that row's image. Confirm
 * saves modelType and refreshes the label, and cancel only closes the dialog.
 */
package com.belrevo.lock;

import android.view.View;
import android.widget.ImageView;

import com.belrevo.lock.app.AppConstants;

class ModelSelectListener implements View.OnClickListener {
    final SettingActivity activity;
    private final ImageView first;
    private final ImageView second;
    private final ImageView third;
    private final ImageView fourth;

    ModelSelectListener(SettingActivity activity, ImageView first,
            ImageView second, ImageView third, ImageView fourth) {
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public void onClick(View v) {
        // All four images are cleared first, so at most one stays highlighted. Confirm and cancel
        // clicks clear them too, just before the dialog closes.
        first.setSelected(false);
        second.setSelected(false);
        third.setSelected(false);
        fourth.setSelected(false);
        switch (v.getId()) {
        case R.id.adjust_model_select_layout_one:
            // Only the pending value changes here. Nothing is saved until adjust_confim is
            // pressed.
            activity.modelType = AppConstants.Models.MODEL_COVER;
            first.setSelected(true);
            break;
        case R.id.adjust_model_select_layout_two:
            activity.modelType = AppConstants.Models.MODEL_WAVE;
            second.setSelected(true);
            break;
        case R.id.adjust_model_select_layout_three:
            activity.modelType = AppConstants.Models.MODEL_WAVE_LOCK;
            third.setSelected(true);
            break;
        case R.id.adjust_model_select_layout_four:
            activity.modelType = AppConstants.Models.MODEL_WAVE_WAKE;
            fourth.setSelected(true);
            break;
        // No break: after saving and refreshing the text, control falls into the cancel case,
        // which closes the dialog.
        case R.id.adjust_confim:
            activity.app.setModel(activity.modelType);
            activity.refreshModelText();
        // Cancel leaves the saved model untouched, though activity.modelType keeps any row picked
        // before it.
        case R.id.adjust_cancle:
            activity.dialog.cancel();
            break;
        }
    }
}
