package com.belrevo.lock.view.window;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrevo.lock.R;
import com.belrevo.lock.util.AppUtils;

import java.util.ArrayList;

public class InputDialog extends Dialog {
	public ContentLayout content;
	int screenWidth;
	private Context context;
	public InputDialog(Context context) {
		super(context);
		this.context=context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new BitmapDrawable());//去除白边
		screenWidth=AppUtils.getDisplayWidth(context);
		content=new ContentLayout(context);
		content.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth*0.55), LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(content,new LinearLayout.LayoutParams((int) (screenWidth*0.85), LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void addText(String title){
		content.addTitle(title);
	}
	public void addChildView(View view){
		content.addChildView(view);
	}
	public void addLabeledInput(String title,String hint,String defContent){
		content.addLabeledInput(title, hint, defContent);
	}
	public void addInput(String defContent){
		content.addInput(defContent);
	}
	public void addLabel(String label){
		content.addLabel(label);
	}
	public void addCheckBox(String title){
		content.addCheckBoxWithNote(title, false, null);
	}
	public void addCheckBoxWithNote(String title,boolean ischeck,String note){
		content.addCheckBoxWithNote(title, ischeck, note);
	}
	public void addRadioGroup(String[] titles){
		content.addRadioGroup(titles);
	}
	public void addButtons(String[] strs,ButtonResultListener listener){
		content.addButtons(strs, listener);
	}
	public void addNumberPicker(String[] strs){
		content.addNumberPicker(strs);
	}
	public void addValueButtons(String[] strs,ButtonValuesListener listener){
		content.addValueButtons(strs, listener);
	}
	public ArrayList<EditText> getEditTexts(){
		int count=content.itemContainer.getChildCount();
		ArrayList<EditText> editTextList = new ArrayList<EditText>();
		for(int i=0;i<count;i++){
			Object obj=content.itemContainer.getChildAt(i).getTag();
			if(obj!=null&&obj.toString().equals("EditText")){
				LinearLayout row = (LinearLayout) content.itemContainer.getChildAt(i);
				editTextList.add((EditText) row.getChildAt(row.getChildCount() - 1));
			}
		}
		return editTextList;
	}
	public ArrayList<TextView> getTextViews(){
		int count=content.itemContainer.getChildCount();
		ArrayList<TextView> textViewList = new ArrayList<TextView>();
		for(int i=0;i<count;i++){
			Object obj=content.itemContainer.getChildAt(i).getTag();
			if(obj!=null&&obj.toString().equals("TextView")){
				textViewList.add((TextView)(content.itemContainer.getChildAt(i)));
			}
		}
		return textViewList;
	}

	public interface ButtonResultListener {
		public void onClick(ArrayList<String> str,ArrayList<Boolean> ischeck,ArrayList<Integer> radios,int checkedID);
	}
	public interface ButtonValuesListener {
		public void onClick(ArrayList<String> str,ArrayList<Boolean> ischeck,ArrayList<Integer> radios,ArrayList<String> pickerValues,int checkedID);
	}
	@Override
	public void show() {
		super.show();
	}

	class ContentLayout extends LinearLayout{
		LinearLayout titleBar;
		LinearLayout itemContainer;
		public ContentLayout(Context context) {
			super(context);
			setupViews();
		}
		private void setupViews(){
			setOrientation(LinearLayout.VERTICAL);
			titleBar=new LinearLayout(getContext());
			titleBar.setGravity(Gravity.CENTER);
			titleBar.setBackgroundColor(getResources().getColor(R.color.dialog_bg));
			titleBar.setPadding(AppUtils.dpToPx(context, 15), 0, AppUtils.dpToPx(context, 15), 0);
			itemContainer=new LinearLayout(getContext());
			itemContainer.setBackgroundColor(getResources().getColor(R.color.dialog_bg));
			itemContainer.setPadding(AppUtils.dpToPx(getContext(), 13), AppUtils.dpToPx(getContext(), 13), AppUtils.dpToPx(getContext(), 13), AppUtils.dpToPx(getContext(), 13));
			itemContainer.setOrientation(LinearLayout.VERTICAL);
			addView(titleBar);
			ScrollView sv=new ScrollView(getContext());
			sv.addView(itemContainer);
			addView(sv);
		}
		public void addTitle(String title){
			TextView tv=new MarqueeTextView2(this,getContext());
			tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			tv.setSingleLine(true);
			tv.setMarqueeRepeatLimit(6);
			tv.setText(title);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(24);
			tv.setLines(1);
			titleBar.addView(tv);
		}
		public void addChildView(View child){
			titleBar.addView(child);
		}
		public void addLabeledInput(String title,String hint,String defContent){
			LinearLayout itemLayout=new LinearLayout(getContext());
			itemLayout.setTag("EditText");
			itemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			itemLayout.setGravity(Gravity.CENTER_VERTICAL);
			itemLayout.setPadding(0, AppUtils.dpToPx(getContext(), 7), 0, 0);
			TextView tv=new TextView(getContext());
			tv.setPadding(0, 0, AppUtils.dpToPx(getContext(), 13), 0);
			tv.setText(title);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(16);
			EditText et=new EditText(getContext());
			et.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
			et.setTextSize(16);
			et.setHint(hint);
			if(defContent!=null){
				et.setText(defContent);
			}
			itemLayout.addView(tv);
			itemLayout.addView(et);
			itemContainer.addView(itemLayout);
		}
		public void addInput(String defContent){
			LinearLayout itemLayout=new LinearLayout(getContext());
			itemLayout.setTag("EditText");
			itemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			itemLayout.setGravity(Gravity.CENTER_VERTICAL);
			itemLayout.setPadding(0, AppUtils.dpToPx(getContext(), 7), 0, 0);
			EditText et=new EditText(getContext());
			et.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
			et.setTextSize(16);
			if(defContent!=null){
				et.setText(defContent);
			}
			itemLayout.addView(et);
			itemContainer.addView(itemLayout);
		}
		public void addLabel(String label){
			TextView tv=new TextView(getContext());
			tv.setTag("TextView");
			tv.setPadding(AppUtils.dpToPx(getContext(), 13), AppUtils.dpToPx(getContext(), 7), 0, 0);
			tv.setText(label);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(16);
			itemContainer.addView(tv);
		}
		public void addCheckBoxWithNote(String title,boolean ischeck,String note){
			LinearLayout layout=new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setTag("CheckBox");
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setPadding(AppUtils.dpToPx(getContext(), 13), AppUtils.dpToPx(getContext(), 7), 0, 0);
			CheckBox cb=new CheckBox(getContext());
			cb.setChecked(ischeck);
			cb.setText(title);
			cb.setTextColor(Color.WHITE);
			cb.setTextSize(14);
			layout.addView(cb);
			if(note!=null&&!"".equals(note)){
				TextView tv=new TextView(getContext());
				tv.setText(note);
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(10);
				tv.setGravity(Gravity.TOP);
				tv.setPadding(AppUtils.dpToPx(getContext(), 36), 0, 0, 0);
				layout.addView(tv);
			}
			itemContainer.addView(layout);
		}
		public void addRadioGroup(String[] radios){
			LinearLayout layout=new LinearLayout(getContext());
			layout.setTag("RadioGroup");
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setPadding(AppUtils.dpToPx(getContext(), 13), AppUtils.dpToPx(getContext(), 7), 0, 0);
			RadioGroup rg=new RadioGroup(getContext());
			for(int i=0;i<radios.length;i++) {
				RadioButton rb=new RadioButton(getContext());
				rb.setText(radios[i]);
				rb.setTextColor(Color.WHITE);
				rb.setTextSize(16);
				rb.setId(i);
				rg.addView(rb);
				if(i==0) {
					rb.setChecked(true);
				}
			}
			layout.addView(rg);
			itemContainer.addView(layout);
		}
		public void addNumberPicker(String[] numbers){
			if(numbers!=null&&numbers.length>0){
				NumberPicker2 picker=new NumberPicker2(getContext());
				picker.setTag("NumberPicker");
				picker.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				picker.setRangeDisplayed(1,numbers.length , numbers);
				picker.setValue(1);
				picker.setPadding(AppUtils.dpToPx(getContext(), 13), AppUtils.dpToPx(getContext(), 7), 0, 0);
				itemContainer.addView(picker);
			}
		}
		public void addButtons(String[] strs,ButtonResultListener listener){
			LinearLayout pLayout=new LinearLayout(getContext());
			pLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			pLayout.setPadding(0, AppUtils.dpToPx(getContext(), 5), 0, 0);
			ImageView img=new ImageView(getContext());
			img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			img.setBackgroundResource(R.drawable.music_list_parting);
			pLayout.addView(img);
			itemContainer.addView(pLayout);
			LinearLayout layout=new LinearLayout(getContext());
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.setPadding(0, AppUtils.dpToPx(getContext(), 7), 0,AppUtils.dpToPx(getContext(), 7));
			layout.setGravity(Gravity.CENTER_VERTICAL);
			for(int i=0;i<strs.length;i++){
				String str=strs[i];
				LinearLayout llButton=new LinearLayout(layout.getContext());
				llButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
				llButton.setGravity(Gravity.CENTER);
				Button  button = new Button(layout.getContext());
				button.setBackgroundResource(R.drawable.button_hover);
				button.setWidth(screenWidth*150/480);
				button.setTag(i);
				button.setText(str);
				button.setTextSize(17);
				button.setTextColor(Color.BLACK);
				button.setOnClickListener(new ResultClickListener(this,listener, button));
				llButton.addView(button);
				layout.addView(llButton);
			}
			itemContainer.addView(layout);
		}
		public void addValueButtons(String[] str,ButtonValuesListener listener){
			LinearLayout pLayout=new LinearLayout(getContext());
			pLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			pLayout.setPadding(0, AppUtils.dpToPx(getContext(), 5), 0, 0);
			ImageView img=new ImageView(getContext());
			img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			img.setBackgroundResource(R.drawable.music_list_parting);
			pLayout.addView(img);
			itemContainer.addView(pLayout);
			LinearLayout layout=new LinearLayout(getContext());
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.setPadding(0, AppUtils.dpToPx(getContext(), 7), 0,AppUtils.dpToPx(getContext(), 7));
			layout.setGravity(Gravity.CENTER_VERTICAL);
			for(int i=0;i<str.length;i++){
				String s=str[i];
				LinearLayout llButton=new LinearLayout(layout.getContext());
				llButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
				llButton.setGravity(Gravity.CENTER);
				Button  button = new Button(layout.getContext());
				button.setBackgroundResource(R.drawable.button_hover);
				button.setWidth(screenWidth*150/480);
				button.setTag(i);
				button.setText(s);
				button.setTextSize(17);
				button.setTextColor(Color.BLACK);
				button.setOnClickListener(new ValuesClickListener(this,listener, button));
				llButton.addView(button);
				layout.addView(llButton);
			}
			itemContainer.addView(layout);
		}
	}

}
