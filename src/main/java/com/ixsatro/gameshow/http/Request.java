/*
 * Builds form-parameter maps for each server operation of the game-video app and posts them
 * through one Volley RequestQueue owned by the instance. Each public method fills a HashMap with
 * the operation's fields, picks a RequestType endpoint and a result class, and hands them to a
 * private postRequest helper. That helper joins Constants.HOST with the endpoint path, wraps the
 * result class and the caller's callback in a ResponseListener, and enqueues the request. File
 * uploads use a MultiPartRequest variant instead, and login wraps the caller's callback so the
 * returned user is stored app-wide first.
 */
package com.ixsatro.gameshow.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.GameShowApp;
import com.ixsatro.gameshow.config.Constants;
import com.ixsatro.gameshow.http.rs.ActivityShareResult;
import com.ixsatro.gameshow.http.rs.AnchorHouseResult;
import com.ixsatro.gameshow.http.rs.CollectVideoResult;
import com.ixsatro.gameshow.http.rs.CommentListResult;
import com.ixsatro.gameshow.http.rs.CommentaryListResult;
import com.ixsatro.gameshow.http.rs.DefaultUserResult;
import com.ixsatro.gameshow.http.rs.GameDownloadInfoResult;
import com.ixsatro.gameshow.http.rs.GameResult;
import com.ixsatro.gameshow.http.rs.GameResultList;
import com.ixsatro.gameshow.http.rs.HotGameRecommendResult;
import com.ixsatro.gameshow.http.rs.HotSreachKeyResultList;
import com.ixsatro.gameshow.http.rs.IndexRecommendVideoResult;
import com.ixsatro.gameshow.http.rs.InfoResultList;
import com.ixsatro.gameshow.http.rs.PlayMateResultList;
import com.ixsatro.gameshow.http.rs.RecommendActResult;
import com.ixsatro.gameshow.http.rs.RecommendVideoResult;
import com.ixsatro.gameshow.http.rs.ReprintResult;
import com.ixsatro.gameshow.http.rs.Result;
import com.ixsatro.gameshow.http.rs.RootToolsResult;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.http.rs.SwitchResultList;
import com.ixsatro.gameshow.http.rs.TagResult;
import com.ixsatro.gameshow.http.rs.UserMsgCountResult;
import com.ixsatro.gameshow.http.rs.UserResult;
import com.ixsatro.gameshow.http.rs.UserResultList;
import com.ixsatro.gameshow.http.rs.VersionResult;
import com.ixsatro.gameshow.http.rs.VideoDetailResult;
import com.ixsatro.gameshow.http.rs.VideoResult;
import com.ixsatro.gameshow.http.rs.VideoResultList;
import com.ixsatro.gameshow.http.rs.WelcomeInfoResult;
import com.ixsatro.gameshow.model.AnchorHouse;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.AndroidUtils;
import com.ixsatro.gameshow.tools.Util;
import com.ixsatro.gameshow.tools.Validator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Request {

	private static final String TAG = Request.class.getSimpleName();
	/**
	 * Package-private rather than private, so these two parameter keys are reachable from other
	 * classes in this package; the remaining keys are private to the builders here.
	 */
	static final String LIMIT = "limit";
	static final String ORDER = "order";
	private static final String TYPE = "type";
	private static final String OID = "oid";
	private static final String ID = "id";
	private static final String CID = "cid";
	private static final String UID = "uid";
	/**
	 * Holds the application context rather than the one passed in, so a long-lived Request does
	 * not keep an Activity alive. It is handed to every request object and used for the package
	 * and version lookups below.
	 */
	private Context mContext;
	/**
	 * One queue per instance: every request built here is added to it, and cancelAll cancels and
	 * stops it.
	 */
	private RequestQueue mRequestQueue;

	/**
	 * Plain constructor for callers that never upload files; same as passing false.
	 */
	public Request(Context context) {
		this(context, false);
	}

	public Request(Context context,boolean needUploadFile) {
		mContext = context.getApplicationContext();
		// With needUploadFile the queue is built on a MultiPartStack, otherwise on Volley's
		// default stack. Volley.newRequestQueue also starts the queue, so requests added later are
		// dispatched without a separate start call.
		if(needUploadFile) {
			MultiPartStack stack = new MultiPartStack();
			mRequestQueue = Volley.newRequestQueue(context,stack);
		} else {
			mRequestQueue = Volley.newRequestQueue(context);
		}
	}

	public void cancelAll() {
		// The filter returns true for every request, so all pending requests in this queue are
		// cancelled, not just those with one tag.
		mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(com.android.volley.Request<?> request) {
				return true;
			}
		});
		// stop halts the queue's dispatcher threads. Requests added after this are not processed
		// unless the queue is started again, and nothing in this class does that.
		mRequestQueue.stop();
	}

	/**
	 * Same wiring as the callback form of postRequest, but the ResponseListener is given a null
	 * callback, so no caller code is handed the result through it.
	 */
	private <T, V extends Result<T>> void postRequest2(RequestType type,
			Map<String, String> requestBody, Class<V> clazz) {
		GameShowRequest<T, V> gameShowRequest = new GameShowRequest<T, V>(
				mContext, Constants.HOST + type.value(), requestBody,
				new ResponseListener<T, V>(clazz, null));
		mRequestQueue.add(gameShowRequest);
	}

	/**
	 * Central path for ordinary requests. The URL is Constants.HOST followed by the endpoint's
	 * value(), the map is the request body, and the ResponseListener carries both the result class
	 * and the caller's callback. requestBody may be null, as several parameterless loaders pass.
	 */
	private <T, V extends Result<T>> void postRequest(RequestType type,
			Map<String, String> requestBody, Class<V> clazz, ResultCallback<V> callback) {
		GameShowRequest<T, V> gameShowRequest = new GameShowRequest<T, V>(
				mContext, Constants.HOST + type.value(), requestBody,
				new ResponseListener<T, V>(clazz, callback));
		mRequestQueue.add(gameShowRequest);
	}

	/**
	 * Upload variant with the same URL and listener wiring, but it builds a MultiPartRequest and
	 * attaches one file under fileParamName. The HTTP stack is whichever one the constructor chose
	 * for the queue.
	 */
	private <T, V extends Result<T>> void postRequest(RequestType type,
			Map<String, String> requestBody,String fileParamName,File file, Class<V> clazz, ResultCallback<V> callback) {
		MultiPartRequest<T, V> request = new MultiPartRequest<T, V>(
				mContext, Constants.HOST + type.value(), requestBody,
				new ResponseListener<T, V>(clazz, callback));
		// The file is attached before add because, once queued, the request can be dispatched at
		// any moment.
		request.addFile(fileParamName, file);
		mRequestQueue.add(request);
	}

	/**
	 * 加载视频详情
	 * 
	 * @param id
	 * @param oid
	 * @param callback
	 */
	public void loadVideoDetail(int id, int oid,
			ResultCallback<VideoDetailResult> callback) {
		// Looks a video up by numeric id. The overload below sends md5key in place of id to the
		// same endpoint, and both send oid alongside.
		Map<String, String> map = new HashMap<String, String>();
		map.put(ID, String.valueOf(id));
		map.put(OID, String.valueOf(oid));
		postRequest(RequestType.GET_VIDEO_DETAIL, map, VideoDetailResult.class,
				callback);
	}

	public void loadVideoDetail(String md5key, int oid,
			ResultCallback<VideoDetailResult> callback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("md5key", md5key);
		map.put(OID, String.valueOf(oid));
		postRequest(RequestType.GET_VIDEO_DETAIL, map, VideoDetailResult.class,
				callback);
	}

	/**
	 * 加载我的收藏信息
	 *
	 * @param limit
	 * @param callback
     */
	public void loadCollectVideoList(int limit,int oid,ResultCallback<CollectVideoResult> callback) {
		// limit and oid are sent unchanged. Nothing here checks them, so zero or negative values
		// reach the server as given.
		Map<String, String> map = new HashMap<String, String>();
		map.put(LIMIT, String.valueOf(limit));
		map.put(OID, String.valueOf(oid));
		postRequest(RequestType.GET_COLLECT_LIST, map, CollectVideoResult.class, callback);

	}

	public void loadAnchorHouse(int anchor_id,ResultCallback<AnchorHouseResult> callback){
		// Only anchor_id is sent, and the reply is parsed as an AnchorHouseResult.
		Map<String,String> map = new HashMap<String, String>();
		map.put("anchor_id",String.valueOf(anchor_id));
		postRequest(RequestType.LOAD_GET_ANCHOR_HOUSE,map,AnchorHouseResult.class,callback);
	}

	public void updateAnchorHouse(AnchorHouse anchorHouse,ResultCallback<SimpleResult> callback){
		// Copies six AnchorHouse fields into the body. Numeric fields pass through String.valueOf,
		// while name and description are put directly, so a null name or description stays a null
		// map value.
		Map<String,String> map = new HashMap<String, String>();
		map.put("anchor_id", String.valueOf(anchorHouse.getAnchor_id()));
		map.put("cid", String.valueOf(anchorHouse.getCid()));
		map.put("vid", String.valueOf(anchorHouse.getVid()));
		map.put("name", anchorHouse.getName());
		map.put("description", anchorHouse.getDescription());
		map.put("orientation", String.valueOf(anchorHouse.getOrientation()));
		postRequest(RequestType.UPDATE_ANCHOR_HOUSE,map,SimpleResult.class,callback);
	}

	/**
	 * 加载转载视频详情
	 * 
	 * @param id
	 * @param oid
	 * @param limit
	 * @param callback
	 */
	public void loadReprintDetail(int id, int oid, int limit,
			ResultCallback<ReprintResult> callback) {
		// Sends the reprint id, oid and page size. This is the same three-field shape as
		// loadReprintComments below, which differs only in endpoint and result class.
		Map<String, String> map = new HashMap<String, String>();
		map.put(ID, String.valueOf(id));
		map.put(OID, String.valueOf(oid));
		map.put(LIMIT, String.valueOf(limit));
		postRequest(RequestType.GET_REPRINT_DETAIL, map, ReprintResult.class,
				callback);
	}

	/**
	 * 加载转载视频评论
	 * 
	 * @param id
	 * @param oid
	 * @param limit
	 * @param callback
	 */
	public void loadReprintComments(int id, int oid, int limit,
			ResultCallback<CommentListResult> callback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(ID, String.valueOf(id));
		map.put(OID, String.valueOf(oid));
		map.put(LIMIT, String.valueOf(limit));
		postRequest(RequestType.GET_REPRINT_COMMENT, map,
				CommentListResult.class, callback);
	}

	public void loadReprintHotComments(int id, int oid,
			ResultCallback<CommentListResult> callback) {
		// Hot comments take no limit, unlike loadReprintComments.
		Map<String, String> map = new HashMap<String, String>();
		map.put(ID, String.valueOf(id));
		map.put(OID, String.valueOf(oid));
		postRequest(RequestType.GET_REPRINT_HOT_COMMENT, map,
				CommentListResult.class, callback);
	}

	/**
	 * 加载更多相关视频
	 * 
	 * @param cid
	 * @param oid
	 * @param limit
	 * @param callback
	 */
	public void loadVideoBySameGame(int cid,int oid, int limit,
			ResultCallback<VideoResultList> callback) {
		// cid selects the game whose related videos are listed, and oid and limit page through
		// them.
		Map<String, String> map = new HashMap<String, String>();
		map.put(CID, String.valueOf(cid));
		map.put(OID, String.valueOf(oid));
		map.put(LIMIT, String.valueOf(limit));
		postRequest(RequestType.GET_VIDEO_BY_GAME, map, VideoResultList.class,
				callback);
	}

	/**
	 * 加载更多同主播视频
	 * 
	 * @param uid
	 * @param oid
	 * @param limit
	 * @param callback
	 */
	public void loadVideoByAuthor(int uid, int oid, int limit,
			ResultCallback<VideoResultList> callback) {
		// Same body shape as loadVideoBySameGame, keyed by uid instead of cid and sent to the
		// author endpoint.
		Map<String, String> map = new HashMap<String, String>();
		map.put(UID, String.valueOf(uid));
		map.put(OID, String.valueOf(oid));
		map.put(LIMIT, String.valueOf(limit));
		postRequest(RequestType.GET_VIDEO_BY_AUTHOR, map,
				VideoResultList.class, callback);
	}

	public void loadHotSreachKey(int type,
			ResultCallback<HotSreachKeyResultList> callback) {
		// type is forwarded unchanged to select the kind of hot search keys.
		Map<String, String> map = new HashMap<String, String>();
		map.put(TYPE, String.valueOf(type));
		postRequest(RequestType.GET_HOT_KEY, map,
				HotSreachKeyResultList.class, callback);
	}

	/**
	 * 获取默认的用户信息
	 */
	public void loadDefaultUserInfo(int userId, ResultCallback<DefaultUserResult> callback) {
		Map<String, String> params = new HashMap<>();
		params.put(UID, String.valueOf(userId));
		postRequest(RequestType.GET_DEFAULT_USER_INFO, params, DefaultUserResult.class, callback);
	}

	public void saveUserInfo(User user,ResultCallback<SimpleResult> callback){
		// Sends nine profile fields, each through String.valueOf. A field holding a null object is
		// therefore sent as the text null rather than being left out.
		Map<String, String> params = new HashMap<>();
		params.put(UID,String.valueOf(user.getUid()));
		params.put("nick",String.valueOf(user.getNick()));
		params.put("nature",String.valueOf(user.getNature()));
		params.put("sex",String.valueOf(user.getSex()));
		params.put("birthday",String.valueOf(user.getBirthday()));
		params.put("signature",String.valueOf(user.getSignature()));
		params.put("province",String.valueOf(user.getProvince()));
		params.put("city",String.valueOf(user.getCity()));
		params.put("area",String.valueOf(user.getArea()));
		// The head image url doubles as a local file path. If it names an existing file, the
		// profile is sent as a multipart upload with the image in a part named file.
		String path = user.getHead_image_url();
		// 头像为本地文件时以文件方式上传
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file !=null && file.exists()) {
				postRequest(RequestType.SAVE_USER_INFO, params, "file",file,
						SimpleResult.class, callback);
				// Returning here stops the plain post below from sending the same profile a second
				// time.
				return;
			}
		}
		// Reached when the path is empty or no file exists there, so the profile fields are sent
		// without an image.
		postRequest(RequestType.SAVE_USER_INFO, params, SimpleResult.class, callback);
	}

	/***
	 * 欢迎页图片
	 *
	 * @param callback
	 */
	public void loadWelcomeImage(ResultCallback<WelcomeInfoResult> callback) {
		// Takes no parameters, so a null body is passed.
		postRequest(RequestType.LOAD_WELCOME_IMAGE, null,
				WelcomeInfoResult.class, callback);
	}

	public void login(User user, ResultCallback<UserResult> callback) {
		// Builds the login body and wraps the callback in LoginResultCallback, so a successful
		// result also updates the app-wide user.
		final Map<String, String> map = new HashMap<String, String>();
		String username = user.getUsername();
		// The name is sent under mobile when Validator.isMobileNum accepts it, otherwise under
		// username, so only one of the two keys is ever present. For example, a phone number goes
		// under mobile.
		if (Validator.isMobileNum(username))
			map.put("mobile", username);
		else
			map.put("username", username);
		// These values are put without String.valueOf, so a null field stays null in the map; only
		// sex is converted.
		map.put("userpwd", user.getUserpwd());
		map.put(TYPE, user.getType());
		map.put("openid", user.getOpenid());
		map.put("nickname", user.getNick());
		map.put("sex", String.valueOf(user.getSex()));
		map.put("user_avatars", user.getHead_image_url());
		// callback may be null; LoginResultCallback checks for that before forwarding.
		postRequest(RequestType.LOGIN, map, UserResult.class,
				new LoginResultCallback(callback));
	}
	
	/**
	 * 获取用户消息个数
	 */
	public void getUserMsgTotal(int userId, ResultCallback<UserMsgCountResult> callback) {
		Map<String, String> params = new HashMap<>();
		params.put(UID, String.valueOf(userId));
		postRequest(RequestType.GET_USER_MESSAGE_TOTAL, params, UserMsgCountResult.class, callback);
	}
	

	/**赞、踩
	 * @param callback
	 */
	public void praise(int type, int comment_user_id, int comment_id, ResultCallback<SimpleResult> callback){
		// type is the only field that tells the two actions apart. from_uid carries the
		// comment_user_id argument, and the literal id key is the same text as the ID constant.
		final Map<String, String> map = new HashMap<String, String>();
		map.put(TYPE, String.valueOf(type));
		map.put("from_uid", String.valueOf(comment_user_id));
		map.put("id", String.valueOf(comment_id));
		postRequest(RequestType.PRAISE, map, SimpleResult.class, callback);
	}

	/**加载用户信息类型
	 * @param uid
	 * @param oid
	 * @param callback
	 */
	public void loadUserInfo(int uid, int oid, ResultCallback<UserResult> callback){
		// Sends the target uid and oid; the reply is a single UserResult.
		final Map<String, String> map = new HashMap<String, String>();
		map.put(UID, String.valueOf(uid));
		map.put(OID, String.valueOf(oid));
		postRequest(RequestType.GET_USER_INFO, map, UserResult.class, callback);
	}

	/**
	 * 加载视频,台，用户
	 * 
	 * @param type
	 *            1为视频，2为主播列表，3为评论
	 * @param cid
	 * @param oid
	 * @param limit
	 * @param callback
	 */
	public void loadDataByGame(int type, int cid, int oid, int limit,int sortType,
			ResultCallback callback) {
		// type is both sent as a parameter and used below to choose the result class.
		Map<String, String> map = new HashMap<String, String>();
		map.put(TYPE, String.valueOf(type));
		map.put(OID, String.valueOf(oid));
		map.put(CID, String.valueOf(cid));
		map.put(LIMIT, String.valueOf(limit));
		// order is added only for a positive sortType; zero or negative leaves the key out.
		if (sortType>0) {
			map.put(ORDER, String.valueOf(sortType));
		}
		// The result class follows type: 1 is videos, 2 is users and 3 is comments. Any other type
		// posts nothing, and the callback is never called. Example: type 2, cid 7, oid 0, limit 20
		// posts four fields to GET_GAME and expects a UserResultList. The callback is raw, so the
		// caller must supply one matching that class.
		switch (type) {
		case 1:
			postRequest(RequestType.GET_GAME, map, VideoResultList.class,
					callback);
			break;
		case 2:
			postRequest(RequestType.GET_GAME, map, UserResultList.class,
					callback);
			break;
		case 3:
			postRequest(RequestType.GET_GAME, map, CommentListResult.class,callback);
			break;
		}
	}

	public void loadGameHotComment(int cid, int oid,
			ResultCallback<CommentListResult> callback) {
		// Uses GET_GAME with the fixed type 4 for hot comments, alongside the types 1 to 3 handled
		// by loadDataByGame. No limit is sent.
		Map<String, String> map = new HashMap<String, String>();
		map.put(TYPE, String.valueOf(4));
		map.put(OID, String.valueOf(oid));
		map.put(CID, String.valueOf(cid));
		postRequest(RequestType.GET_GAME, map, CommentListResult.class,callback);
	}

	public void loadVideoHotComment(int vid, int oid,
			ResultCallback<CommentListResult> callback) {
		// vid is sent under the generic id key.
		Map<String, String> map = new HashMap<String, String>();
		map.put(OID, String.valueOf(oid));
		map.put(ID, String.valueOf(vid));
		postRequest(RequestType.GET_VIDEO_HOT_COMMENT, map,
				CommentListResult.class, callback);
	}

	public void loadGameInfo(int cid, int oid, ResultCallback<GameResult> callback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(CID, String.valueOf(cid));
		map.put(OID, String.valueOf(oid));
		postRequest(RequestType.GET_GAME_INFO, map, GameResult.class, callback);
	}

	/**
	 *按照uid 加载
	 *
	 * @param uid
	 * @param oid
	 * @param type 1 我的视频,3 我关注的,4 我参与的,6 关注我的(我的粉丝)
	 */
	public <T> void loadDataByUid(int uid, int oid, int type,
			int limit,int sortType, ResultCallback mCallback) {
		// Endpoint and result class are chosen together from type: 1 is videos, 3 is followed
		// users, 4 is games and 6 is fans. Types 2, 5 or any other post nothing and leave the
		// callback uncalled.
		Map<String, String> map = new HashMap<String, String>();
		map.put(UID, String.valueOf(uid));// 我的用户id
		map.put(OID, String.valueOf(oid));
		map.put(TYPE, String.valueOf(type));
		map.put(LIMIT, String.valueOf(limit));
		// This family uses the key sort, not the ORDER key used by loadDataByGame. A zero or
		// negative sortType omits it.
		if (sortType >0) {
			map.put("sort", String.valueOf(sortType));
		}
		switch (type) {
		case 1:
			postRequest(RequestType.GET_PLAYER_INFO_ALL, map,VideoResultList.class, mCallback);
			break;
		case 3:
			postRequest(RequestType.GET_PLAYER_INFO_FOCUS, map, 
					UserResultList.class, mCallback);
			break;
		case 4:
			postRequest(RequestType.GET_PLAYER_INFO_GAMES, map,GameResultList.class, mCallback);
			break;
		case 6:
			postRequest(RequestType.GET_PLAYER_INFO_FANS, map, UserResultList.class, mCallback);
			break;
		}
	}

	public void withFocusGame(int fromUid, int cid,
			ResultCallback<SimpleResult> callback) {
		// Focus and cancel-focus share one body shape. Type 1 targets a game through cid, and type
		// 2 targets a user through to_uid, both with from_uid.
		Map<String, String> map = new HashMap<String, String>();
		map.put(TYPE, String.valueOf(1));
		map.put("from_uid", String.valueOf(fromUid));
		map.put("cid", String.valueOf(cid));
		postRequest(RequestType.WITH_FOCUS, map, SimpleResult.class, callback);
	}

	public void withFocusUser(int fromUid, int toUid,
			ResultCallback<SimpleResult> callback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(TYPE, String.valueOf(2));
		map.put("from_uid", String.valueOf(fromUid));
		map.put("to_uid", String.valueOf(toUid));
		postRequest(RequestType.WITH_FOCUS, map, SimpleResult.class, callback);
	}

	public void cancelFocusGame(int fromUid, int cid,
			ResultCallback<SimpleResult> callback) {
		// Same body as withFocusGame, sent to CANCEL_FOCUS instead.
		Map<String, String> map = new HashMap<String, String>();
		map.put(TYPE, String.valueOf(1));
		map.put("from_uid", String.valueOf(fromUid));
		map.put("cid", String.valueOf(cid));
		postRequest(RequestType.CANCEL_FOCUS, map,SimpleResult.class, callback);
	}

	public void cancelFocusUser(int fromUid, int toUid,
			ResultCallback<SimpleResult> callback) {
		// Same body as withFocusUser, sent to CANCEL_FOCUS instead.
		Map<String, String> map = new HashMap<String, String>();
		map.put(TYPE, String.valueOf(2));
		map.put("from_uid", String.valueOf(fromUid));
		map.put("to_uid", String.valueOf(toUid));
		postRequest(RequestType.CANCEL_FOCUS, map, SimpleResult.class,callback);
	}

	/**
	 * 删除视频
	 * 
	 * @param oid
	 * @param vid
	 * @param callback
	 */
	public void deleteVideo(int oid, int vid,
			ResultCallback<SimpleResult> callback) {
		// Here the video id goes under vid, not id.
		Map<String, String> map = new HashMap<String, String>();
		map.put(OID, String.valueOf(oid));
		map.put("vid", String.valueOf(vid));
		postRequest(RequestType.DELETE_VIDEO, map, SimpleResult.class, callback);
	}

	/**
	 * 获取约战玩伴
	 * 
	 * @param uid
	 * @param oid
	 * @param limit
	 * @param callback
	 */
	public void loadPlayMate(int uid, int oid, int limit, 
			ResultCallback<PlayMateResultList> callback) {
		// Sends uid, oid and limit; the reply is a PlayMateResultList.
		Map<String, String> map = new HashMap<String, String>();
		map.put(UID, String.valueOf(uid));
		map.put(OID, String.valueOf(oid));
		map.put(LIMIT, String.valueOf(limit));
		postRequest(RequestType.PLAY_MATE, map, PlayMateResultList.class,
				callback);
	}

	public void sreach(int type, String text, int oid, int limit,int sort,
			ResultCallback callback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(TYPE, String.valueOf(type));
		// text passes through String.valueOf, so a null search text is sent as the string null.
		map.put("text", String.valueOf(text));
		map.put(OID, String.valueOf(oid));
		map.put(LIMIT, String.valueOf(limit));
		// sort is added only when positive.
		if (sort> 0) {
			map.put("sort", String.valueOf(sort));
		}
		// Type 2 returns videos, 4 returns users, and 3 and 5 both return games; any other type
		// posts nothing. Example: type 5 with oid 0, limit 10 and sort 0 sends type, text, oid and
		// limit to SREACH and expects a GameResultList.
		switch (type) {
		case 2:
			postRequest(RequestType.SREACH, map, VideoResultList.class,
					callback);
			break;
		case 4:
			postRequest(RequestType.SREACH, map, UserResultList.class,
					callback);
			break;
		case 5:
		case 3:
			postRequest(RequestType.SREACH, map, GameResultList.class,
					callback);
			break;
		}
	}

	public void addReport(int uid, int type, int report_id, int report_type,
			String content, ResultCallback<SimpleResult> callback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(UID, String.valueOf(uid));
		map.put(TYPE, String.valueOf(type));
		map.put("report_id", String.valueOf(report_id));
		map.put("report_type", String.valueOf(report_type));
		// content is put as given, unlike comment and reprint, which pass their text through
		// Util.urlEncode.
		map.put("content", content);
		postRequest(RequestType.ADD_REPORT, map, SimpleResult.class, callback);
	}

	public void addShareInfo(int type, int from_uid, SHARE_MEDIA share_type, int top_id,
							 ResultCallback<SimpleResult> callback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(TYPE, String.valueOf(type));
		map.put("from_uid", String.valueOf(from_uid));
		// 分享平台转换为服务端的分享类型编号
		int serviceShareType = 0;
		switch (share_type) {
			case SINA:
				serviceShareType = 3;
				break;
			case QZONE:
				serviceShareType = 2;
				break;
			case QQ:
				serviceShareType = 1;
				break;
			case WEIXIN:
				serviceShareType = 5;
				break;
			case WEIXIN_CIRCLE:
				serviceShareType = 4;
				break;
		}
		map.put("share_type", String.valueOf(serviceShareType));
		map.put("top_id", String.valueOf(top_id));
		postRequest(RequestType.ADD_SHARE_MSG, map, SimpleResult.class, callback);
	}

	/**
	 * Variant keyed by md5key instead of top_id. It passes a null callback, so the caller receives
	 * no result.
	 */
	public void addShareInfo(int type, int from_uid, SHARE_MEDIA share_type, String md5key) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(TYPE, String.valueOf(type));
		map.put("from_uid", String.valueOf(from_uid));
		// 分享平台转换为服务端的分享类型编号
		int serviceShareType = 0;
		switch (share_type) {
			case SINA:
				serviceShareType = 3;
				break;
			case QZONE:
				serviceShareType = 2;
				break;
			case QQ:
				serviceShareType = 1;
				break;
			case WEIXIN:
				serviceShareType = 5;
				break;
			case WEIXIN_CIRCLE:
				serviceShareType = 4;
				break;
		}
		map.put("share_type", String.valueOf(serviceShareType));
		// String.valueOf turns a null md5key into the text null.
		map.put("md5key", String.valueOf(md5key));
		postRequest(RequestType.ADD_SHARE_MSG, map, SimpleResult.class, null);
	}

	public void changePwd(String mobile, String userpwd, String con_userpwd,
			ResultCallback<SimpleResult> callback) {
		Map<String, String> map = new HashMap<String, String>();
		// mobile is put as given, while both password fields pass through String.valueOf.
		map.put("mobile", mobile);
		map.put("userpwd", String.valueOf(userpwd));
		map.put("con_userpwd", String.valueOf(con_userpwd));
		postRequest(RequestType.CHANGE_PWD, map, SimpleResult.class, callback);
	}
	
	public void checkMobileAndPwd(String mobile, String userpwd,
			ResultCallback<SimpleResult> callback) {
		Map<String, String> map = new HashMap<String, String>();
		// Sends mobile and password to the registration endpoint; a null password becomes the text
		// null.
		map.put("mobile", mobile);
		map.put("userpwd", String.valueOf(userpwd));
		postRequest(RequestType.MOBILE_REGISTER, map, SimpleResult.class,
				callback);
	}

	/**
	 * @param send_no
	 * @param is_reg
	 * @param oid
	 * @param password
	 * @param old_mobile
	 * @param callback
	 */
	public void sendMobileBind(String send_no, int is_reg, int oid,
			String password, String old_mobile,
			ResultCallback<SimpleResult> callback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("send_no", send_no);
		map.put("is_reg", String.valueOf(is_reg));
		// Extra fields depend on is_reg: 2, 3 and 4 add oid, 3 adds password, and 4 adds
		// old_mobile. Other values send only send_no and is_reg. Example: is_reg 3 sends send_no,
		// is_reg, oid and password.
		if (is_reg == 2 || is_reg == 3 || is_reg == 4) {
			map.put(OID, String.valueOf(oid));
		}
		if (is_reg == 3) {
			map.put("password", password);
		}
		if (is_reg == 4) {
			map.put("old_mobile", String.valueOf(old_mobile));
		}
		postRequest(RequestType.BIND_PHONE_SEND, map, SimpleResult.class,
				callback);
	}

	public void sendSMSToMobile(String send_no, int is_reg,
			ResultCallback<SimpleResult> callback) {
		Map<String, String> map = new HashMap<String, String>();
		// Sends only the number and the is_reg flag.
		map.put("send_no", send_no);
		map.put("is_reg", String.valueOf(is_reg));
		postRequest(RequestType.SEND_SMS, map, SimpleResult.class, callback);
	}

	public void checkSMSCode(String send_no, String code, String userpwd,
			int is_reg, ResultCallback<SimpleResult> callback) {
		Map<String, String> map = new HashMap<String, String>();
		// All four values go to CHECK_CODE; strings are put as given, so nulls stay null.
		map.put("send_no", send_no);
		map.put("code", code);
		map.put("userpwd", userpwd);
		map.put("is_reg", String.valueOf(is_reg));
		postRequest(RequestType.CHECK_CODE, map, SimpleResult.class, callback);
	}

	public void checkBindingCode(String send_no, String code, int oid,
			int type, ResultCallback<SimpleResult> callback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("send_no", send_no);
		map.put("code", code);
		map.put(OID, String.valueOf(oid));
		// Uses the literal key type, which is the same text as TYPE.
		map.put("type", String.valueOf(type));
		postRequest(RequestType.CHECK_BINDING_CODE, map, SimpleResult.class,
				callback);
	}

	public void findGirls(int oid, ResultCallback<UserResult> callback) {
		Map<String, String> map = new HashMap<String, String>();
		// oid is put under a literal key, and the result is a single user rather than a list.
		map.put("oid", String.valueOf(oid));
		postRequest(RequestType.FIND_GIRLS, map, UserResult.class, callback);
	}

	public void loadSuperiorList(int limit, int oid,
			ResultCallback<UserResultList> callback) {
		// Sends limit and oid; the reply is a UserResultList.
		Map<String, String> map = new HashMap<String, String>();
		map.put(LIMIT, String.valueOf(limit));
		map.put(OID, String.valueOf(oid));
		postRequest(RequestType.DAREN_LIST, map, UserResultList.class,
				callback);
	}

	/**
	 * 加载推荐的视频
	 * 
	 * @param callback
	 */
	public void loadRecommentVideo(ResultCallback<RecommendVideoResult> callback) {
		// No parameters, so a null body is passed, as with the other parameterless loaders.
		postRequest(RequestType.RECOMMENT_VIDEO, null,
				RecommendVideoResult.class, callback);
	}

	/**
	 * 加载推荐的游戏
	 * 
	 * @param callback
	 */
	public void loadRecommentGame(ResultCallback<HotGameRecommendResult> callback) {
		postRequest(RequestType.LOAD_GAME_RECOMMEND_LIST, null,
				HotGameRecommendResult.class, callback);
	}

	/**
	 * 加载随机一条视频
	 * 
	 * @param callback
	 */
	public void loadRandomVideo(ResultCallback<VideoResult> callback) {
		Map<String, String> map = new HashMap<String, String>();
		// Unlike the other parameterless calls, this passes an empty map rather than null.
		postRequest(RequestType.RANDOM_VIDEO, map, VideoResult.class, callback);
	}

	/**
	 * 加载热门游戏
	 * 
	 * @param oid
	 * @param limit
	 * @param callback
	 */
	public void loadHotGame(int oid, int limit,
			ResultCallback<GameResultList> callback) {
		Map<String, String> map = new HashMap<String, String>();
		// Sends limit and oid to the game recommendation endpoint.
		map.put(LIMIT, String.valueOf(limit));
		map.put(OID, String.valueOf(oid));
		postRequest(RequestType.RECOMMENT_GAME, map, GameResultList.class,
				callback);
	}

	/**
	 * 评论
	 * 
	 * @param type
	 * @param uid
	 * @param id
	 * @param content
	 * @param pid
	 * @param callback
	 */
	public void comment(int type, int uid, int id, String content, int pid,
			ResultCallback<SimpleResult> callback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(TYPE, String.valueOf(type));
		map.put(UID, String.valueOf(uid));
		map.put(ID, String.valueOf(id));
		// content passes through Util.urlEncode before it is put, and the other fields are
		// numbers. pid is sent as given, with no check here.
		map.put("content", Util.urlEncode(content));
		map.put("pid", String.valueOf(pid));
		postRequest(RequestType.COMMENT, map, SimpleResult.class, callback);
	}

	/**
	 * @param type
	 * @param uid
	 * @param top_id
	 * @param text
	 * @param callback
     */
	public void reprint(int type,  int uid, int top_id, String text,ResultCallback<SimpleResult> callback){
		Map<String, String> map = new HashMap<String, String>();
		map.put(TYPE, String.valueOf(type));
		map.put(UID, String.valueOf(uid));
		map.put("top_id", String.valueOf(top_id));
		// The reprint text is encoded with Util.urlEncode, the same way comment content is.
		map.put("content", Util.urlEncode(text));
		postRequest(RequestType.REPRINT, map, SimpleResult.class, callback);
	}

	/**
	 * 根据视频id
	 * 
	 * @param id
	 * @param oid
	 * @param limit
	 * @param callback
	 */
	public void loadComment(int id, int oid, int limit,
			ResultCallback<CommentListResult> callback) {
		// Sends the video id, oid and limit; the reply is a CommentListResult.
		Map<String, String> map = new HashMap<String, String>();
		map.put(ID, String.valueOf(id));
		map.put(OID, String.valueOf(oid));
		map.put(LIMIT, String.valueOf(limit));

		postRequest(RequestType.LOAD_COMMENT, map, CommentListResult.class,
				callback);
	}

	/**
	 * 热门视频
	 * 
	 * @param callback
	 */
	public void loadHotVideo(int limit, int oid,
			ResultCallback<VideoResultList> callback) {
		// The hot, square and weekly loaders share this limit-plus-oid body and differ only in
		// endpoint.
		Map<String, String> map = new HashMap<String, String>();
		map.put(LIMIT, String.valueOf(limit));
		map.put(OID, String.valueOf(oid));
		postRequest(RequestType.LOAD_HOT_VIDEO, map, VideoResultList.class,
				callback);
	}

	/**
	 * 广场
	 * 
	 * @param callback
	 */
	public void loadSquareVideo(int limit, int oid,
			ResultCallback<VideoResultList> callback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(LIMIT, String.valueOf(limit));
		map.put(OID, String.valueOf(oid));
		postRequest(RequestType.LOAD_SQUARE_VIDEO, map, VideoResultList.class,
				callback);
	}

	/**
	 * 一周最热视频
	 * 
	 * @param callback
	 */
	public void loadWeekHotVideo(int limit, int oid,
			ResultCallback<VideoResultList> callback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(LIMIT, String.valueOf(limit));
		map.put(OID, String.valueOf(oid));
		postRequest(RequestType.LOAD_WEEK_HOT_VIDEO, map,
				VideoResultList.class, callback);
	}

	/**
	 * 根据nick 查找用户
	 * 
	 * @param nick
	 * @param callback
	 */
	public void loadUidByNick(String nick, ResultCallback<UserResult> callback) {
		Map<String, String> map = new HashMap<String, String>();
		// String.valueOf makes a null nick the text null.
		map.put("nick", String.valueOf(nick));
		postRequest(RequestType.LOAD_USER_BY_NICK, map, UserResult.class,
				callback);
	}

	public void loadMyInfos(int userId, int limit,
			ResultCallback<InfoResultList> callback) {
		Map<String, String> map = new HashMap<String, String>();
		// Sends limit and the user id under uid.
		map.put(LIMIT, String.valueOf(limit));
		map.put(UID, String.valueOf(userId));
		postRequest(RequestType.LOAD_USER_INFOS, map, InfoResultList.class,
				callback);
	}

	public void loadGameURL(int cid, int uid,
			ResultCallback<GameDownloadInfoResult> callback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(CID, String.valueOf(cid));
		// type is fixed at 1 here.
		map.put(TYPE, String.valueOf(1));
		map.put(UID, String.valueOf(uid));
		postRequest(RequestType.LOAD_GAME_DOWNLOAD_PATH, map,
				GameDownloadInfoResult.class, callback);
	}

	/**
	 * 加载首页推荐视频
	 * 
	 * @param limit
	 * @param callback
	 */
	public void loadIndexRecommendVideo(int limit,
			ResultCallback<IndexRecommendVideoResult> callback) {
		final Map<String, String> map = new HashMap<String, String>();
		// Sends only limit.
		map.put(LIMIT, String.valueOf(limit));
		postRequest(RequestType.LOAD_INDEX_RECOMMEND_VIDEO, map,
				IndexRecommendVideoResult.class, callback);
	}

	
	/**加载评论接口
	 * @param place
	 * @param type
	 * @param callback
	 */
	public void loadCommentrayList(int place ,int type ,ResultCallback<CommentaryListResult> callback) {
		final Map<String, String> map = new HashMap<String, String>();
		// place and type use literal keys.
		map.put("place", String.valueOf(place));
		map.put("type", String.valueOf(type));
		postRequest(RequestType.GET_COMMENTARY_USER_RECOMM, map,
				CommentaryListResult.class, callback);
	}
	
	/**
	 * 获取模块开关
	 * 
	 * @param callback
	 */
	public void getModuleSwitch(ResultCallback<SwitchResultList> callback) {
		final Map<String, String> map = new HashMap<String, String>();
		// os is the string 1 here, while checkVersion sends android. version is the app version
		// code read through AndroidUtils.
		map.put("os", String.valueOf("1"));
		map.put("version", String.valueOf(AndroidUtils.getAppVersionCode(mContext)));
		postRequest(RequestType.GET_MODULE_SWITCH, map,
				SwitchResultList.class, callback);
	}

	public void loadRootTools(ResultCallback<RootToolsResult> callback) {
		// No parameters, so a null body is passed.
		postRequest(RequestType.LOAD_ROOT_TOOLS, null, RootToolsResult.class, callback);
	}

	public void checkVersion(ResultCallback<VersionResult> callback) {
		final Map<String, String> map = new HashMap<String, String>();
		// Defaults to 0, so a version_code is always sent even when the package lookup fails; the
		// exception is only printed.
		String version_code = "0";
		try {
			PackageInfo pi=mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			version_code = String.valueOf(pi.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		map.put("version_code", version_code);
		// os and project are fixed values sent with every version check.
		map.put("os", "android");
		map.put("project", "app");
		postRequest(RequestType.CHECK_VERSION, map, VersionResult.class, callback);
	}

	public void getRecommendAct(ResultCallback<RecommendActResult> callback){
		// Takes no parameters, so a null body is passed; the reply is a RecommendActResult.
		postRequest(RequestType.GET_REMCOMMEND_ACT, null,RecommendActResult.class, callback);
	}

	public void getActivityShareNum(ResultCallback<ActivityShareResult> callback) {
		postRequest(RequestType.GET_SHARE_NUM, null,ActivityShareResult.class, callback);
	}

	public void getTagDetail(int tagId, ResultCallback<TagResult> callback) {
		// Sends only tag_id.
		Map<String, String> map = new HashMap<String, String>();
		map.put("tag_id", String.valueOf(tagId));
		postRequest(RequestType.GET_TAG_DETAIL, map, TagResult.class, callback);
	}

	public void getTagVideos(int tagId, int uid, int limit, int orderType, ResultCallback<VideoResultList> callback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("tag_id", String.valueOf(tagId));
		map.put(UID, String.valueOf(uid));
		map.put(LIMIT, String.valueOf(limit));
		// order_type is always sent, with no positivity check, unlike the sort and order keys
		// elsewhere.
		map.put("order_type", String.valueOf(orderType));
		postRequest(RequestType.GET_TAG_VIDEOS, map, VideoResultList.class, callback);
	}

	public void sendErrorLogs(User user,File errFile,ResultCallback<SimpleResult> callback) {
		final Map<String, String> map = new HashMap<String, String>();
		// uid is added only for a non-null user with a positive uid, so an anonymous log is sent
		// without it.
		if (user != null) {
			if (user.getUid() > 0) {
				map.put(UID, String.valueOf(user.getUid()));
			}
		}
		// With a null or missing file, nothing is posted and the callback is never called.
		// Otherwise the log is uploaded as the multipart part file.
		if (errFile != null && errFile.exists()) {
			postRequest(RequestType.SAVE_USER_ERROR_FILE, map, "file", errFile, SimpleResult.class, callback);
		}
	}

	public void collectVideo(int oid,int top_id,int type,ResultCallback<SimpleResult> callback) {
		// Collect and remove share one body of oid, top_id and type, and differ only in endpoint.
		final Map<String, String> map = new HashMap<String, String>();
		map.put(OID, String.valueOf(oid));
		map.put("top_id", String.valueOf(top_id));
		map.put("type", String.valueOf(type));
		postRequest(RequestType.COLLECT_VIDEO, map, SimpleResult.class, callback);
	}

	public void removeCollectVideo(int oid,int top_id,int type,ResultCallback<SimpleResult> callback) {
		final Map<String, String> map = new HashMap<String, String>();
		map.put(OID, String.valueOf(oid));
		map.put("top_id", String.valueOf(top_id));
		map.put("type", String.valueOf(type));
		postRequest(RequestType.REMOVE_COLLECT_VIDEO, map, SimpleResult.class, callback);
	}

	/**
	 * An inner, not static, class because it reads the enclosing instance's mContext.
	 */
	class LoginResultCallback implements ResultCallback<UserResult> {

		ResultCallback<UserResult> callback;

		public LoginResultCallback(ResultCallback<UserResult> c) {
			this.callback = c;
		}

		@Override
		public void onCallback(UserResult result) {
			// On success, the returned user is stored in GameShowApp and in Controller before the
			// caller's callback runs, so the caller can read the new user from either. On failure
			// neither is touched.
			if (result.isSuccess()) {
				User user = result.getResult_data();
				GameShowApp.getInstance().setUser(user);
				Controller.getInstance(mContext).setUser(user);
			}
			// Null callbacks are allowed, and the global update above still happens without one.
			if (callback != null) {
				callback.onCallback(result);
			}
		}

	}

}
