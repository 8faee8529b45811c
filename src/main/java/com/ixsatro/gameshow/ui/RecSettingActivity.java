/*
 * Central recording-settings screen: its switches write straight to RecordConfig or to separate
 * preference stores, while the bit-rate and quality rows open single-choice screens that save and
 * finish. onResume reloads the config and reruns initData and refreshData, so changes made on
 * those screens appear on return. Rows tied to live streaming are hidden unless the controller
 * reports a logged-in living user. Another row broadcasts a launcher request to place a
 * home-screen shortcut to the recording activity.
 */
package com.ixsatro.gameshow.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvelio.camera.utils.PreferencesCameraUtils;
import com.dordero.core.RecordConfig;
import com.dordero.core.utils.PreferencesUtils;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ToastUtil;

import java.io.File;

public class RecSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Keys for the camera preference store; DEFAULT_OPEN_CARMERA is read with a true default, so
	 * until first toggled the front camera switch shows checked.
	 */
	public static final String DEFAULT_OPEN_CARMERA = "default";
	public static final String FRONT_CAMERA = "isFront";

	private TextView tvVideoPath;
	private View mBitRate, mQuality, mLiveQuality, mShortcutLayout, frontCamera;
	private RecordConfig mRecordConfig;
	private CheckBox mHardwareSwitch, mAudioSwitch, mNotWifiUoloadSwitch, mColorRepair, mFrontCameraSwitch;

	/**
	 * Labels parallel by index to BIT_RATE_DATA, just as QUALITY_RES_IDS is parallel to
	 * QUALITY_DATA.
	 */
	private static final int[] BIT_RATE_RES_IDS = new int[] { R.string.rec_bit_default, R.string.rec_bit_500, R.string.rec_bit_800, R.string.rec_bit_1m, R.string.rec_bit_3m,
			R.string.rec_bit_5m, };

	/**
	 * Stored rates as strings, where "0" is the adaptive setting.
	 */
	private static final String[] BIT_RATE_DATA = new String[] { "0", "500000", "800000", "1000000", "3000000", "5000000" };

	private static final String[] QUALITY_DATA = { "fd", "sd", "hd", "uhd" };

	private static final int[] QUALITY_RES_IDS = new int[] { R.string.rec_fd, R.string.rec_sd, R.string.rec_hd, R.string.rec_uhd };
	private Controller controller;

	/**
	 * Convenience launcher that starts this screen from any context.
	 */
	public static void active(Context context) {
		Intent intent = new Intent(context, RecSettingActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rec_setting);
		// Kept for onResume, which uses it to decide whether the live-only rows stay visible.
		controller = Controller.getInstance(this);

		initUI();

	}

	private void initData() {
		// Listeners are already attached by initUI, so any setChecked here that changes a box's
		// state runs onCheckedChanged, which writes the same value back.
		mColorRepair.setChecked(mRecordConfig.colorInverse);
		mHardwareSwitch.setChecked("gpu".equals(mRecordConfig.recMethod));

		mAudioSwitch.setChecked(mRecordConfig.audioEnable);

		mNotWifiUoloadSwitch.setChecked(PreferencesUtils.isNotWifiCanUpload(this));
		// While the default flag is true the box is forced on; otherwise it mirrors the stored
		// FRONT_CAMERA value.
		if (PreferencesCameraUtils.getBoolean(mContext, DEFAULT_OPEN_CARMERA, true)) {
			mFrontCameraSwitch.setChecked(true);
		} else {
			mFrontCameraSwitch.setChecked(PreferencesCameraUtils.getBoolean(mContext, FRONT_CAMERA));
		}

	}

	private void initUI() {
		setBarTitle(getResources().getString(R.string.rec_title));
		setLeftTitleOnClick();

		tvVideoPath = (TextView) findViewById(R.id.tv_video_path);
		mAudioSwitch = (CheckBox) findViewById(R.id.audio_switch);

		mNotWifiUoloadSwitch = (CheckBox) findViewById(R.id.not_wifi_allow_upload);

		mColorRepair = (CheckBox) findViewById(R.id.color_repair);

		mHardwareSwitch = (CheckBox) findViewById(R.id.hardware_rec);

		mFrontCameraSwitch = (CheckBox) findViewById(R.id.front_camera_checkbox);

		mQuality = findViewById(R.id.quality);

		mBitRate = findViewById(R.id.bit_rate);

		mLiveQuality = findViewById(R.id.live_quality);

		frontCamera = findViewById(R.id.front_camera);

		mShortcutLayout = findViewById(R.id.relative_layout_shortcut);

		mLiveQuality.setOnClickListener(this);
		mQuality.setOnClickListener(this);
		mBitRate.setOnClickListener(this);
		mShortcutLayout.setOnClickListener(this);

		mHardwareSwitch.setOnCheckedChangeListener(this);
		mColorRepair.setOnCheckedChangeListener(this);
		mAudioSwitch.setOnCheckedChangeListener(this);
		mNotWifiUoloadSwitch.setOnCheckedChangeListener(this);
		mFrontCameraSwitch.setOnCheckedChangeListener(this);

		// Shows where recordings go: RecordConfig.DEFAULT_PATH followed by the package name and a
		// slash.
		File dir = new File(RecordConfig.DEFAULT_PATH + getPackageName() + "/");
		tvVideoPath.setText("视频保存位置:\n" + dir.getAbsolutePath());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume because the sub-screens save their picks before finishing.
		mRecordConfig = RecordConfig.getConfig(this);
		initData();
		refreshData();

		User user = controller.getUser();
		// Only hides; nothing in this class makes these rows visible again.
		if (user == null || !controller.checkIsLivingUser()) {
			frontCamera.setVisibility(View.GONE);
			mLiveQuality.setVisibility(View.GONE);
		}

	}

	/**
	 * Turns each stored value into its label by finding its index in the value array and using the
	 * same index in the label array; a value with no match leaves the label as it was.
	 */
	protected void refreshData() {
		// 设置码流
		String value = String.valueOf(mRecordConfig.bitRate);
		if (!TextUtils.isEmpty(value)) {
			for (int i = 0; i < BIT_RATE_DATA.length; i++) {
				if (BIT_RATE_DATA[i].equalsIgnoreCase(value)) {
					TextView tvBitRate = (TextView) findViewById(R.id.bit_rate_arrow);
					tvBitRate.setText(BIT_RATE_RES_IDS[i]);
					break;
				}
			}
		}

		// 设置录制清晰度
		value = mRecordConfig.videoQuality;
		if (!TextUtils.isEmpty(value)) {
			for (int i = 0; i < QUALITY_DATA.length; i++) {
				if (QUALITY_DATA[i].equalsIgnoreCase(value)) {
					TextView tvQuality = (TextView) findViewById(R.id.quality_arrow_value);
					tvQuality.setText(QUALITY_RES_IDS[i]);
					break;
				}
			}
		}

		// 设置直播清晰度
		String live_value = mRecordConfig.liveQuality;
		if (!TextUtils.isEmpty(live_value)) {
			for (int i = 0; i < QUALITY_DATA.length; i++) {
				if (QUALITY_DATA[i].equalsIgnoreCase(live_value)) {
					TextView tvQuality = (TextView) findViewById(R.id.live_quality_arrow_value);
					tvQuality.setText(QUALITY_RES_IDS[i]);
					break;
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v == mBitRate) {
			MobclickAgent.onEvent(mContext, "click_set_bitrate");
			startActivity(new Intent(this, RecBitRateSettingActivity.class));
		} else if (v == mQuality) {
			MobclickAgent.onEvent(mContext, "click_set_quality");
			startActivity(new Intent(this, RecQualitySettingActivity.class));
		} else if (v == mLiveQuality) {
			startActivity(new Intent(this, LiveQualitySettingActivity.class));
		} else if (v == mShortcutLayout) {
			// Uses the launcher's install-shortcut broadcast; the nested intent starts RecActivity
			// in a new, cleared task.
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// 快捷方式名称
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.luyou_str));
			shortcut.putExtra("duplicate", false); // 不允许重复创建
			ComponentName componentName = new ComponentName(mContext.getPackageName(), "com.ixsatro.gameshow.ui.RecActivity");
			Intent intent_2 = new Intent("com.ixsatro.gameshow.REC");
			intent_2.setComponent(componentName);
			intent_2.addCategory("android.intent.category.DEFAULT");
			intent_2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent_2);
			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.rec_shortcut_icon);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
			sendBroadcast(shortcut);

			// Shown right after sending, since the broadcast returns no result from the launcher.
			ToastUtil.showToast(mContext, "已创建桌面快捷方式", Toast.LENGTH_LONG);

		}

	}

	/**
	 * Looks up a launcher favorite whose title equals shortcutName, picking the provider authority
	 * by SDK level, with the older launcher below 8. Returns true only when at least one row
	 * matches, and closes the cursor on both paths.
	 */
	public boolean hasShortcut(Activity activity, String shortcutName) {
		String url = "";
		if (Integer.parseInt(Build.VERSION.SDK) < 8) {
			url = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			url = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		ContentResolver resolver = activity.getContentResolver();
		Cursor cursor = resolver.query(Uri.parse(url), null, "title=?", new String[] { shortcutName }, null);

		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null) {
				cursor.close();
			}
			return false;
		} else {
			cursor.close();
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Loads the config lazily in case a switch fires before onResume has set it.
		if (mRecordConfig == null)
			mRecordConfig = RecordConfig.getConfig(this);

		if (buttonView == mHardwareSwitch) {
			MobclickAgent.onEvent(mContext, "click_switch_hardware");
			mRecordConfig.recMethod = isChecked ? "gpu" : "mem";
			mRecordConfig.saveConfig(this);
		} else if (buttonView == mColorRepair) {
			MobclickAgent.onEvent(mContext, "click_color_pepair");
			mRecordConfig.colorInverse = isChecked;
			mRecordConfig.saveConfig(this);
		} else if (buttonView == mAudioSwitch) {
			MobclickAgent.onEvent(mContext, "click_switch_audio");
			mRecordConfig.audioEnable = isChecked;
			mRecordConfig.saveConfig(this);
		} else if (buttonView == mNotWifiUoloadSwitch) {
			MobclickAgent.onEvent(mContext, "click_switch_wifi");
			PreferencesUtils.setNotWifiCanUpload(this, isChecked);
		} else if (buttonView == mFrontCameraSwitch) {
			// Both keys get the same value, so after any toggle the box simply shows the last
			// choice on the next initData.
			PreferencesCameraUtils.putBoolean(mContext, FRONT_CAMERA, isChecked);
			PreferencesCameraUtils.putBoolean(mContext, DEFAULT_OPEN_CARMERA, isChecked);
		}
	}

}
