/*
 * A TextView that paints a progress bar beneath its text: a full background, green in the INIT
 * state and blue otherwise, then a lighter fill whose width is percent/max of the canvas, so 30 of
 * 100 on 200 pixels fills 60.
 */
package com.alvirel.score;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class ProgressBar extends TextView{
	public int BLUE = 0xFF2D7DE0;
	public int WHITE_BLUE = 0xFF62A4F2;
	public int BLACK = 0xFF000000;
	public int GREEN = 0xFF44C03C;
	int percent,max;
	public int state;
	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		percent = 0;
		max = 100;
		state = DownloadObject.INIT;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		if(state==DownloadObject.INIT){
			p.setColor(GREEN);
		}else{
			p.setColor(BLUE);
		}
		canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), p);
		p.setColor(WHITE_BLUE);
		int len =(int)((float)this.percent/max*canvas.getWidth());
		canvas.drawRect(0, 0, len, this.getHeight(), p);
		super.onDraw(canvas);
	}
	public void setMax(int max){
		this.max = max;
	}
	/**
	 * postInvalidate lets a download thread call this directly, without being on the UI thread.
	 */
	public void setProgress(int s){
		percent = s;
		postInvalidate();
	}
}
