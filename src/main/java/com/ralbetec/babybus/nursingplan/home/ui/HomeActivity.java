/*
 * Hosts a bottom radio group that swaps four tab fragments in one container, creating each
 * fragment the first time its tab is picked and reusing it after that. Checking a tab goes through
 * onCheckedChanged, which logs an analytics event and passes the chosen fragment to loadFragment.
 * Two things switch to the nursing tab and call startAlarmEvent on it: a ChargingEvent from the
 * EventBus, or an ALARM_XIAOMI extra seen in onResume. The bus subscription lasts only from
 * onResume to onPause, so events posted while paused are not delivered here. A SPECIAL_KEY extra
 * in the launch intent opens the special-day tab during view setup.
 */
package com.ralbetec.babybus.nursingplan.home.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.babaybus.android.fw.base.BaseFragment;
import com.babaybus.android.fw.helper.DoubleClickExitHelper;
import com.babaybus.android.fw.helper.Helper;
import com.babaybus.android.fw.helper.LogHelper;
import com.ralbetec.babybus.nursingplan.R;
import com.ralbetec.babybus.nursingplan.base.MoreActionBarActivity;
import com.ralbetec.babybus.nursingplan.common.AppConstant;
import com.ralbetec.babybus.nursingplan.event.ChargingEvent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 首页
 */
public class HomeActivity extends MoreActionBarActivity implements
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup rg_bottom;
	private NuringFragment nuringFragment;
	private RecordFragment recordFragment;
	private SpecialDayFragment specialDayFragment;
	private ToolFragment toolFragment;
	/**
	 * The fragment most recently chosen for display; each place that assigns it then passes it to
	 * loadFragment or loadFragmentLocal.
	 */
	private BaseFragment fragment;
	DoubleClickExitHelper doubleClickExitHelper;

	private EventBus bus = EventBus.getDefault();
	/**
	 * True from onResume until onDestroy, or until setNuringFragment clears it. Being static, it is
	 * shared by every HomeActivity instance.
	 */
	public static boolean is_contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		doubleClickExitHelper = new DoubleClickExitHelper(this);
		initializationData();
	}

	@Override
	protected void getParams_2() {
		super.getParams_2();
		// The nursing tab is the default page, and an existing instance is reused so that repeated
		// calls never stack a second copy.
		if (Helper.isNull(nuringFragment)) {
			nuringFragment = new NuringFragment();
		}
		fragment = nuringFragment;
		loadFragment(fragment);
	}

	/**
	 * 充电事件处理
	 * 
	 * @param event
	 */
	public void onEvent(ChargingEvent event) {
		// The event argument is never read, which is why onResume can call onEvent(null);
		// setNuringFragment does not read the bundle it is given either.
		Bundle bundle = new Bundle();
		bundle.putBoolean(AppConstant.ALARM_KEY, true);
		LogHelper.v("onEvent");
		setNuringFragment(bundle);
	}

	/**
	 * 切换到护理计划fragment，并启动闹铃事件
	 * 
	 */
	public void setNuringFragment(Bundle bundle) {
		is_contact = false;
		// If rb_nursing was not already checked, this fires onCheckedChanged, which creates and
		// loads nuringFragment; the isAdded test below then avoids loading it a second time.
		rg_bottom.check(R.id.rb_nursing);
		if (Helper.isNotNull(nuringFragment)) {
			LogHelper.v("nuringframent is add = " + nuringFragment.isAdded());
			// 如果没有被添加，添加
			if (!nuringFragment.isAdded()) {
				fragment = nuringFragment;
				loadFragment(fragment);
			}
			// The alarm starts whether or not the fragment had to be loaded just now.
			nuringFragment.startAlarmEvent();
		} else {
			// This branch runs only when the check above did not fire the listener, that is, when
			// rb_nursing was already checked and no nursing fragment existed yet.
			nuringFragment = new NuringFragment();
			fragment = nuringFragment;
			loadFragmentLocal(fragment);
			nuringFragment.startAlarmEvent();
		}
	}

	/**
	 * 本地加载fragment
	 * 
	 * @param toFragment
	 */
	public void loadFragmentLocal(Fragment toFragment) {
		if (Helper.isNotNull(toFragment)) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// A detached fragment is reattached rather than added again, and the previous fragment
			// is detached so that only one tab view is live. When toFragment is already current,
			// an empty transaction is still committed.
			if (toFragment != currentFragment) {
				if (toFragment.isDetached()) {
					ft.attach(toFragment);
				} else {
					ft.add(R.id.fl_fragment, toFragment);
				}
				if (Helper.isNotNull(currentFragment)) {
					ft.detach(currentFragment);
				}
				currentFragment = toFragment;
			}
			// commitAllowingStateLoss does not throw if the activity's state was already saved, so
			// an alarm arriving late can still switch tabs.
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		hideActionBar();
	}

	@Override
	protected void initViews() {
		rg_bottom = findView(R.id.rg_bottom);
		// The listener is set before initSpecialAlarm so that its check call also runs
		// onCheckedChanged.
		rg_bottom.setOnCheckedChangeListener(this);

		// 获取参数，判断是否为特殊闹铃跳转
		initSpecialAlarm();
	}

	@Override
	protected void reload() {
		super.reload();
	}

	/**
	 * 根据传值判断是否跳转到特殊日子页面
	 */
	private void initSpecialAlarm() {
		Bundle bundle = getIntent().getExtras();
		// Only the presence of SPECIAL_KEY is tested; its value is ignored.
		if (Helper.isNotNull(bundle) && bundle.containsKey(AppConstant.SPECIAL_KEY)) {
			if (Helper.isNull(specialDayFragment)) {
				specialDayFragment = new SpecialDayFragment();
			}
			rg_bottom.check(R.id.rb_special_day);
			loadFragment(specialDayFragment);
		}
	}

	@Override
	protected void doBack(int keyCode, KeyEvent event) {
		// 点击两次返回
		doubleClickExitHelper.onKeyDown(keyCode, event);
	}

	@Override
	protected void setResultForSwipeBack(Activity act) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 碎片添加
		switch (checkedId) {
		case R.id.rb_nursing:// 护理计划
			// Each tab switch logs its own analytics event before the fragment is shown.
			MobclickAgent.onEvent(getApplicationContext(),
					getString(R.string.wn_home));
			if (Helper.isNull(nuringFragment)) {
				nuringFragment = new NuringFragment();
			}
			fragment = nuringFragment;
			break;
		case R.id.rb_record:// 记录
			MobclickAgent.onEvent(getApplicationContext(),
					getString(R.string.wn_record));
			if (Helper.isNull(recordFragment)) {
				recordFragment = new RecordFragment();
			}
			fragment = recordFragment;
			break;
		case R.id.rb_special_day:// 特殊日子
			MobclickAgent.onEvent(getApplicationContext(),
					getString(R.string.wn_special));
			if (Helper.isNull(specialDayFragment)) {
				specialDayFragment = new SpecialDayFragment();
			}
			fragment = specialDayFragment;
			break;
		case R.id.rb_tools:// 实用工具
			MobclickAgent.onEvent(getApplicationContext(),
					getString(R.string.wn_tool));
			if (Helper.isNull(toolFragment)) {
				toolFragment = new ToolFragment();
			}
			fragment = toolFragment;
			break;
		}
		// An id matching no case leaves fragment unchanged, so the previous tab is loaded again.
		loadFragment(fragment);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with unregister in onPause, so each resume registers exactly once.
		bus.register(this);
		is_contact = true;
		// 根据bundle的值确定是否为alarm跳转过来的
		Bundle bundle = getIntent().getExtras();
		if (Helper.isNotNull(bundle)) {
			if (bundle.containsKey(AppConstant.ALARM_XIAOMI)) {
				// The extra is removed before it is handled, so a later onResume with the same
				// intent does not start the alarm again.
				getIntent().removeExtra(AppConstant.ALARM_XIAOMI);
				onEvent(null);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		bus.unregister(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		is_contact = false;
	}

}
