/*
 * Lets the user pick a live quality from radio buttons and stores the choice in RecordConfig. The
 * saved liveQuality string is looked up in data, and the button at the same index in ids is
 * checked. The change listener is attached only after that initial check, so opening the screen
 * does not save and close it. A later choice logs an analytics event, saves the config and
 * finishes the screen.
 */
package com.ixsatro.gameshow.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.dordero.core.LYCore;
import com.dordero.core.RecordConfig;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.R;

import java.util.Arrays;
import java.util.List;

public class LiveQualitySettingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Parallel to ids: data[i] is the value saved when ids[i] is checked.
	 */
	private String[] data = new String[] { "fd", "sd", "hd", "uhd" };
	private int[] ids = new int[] { R.id.rec_fd, R.id.rec_sd, R.id.rec_hd, R.id.rec_uhd };

	private RecordConfig mRecordConfig;

	private RadioGroup mGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRecordConfig = RecordConfig.getConfig(this);
		setContentView(R.layout.activity_quality_setting);
		setBarTitle(getResources().getString(R.string.live_quality_title));
		setLeftTitleOnClick();
		mGroup = (RadioGroup) findViewById(R.id.quality_group);
		initData();
		mGroup.setOnCheckedChangeListener(this);
	}

	private void initData() {
		String setValue = mRecordConfig.liveQuality;
		List<String> values = Arrays.asList(data);
		int index = values.indexOf(setValue);
		int defaultId = ids[index];
		mGroup.check(defaultId);
		if (!LYCore.Recorder.isHDSupported()) {
			mGroup.findViewById(R.id.rec_uhd).setVisibility(View.GONE);
		}
		// After these two lines rec_hd and rec_uhd are both hidden, whatever isHDSupported
		// returned, leaving fd and sd visible.
		mGroup.findViewById(R.id.rec_uhd).setVisibility(View.GONE);
		mGroup.findViewById(R.id.rec_hd).setVisibility(View.GONE);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rec_fd:
			MobclickAgent.onEvent(mContext, "click_set_live_quality_fd");
			mRecordConfig.liveQuality = data[0];
			break;
		case R.id.rec_sd:
			MobclickAgent.onEvent(mContext, "click_set_live_quality_sd");
			mRecordConfig.liveQuality = data[1];
			break;
		case R.id.rec_hd:
			MobclickAgent.onEvent(mContext, "click_set_live_quality_hd");
			mRecordConfig.liveQuality = data[2];
			break;
		case R.id.rec_uhd:
			MobclickAgent.onEvent(mContext, "click_set_live_quality_uhd");
			mRecordConfig.liveQuality = data[3];
			break;
		default:
			break;
		}
		// Saves and closes after every change; an id outside the four cases saves the value
		// unchanged.
		mRecordConfig.saveConfig(this);
		this.finish();
	}
}
