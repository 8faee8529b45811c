package com.dordero.core;

import android.content.Context;
import android.text.TextUtils;

import com.dordero.core.share.AuthorizerException;
import com.dordero.core.share.SdkAuthorizerV2;
import com.dordero.core.utils.PreferencesUtils;
import com.google.gson.Gson;

import java.util.Properties;

/**
 * The SDK's account: signs the device's user in with the SDK server. The signed-in user is kept as
 * JSON in the SDK preferences (User.save) and read back by getUser.
 */
public abstract class Authorizer {

	/**
	 * Preferences key of the saved user; changing it makes getUser return null for users saved
	 * under the old key.
	 */
	private static final String KEY_USER = "authorizer_user";

	private static Authorizer sAuthorizer;

	protected Context mContext;

	public Authorizer(Context context) {
		mContext = context;
	}

	/**
	 * The authorizer of the process; the first context given is kept.
	 */
	public static synchronized Authorizer getInstance(Context context) {
		// Unsynchronized callers are not involved: this method is synchronized, so only one
		// SdkAuthorizerV2 is ever built, and later contexts are ignored.
		if (sAuthorizer == null) {
			sAuthorizer = new SdkAuthorizerV2(context);
		}
		return sAuthorizer;
	}

	/**
	 * The user last saved, or null.
	 */
	public User getUser() {
		return readUser(mContext);
	}

	private static User readUser(Context context) {
		String json = PreferencesUtils.getString(context, KEY_USER, null);
		// Nothing stored (null) or an empty string both mean no signed-in user.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		// Fields absent from the stored JSON stay at Java defaults (uid 0, strings null).
		return new Gson().fromJson(json, User.class);
	}

	public abstract void initAuthorizer() throws AuthorizerException;

	public abstract boolean sync(Context context, User user);

	public abstract void release();

	public abstract User login(User user) throws AuthorizerException;

	public abstract boolean updateUserInfo(User user, String oldPwd) throws AuthorizerException;

	public abstract boolean changePassword(String username, String newPwd, String oldPwd) throws AuthorizerException;

	/**
	 * A user of the SDK server (the payload of UserResult). extProp holds extra fields sent with
	 * login and profile updates.
	 */
	public static class User {
		private int uid;
		private String username;
		private String password;
		private String openid;
		private String type;
		private String nick;
		private String avatars;
		private String desc;
		private Properties extProp;

		public int getUid() {
			return uid;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getOpenId() {
			return openid;
		}

		public String getType() {
			return type;
		}

		public String getNick() {
			return nick;
		}

		public String getAvatars() {
			return avatars;
		}

		public String getDesc() {
			return desc;
		}

		public Properties getExtProp() {
			return extProp;
		}

		/**
		 * Keeps this user as the signed-in one (read back by Authorizer.getUser), in the
		 * preferences of LYCore.context.
		 */
		public void save() {
			// toJson writes every non-null field, password and extProp included, so the stored
			// string holds them too.
			PreferencesUtils.putString(LYCore.context, KEY_USER, new Gson().toJson(this));
		}

		@Override
		public String toString() {
			// Leaves out password, avatars, desc and extProp.
			return "User [uid=" + uid + ", username=" + username + ", openid=" + openid + ", type=" + type + ", nick="
					+ nick + "]";
		}
	}
}
