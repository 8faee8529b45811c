/*
 * Authorizer that calls the user endpoints under Constants.API_HOST with Apache HttpClient POST
 * requests. Initialization logs a stored user back in, or creates an anonymous account when none
 * is stored, and then saves the result. Login, registration and profile update each build their
 * parameters with the common params from HttpUtils, decode the reply into a UserResult, and turn
 * transport failures, null replies or unsuccessful codes into AuthorizerException. A successful
 * login or profile update saves the user the server returns, carrying over the locally known
 * password.
 */
package com.dordero.core.share;

import android.content.Context;
import android.text.TextUtils;

import com.dordero.core.Authorizer;
import com.dordero.core.Constants;
import com.dordero.core.http.UserResult;
import com.dordero.core.utils.HttpUtils;
import com.dordero.core.utils.LogUtils;
import com.dordero.core.utils.StatUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class SdkAuthorizerV2 extends Authorizer {

	private Authorizer.User mUser;
	private Context context;

	public SdkAuthorizerV2(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void initAuthorizer() throws AuthorizerException {
		// A null stored user means there is no account yet, which leads to anonymous creation
		// instead of login.
		Authorizer.User user = getInstance(context).getUser();
		if (user != null) {
			user = login(user);
		} else {
			user = autoRegisterV2();
		}
		// Login and registration signal failure by throwing, so the save and the stat event happen
		// only for a non-null user returned on success.
		if (user != null) {
			user.save();
			StatUtils.onEvent(context, "ixsatro_anonymous_register", "anonymous_register");
		}
	}

	/**
	 * Creates an account by posting only the common parameters, URL-encoded as UTF-8, to
	 * create_user and returns the user from the reply. An IOException maps to code 100 and drops
	 * the original exception, a reply that decodes to null also maps to 100, and an unsuccessful
	 * reply uses the server's own result code with the result text as its message.
	 */
	public Authorizer.User autoRegisterV2() throws AuthorizerException {
		String url = Constants.API_HOST + "/user/create_user";
		HttpPost httpPost = new HttpPost(url);
		UserResult result;
		try {
			HttpUtils.setHeaders(httpPost, null);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			HttpUtils.addCommonParams(context, params);

			// urlEncode设置参数
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entity);

			HttpClient httpClient = HttpUtils.getHttpClient();
			HttpResponse response = httpClient.execute(httpPost);
			result = HttpUtils.fromResponse(response, UserResult.class);
		} catch (IOException e) {
			throw new AuthorizerException(100, "自动注册失败");
		}
		if (result == null) {
			LogUtils.e("result is null");
			throw new AuthorizerException(100, "服务器内部错误");
		}

		if (!result.isSuccess()) {
			throw new AuthorizerException(result.getResult_code(), "result = " + result.toString());
		}
		return result.getResult_data();
	}

	/**
	 * Logs the given user in again and saves the returned user, reporting the outcome as a boolean
	 * instead of throwing; an AuthorizerException is logged as a warning and yields false.
	 */
	@Override
	public boolean sync(Context context, User user) {
		mUser = user;
		try {
			user = login(user);
			if (user != null) {
				user.save();
				return true;
			}
		} catch (AuthorizerException e) {
			LogUtils.w("AuthorizerException:" + e.getMessage());
		}
		return false;
	}

	@Override
	public void release() {

	}

	/**
	 * Chooses credentials by whether the user has an open id. Without one it sends the name as
	 * mobile or username together with the password; with one it sends the open id, the type and
	 * any non-empty nickname, avatar and signature. Extension properties are added in both cases.
	 * Any exception while sending becomes code 100, a null reply is also 100, and an unsuccessful
	 * reply uses the server code.
	 */
	@Override
	public User login(User user) throws AuthorizerException {
		String url = Constants.API_HOST + "/user/login";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		HttpUtils.addCommonParams(context, params);
		if (TextUtils.isEmpty(user.getOpenId())) {
			String username = user.getUsername();
			// A name made of 1 followed by exactly ten digits, such as 12345678901, is sent as
			// mobile; anything else, such as alice or the ten-character 1234567890, is sent as
			// username.
			Pattern p = Pattern.compile("^1\\d{10}$");
			Matcher m = p.matcher(username);
			if (m.matches()) {
				params.add(new BasicNameValuePair("mobile", username));
			} else {
				params.add(new BasicNameValuePair("username", username));
			}
			params.add(new BasicNameValuePair("userpwd", user.getPassword()));
		} else {
			params.add(new BasicNameValuePair("openid", user.getOpenId()));
			params.add(new BasicNameValuePair("type", user.getType()));
			String nickName = user.getNick();
			if (!TextUtils.isEmpty(nickName)) {
				params.add(new BasicNameValuePair("nickname", nickName));
			}
			String avatars = user.getAvatars();
			if (!TextUtils.isEmpty(avatars)) {
				params.add(new BasicNameValuePair("user_avatars", avatars));
			}
			String desc = user.getDesc();
			if (!TextUtils.isEmpty(desc)) {
				params.add(new BasicNameValuePair("user_sign", desc));
			}
		}
		Properties prop = user.getExtProp();
		if (prop != null) {
			// Each extension property is sent as a form field of the same name after the fixed
			// fields; a key whose value is missing or not a string is sent as an empty string.
			for (Object key : prop.keySet()) {
				String name = key.toString();
				params.add(new BasicNameValuePair(name, prop.getProperty(name, "")));
			}
		}
		UserResult result;
		HttpPost httpPost = new HttpPost(url);
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entity);

			HttpClient httpClient = HttpUtils.getHttpClient();
			HttpResponse response = httpClient.execute(httpPost);

			result = HttpUtils.fromResponse(response, UserResult.class);
		} catch (Exception e) {
			throw new AuthorizerException(100, "登陆失败");
		}
		if (result == null) {
			throw new AuthorizerException(100, "服务器内部错误");
		} else {
			if (!result.isSuccess()) {
				throw new AuthorizerException(result.getResult_code());
			}
			User ruser = result.getResult_data();
			// The caller's password is copied onto the returned user before saving, so the stored
			// record can log in again through the username branch.
			ruser.setPassword(user.getPassword());
			ruser.save();
			return ruser;
		}
	}

	/**
	 * Posts uid, username, nickname, old and new password and the extension properties as a
	 * multipart form to edit_user_info. An exception while building or sending becomes code 101
	 * with the cause attached, a null reply is also 101, and an unsuccessful reply uses the server
	 * code. It returns true on success and throws otherwise.
	 */
	@Override
	public boolean updateUserInfo(final User user, String oldPwd) throws AuthorizerException {
		MultipartEntity mpEntity = new MultipartEntity();
		String url = Constants.API_HOST + "/user/edit_user_info";
		HttpPost httpPost = new HttpPost(url);
		UserResult result;
		try {
			String nickname = user.getNick();
			if (TextUtils.isEmpty(nickname)) {
				nickname = "";
			}
			String desc = user.getDesc();
			if (TextUtils.isEmpty(desc)) {
			}
			String type = user.getType();
			if (TextUtils.isEmpty(type)) {
			}
			HttpUtils.addCommonParams(context, mpEntity);
			mpEntity.addPart("uid", new StringBody(String.valueOf(user.getUid()), Constants.UTF_8));
			mpEntity.addPart("username", new StringBody(user.getUsername(), Constants.UTF_8));
			mpEntity.addPart("nick", new StringBody(nickname, Constants.UTF_8));
			mpEntity.addPart("old_password", new StringBody(oldPwd, Constants.UTF_8));
			mpEntity.addPart("password", new StringBody(user.getPassword(), Constants.UTF_8));
			Properties prop = user.getExtProp();
			if (prop != null) {
				for (Object key : prop.keySet()) {
					String name = key.toString();
					// These parts use StringBody's default charset, unlike the fixed parts above,
					// which use Constants.UTF_8.
					mpEntity.addPart(name, new StringBody(prop.getProperty(name, "")));
				}
			}
			httpPost.setEntity(mpEntity);
			HttpClient httpClient = HttpUtils.getHttpClient();
			HttpResponse response = httpClient.execute(httpPost);
			result = HttpUtils.fromResponse(response, UserResult.class);
		} catch (Exception e) {
			throw new AuthorizerException(101, e);
		}
		if (result == null) {
			throw new AuthorizerException(101, "服务器内部错误");
		}
		if (!result.isSuccess()) {
			throw new AuthorizerException(result.getResult_code());
		}
		// The profile the server returns replaces the stored user, keeping the local password.
		User ruser = result.getResult_data();
		ruser.setPassword(user.getPassword());
		ruser.save();
		return true;
	}

	@Override
	public boolean changePassword(String username, String newpwd, String oldPwd) throws AuthorizerException {
		return true;
	}

}
