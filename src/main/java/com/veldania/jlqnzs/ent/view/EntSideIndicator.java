/*
 * Draws a small side marker: a collapse arrow, an expand arrow or a centered indicator icon,
 * chosen by showType, with optional text to its right and, for any type other than 0, a vertical
 * line down its middle. The drawable sizes are read once at construction and drive both onMeasure
 * and onDraw, so every bound comes from baseWidth and baseHeight. Layout attributes set the type,
 * line color, text, text size and padding. setText re-measures the text and requests a new layout,
 * while setShowStyle only redraws.
 */
package com.veldania.jlqnzs.ent.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.veldania.jlqnzs.R;

public class EntSideIndicator extends View {

	//显示类型
	private int showType = 0;//0 折叠 1 展开

	//折叠箭头 
	private Drawable expandDrawable;
	
	//展开箭头
	private Drawable shrinkDrawable;
	//皇冠箭头
	private Drawable indicatorDrawable;
	
	//箭头区域绘制的线的颜色
	private int lineColor = 0xff666666;
	//箭头的宽度 
	private int baseWidth;
	//箭头高度
	private int baseHeight;
	//折线宽度
	private int lineWidth = 4;
	//文字
	private String mText;
	//文字大小
	private float textSize ;
	//文字画笔
	private Paint textPaint;
	//文字颜色
	private int textColor;
	//文字高度
	private int textHeight;
	/**
	 * Gap in pixels between the arrow box and the text, read from the textPadding attribute with a
	 * default of 10.
	 */
	private float textPadding;
	//文字宽度
	private int textWidth;
	//皇冠图标高度
	private int indicatorHeight;
	//皇冠图标的宽度 
	private int indicatorWidth;
	/**
	 * Paint for the vertical line; the text uses textPaint instead.
	 */
	private Paint mPaint;

	public EntSideIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDrawable(attrs);
	}

	public EntSideIndicator(Context context) {
		super(context, null);
		initDrawable(null);
	}

	public EntSideIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDrawable(attrs);
	}
	
	private void initDrawable(AttributeSet attrs){
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTypeface(Typeface.DEFAULT);
		mPaint.setAntiAlias(true);
		
		expandDrawable = this.getContext().getResources().getDrawable(R.drawable.ent_consume_record_shrink);
		shrinkDrawable = this.getContext().getResources().getDrawable(R.drawable.ent_consume_record_expand);
		indicatorDrawable = this.getContext().getResources().getDrawable(R.drawable.ent_consume_record_indicator);
		
		// Only expandDrawable's size is read, so both arrow states and the line position share one
		// box of baseWidth by baseHeight.
		baseWidth = expandDrawable.getIntrinsicWidth();
		baseHeight = expandDrawable.getIntrinsicHeight();
		indicatorWidth     = indicatorDrawable.getIntrinsicWidth();
		indicatorHeight    = indicatorDrawable.getIntrinsicHeight();
		textColor = 0xff666666;
		if(attrs != null){
			TypedArray typedArray = this.getContext().getTheme().obtainStyledAttributes(attrs,R.styleable.ent_slid_indicator, 0, 0);
			try{
				showType = typedArray.getInteger(R.styleable.ent_slid_indicator_ent_showType, 0);
				// The attribute holds a color resource id, which is resolved to a color here;
				// without the attribute, ent_goodsdetail_line is used.
				int res = typedArray.getResourceId(R.styleable.ent_slid_indicator_ent_lineColor, R.color.ent_goodsdetail_line);
				lineColor = this.getContext().getResources().getColor(res);
				textPadding = typedArray.getDimension(R.styleable.ent_slid_indicator_ent_textPadding, 10);
				// Defaults to 13 pixels; initTextPaint runs after this block, so the paint is
				// built with this size and the text read next.
				textSize = typedArray.getDimension(R.styleable.ent_slid_indicator_ent_textSize, 13);
				mText = typedArray.getString(R.styleable.ent_slid_indicator_ent_text);

				Log.i("1132", "text = "+mText + " lineColor = "+lineColor+ " textColor = " +textColor +" textPadding = "+textPadding);
			}finally{
				typedArray.recycle();
			}
		}
		this.initTextPaint();
	}
	
	private void initTextPaint() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);

		textPaint.setColor(textColor);
		// textWidth and textHeight are measured only here; setText calls this again and requests
		// a new layout.
		if (!TextUtils.isEmpty(mText)) {
			Rect bounds = new Rect();
			textPaint.getTextBounds(mText, 0, mText.length(), bounds);
			textHeight = bounds.height();
			textWidth = bounds.width();
		}
		Log.i("1132", "textHeight = "+textHeight + " textWidth = "+textWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		//高度模式
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpe = MeasureSpec.getSize(heightMeasureSpec);
		int h = heightSpe;
		// Height for type 2 and above: an exact spec is used as given, AT_MOST is capped at twice
		// baseWidth (baseWidth 40 and a limit of 60 give 60), and an unspecified spec gives 80.
		if(heightMode == MeasureSpec.EXACTLY){
			h = heightSpe;
		}else if(heightMode == MeasureSpec.AT_MOST){
			h = Math.min(baseWidth * 2, heightSpe);
		}else {
			h = baseWidth * 2;
		}
		
		// Width is baseWidth alone without text, else baseWidth + textWidth + textPadding + 1,
		// truncated (40 + 60 + 10 + 1 = 111). Types 0 and 1 get a square height of baseWidth,
		// ignoring h.
		setMeasuredDimension((int)(TextUtils.isEmpty(mText)?baseWidth:baseWidth + textWidth + textPadding + 1) , (showType == 0 || showType == 1)? baseWidth:h);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(showType != 0){
			//绘制边框线 
			mPaint.setColor(lineColor);
			mPaint.setStrokeWidth(lineWidth);
			// The line runs through the middle of the arrow box, at x = baseWidth/2, across the
			// full measured height.
			canvas.drawLine(baseWidth/2, 0, baseWidth/2, this.getHeight(), mPaint);
		}
		//绘制文字 
		if(!TextUtils.isEmpty(mText)){
			// Text is drawn before the icon, so the icon paints over any text it overlaps.
			drawText(canvas);
		}
		//绘制箭头 
		drawIndicator(canvas);
	}
	
	private void drawText(Canvas canvas){
		// Text starts just past the box and the padding; its baseline is baseHeight - textHeight/2
		// with integer halving (40 and 21 give 30), or 0 when the text is at least as tall as the
		// box.
		canvas.drawText(mText, baseWidth+textPadding, (baseHeight-textHeight) > 0
				? (baseHeight-textHeight/2) : 0, textPaint);
	}
	
	/**
	 * 设置显示样式
	 * @param style
	 */
	public void setShowStyle(int style){
		// Only redraws; a size that depends on showType is recomputed at the next layout pass.
		this.showType = style;
		this.invalidate();
	}
	
	private void drawIndicator(Canvas canvas){
		switch(showType){
		case 0:
			//折叠状态
			expandDrawable.setBounds(0, 0, baseWidth, baseHeight);
			expandDrawable.draw(canvas);
			break;
		case 1:
			//展开状态
			shrinkDrawable.setBounds(0, 0,baseWidth,baseHeight);
			shrinkDrawable.draw(canvas);
			break;
		// Centers the icon horizontally in the box and vertically on baseHeight/2 below the top
		// padding: with baseWidth 40 and indicatorWidth 20, it spans x 10 to 30.
		case 2:
			//存在指示器
			indicatorDrawable.setBounds((baseWidth-indicatorWidth)/2, this.getPaddingTop()+baseHeight/2-indicatorHeight/2,
					baseWidth/2+indicatorWidth/2,baseHeight/2+indicatorHeight/2+this.getPaddingTop());
			indicatorDrawable.draw(canvas);
			break;
		// Any other value draws no icon, though the line is still drawn.
		default:
			break;
		}
	}

	public void setText(String text) {
		mText = text;
		this.initTextPaint();
		// A new layout is needed because the measured width depends on textWidth.
		this.requestLayout();
		this.invalidate();
	}
}
