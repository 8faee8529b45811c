/*
 * Hosts the app's main screen: three bottom tabs swap fragments into one container, and a
 * slide-out ResideMenu holds the user header and seven menu entries. onCreate starts and binds the
 * recorder service and builds the menu, views and data in that order, because initData writes into
 * both the menu and the header views. The signed-in user is read from the shared Controller;
 * onResume compares it with the cached mUser and refreshes the menu, header and playmate fragment
 * when the account or profile has changed. One onClick handles tabs, header buttons and menu items
 * by comparing the clicked view with each field. The back key needs a second press within two
 * seconds to end the process.
 */
package com.ixsatro.gameshow.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.core.LYCore;
import com.dordero.core.RecorderService;
import com.dordero.core.utils.LogUtils;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.GameShowService;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.UserMsgCountResult;
import com.ixsatro.gameshow.http.rs.VersionResult;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.model.VersionInfo;
import com.ixsatro.gameshow.tools.DownloadUtils;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.view.CircleImageView;
import com.ixsatro.gameshow.widget.YSXDialogFragment;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		ServiceConnection {
	private ResideMenu resideMenu;
	/**
	 * Self reference, used as the Context for analytics events, image loading and intents in
	 * anonymous listeners.
	 */
	private MainActivity mContext;
	private ImageButton home_img;// 首页
	private ImageButton playmate_img;// 陪玩
	private ImageButton search_img;// 发现（搜索）

	private ImageView backImgae;// 顶部返回键
	private ImageView myCenterImage;// 顶部我的中心
	private ImageView luYouImage; // 顶部录像
	private CircleImageView myHeaderLoginImg;// 我的中心--登陆用户的头像
	private TextView tvUserNotLogin; // 悬浮 未登录
	private View userTipImg; // 有未读消息提示

	private HomeFragment mHomeFragment;
	private PlaymateFragment mPlaymateFragment;
	private FindFragment mFindFragment;
	private User mUser;

	private Controller mController;
	/**
	 * Uid the playmate fragment last loaded for; starts at 0, and a signed-in user with a
	 * different uid makes the playmate tab reload its data.
	 */
	private int oldUserId;

	Bitmap bitmap;

	private static final String EXTRA_UID = "uid";

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the top and finishes the
	 * activities above it instead of stacking a new one.
	 */
	public static void active(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static void active(Context context, int uid) {
		LogUtils.d("active userId");
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra(EXTRA_UID, uid);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The push agent is enabled before super.onCreate, so push setup runs ahead of the base
		// activity's own creation.
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		super.onCreate(savedInstanceState);
		String device_token = UmengRegistrar.getRegistrationId(this);
		LogUtils.d("device_token = " + device_token);
		// 启动服务
		Intent serverIntent = new Intent(this, RecorderService.class);
		// The service is both started and bound: starting it lets it outlive the binding, and
		// binding delivers onServiceConnected, which decides whether the record button is shown.
		this.startService(serverIntent);
		this.bindService(serverIntent, this, Context.BIND_AUTO_CREATE);
		setContentView(R.layout.activity_main);
		mContext = MainActivity.this;
		MobclickAgent.setDebugMode(true);
		// Automatic activity duration tracking is turned off; onResume and onPause report sessions
		// by hand.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		mController = Controller.getInstance(this);
		// Menu, views and data must be set up in this order: initData fills the menu items and
		// toggles header views, which would still be null otherwise.
		setUpMenu();
		initView();
		initData();
		mHomeFragment = new HomeFragment();
		// Each fragment gets the inherited mRequest before it is shown so it can make its own
		// network calls.
		mHomeFragment.setRequest(mRequest);
		changeFragment(mHomeFragment);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	/**
	 * <p>
	 * Description:初始化Menu
	 * </p>
	 */
	private void setUpMenu() {
		// attach to current activity;
		resideMenu = new ResideMenu(this);
		resideMenu.setBackgroundColor(getResources().getColor(
				R.color.home_bg_color));
		resideMenu.attachToActivity(this);
		resideMenu.setMenuListener(menuListener);
		resideMenu.setCallBackListener(mCallBack);
		// Only right-side swiping is disabled, so the menu opens from the left.
		resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
	}

	/**
	 * Must run after setupMenuItems, since that method replaces every item field with a new object
	 * that has no listener yet.
	 */
	private void setMenuItemOnClickListener() {
		myVideo.setOnClickListener(this);
		myNews.setOnClickListener(this);
		myFriends.setOnClickListener(this);
		myGames.setOnClickListener(this);
		myUserInfo.setOnClickListener(this);
		shareVideo.setOnClickListener(this);
		myCollect.setOnClickListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// All touch events go through the menu first so it can detect swipe gestures; the menu
		// forwards what it does not use.
		return resideMenu.dispatchTouchEvent(ev);
	}

	private ResideMenu.CallBack mCallBack = new ResideMenu.CallBack() {

		@Override
		public void userLayoutOnClick(View v) {
			// A signed-out user is sent to login, a signed-in one to their own profile; both use
			// request code 0.
			User user = mController.getUser();
			if (user == null) {
				MobclickAgent.onEvent(mContext, "click_default_header");
				startActivityForResult(new Intent(MainActivity.this,
						LoginActivity.class), 0);
			} else {
				MobclickAgent.onEvent(mContext, "click_player_header");
				Intent intent = new Intent(MainActivity.this,
						PlayerInfoActivity.class);
				intent.putExtra("uid", user.getUid());
				startActivityForResult(intent, 0);
			}
		}

		@Override
		public void buttonOnClick(View v) {
			MobclickAgent.onEvent(mContext, "click_setting");
			startActivityForResult(new Intent(MainActivity.this,
					SettingActivity.class), 0);
		}
	};

	@Override
	public void onLoginRefresh(boolean isLogin) {
		if (isLogin) {
			mUser = mController.getUser();
			if (mUser != null) {
				setupMenuItems(mUser);
				resideMenu.setNickTextView(mUser.getNick());
				// An empty signature falls back to the default sign string, so the menu never
				// shows a blank line.
				if (TextUtils.isEmpty(mUser.getSignature())) {
					resideMenu.setSignTextView(getResources().getString(
							R.string.sign));
				} else {
					resideMenu.setSignTextView(mUser.getSignature());
				}
				resideMenu.setHeadBackground(mUser.getHead_image_url(), true);
				myHeaderLoginImg.setVisibility(View.VISIBLE);
				myCenterImage.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(mUser.getHead_image_url())) {
					myHeaderLoginImg.setImageUrl(mUser.getHead_image_url(),
							ImageUtils.getImageLoader(mContext));
				} else {
					myHeaderLoginImg.setImageResource(R.drawable.header_default_icon);
				}
			} else {
				resideMenu.setHeadBackground(null, false);
				myHeaderLoginImg.setVisibility(View.GONE);
				myCenterImage.setVisibility(View.VISIBLE);
			}
			tvUserNotLogin.setVisibility(View.GONE);
		} else {
			tvUserNotLogin.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		home_img = (ImageButton) findViewById(R.id.home_img);
		playmate_img = (ImageButton) findViewById(R.id.playmate_img);
		search_img = (ImageButton) findViewById(R.id.search_img);
		backImgae = (ImageView) findViewById(R.id.header_left_img);
		userTipImg = findViewById(R.id.user_tip_img);
		
		// The main screen has no back button; the top bar starts in the signed-out state (center
		// icon shown, avatar hidden) until initData or onLoginRefresh changes it.
		backImgae.setVisibility(View.GONE);
		myCenterImage = (ImageView) findViewById(R.id.header_my_center_img);
		myCenterImage.setVisibility(View.VISIBLE);
		myHeaderLoginImg = (CircleImageView) findViewById(R.id.header_login_img);
		myHeaderLoginImg
				.setDefaultImageResId(R.drawable.header_default_icon);
		myHeaderLoginImg.setVisibility(View.GONE);
		tvUserNotLogin = (TextView) findViewById(R.id.user_not_login);
		luYouImage = (ImageView) findViewById(R.id.header_right_img);
		luYouImage.setVisibility(View.VISIBLE);
		luYouImage.setImageResource(R.drawable.head_right_img_selector);
		myCenterImage.setOnClickListener(this);
		luYouImage.setOnClickListener(this);
		home_img.setOnClickListener(this);
		playmate_img.setOnClickListener(this);
		search_img.setOnClickListener(this);
		myHeaderLoginImg.setOnClickListener(this);
		// The floating "not logged in" label forwards its click to the center icon, which opens
		// the menu, and shows the icon pressed for 200 ms as visual feedback.
		tvUserNotLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myCenterImage.performClick();
				myCenterImage.setPressed(true);
				myCenterImage.postDelayed(new Runnable() {
					public void run() {
						myCenterImage.setPressed(false);
					}
				}, 200);
			}
		});
	}

	/**
	 * Runs once from onCreate; the header logic matches onLoginRefresh, but here the menu items
	 * are built even when no one is signed in.
	 */
	public void initData() {
		mUser = mController.getUser();
		setupMenuItems(mUser);
		if (mUser != null) {
			resideMenu.setNickTextView(mUser.getNick());
			if (TextUtils.isEmpty(mUser.getSignature())) {
				resideMenu.setSignTextView(getResources().getString(
						R.string.sign));
			} else {
				resideMenu.setSignTextView(mUser.getSignature());
			}
			resideMenu.setHeadBackground(mUser.getHead_image_url(), true);
			myCenterImage.setVisibility(View.GONE);
			myHeaderLoginImg.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(mUser.getHead_image_url())) {
				myHeaderLoginImg.setImageUrl(mUser.getHead_image_url(),
						ImageUtils.getImageLoader(mContext));
			} else {
				myHeaderLoginImg.setImageResource(R.drawable.header_default_icon);
			}
		} else {
			resideMenu.setHeadBackground(null, false);
			myHeaderLoginImg.setVisibility(View.GONE);
			myCenterImage.setVisibility(View.VISIBLE);
		}
		// Sends GameShowService a start command carrying the "command" extra.
		Intent intent = new Intent(this, GameShowService.class);
		intent.putExtra("command", 221);
		startService(intent);
		// The version check is skipped once the user has chosen "later" in an earlier dialog,
		// since the cancel listener below clears this flag.
		if (mController.isShowVersionDialog()) {
			mRequest.checkVersion(new ResultCallback<VersionResult>() {
				@Override
				public void onCallback(VersionResult result) {
					// Only a successful, non-empty result whose info says an upload exists opens
					// the dialog; every other case does nothing.
					if (result.isSuccess() && !result.isEmpty()) {
						final VersionInfo info = result.getResult_data();
						if (info.isUpload()) {
							mController.setUpgrade(true);
							YSXDialogFragment.Builder dialogBuilder = new YSXDialogFragment.Builder(MainActivity.this);
							// A mandatory update hides the cancel button, and setCancelable(false)
							// below blocks dismissing by back or outside touch, so the user can
							// only update.
							if (info.isMandatory()) {
								dialogBuilder.setCancelVisible(false);
							} else {
								dialogBuilder.setCancelVisible(true).setCancelStr("下次再说");
							}

							dialogBuilder.setConfirmStr("立即更新").setTitle("新版本").setContent(TextUtils.isEmpty(info.getUpdate_info()) ? "有新版本可以更新" : info.getUpdate_info())
									.setCancelable(false).setConfirmListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// DownloadUtils throws IllegalArgumentException for a bad
									// update URL; it is logged and reported as a link error toast
									// instead of crashing.
									try {
										DownloadUtils.DownloadInfo downloadInfo = new DownloadUtils.DownloadInfo
                                                ("正在更新", "游视秀新版本...", info.getUpdate_url());
										DownloadUtils.startDownloadApk(MainActivity.this, downloadInfo);
									} catch (IllegalArgumentException e) {
										LogUtils.e(LogUtils.getStackTraceString(e));
										ToastUtil.showToast(MainActivity.this, "链接错误", Toast.LENGTH_SHORT);
									}
								}
							}).setCancelListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Declining stores the choice in the Controller, so
                                            // later launches skip the version request.
                                            mController.setShowVersionDialog(false);
                                        }
                                    }
                            ).create().show(getFragmentManager(), "tipDialog");


						}
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Tab clicks set the clicked tab's icon to its selected image and the other two to normal,
		// change the bar title, create the fragment on first use, then show it.
		if (v == home_img) {
			MobclickAgent.onEvent(mContext, "click_home");
			home_img.setImageResource(R.drawable.home_click_icon);
			search_img.setImageResource(R.drawable.home_find_nor_icon);
			playmate_img.setImageResource(R.drawable.home_my_center_nor_icon);
			setBarTitle("游视秀");
			if (mHomeFragment == null) {
				mHomeFragment = new HomeFragment();
				mHomeFragment.setRequest(mRequest);
			}
			switchContent(mHomeFragment);
		} else if (v == playmate_img) {
			MobclickAgent.onEvent(mContext, "click_playmate");
			home_img.setImageResource(R.drawable.home_nor_icon);
			search_img.setImageResource(R.drawable.home_find_nor_icon);
			playmate_img
					.setImageResource(R.drawable.home_my_center_click_icon);
			User user = mController.getUser();
			if (user != null) {
				setBarTitle("玩伴");
				// Example: oldUserId 5 and a user with uid 7 signs in; the existing playmate
				// fragment reloads and oldUserId becomes 7, so later tab clicks by the same user
				// do not reload again.
				if (oldUserId != user.getUid()) {
					if (mPlaymateFragment != null)
						mPlaymateFragment.refreshData();
					oldUserId = user.getUid();
				}
			} else {
				// Signed out, the same tab shows popular videos, so only the title changes.
				setBarTitle("热门视频");
			}
			if (mPlaymateFragment == null) {
				mPlaymateFragment = new PlaymateFragment();
				mPlaymateFragment.setRequest(mRequest);
			}
			switchContent(mPlaymateFragment);
		} else if (v == search_img) { // 发现
			setBarTitle("发现");
			MobclickAgent.onEvent(mContext, "click_search");
			home_img.setImageResource(R.drawable.home_nor_icon);
			playmate_img.setImageResource(R.drawable.home_my_center_nor_icon);
			search_img.setImageResource(R.drawable.home_find_click_icon);
			if (mFindFragment == null) {
				mFindFragment = new FindFragment();
				mFindFragment.setRequest(mRequest);
			}
			switchContent(mFindFragment);
		}  else if (v == myVideo) {
			MobclickAgent.onEvent(mContext, "click_my_dynamic");
			MyStartActivity(MyVideoActivity.class);
		} else if (v == myNews) {
			MobclickAgent.onEvent(mContext, "click_my_news");
			MyStartActivity(MyNewsActivity.class);
		} else if (v == myFriends) {
			MobclickAgent.onEvent(mContext, "click_my_friends");
			MyStartActivity(MyFriendsActivity.class);
		} else if (v == myGames) {
			MobclickAgent.onEvent(mContext, "click_my_games");
			MyStartActivity(MyGamesActivity.class);
		} else if (v == myUserInfo) {
			MobclickAgent.onEvent(mContext, "click_my_user_info");
			startActivityForResult(new Intent(this, MyUserInfoActivity.class),
					0);
		} else if (v == myCenterImage || v == myHeaderLoginImg) {
			MobclickAgent.onEvent(mContext, "click_my_center_icon");
			resideMenu.openMenu(0);
		} else if (v == luYouImage) {
			MobclickAgent.onEvent(mContext, "click_luyou");
			startActivity(new Intent(mContext, RecActivity.class));
		} else if (v == shareVideo) {
			MobclickAgent.onEvent(mContext, "click_share_video");
			startActivity(new Intent(mContext, RecordVideoListActivity.class));
		} else if (v == myCollect) {
			MobclickAgent.onEvent(mContext, "click_mycollect_video");
			MyStartActivity(MyCollectVideoActivity.class);
		}
	}

	/**
	 * Clears the menu's ignored-view list before leaving for a menu destination.
	 */
	private void MyStartActivity(Class<?> cla) {
		resideMenu.clearIgnoredViewList();
		startActivity(new Intent(mContext, cla));
	}

	private void changeFragment(Fragment targetFragment) {
		resideMenu.clearIgnoredViewList();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// If the target is already added nothing is committed, so tapping the current tab is a
		// no-op; replace otherwise removes the shown fragment, whose instance stays in its field
		// for reuse.
		if (!targetFragment.isAdded()) {
			// The shared tag "fragment" lets onResume look up whichever fragment is on screen.
			fragmentTransaction
					.replace(R.id.flContent, targetFragment, "fragment")
					.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
		}
	}

	public void switchContent(Fragment targetFragment) {
		changeFragment(targetFragment);
	}

	public ResideMenu getResideMenu() {
		return resideMenu;
	}

	/**
	 * Time in milliseconds of the last back press that showed the exit hint; 0 means none yet.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never goes to the previous screen here; it always goes through the double-press
		// exit check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.exit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void exit() {
		// Example: press at 10000 ms with exitTime 0 gives 10000 > 2000, so the hint shows and
		// exitTime becomes 10000; a press at 11500 gives 1500, so the app quits; a press at 12500
		// instead would show the hint again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出游视秀",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			// Analytics is told the process is ending before finish and System.exit kill it, so
			// pending session data can be saved.
			MobclickAgent.onKillProcess(mContext);
			finish();
			System.exit(0);
		}
	}

	private ResideMenuItem myVideo; // 我的动态
	private ResideMenuItem myCollect; // 我的收藏
	private ResideMenuItem myNews;// 我的消息
	private ResideMenuItem myFriends;// 我的好友
	private ResideMenuItem myGames;// 我的游戏
	private ResideMenuItem myUserInfo;// 我的资料
	private ResideMenuItem shareVideo;// 分享视频

	private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
		@Override
		public void openMenu() {
		}

		@Override
		public void closeMenu() {
		}
	};

	@Override
	public void addActivity() {
	}

	@Override
	protected void onDestroy() {
		// Unbinds the connection made in onCreate and stops GameShowService before the activity is
		// torn down.
		this.unbindService(this);
		stopService(new Intent(mContext, GameShowService.class));
		super.onDestroy();
	}

	/**
	 * 设置Menu的Item，并给item设置点击监听。
	 */
	private void setupMenuItems(User user) {
		// Each item gets a selector icon when signed in and a fixed signed-out icon otherwise; the
		// user, possibly null, is passed to every item.
		boolean isLogin = user != null;
		myVideo = new ResideMenuItem(this,
				isLogin ? R.drawable.my_video_item_selector
						: R.drawable.no_login_video_icon, "我的动态", user);
		myCollect = new ResideMenuItem(this,
				isLogin ? R.drawable.collect_video_item_selector
						: R.drawable.collect_not_login, "我的收藏", user);
		myNews = new ResideMenuItem(this,
				isLogin ? R.drawable.my_news_item_selector
						: R.drawable.no_login_message_icon, "我的消息", user);
		myFriends = new ResideMenuItem(this,
				isLogin ? R.drawable.my_friend_item_selector
						: R.drawable.no_login_friend_icon, "我的好友", user);
		myGames = new ResideMenuItem(this, isLogin ? R.drawable.my_game_item_selector
				: R.drawable.no_login_game_icon, "我的游戏", user);
		myUserInfo = new ResideMenuItem(this,
				isLogin ? R.drawable.my_data_item_selector
						: R.drawable.no_login_data_icon, "我的资料", user);
		shareVideo = new ResideMenuItem(this,
				isLogin ? R.drawable.share_video_item_selector
						: R.drawable.no_login_share_icon, "分享视频", user);
		// List order sets the menu order from top to bottom.
		ArrayList<ResideMenuItem> items = new ArrayList<ResideMenuItem>();
		items.add(myVideo);
		items.add(myCollect);
		items.add(myNews);
		items.add(myFriends);
		items.add(myGames);
		items.add(myUserInfo);
		items.add(shareVideo);
		setMenuItemOnClickListener();
		// Listeners are attached before the new list is handed to the menu, so every visible item
		// responds to clicks.
		resideMenu.setMenuItems(items, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
		// Set when the same account's head image, nick or signature has changed since mUser was
		// cached.
		boolean isNeedRefresh = false;
		final User user = mController.getUser();
		if (user != null) {
			// Unread message and new follower counts are fetched on every resume and stored in the
			// Controller before the badges are redrawn.
			mRequest.getUserMsgTotal(user.getUid(), new ResultCallback<UserMsgCountResult>() {
				@Override
				public void onCallback(UserMsgCountResult result) {
					mController.setNewFocusUserCount(result.getNewFocusUserCount());
					mController.setUnReadMsgCount(result.getUnReadMsgCount());
					refreshNewCount(result.getNewFocusUserCount(), result.getUnReadMsgCount());
				}
			});
			// No cached user but a signed-in one means a login happened while this screen was
			// hidden.
			if (mUser == null) {
				onLoginRefresh(true);
			} else {
				// A field is compared only when the cached value is non-null, so comparing it
				// never throws on the cached side.
				if (mUser.getUid() != user.getUid()
						|| (mUser.getHead_image_url() != null && !mUser
								.getHead_image_url().equals(
										user.getHead_image_url()))
						|| (mUser.getNick() != null && !mUser.getNick().equals(
								user.getNick()))
						|| (mUser.getSignature() != null && !mUser
								.getSignature().equals(user.getSignature()))) {
					isNeedRefresh = true;
				}
				// oldUserId is set to the cached uid so that, for example with cached 5 and
				// current 7, a later playmate tab click sees 5 != 7 and reloads.
				oldUserId = mUser.getUid();
				// On an account switch onLoginRefresh also reloads mUser from the Controller; the
				// playmate list reloads at once only if it is the fragment now on screen,
				// otherwise on its next tab click.
				if (mUser.getUid() != user.getUid()) {
					onLoginRefresh(true);
					FragmentManager fm = getSupportFragmentManager();
					Fragment fragment = fm.findFragmentByTag("fragment");
					LogUtils.i("fragment", fragment.getClass()
							.getSimpleName());
					if (fragment instanceof PlaymateFragment
							&& mPlaymateFragment != null) {
						mPlaymateFragment.refreshData();
						oldUserId = user.getUid();
					}
				} else if (isNeedRefresh) {
					mUser = user;
					resideMenu.setNickTextView(mUser.getNick());
					if (TextUtils.isEmpty(mUser.getSignature())) {
						resideMenu.setSignTextView(getResources().getString(
								R.string.sign));
					} else {
						resideMenu.setSignTextView(mUser.getSignature());
					}
					resideMenu.setHeadBackground(mUser.getHead_image_url(),
							true);
					onLoginRefresh(true);
				}
			}
		} else {
			tvUserNotLogin.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * <p>
	 * Description:因为在home页面，不断的刷新，我的移动on桌面和消息和我的好友
	 * </p>
	 * 
	 * @param newFocusUserCount
	 *            ,新增好友数量
	 * @param unReadMsgCount
	 *            未读消息数量
	 */
	private void refreshNewCount(int newFocusUserCount, int unReadMsgCount) {
		// Badge counts go onto the friends and messages items; the top-bar dot follows the
		// Controller's hasNews state rather than these two numbers.
		myFriends.setNewCount(newFocusUserCount);
		myNews.setNewCount(unReadMsgCount);
		if (userTipImg != null) {
			if (mController.hasNews()) {
				userTipImg.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the dot's space in the layout.
				userTipImg.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onServiceConnected(ComponentName arg0, IBinder arg1) {
		// Shows the record button only when the recorder reports support with a value above -1.
		if (LYCore.Recorder.isSupported() > -1) {
			luYouImage.setVisibility(View.VISIBLE);
		} else {
			luYouImage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {

	}

	@SuppressWarnings("unused")
	private void setHeadBackground(String headBackground_url) {
		LogUtils.d("cmm", "setHeadBackground");
		if (!TextUtils.isEmpty(headBackground_url)) {
			resideMenu.setHeadBackground(headBackground_url, true);
			myHeaderLoginImg.setImageUrl(headBackground_url,
					ImageUtils.getImageLoader(mContext));
			myHeaderLoginImg.setVisibility(View.VISIBLE);
			myCenterImage.setVisibility(View.GONE);
		} else {
			resideMenu.setHeadBackground(null, false);
			myCenterImage.setVisibility(View.VISIBLE);
			myHeaderLoginImg.setVisibility(View.GONE);
		}
	}

}
