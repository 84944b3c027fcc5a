/*
 * Lets the user enter a name, a baby's birth date and a head picture, and keeps them as a single
 * UserInfoData row through LitePal. reload fills the form from the first stored row, if any, using
 * views found in initViews. Saving deletes every stored row, saves a new one and moves to
 * HomeActivity. A date dialog built by showDateTimePicker writes the picked date into tv_birth. A
 * picture chosen from the album or camera arrives in singleImagePath, and setHead shows it and
 * remembers its path in userHeadStr. The skip button finishes when getParams_2 saw a "nurse" key
 * in the launch extras, and otherwise opens HomeActivity.
 */
package com.ralbetec.babybus.nursingplan.user.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.babaybus.android.fw.helper.DateHelper;
import com.babaybus.android.fw.helper.DeviceHelper;
import com.babaybus.android.fw.helper.Helper;
import com.babaybus.android.fw.helper.NavigationHelper;
import com.babaybus.android.fw.helper.ResourceHelper;
import com.babaybus.android.fw.helper.ToastHelper;
import com.ralbetec.babybus.nursingplan.R;
import com.ralbetec.babybus.nursingplan.base.SelectImageActivity;
import com.ralbetec.babybus.nursingplan.bean.UserInfoData;
import com.ralbetec.babybus.nursingplan.common.AppData;
import com.ralbetec.babybus.nursingplan.common.CommonMethod;
import com.ralbetec.babybus.nursingplan.home.ui.HomeActivity;
import com.ralbetec.babybus.nursingplan.widget.CircleImageViewMatrix;
import com.ralbetec.babybus.nursingplan.widget.CustomTextView;
import com.ralbetec.babybus.nursingplan.widget.WheelMain;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 用户信息
 */
public class UserInfoActivity extends SelectImageActivity implements View.OnClickListener{

	private Button bt_skip;//带nurse参数时点击该按钮返回上一页，否则直接进入首页
	private Button bt_save;

	private CircleImageViewMatrix civm_head;

	private CustomTextView tv_birth;
		
	private EditText et_name;

	// 日期选择器
	private Dialog dialog;
	private WheelMain wheelMain;
	/**
	 * Set only by getParams_2; stays false when the activity starts without a nurse extra.
	 */
	private boolean is_nurse;
	private Button bt_date_save;
	
	/**
	 * Path of the head picture to store; saved with the record only when not empty.
	 */
	private String userHeadStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		initializationData();
	}

	@Override
    protected void initActionBar() {
        super.initActionBar();
        hideActionBar();
    }

	/**
	 * 拿上个界面传来的参数
	 */
	@Override
	protected void getParams_2() {
		super.getParams_2();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// Only the key's presence matters; its value is never read.
		if (Helper.isNotNull(bundle) && bundle.containsKey("nurse")) {
			is_nurse = true;
		}
	}

	@Override
	protected void initViews() {
		bt_skip = findView(R.id.bt_skip);
		bt_save = findView(R.id.bt_save);
		civm_head = findView(R.id.iv_user_pic);
		tv_birth = findView(R.id.tv_birth);
		et_name = findView(R.id.et_name);

		// The default head shows until reload or a picked picture replaces it.
		civm_head.setImageResource(R.drawable.iv_default_head);
		
		tv_birth.setOnClickListener(this);
		bt_skip.setOnClickListener(this);
		bt_save.setOnClickListener(this);
		civm_head.setOnClickListener(this);

	}

	@Override
    protected void reload() {
		super.reload();
		// 查数据库中是否有修改前的信息
		UserInfoData data = DataSupport.findFirst(UserInfoData.class);
		if (Helper.isNotNull(data)) {
			tv_birth.setText(DateHelper.long2DateString(data.getBirth(), "yyyy-MM-dd"));
			et_name.setText(data.getName());
			String userHead = data.getHead();
			if(Helper.isNotEmpty(userHead)){
				// Stored even if setHead below cannot load the file, so a later save writes the
				// same path back.
				userHeadStr=userHead;
				setHead(userHead);
			}
			// Only the label changes; what the button does still depends on is_nurse alone.
			bt_skip.setText("返回");
		}
	}

    /**
     * Left empty, so this screen adds no back-key handling of its own.
     */
    @Override
    protected void doBack(int keyCode, KeyEvent event) {
    }

	@Override
	protected void setResultForSwipeBack(Activity act) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_birth:
			showDateTimePicker();
			break;
		case R.id.bt_skip:// 跳过
			// Finishes with result code 0 and no result data.
			if (is_nurse) {
				NavigationHelper.finish(this,0,null);
			}else{
				NavigationHelper.slideActivity(UserInfoActivity.this, HomeActivity.class, null, true);
			}
			break;
		case R.id.bt_save:// 保存用户信息,并跳转到首页
			String nameStr = et_name.getText().toString();// 用户名字
			String birthStr = tv_birth.getText().toString();// 婴儿生日
			// The name is checked first, so with both fields missing only the name toast shows.
			if (Helper.isEmpty(nameStr)) {
				ToastHelper.showToast(R.string.hint_name_empty);
			}else if (birthStr.equals(getResources().getString(R.string.hint_birth))) {
				ToastHelper.showToast(R.string.hint_birth_empty);
			} else {
				// 查数据库是否有修改前的信息，若有则删除
				List<UserInfoData> userInfoList = DataSupport.findAll(UserInfoData.class);
				// Clearing the table keeps at most one row, which is the one reload reads with
				// findFirst.
				if (!userInfoList.isEmpty()) {
					DataSupport.deleteAll(UserInfoData.class);
				}
				// 将修改的或者新的信息添加到数据库中
				UserInfoData userInfo = new UserInfoData();
				// Parsed with the same "yyyy-MM-dd" pattern that reload uses to format it.
				userInfo.setBirth(DateHelper.dateString2Long(birthStr, "yyyy-MM-dd"));
				userInfo.setName(nameStr);
				// With no picture chosen or stored, the head field is left unset.
				if(Helper.isNotEmpty(userHeadStr)){
					userInfo.setHead(userHeadStr);
				}
				// Old rows are already deleted here, so a failed save leaves no stored user.
				if (userInfo.save()) {
					ToastHelper.showToast(R.string.hint_save_sucess);
					NavigationHelper.slideActivity(this, HomeActivity.class, null, true);
				} else {
					ToastHelper.showToast(R.string.hint_save_failure);
				}

			}
			break;
		// This case and iv_date_cancel come from views inside the date dialog, wired in
		// showDateTimePicker.
		case R.id.btn_datetime_sure:
			// Joins the wheel values without zero padding; for example 2015, 3 and 7 give
			// "2015-3-7".
			String time = new StringBuilder().append(wheelMain.getYear()).append("-").append(wheelMain.getMonth()).append("-").append(wheelMain.getDay()).toString();
			tv_birth.setText(time);
			dialogDismiss();
			break;
		case R.id.iv_user_pic:
			isAlbumOrCamera(v, true);
			break;
		case R.id.iv_date_cancel:
			dialogDismiss();
			break;
		}
	}

	private void dialogDismiss() {
		// dialog is only assigned in showDateTimePicker, which is also the only place that wires
		// the buttons leading here.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 弹出日期时间选择器
	 */
	@SuppressWarnings("deprecation")
	public void showDateTimePicker() {
		View timepickerview = ResourceHelper.loadLayout(UserInfoActivity.this,R.layout.dialog_timepicker);
		// A new WheelMain and a new Dialog are built each time the picker opens.
		wheelMain = new WheelMain(UserInfoActivity.this, timepickerview);
        wheelMain.screenheight = DeviceHelper.getScreenHeight();
		timepickerview.setMinimumWidth((int) (DeviceHelper.getScreenWidth()*0.9));//设置对话框的宽度
		ImageView iv_cancel=(ImageView) timepickerview.findViewById(R.id.iv_date_cancel);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0), and it is passed on unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		wheelMain.setEND_YEAR(year);
		wheelMain.setEnd_day(day);
		wheelMain.setEnd_month(month);
		// Today serves as both the end limit and the initial selection.
		wheelMain.setTime(year, month, day);//默认显示当前天数
		
		dialog = new Dialog(this, R.style.dialog_style);
		dialog.setContentView(timepickerview);
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);//显示在中间位置
		dialog.show();
		
		// Both dialog buttons send their clicks to this activity's onClick.
		bt_date_save=(Button) timepickerview.findViewById(R.id.btn_datetime_sure);
		bt_date_save.setOnClickListener(this);
		iv_cancel.setOnClickListener(this);
	}
	

	/**
	 * Multi-image results are ignored; only singleImagePath is used.
	 */
	@Override
	protected void moreImagePath(ArrayList<String> moreImageList) {

	}

	@Override
	protected void singleImagePath(String path) {
		// An empty path keeps the current picture and userHeadStr.
		if(Helper.isNotEmpty(path)){
			setHead(path);
		}
	}

	private void setHead(String userHead){
		// The path is kept only once its picture is shown. Errors are only printed, and the old
		// picture and path stay.
		Uri imagepath=Uri.fromFile(new File(userHead));
		try {
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imagepath);
			if (bitmap != null) {
				civm_head.setImageBitmap(bitmap);
				userHeadStr=userHead;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}//从Uri中获取对应的图片位图
	}

	@Override
	public void onGlobalErrorClick() {

	}

	@Override
	public void onGlobalNoDataClick() {

	}

	@Override
	public String getCameraFilePosition() {
		// Image folder plus open ID plus ".jpg", so every camera shot for the same ID uses the
		// same file name.
		return AppData.getImgFile().concat(CommonMethod.getOpenID().concat(".jpg"));
	}

}
