/*
 * Lets the user edit their live room's title, description, game and screen orientation, and start
 * or stop a live broadcast. On creation it loads the room from the server through mRequest and
 * fills the form. The start button validates the form and pushes the edits back. It then stores
 * the chosen rotation in RecordConfig, sends the user to the home screen and shows floating
 * toolbars. While resumed it listens to LYCore.Recorder, so the start/stop buttons and the
 * elapsed-time label follow the recorder state. The selected orientation button is kept in view
 * and ori_state, and getRotate turns it into a rotation value.
 */
package com.ixsatro.gameshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dorvelio.camera.utils.PreferencesCameraUtils;
import com.dordero.core.CameraToolBar;
import com.dordero.core.LYCore;
import com.dordero.core.LiveToolBar;
import com.dordero.core.RecordConfig;
import com.dordero.core.RecorderService;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.AnchorHouseResult;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.model.AnchorHouse;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.SystemPropertiesUtils;
import com.ixsatro.gameshow.tools.ToastUtil;

public class LiveInfoActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Request code passed to SelectGameActivity; onActivityResult does not compare it, so any OK
	 * result carrying data updates the game.
	 */
	public static final int LIVE_INFO_REQUEST_CODE = 0;
	private EditText fangjian_edit;
	private EditText zhibo_edit;
	private EditText choose_play;
	/**
	 * Selection flags for the two orientation buttons: index 0 belongs to shuping_bt and index 1
	 * to hengping_bt, and after check() exactly one of them is 1.
	 */
	private int[] ori_state;
	private ImageButton shuping_bt;
	private ImageButton hengping_bt;
	private Button zhibo_start;
	/**
	 * anchorId, vid and mGameId come from the server response and are sent back in settingToolBar;
	 * mGameId can also be replaced by the game picked in SelectGameActivity.
	 */
	private int anchorId;
	private int vid;
	private int mGameId;
	private Button stopLiveBtn;
	private static final String EXTRA_IS_LIVING = "isLiveing";
	/**
	 * The orientation button chosen last, set by check() and compared by identity in getRotate.
	 */
	private View view;
	private String gameName;
	private User user;
	private LiveToolBar toolBar;
	private RecordConfig mRecordConfig;
	private Controller mController;
	private CameraToolBar mCameraToolBar;

	/**
	 * Starts this screen with the living flag stored under EXTRA_IS_LIVING.
	 */
	public static void active(Context context, boolean isLiveing) {
		Intent intent = new Intent(context, LiveInfoActivity.class);
		intent.putExtra(EXTRA_IS_LIVING, isLiveing);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhibo);
		// The singletons are fetched before init() and initData() because initData reads
		// mController at once and the start flow later uses the others.
		toolBar = LiveToolBar.getInstance(this);
		mRecordConfig = RecordConfig.getConfig(this);
		mController = Controller.getInstance(mContext);
		mCameraToolBar = CameraToolBar.getInstance(mContext);
		init();
		initData();
	}

	private void init() {
		setBarTitle("直播信息");
		setLeftTitleOnClick();
		fangjian_edit = (EditText) findViewById(R.id.fangjian_title_edit);
		zhibo_edit = (EditText) findViewById(R.id.zhibo_title_edit);
		choose_play = (EditText) findViewById(R.id.choose_play_edit);
		shuping_bt = (ImageButton) findViewById(R.id.shuping_bt);
		hengping_bt = (ImageButton) findViewById(R.id.hengping_bt);
		zhibo_start = (Button) findViewById(R.id.liveBt);
		stopLiveBtn = (Button) findViewById(R.id.stop_liveBt);
		// Starts with hengping selected; check(hengping_bt) below sets the same flags, the
		// drawables and the view field.
		ori_state = new int[] { 0, 1 };
		shuping_bt.setOnClickListener(this);
		hengping_bt.setOnClickListener(this);
		zhibo_start.setOnClickListener(this);
		stopLiveBtn.setOnClickListener(this);
		choose_play.setOnClickListener(this);
		zhibo_edit.setOnTouchListener(this);
		// Horizontal is the default until the server response picks an orientation.
		check(R.id.hengping_bt);
		fangjian_edit.addTextChangedListener(new TextWatcher() {
			// Last accepted text of 16 characters or fewer; null until the first change.
			private String default_title;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text over 16 characters is replaced with the last accepted value; typing a 17th
				// character puts back the 16-character text. That setText calls this method again
				// with the shorter text, which is then stored.
				if (s.length() > 16) {
					fangjian_edit.setText(default_title);
					ToastUtil.showToast(mContext, "不能超过16个字符", Toast.LENGTH_LONG);
				} else if (s.length() <= 16) {
					default_title = s.toString();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Without a logged-in user the screen closes at once. Otherwise a wait dialog covers the load,
	 * and any failure shows a toast and also closes the screen.
	 */
	private void initData() {
		user = mController.getUser();
		if (user != null) {
			showWaitDialog();
			mRequest.loadAnchorHouse(Controller.getInstance(this).getAnchorId(),
					new ResultCallback<AnchorHouseResult>() {

						@Override
						public void onCallback(AnchorHouseResult result) {
							hideWaitDialog();
							if (result.isSuccess()) {
								AnchorHouse anchorHouse = result.getAnchorHouse();
								anchorId = anchorHouse.getAnchor_id();
								vid = anchorHouse.getVid();
								mGameId = anchorHouse.getCid();
								gameName = anchorHouse.getCat_name();
								String hourseName = anchorHouse.getName();
								CharSequence description = anchorHouse.getDescription();
								// A null name falls back to the user's nickname plus a suffix, and
								// a null description falls back to the live_desc_default string.
								fangjian_edit.setText(hourseName == null ? user.getNick() + "的直播间" : hourseName);
								zhibo_edit.setText(description == null ? getResources().getText(R.string.live_desc_default)
										: description);
								// An orientation of 80 selects shuping_bt and any other value
								// selects hengping_bt; settingToolBar writes back 80 or 3 by the
								// same split.
								if (anchorHouse.getOrientation() == 80) {
									check(R.id.shuping_bt);
								} else {
									check(R.id.hengping_bt);
								}
								choose_play.setText(gameName);
							} else {
								if (result.isNetworkErr()) {
									ToastUtil.showToast(mContext, "网络异常", Toast.LENGTH_SHORT);
								} else {
									ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
								}
								finish();
							}
						}
					});
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered here and removed in onPause, so recorder callbacks touch the
		// views only while the screen is in front. The check below restores the stop layout for a
		// type-1 recording already running while callbacks were missed.
		LYCore.Recorder.registerListener(recordListener);
		if (LYCore.Recorder.isRecording() && LYCore.Recorder.getType() == 1) {
			zhibo_start.setVisibility(View.GONE);
			stopLiveBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LYCore.Recorder.unRegisterListener(recordListener);
	}

	/**
	 * Posts through runOnUiThread so the buttons change on the main thread, whichever thread the
	 * listener calls from. The stopped state also broadcasts CLEAR_NOTIFICATION to
	 * RecorderService.
	 */
	private void refreshUi(final boolean isRecording) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isRecording) {
					zhibo_start.setVisibility(View.GONE);
					stopLiveBtn.setVisibility(View.VISIBLE);
				} else {
					zhibo_start.setVisibility(View.VISIBLE);
					stopLiveBtn.setVisibility(View.GONE);
					mContext.sendBroadcast(new Intent(RecorderService.RecorderAction.CLEAR_NOTIFICATION));
				}
			}
		});

	}

	public static int NET_ERROR_CODE = 0;
	/**
	 * Message what 1 carries elapsed seconds in arg1, shown as minutes:seconds above the stop
	 * label; 125 gives 02:05. Minutes do not wrap at an hour, so 3725 gives 62:05.
	 */
	private Handler mTimeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int time = msg.arg1;
				String timeStr = String.format("%02d:%02d", time / 60, time % 60);
				stopLiveBtn.setText(timeStr + "\n" + "结束直播");
			}
		}

	};

	private LYCore.Recorder.RecorderListener recordListener = new LYCore.Recorder.RecorderListener() {

		@Override
		public void onRecordingPrepared() {

		}

		@Override
		public void onRecordingTime(int seconds) {
			// Each tick also forces the recording layout, so the buttons are right even if
			// onRecordingStarted was not received.
			refreshUi(true);
			if (mTimeHandler != null) {
				Message msg = mTimeHandler.obtainMessage();
				msg.what = 1;
				msg.arg1 = seconds;
				mTimeHandler.sendMessage(msg);
			}
		}

		@Override
		public void onRecordingStopped() {
			ToastUtil.showToast(mContext, "直播结束，辛苦啦~", Toast.LENGTH_LONG);
			refreshUi(false);
		}

		@Override
		public void onRecordingStarted() {
			refreshUi(true);
		}

		@Override
		public void onRecordingFailed(int reason, String desc) {
			refreshUi(false);
		}

		@Override
		public void onRecordingWarning(int warning, String desc) {

		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.liveBt:
			checkStyle();
			break;
		case R.id.choose_play_edit:
			Intent intent = new Intent(mContext, SelectGameActivity.class);
			startActivityForResult(intent, LIVE_INFO_REQUEST_CODE);
			break;
		case R.id.hengping_bt:
			check(R.id.hengping_bt);
			break;
		case R.id.shuping_bt:
			check(R.id.shuping_bt);
			break;
		// Stops only a running recording of type 1, the same condition onResume uses. The buttons
		// switch later through onRecordingStopped.
		case R.id.stop_liveBt:
			if (LYCore.Recorder.isRecording() && LYCore.Recorder.getType() == 1) {
				LYCore.Recorder.stopRecording();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 设置悬浮框参数
	 */
	private void settingToolBar() {
		showWaitDialog();
		AnchorHouse anchorHouse = new AnchorHouse();
		anchorHouse.setAnchor_id(anchorId);
		anchorHouse.setCid(mGameId);
		anchorHouse.setVid(vid);
		anchorHouse.setName(fangjian_edit.getText().toString().trim());
		anchorHouse.setDescription(zhibo_edit.getText().toString().trim());
		// The server orientation comes from the rotation: 0 or 180 give 80, anything else gives 3.
		// With ro.sf.hwrotation 0, hengping_bt yields 270 and so 3, while shuping_bt yields 0 and
		// so 80.
		int rotate = Integer.parseInt(getRotate(view));
		int orientation = (rotate == 0 || rotate == 180) ? 80 : 3;
		anchorHouse.setOrientation(orientation);
		mRequest.updateAnchorHouse(anchorHouse, new ResultCallback<SimpleResult>() {

			@Override
			public void onCallback(SimpleResult result) {
				hideWaitDialog();
				if (result.isSuccess()) {
					// The rotation is recomputed and saved only after the server accepts the
					// update.
					mRecordConfig.rotate = Integer.parseInt(getRotate(view));
					mRecordConfig.saveConfig(LiveInfoActivity.this);
					// Goes to the home screen and closes this one. A second later it shows the
					// floating toolbar and a 300 by 300 camera view, but only if the "default"
					// preference (true when unset) or "isFront" is set; otherwise the camera view
					// is hidden.
					Intent sIntent = new Intent(Intent.ACTION_MAIN);
					sIntent.addCategory(Intent.CATEGORY_HOME);
					startActivity(sIntent);
					LiveInfoActivity.this.finish();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							toolBar.showFloatView();
							toolBar.reSetUiState();
							if (PreferencesCameraUtils.getBoolean(mContext, "default", true)
									|| PreferencesCameraUtils.getBoolean(mContext, "isFront")) {
								mCameraToolBar.showCameraView(300, 300);
							} else {
								mCameraToolBar.hideCameraView();
							}
						}
					}, 1000);
				} else {
					if (result.isNetworkErr()) {
						ToastUtil.showToast(mContext, "网络异常", Toast.LENGTH_SHORT);
					} else {
						ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
					}
				}

			}
		});
	}

	/**
	 * 检测各种选项是否填写
	 */
	private void checkStyle() {
		// An empty title or a game id of 0 or less stops here with a toast; only a filled form
		// reaches settingToolBar.
		String check_fangjian_edit = fangjian_edit.getText().toString();
		Log.e("tag", "1");
		if (check_fangjian_edit.length() <= 0) {
			ToastUtil.showToast(mContext, "房间标题不能为空", Toast.LENGTH_LONG);
		} else if (mGameId <= 0) {
			ToastUtil.showToast(mContext, "请选择游戏", Toast.LENGTH_LONG);
		} else {
			settingToolBar();
		}
	}

	/**
	 * Marks one orientation button as selected: it stores it in view for getRotate, sets its flag
	 * in ori_state to 1 and the other to 0, and picks the choose or normal drawable from each
	 * flag.
	 */
	private void check(int bt) {
		shuping_bt.setBackgroundResource(R.drawable.shuping_normal);
		hengping_bt.setBackgroundResource(R.drawable.hengping_choose);
		view = findViewById(bt);
		if (bt == R.id.shuping_bt) {
			ori_state[0] = 1;
			ori_state[1] = 0;
		} else if (bt == R.id.hengping_bt) {
			ori_state[0] = 0;
			ori_state[1] = 1;
		}
		if (ori_state[0] == 0)
			shuping_bt.setBackgroundResource(R.drawable.shuping_normal);
		else if (ori_state[0] == 1)
			shuping_bt.setBackgroundResource(R.drawable.shuping_choose);
		if (ori_state[1] == 0)
			hengping_bt.setBackgroundResource(R.drawable.hengping_normal);
		else if (ori_state[1] == 1)
			hengping_bt.setBackgroundResource(R.drawable.hengping_choose);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (data != null) {
				gameName = data.getStringExtra("name");
				mGameId = data.getIntExtra("id", 0);
				choose_play.setText(gameName);
			}
		}
	}

	/**
	 * Starts from the ro.sf.hwrotation property, which defaults to "0". For 0, and for 180 with
	 * recMethod "gpu", hengping_bt maps to 270 and shuping_bt to 0. For 180 with another method
	 * they map to 90 and 180. Any other property value is returned unchanged.
	 */
	private String getRotate(View view) {
		String rotateStr = SystemPropertiesUtils.getProperties("ro.sf.hwrotation", "0");
		if ("0".equals(rotateStr)) {
			System.out.println("rotate == 0");
			if (view == hengping_bt) {
				rotateStr = "270";
			} else if (view == shuping_bt) {
				rotateStr = "0";
			}
		} else if ("180".equals(rotateStr)) {
			if ("gpu".equals(mRecordConfig.recMethod)) {
				if (view == hengping_bt) {
					rotateStr = "270";
				} else if (view == shuping_bt) {
					rotateStr = "0";
				}
			} else {
				if (view == hengping_bt) {
					rotateStr = "90";
				} else if (view == shuping_bt) {
					rotateStr = "180";
				}
			}
		}
		return rotateStr;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.zhibo_title_edit:
			v.getParent().requestDisallowInterceptTouchEvent(true);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
			break;
		}
		return false;
	}
}
