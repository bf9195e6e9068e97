package com.belrevo.lock.view.window;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.ArrayList;

class ResultClickListener implements View.OnClickListener {
    final InputDialog.ContentLayout contentLayout;

    @Override
    public void onClick(View view)
    {
        int itemCount = contentLayout.itemContainer.getChildCount();
        ArrayList<String> strs = new ArrayList<String>();
        ArrayList<Boolean> check = new ArrayList<Boolean>();
        ArrayList<Integer> radios = new ArrayList<Integer>();
        for(int i = 0; i < itemCount; i++)
        {
            Object obj = contentLayout.itemContainer.getChildAt(i).getTag();
            if(obj != null && obj.toString().equals("EditText"))
            {
                LinearLayout tempLayout = (LinearLayout)contentLayout.itemContainer.getChildAt(i);
                strs.add(((EditText)tempLayout.getChildAt(tempLayout.getChildCount() - 1)).getText().toString());
            }
            if(obj != null && obj.toString().equals("CheckBox"))
                check.add(((CheckBox)((LinearLayout)contentLayout.itemContainer.getChildAt(i)).getChildAt(0)).isChecked());
            if(obj != null && obj.toString().equals("RadioGroup"))
                radios.add(((RadioGroup)((LinearLayout)contentLayout.itemContainer.getChildAt(i)).getChildAt(0)).getCheckedRadioButtonId());
        }

        if(listener != null)
            listener.onClick(strs, check, radios, Integer.parseInt(button.getTag().toString()));
    }

    private final InputDialog.ButtonResultListener listener;
    private final Button button;

    ResultClickListener(InputDialog.ContentLayout contentLayout, InputDialog.ButtonResultListener listener, Button button)
    {
        this.contentLayout = contentLayout;
        this.listener = listener;
        this.button = button;
    }
}
