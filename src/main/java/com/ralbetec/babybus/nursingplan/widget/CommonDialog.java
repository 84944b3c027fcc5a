/*
 * Shows a message with up to two buttons whose clicks are passed on to a DialogClickListener,
 * sized as a fraction of the window width. Constructors only store settings, and onCreate builds
 * everything only while the owning context, cast to Activity, is not finishing. Shorter
 * constructors fill in defaults: no cancel on outside touch, cancel on back, width 0.8, and button
 * texts "再看看" and "是的". Neither button dismisses the dialog here; that is left to the listener.
 */
package com.ralbetec.babybus.nursingplan.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.babaybus.android.fw.helper.Helper;
import com.ralbetec.babybus.nursingplan.R;
import com.ralbetec.babybus.nursingplan.interfaces.DialogClickListener;

public class CommonDialog extends Dialog {
	/**
	 * Must be an Activity, because onCreate casts it; any other Context throws ClassCastException.
	 */
	private Context ctx;
	private String cancelText, confirmText;
	private DialogClickListener callBack;
	private String content;
    /**
     * Set only by the Spannable constructor; when not empty it replaces content in the message
     * view.
     */
    private SpannableStringBuilder colorContent;
	private boolean isCanceledOnTouchOutside, isBackCancelable, isConfirmButtonGone, isCancelButtonGone;
	/**
	 * Fraction of the window width; for example 0.8 on a 1080-pixel-wide display gives 864 pixels.
	 */
	private float widthPer;

    public CommonDialog(Context context, String content, String cancelText,
                        String confirmText, DialogClickListener dialogCallBack, boolean isCanceledOnTouchOutside,
                        boolean isBackCancelable,boolean isCancelButtonGone,
                        boolean isConfirmButtonGone, float widthPer) {
        super(context, R.style.FW_Custom_Dialog);
        this.ctx = context;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.content = content;
        this.callBack = dialogCallBack;
        this.widthPer = widthPer;
        this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
        this.isBackCancelable = isBackCancelable;
        this.isCancelButtonGone = isCancelButtonGone;
        this.isConfirmButtonGone = isConfirmButtonGone;

    }

    /**
     * This constructor takes the confirm flag before the cancel flag, and the call below puts them
     * back into the main constructor's order.
     */
    public CommonDialog(Context ctx, String content, String cancelText,
                        String confirmText, boolean isConfirmButtonGone, boolean isCancelButtonGone,
                        DialogClickListener dialogCallback) {
        this(ctx, content, cancelText, confirmText, dialogCallback,
                false, true, isCancelButtonGone, isConfirmButtonGone, 0.8f);
    }

    /**
     * Sets the fields directly rather than chaining, because the main constructor takes a String;
     * content stays null here.
     */
    public CommonDialog(Context context, SpannableStringBuilder colorContent, String cancelText, String confirmText, boolean isConfirmButtonGone, boolean isCancelButtonGone, DialogClickListener callBack) {
        super(context, R.style.FW_Custom_Dialog);
        this.ctx = context;
        this.colorContent = colorContent;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.callBack = callBack;
        this.isCanceledOnTouchOutside = false;
        this.isBackCancelable = true;
        this.widthPer = 0.8f;
        this.isConfirmButtonGone = isConfirmButtonGone;
        this.isCancelButtonGone = isCancelButtonGone;
    }

	public CommonDialog(Context ctx, String content, String cancelText,
			String confirmText, DialogClickListener callBack) {
		// Both buttons are shown.
		this(ctx, content, cancelText, confirmText, false, false, callBack);
	}
	
	public CommonDialog(Context ctx, String content, DialogClickListener callBack, String confirmText) {
        this(ctx, content, "再看看", confirmText, callBack);
	}

	public CommonDialog(Context ctx, String content, DialogClickListener callBack) {
        this(ctx, content, "再看看", "是的", callBack);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_frame);
		// When the activity is finishing, only the layout is set; the gravity, width, texts and
		// listeners are all skipped.
		if (!((Activity) ctx).isFinishing()) {
			getWindow().setGravity(Gravity.CENTER);
			setCanceledOnTouchOutside(isCanceledOnTouchOutside);
			setCancelable(isBackCancelable);
			
			DisplayMetrics dm = new DisplayMetrics();
		    getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		    WindowManager.LayoutParams params=getWindow().getAttributes();
		    // The result is truncated by the int cast, so for example 1081 × 0.8 = 864.8 becomes
		    // 864.
		    params.width= (int) (dm.widthPixels*widthPer);//对话框宽度为窗口宽度乘以widthPer
			TextView tv_content = (TextView) findViewById(R.id.tv_content);
			Button bt_cancel = (Button) findViewById(R.id.bt_cancel);
			Button bt_confirm = (Button) findViewById(R.id.bt_confirm);
			LinearLayout ll_bt = (LinearLayout) findViewById(R.id.ll_bt);

			if (isConfirmButtonGone) {
				bt_confirm.setVisibility(View.GONE);
			}else{
				bt_confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// callBack is not null-checked, so a null listener throws when this button
						// is clicked.
						callBack.confirmClick();
					}
				});

			}
			if (isCancelButtonGone) {
				bt_cancel.setVisibility(View.GONE);
			}else{
				bt_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callBack.cancelClick();
					}
				});

			}
			
			// With both buttons gone, the whole button row is hidden as well.
			if (isCancelButtonGone && isConfirmButtonGone) {
				ll_bt.setVisibility(View.GONE);
			}
			
			// Empty text keeps whatever the layout shows.
			if (Helper.isNotEmpty(content)){
				tv_content.setText(content);
			}

            // Applied after content, so colorContent wins whenever it is set.
            if(Helper.isNotEmpty(colorContent)){
                tv_content.setText(colorContent);
            }

			// Empty labels keep the layout's default button texts.
			if (Helper.isNotEmpty(cancelText)){
				bt_cancel.setText(cancelText);
			}
			if (Helper.isNotEmpty(confirmText)) {
				bt_confirm.setText(confirmText);
			}
		}
	}
}
