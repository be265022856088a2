/*
 * Logs a user in as a guest, with account credentials, or through a FACEBOOK social account. From
 * the reply and the request it builds an AccessToken, saves and publishes it through the SDK
 * singleton, and logs analytics events. setRequest must run first: it stamps the client and
 * version onto the request and hashes the given uid into authUid, which doRequest sends beside the
 * request. When a reply fails the data check, the server's code is reported unless the reply is
 * null or its code is -1.
 */
package com.quadara.yogrt.android.request;

import android.os.Handler;
import android.text.TextUtils;

import com.quadara.yogrt.android.AccessToken;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.database.SharedPref;
import com.quadara.yogrt.android.utils.Build;
import com.quadara.yogrt.commons.constant.UserType;
import com.quadara.yogrt.commons.http.entity.DataResponse;
import com.quadara.yogrt.commons.util.HashUtils;
import com.umeng.analytics.MobclickAgent;

import retrofit.RetrofitError;

public class LoginRequest extends BaseRequest {
	
	/**
	 * Sent as request.type, and its name becomes the token's type.
	 */
	public enum SdkLoginType {
		GUEST(),
		YOGRT(),
		FACEBOOK(),
	}
	
	public static class Request {
		public SdkLoginType		type;
		public String			password;
		public String			token;
		public String			id;
		public String			email;
		public String			socialUid;
		public String			socialToken;
		public int				socialType;
		public String			socialName;
		public String           appClient;
		public String           appVersion;
		public String           countryCode;
		public String 			mobileNumber;
		public UserType			userType;
	}
	
	public static class Response {
		public String			token;
		public String			id;
		public String			password;
		public String			name;
		public String			avatar;
	}
	
	private Request request;
	
	/**
	 * Returns null for a null or empty uid. Otherwise it returns the SHA-256 hex of "$" + stored
	 * app token + "%" + uid + "/"; for example, app token "k" and uid "7" hash the string "$k%7/".
	 */
	public String AdaptationOldSdk(String olduid){
	    String uid = null;
	    if(TextUtils.isEmpty(olduid)){
	        uid = null;
        }else{
            String appkey = SharedPref.read("yogrt_app_token", mContext);
            StringBuilder sbr = new StringBuilder();
            sbr.append("$").append(appkey).append("%").append(olduid).append("/");
            uid = HashUtils.toHex(HashUtils.sha256(sbr.toString()));
        }
	    return uid;
    }

	public void setRequest(Request request, String authUid) {
		this.request = request;
		// These values overwrite whatever the caller put in the request.
		this.request.appClient = "ANDROID";
		this.request.appVersion = String.valueOf(Build.getVersion());
		this.authUid = AdaptationOldSdk(authUid);
	}
	public void setHandler(Handler h){

    }
	
	private String authUid;
	@Override
	protected void doRequest() {
		mService.loginUser(authUid, request, new retrofit.Callback<DataResponse<Response>>() {
			@Override
			public void success(DataResponse<Response> response, retrofit.client.Response rawResponse) {
				mResponse = response;
				if (dataResponse(response)) {
					Response data = response.getData();
					MobclickAgent.onProfileSignIn(data.id);
					AccessToken token = new AccessToken();
					token.setName(data.name);
					token.setToken(data.token);
					token.setUid(data.id);
					// request.type must not be null here, because name() is called on it without a
					// check.
					token.setType(request.type.name());
					String usrtype = null;
					if (request.userType != null) {
						usrtype = request.userType.name();
					} 
					token.setUserType(usrtype);
					token.setProfileUrl(data.avatar);
					// For FACEBOOK logins, the avatar from the reply is replaced by a picture
					// address built from socialUid, and the name by the one stored in preferences.
					if(request.type == SdkLoginType.FACEBOOK){
						token.setProfileUrl("https://graph.facebook.com/"
								+ request.socialUid + "/picture?type=large");
						String userName = SharedPref.read(SharedPref.YOGRT_FBUSERNAME, mContext);
						token.setName(userName);
					}
					switch(request.type){
						case FACEBOOK:
							MobclickAgent.onEvent(mContext, "FaceBookLogin");
							break;
						case YOGRT:
							if(request.userType == UserType.MOBILE)
								MobclickAgent.onEvent(mContext, "MobileLogin");
							else if(request.userType == UserType.EMAIL)
								MobclickAgent.onEvent(mContext, "EmailLogin");
							break;
						case GUEST:
							// Guest password order: the reply's password first, then the
							// request's, and last the stored guest password, used only when the
							// stored guest id equals the reply's id.
							if(!TextUtils.isEmpty(data.password))
								token.setPassword(data.password);
							else if(!TextUtils.isEmpty(request.password))
								token.setPassword(request.password);
							else {
								String id = SharedPref.read("gust_uid", mContext);
								String psw =  SharedPref.read("guest_psw", mContext);
								if(id.equals(data.id))
									token.setPassword(psw);
							}
							// A guest login with no id in the request but a hashed old uid removes
							// the stored "uid" preference.
							if(TextUtils.isEmpty(request.id) && !TextUtils.isEmpty(authUid)){
								SharedPref.remove("uid",mContext);
							}
							MobclickAgent.onEvent(mContext, "GuestLogin");
							break;
					}
					// Saved with whatever password the token holds, and only the guest branch sets
					// one.
					YogrtSdk2.getInstance().saveUserToken(request.type,
							data.id, data.token,token.getPassword());
					MobclickAgent.onEvent(mContext, "TotalRegister");
					YogrtSdk2.getInstance().setToken(token);
					YogrtSdk2.getInstance().getChangeNotify().notifyLogin(response.getCode(), token);
					LoginRequest.this.success();
				} else if(mResponse == null || mResponse.getCode() == -1) {
					LoginRequest.this.failure(code);
				}else{
                    code = mResponse.getCode();
                    LoginRequest.this.failure(code);
                }
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				// Clearing mResponse means a transport error leaves no earlier reply behind.
				mResponse = null;
				LoginRequest.this.failure(code);
			}
		});
	}

}
