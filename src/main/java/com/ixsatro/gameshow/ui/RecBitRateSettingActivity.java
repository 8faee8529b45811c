/*
 * Shows a radio list of recording bit rates, pre-selects the one stored in RecordConfig, and on a
 * new pick writes that rate back, saves the config and closes. The arrays data and ids are
 * parallel, so the same index links a stored value to its radio button.
 */
package com.ixsatro.gameshow.ui;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.dordero.core.RecordConfig;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.R;

import java.util.Arrays;
import java.util.List;

public class RecBitRateSettingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup mGroup;
	private RecordConfig mRecordConfig;

	/**
	 * Values line up with ids by position, and "adaptive" stands for a stored rate of 0.
	 */
	private String[] data = { "adaptive", "500000", "800000", "1000000", "3000000", "5000000" };
	private int[] ids = { R.id.rec_rate_default, R.id.rec_rate_500, R.id.rec_rate_800, R.id.rec_rate_1m, R.id.rec_rate_3m, R.id.rec_rate_5m };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRecordConfig = RecordConfig.getConfig(this);
		setContentView(R.layout.activity_bitrate_setting);
		setBarTitle(getResources().getString(R.string.rec_bit_rate_title));
		mGroup = (RadioGroup) findViewById(R.id.bitrate_group);
		initData();

		// Attached only after initData, so the initial pre-selection does not itself save and
		// close the screen.
		mGroup.setOnCheckedChangeListener(this);
	}

	private void initData() {
		setLeftTitleOnClick();
		String bitrate = String.valueOf(mRecordConfig.bitRate);
		// 码率0对应自适应选项
		if (bitrate.equals("0")) {
			bitrate = data[0];
		}
		List<String> list = Arrays.asList(data);
		// Assumes the stored rate is 0 or one of the listed values; for example 800000 becomes
		// "800000", found at index 2, so rec_rate_800 is checked.
		mGroup.check(ids[list.indexOf(bitrate)]);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getCheckedRadioButtonId()) {
		case R.id.rec_rate_default:
			MobclickAgent.onEvent(mContext, "click_set_bitrate_0");
			mRecordConfig.bitRate = 0;
			break;
		case R.id.rec_rate_500:
			MobclickAgent.onEvent(mContext, "click_set_bitrate_500kbps");
			mRecordConfig.bitRate = 500 * 1000;
			break;
		case R.id.rec_rate_800:
			MobclickAgent.onEvent(mContext, "click_set_bitrate_800kbps");
			mRecordConfig.bitRate = 800 * 1000;
			break;
		case R.id.rec_rate_1m:
			MobclickAgent.onEvent(mContext, "click_set_bitrate_1Mbps");
			mRecordConfig.bitRate = 1000 * 1000;
			break;
		case R.id.rec_rate_3m:
			MobclickAgent.onEvent(mContext, "click_set_bitrate_3Mbps");
			mRecordConfig.bitRate = 3000 * 1000;
			break;
		case R.id.rec_rate_5m:
			MobclickAgent.onEvent(mContext, "click_set_bitrate_5Mbps");
			mRecordConfig.bitRate = 5000 * 1000;
			break;
		default:
			break;
		}
		// Saved after every change, then the screen finishes and returns to the settings screen,
		// whose onResume rereads the config.
		mRecordConfig.saveConfig(this);
		finish();
	}

}
