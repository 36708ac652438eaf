/*
 * Draws a vertical A to Z index bar and turns touches on it into letter selections.
 * dispatchTouchEvent maps the touch height to a letter. On each change it notifies the
 * OnLetterChangedListener, shows the letter in a small centred dialog (LetterPopup) and redraws
 * with that letter in bold. Lifting or cancelling the touch clears the selection and closes the
 * dialog. selectedIndex is the state shared by touch handling and onDraw, with -1 meaning nothing
 * is selected.
 */
package com.common.account.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.common.common.BaseActivityHelper;
import com.common.common.UserAppHelper;
import com.common.common.ct.CtUrlHelper;
import com.common.common.utils.SystemUtils;

public class LoginSelectCnBar extends View {
	private Context context;
	// 触摸事件
	private OnLetterChangedListener listener;
	// 字母Popup
	private LetterPopup popup;

	private int selectedIndex = -1;
	private Paint normalPaint; // 默认画笔
	private Paint selectedPaint; // 选中的画笔

	// 字母集
	private String[] letters = {
			"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
	};


	// 横竖屏适配尺寸
	private int adjustForOrientation(int size) {
		// In landscape the size drops by 2, so 10 dp becomes 8 dp. The context from UserAppHelper
		// must be an Activity for the cast.
		return BaseActivityHelper.isPortrait((Activity) UserAppHelper.getInstance().getContext()) ? size : size - 2;
	}

	/**
	 * The paints are created once here and reconfigured on every onDraw.
	 */
	private void initPopup(@Nullable AttributeSet attrs) {
		// 初始化各画笔
		normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 初始化Popup
		popup = new LetterPopup(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The index is the touch height as a fraction of the view height, times 26, truncated. For
		// example, y 130 in a 520 px bar gives 6.5, so index 6 ("G"). The listener and popup fire
		// only when the index changes and lies between 0 and 25.
		int action = event.getAction();
		float y = event.getY();
		int newIndex;
		final int oldIndex = selectedIndex;
		final OnLetterChangedListener listener = this.listener;
		// The end of the gesture, an up or a cancel, clears the selection and the popup.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			selectedIndex = -1;
			invalidate();
			if (popup != null) {
				popup.dismissPopup();
			}
		} else {
			// 获取触摸的字母的索引
			newIndex = (int) (y / getHeight() * letters.length);
			// 判断是否发生了变化
			if (oldIndex != newIndex && newIndex >= 0
					&& newIndex < letters.length) {
				if (listener != null) {
					listener.onLetterChanged(letters[newIndex]);
				}
				if (popup != null) {
					popup.showLetter(letters[newIndex]);
				}
				selectedIndex = newIndex;
				invalidate();
			}
		}
		// Returning true for every event keeps the whole gesture, including moves and the final
		// up, coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 获取控件高度和宽度
		int height = getHeight();
		int width = getWidth();
		// 获取每个字母的高度
		int singleHeight = height / letters.length;
		// 设置默认画笔颜色
		normalPaint.setColor(Color.BLACK);
		normalPaint.setTextSize(SystemUtils.dpToPx(context, adjustForOrientation(10)));
		normalPaint.setTypeface(Typeface.DEFAULT);
		// 设置选中的画笔颜色
		selectedPaint.setColor(Color.BLACK);
		selectedPaint.setTextSize(SystemUtils.dpToPx(context, adjustForOrientation(10)));
		selectedPaint.setTypeface(Typeface.DEFAULT);
		// Only fake bold sets the selected letter apart; both paints share the same color and
		// size.
		selectedPaint.setFakeBoldText(true);
		// Each letter gets height / 26 pixels (integer division) and is drawn with its baseline at
		// the bottom of its slot, centred by half its measured width. For example, a 520 px bar
		// gives 20 px slots, so "A" sits on baseline 20 and "B" on 40.
		for (int i = 0; i < letters.length; i++) {
			// 获取当前字母
			String letter = letters[i];
			// 如果字母是选中的字母
			if (i == selectedIndex) {
				// 绘制选中的字母
				canvas.drawText(letter, width / 2.0f - selectedPaint.measureText(letter) / 2.0f, singleHeight * i + singleHeight, selectedPaint);
			} else {
				// 绘制默认状态的字母
				canvas.drawText(letter, width / 2.0f - normalPaint.measureText(letter) / 2.0f, singleHeight * i + singleHeight, normalPaint);
			}

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 设置触摸回调监听
	 */
	public void setOnTouchingLetterChangedListener(
			OnLetterChangedListener listener) {
		this.listener = listener;
	}



	// 字母触摸监听
	public interface OnLetterChangedListener {
		/**
		 * 触摸到字母
		 */
		void onLetterChanged(String letter);
	}

	public LoginSelectCnBar(Context context) {
		super(context);

		this.context = context;
		initPopup(null);
	}

	public LoginSelectCnBar(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPopup(attrs);
	}

	public LoginSelectCnBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initPopup(attrs);
	}


	// 字母Popup
	public class LetterPopup {
		private Dialog dialog;
		private RelativeLayout layout;
		private TextView textView;

		public LetterPopup(Context context) {
			// The dialog style and the background drawable are looked up by resource name at run
			// time.
			int style = CtUrlHelper.getIdByName("style", "dialog");
			dialog = new Dialog(context, style);
			layout = new RelativeLayout(context);
			textView = new TextView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(textView, params);
			layout.setBackgroundResource(CtUrlHelper.getIdByName("drawable", "login_shape_round_bg_gray"));
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

			// The Gravity.CENTER assigned to the attributes below replaces this BOTTOM gravity,
			// since both set the same window attribute, so the 60 by 60 dp popup ends up centred.
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			// 获取当前window
			Window window = dialog.getWindow();
			// 先拿到decorView，取消其padding值，其中默认状态下最外层布局就是decorView
			window.getDecorView().setPadding(0, 0, 0, 0);
			// 获取LayoutParams对象
			WindowManager.LayoutParams attributes = window.getAttributes();
			// 修改window的参数设置
			attributes.width = SystemUtils.dpToPx(LoginSelectCnBar.this.context, 60);
			attributes.height = SystemUtils.dpToPx(LoginSelectCnBar.this.context, 60);
			attributes.gravity = Gravity.CENTER;

			// 设置
			window.setAttributes(attributes);

			dialog.setContentView(layout);
		}

		/**
		 * 隐藏popup
		 */
		public void dismissPopup() {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		/**
		 * 展示popup
		 */
		public void showLetter(String letter) {
			if (textView != null) {
				textView.setText(letter);
			}
			if (dialog != null) {
				// The dialog is opened once per gesture; later letters only change the text of the
				// open dialog.
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		}
	}
}
