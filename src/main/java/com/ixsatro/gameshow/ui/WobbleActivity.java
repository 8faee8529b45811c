/*
 * Runs a shake-to-discover screen with two modes: type 0 for a random girl's profile and type 1
 * for a random video, chosen by intent extra or radio buttons. Shake detection runs only between
 * onResume and onPause. Each shake stops detection, waits one second, plays a sound, sends the
 * request for the current type and restarts detection; the response later fills the matching
 * result view and shows it. init resets the screen to the pre-shake button and swaps which result
 * view sits in contentLayout.
 */
package com.ixsatro.gameshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.UserResult;
import com.ixsatro.gameshow.http.rs.VideoResult;
import com.ixsatro.gameshow.listener.ShakeListener;
import com.ixsatro.gameshow.listener.SoundManager;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.view.WobbleGrilResultView;
import com.ixsatro.gameshow.view.WobbleVideoResultView;

public class WobbleActivity extends BaseActivity {
	private static final String EXTRA_TYPE = "type";
	
	private Controller mController;
	
	private LinearLayout contentLayout;
	private WobbleGrilResultView wobbleGrilResultView;
	private WobbleVideoResultView wobbleVideoResultView;
	private Button yaoBt;
	private int uid;
	
	private RadioButton rb_gril;
	private RadioButton rb_video;
	private Video video;
	
	private Vibrator mVibrator;
	private SoundManager mSoundManager;
	ShakeListener mShakeListener;
	/**
	 * True between onResume and onPause; the delayed shake handler checks it so that detection is
	 * not restarted while the screen is in the background.
	 */
	private boolean mResumed;
	
	private int type;
	private User user;
	
	public static void active(Context context,int type){
		Intent intent = new Intent(context,WobbleActivity.class);
		intent.putExtra(EXTRA_TYPE, type);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wobble);
		mController = Controller.getInstance(this);
		initView();
		mVibrator = (Vibrator) getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);
		// Sound id 2 plays when a shake is accepted, and id 1 plays when a result arrives.
		mSoundManager = new SoundManager();
		mSoundManager.initSounds(getBaseContext());
		mSoundManager.addSound(1, R.raw.shake_match);
		mSoundManager.addSound(2, R.raw.shake_sound_male);
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new Shake());
	}

	private void initView() {
		setBarTitle("摇一摇");
		setLeftTitleOnClick();
		// A missing extra defaults to type 0.
		type = getIntent().getIntExtra(EXTRA_TYPE, 0);
		yaoBt = (Button)findViewById(R.id.bt_yao_befor);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		contentLayout.setOnClickListener(this);
		rb_gril = (RadioButton)findViewById(R.id.rb_gril);
		rb_video = (RadioButton)findViewById(R.id.rb_video);
		rb_gril.setOnClickListener(this);
		rb_video.setOnClickListener(this);
		
		//摇出来的结果界面
		wobbleGrilResultView = new WobbleGrilResultView(mContext); 
		wobbleVideoResultView = new WobbleVideoResultView(mContext);
		init(type);
	}

	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each radio button sets the mode and calls init, which discards the result currently
		// shown.
		if (v == this.rb_gril) {
			type = 0;
			init(type);
		}else if(v == this.rb_video){
			type = 1;
			init(type);
		}
		
		
	}
	
	//type 0为女生，1为视频
		private void init(int type){
			// Both result views are created once in initView and reused. Only the one for the
			// current type is attached, and the layout stays hidden until a request succeeds.
			yaoBt.setVisibility(View.VISIBLE);
			yaoBt.setText(getResources().getString(R.string.yao_befor_text));
			contentLayout.setVisibility(View.GONE);
			if(contentLayout != null){
				contentLayout.removeAllViews();
			}
			if(type == 0){
				rb_gril.setChecked(true);
				contentLayout.addView(wobbleGrilResultView);
				
			}else{
				rb_video.setChecked(true);
				// Only the video view is given MATCH_PARENT in both directions; the girl view is
				// added with the container's default params.
				contentLayout.addView(wobbleVideoResultView,new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,  
						ViewGroup.LayoutParams.MATCH_PARENT)); 
			}
			
		}
    
	class Shake implements ShakeListener.OnShakeListener {  
	    public void onShake() {    
	    	// Stopping first keeps further shakes from queuing more requests during the one-second
	    	// delay.
	    	mShakeListener.stop();
			new Handler().postDelayed(new Runnable(){
		        public void run() {
		        	contentLayout.setVisibility(View.GONE);
		        	yaoBt.setVisibility(View.VISIBLE);
					yaoBt.setText(getResources().getString(R.string.yao_ing_text));
					mSoundManager.playSound(2);
					// type is read when the delay expires, so switching tabs within that second
					// changes which request is sent.
					if(type == 0){
						User user = mController.getUser();
			        	if(user != null){
			        		uid = user.getUid();
			        	}
			        	mRequest.findGirls(uid, new ResultCallback<UserResult>() {
							@Override
							public void onCallback(UserResult result) {
								// A failure only shows a toast; the result view stays hidden and
								// the button keeps its in-progress text.
								if(result.isSuccess()) {
									contentLayout.setVisibility(View.VISIBLE);
						        	mSoundManager.playSound(1);
						        	yaoBt.setVisibility(View.GONE);
									User user = result.getResult_data();
									if(user != null){
										wobbleGrilResultView.setData(user);
									}
								}else{
									ToastUtil.showToast(mContext,result.getMsg(mContext), 0);
						        }
							}
						});
					}else{
						mRequest.loadRandomVideo(new ResultCallback<VideoResult>() {
							
							@Override
							public void onCallback(VideoResult result) {
								 if(result.isSuccess()) {
									 contentLayout.setVisibility(View.VISIBLE);
									 mSoundManager.playSound(1);
									 yaoBt.setVisibility(View.GONE);
									 // The returned video is kept in a field as well as shown.
									 video = result.getResult_data();
										if(video != null){
											wobbleVideoResultView.setData(video);
										}
					            }else{
					            	ToastUtil.showToast(mContext,result.getMsg(mContext), 0);
					            }
							}
						});
					}
		        	mVibrator.cancel();
					// Detection resumes right after the request is sent, not when its response
					// arrives, and only while the screen is in the foreground.
					if (mResumed) {
						mShakeListener.start();
					}
		        }
		    }, 1000);
	    }  
	  }
	@Override
	protected void onPause() {
		super.onPause();
		mResumed = false;
		mShakeListener.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;
		mShakeListener.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mShakeListener.stop();
	}

}
