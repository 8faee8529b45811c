/*
 * Lets the user pick the recording video quality from four levels, checks the stored level on
 * open, and hides the top level when the recorder reports no HD support. A pick stores the
 * matching code in RecordConfig, saves it and closes the screen.
 */
package com.ixsatro.gameshow.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import com.dordero.core.LYCore;
import com.dordero.core.RecordConfig;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.R;

import java.util.Arrays;
import java.util.List;

public class RecQualitySettingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup mGroup;
	private RecordConfig mRecordConfig;

	/**
	 * Quality codes, parallel by index to the radio ids below.
	 */
	private String[] data = { "fd", "sd", "hd", "uhd" };
	private int[] ids = { R.id.rec_fd, R.id.rec_sd, R.id.rec_hd, R.id.rec_uhd };
	private String mQuality;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRecordConfig = RecordConfig.getConfig(this);
		setContentView(R.layout.activity_quality_setting);
		setBarTitle(getResources().getString(R.string.rec_quality_title));
		setLeftTitleOnClick();
		mGroup = (RadioGroup) findViewById(R.id.quality_group);
		initData();

		// Registered after initData so the pre-selection does not trigger a save and finish.
		mGroup.setOnCheckedChangeListener(this);
	}

	private void initData() {
		String quality = mRecordConfig.videoQuality;
		List<String> list = Arrays.asList(data);
		// Expects the stored quality to be one of the four codes; "hd" gives index 2 and checks
		// rec_hd.
		mGroup.check(ids[list.indexOf(quality)]);
		// The uhd button is hidden only after the check, so a stored "uhd" stays selected even
		// when its button is hidden.
		if (!LYCore.Recorder.isHDSupported()) {
			mGroup.findViewById(R.id.rec_uhd).setVisibility(View.GONE);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rec_fd:
			MobclickAgent.onEvent(mContext, "click_set_quality_fd");
			mRecordConfig.videoQuality = data[0];
			mQuality = data[0];
			break;
		case R.id.rec_sd:
			MobclickAgent.onEvent(mContext, "click_set_quality_sd");
			mRecordConfig.videoQuality = data[1];
			mQuality = data[1];
			break;
		case R.id.rec_hd:
			MobclickAgent.onEvent(mContext, "click_set_quality_hd");
			mRecordConfig.videoQuality = data[2];
			mQuality = data[2];
			break;
		case R.id.rec_uhd:
			MobclickAgent.onEvent(mContext, "click_set_quality_uhd");
			mRecordConfig.videoQuality = data[3];
			mQuality = data[3];
			break;
		default:
			break;
		}
		Log.e("tag", mQuality);
		mRecordConfig.saveConfig(this);
		finish();

	}

}
