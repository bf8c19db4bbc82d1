/*
 * Wraps the app's backend HTTP calls in static methods that each build a URL or JSON body, wrap it
 * in a GsonRequest, JsonRequest or MultipartRequest, and hand it to
 * JiaApplication.addToRequestQueue. The result always comes back through the CallBack: success
 * listeners check a status field and route to onSuccess or onFailed, and error listeners pass the
 * HTTP status code as a string, "" when no reply arrived, or for two calls the VolleyError itself.
 * Some calls write results into shared state before calling back: URLConstant's key and salt, and
 * the user properties and in-memory user info held by JiaApplication. getUesrAndDesignerMsg chains
 * three of these calls in a fixed order, each starting only after the previous one succeeds.
 */
package com.evvalio.jiagallery.network;

import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.evvalio.jiagallery.JiaApplication;
import com.evvalio.jiagallery.model.BaseResult;
import com.evvalio.jiagallery.model.CollectionDetailListModel;
import com.evvalio.jiagallery.model.DesignDetailModel;
import com.evvalio.jiagallery.model.DesignerResult;
import com.evvalio.jiagallery.model.FavoriteModel;
import com.evvalio.jiagallery.model.ImageModelResult;
import com.evvalio.jiagallery.model.InspirationDataList;
import com.evvalio.jiagallery.model.LoginResultMsg;
import com.evvalio.jiagallery.model.LoginTKResult;
import com.evvalio.jiagallery.model.PictureDetailModel;
import com.evvalio.jiagallery.model.SaltRsaResult;
import com.evvalio.jiagallery.model.UploadFloorPlansResult;
import com.evvalio.jiagallery.model.UserInfoResult;
import com.evvalio.jiagallery.model.VertifyModel;
import com.evvalio.jiagallery.utils.EncodeParamUtil;
import com.evvalio.jiagallery.utils.Log;
import com.evvalio.jiagallery.utils.ToastUtil;
import com.evvalio.jiagallery.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds no fields of its own. The only state its methods touch is in URLConstant and in
 * JiaApplication's saved properties and user info object.
 */
public class RequestUtil {
	/**
	 * Requests the RSA public key and salt with only the auth info as a parameter. A response_code
	 * of "000" counts as success, and any other code goes to onFailed with the parsed response. On
	 * a transport error the callback gets the status as text, so an HTTP 500 reply arrives as
	 * "500", while a failure with no reply at all, such as no connection, arrives as "".
	 */
	public static void getSaltValue( final CallBack callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth_info", Util.getAuthInfJson());
		String getUrl = EncodeParamUtil.encodeParam("http://203.0.113.10/api/sys/salt_rsa?", params);
		GsonRequest<SaltRsaResult> req = new GsonRequest<SaltRsaResult>(getUrl, SaltRsaResult.class, new Response.Listener<SaltRsaResult>() {
			@Override
			public void onResponse(SaltRsaResult response) {
				if ("000".equals(response.response_code)) {
					// Both values are stored before onSuccess runs, so code started from the
					// callback already reads the new key and salt from URLConstant.
					URLConstant.public_key = response.public_key;
					URLConstant.salt_key = response.salt_key;
					if (null != callback) {
						callback.onSuccess(response);
					}
				} else {
					if (null != callback) {
						callback.onFailed(response);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only shows a toast for connection problems; the callback below is still notified
				// whatever the error type.
				parseNetWorkError(error);
				if (null != callback) {
					// networkResponse is null when the request failed before any HTTP reply was
					// received, and that case is reported as an empty string.
					if (null != error.networkResponse) {
						callback.onFailed(error.networkResponse.statusCode + "");
					} else {
						callback.onFailed("");
					}
				}
			}
		});
		JiaApplication.getInstance().addToRequestQueue(req, true);

	}

	/**
	 * Sends an RSA-encrypted message together with auth info and a timestamp. Success needs two
	 * checks to pass: the outer response_code must be "000" and the inner msg_encrypted.statusCode
	 * must be "200". For example, code "000" with inner status "401" goes to onFailed with the
	 * whole response. Unlike most methods here, the error path hands the VolleyError object itself
	 * to onFailed, so callers receive three different kinds of failure object.
	 */
	public static void login(String msg_encrypted, final CallBack callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth_info", Util.getAuthInfJson());
		params.put("encrypt_method", "RSA");
		params.put("timestamp", Util.getTimeStamp());
		params.put("msg_encrypted", msg_encrypted);
		String getUrl = EncodeParamUtil.encodeParam("http://203.0.113.10/api/user/login?", params);
		GsonRequest<LoginResultMsg> req = new GsonRequest<LoginResultMsg>(getUrl, LoginResultMsg.class, new Response.Listener<LoginResultMsg>() {
			@Override
			public void onResponse(LoginResultMsg response) {
				if ("000".equals(response.response_code)) {
					if (null != callback) {
						// The inner status is only read when a callback exists, and it needs a
						// non-null msg_encrypted whenever response_code is "000".
						if ("200".equals(response.msg_encrypted.statusCode)) {
							callback.onSuccess(response);
						} else {
							callback.onFailed(response);
						}
					}
				} else {
					if (null != callback) {
						callback.onFailed(response);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				parseNetWorkError(error);
				if (null != callback) {
					// Passes the VolleyError itself rather than a status string.
					callback.onFailed(error);
				}
			}
		});
		JiaApplication.getInstance().addToRequestQueue(req, true);
	}

	/**
	 * Same encrypted request and two-level success check as login, aimed at the mobile password
	 * endpoint. On a transport error it reports the status code as text, or "" when there was no
	 * reply.
	 */
	public static void getPwdByMobile(String msg_encrypted, final CallBack callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth_info", Util.getAuthInfJson());
		params.put("encrypt_method", "RSA");
		params.put("timestamp", Util.getTimeStamp());
		params.put("msg_encrypted", msg_encrypted);
		String getUrl = EncodeParamUtil.encodeParam("http://203.0.113.10/api/user/getPwdByMobile?", params);
		GsonRequest<LoginResultMsg> req = new GsonRequest<LoginResultMsg>(getUrl, LoginResultMsg.class, new Response.Listener<LoginResultMsg>() {
			@Override
			public void onResponse(LoginResultMsg response) {
				if ("000".equals(response.response_code)) {
					if (null != callback) {
						// "200" in the decoded inner message decides success; an outer "000" alone
						// is not enough.
						if ("200".equals(response.msg_encrypted.statusCode)) {
							callback.onSuccess(response);
						} else {
							callback.onFailed(response);
						}
					}
				} else {
					if (null != callback) {
						callback.onFailed(response);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				parseNetWorkError(error);
				if (null != callback) {
					if (null != error.networkResponse) {
						callback.onFailed(error.networkResponse.statusCode + "");
					} else {
						callback.onFailed("");
					}
				}
			}
		});
		JiaApplication.getInstance().addToRequestQueue(req, true);

	}

	/**
	 * Registration call with the same parameter set and two-level check as login. Transport errors
	 * are reported as status-code text.
	 */
	public static void mobileRegist(String msg_encrypted, final CallBack callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth_info", Util.getAuthInfJson());
		params.put("encrypt_method", "RSA");
		params.put("timestamp", Util.getTimeStamp());
		params.put("msg_encrypted", msg_encrypted);
		String getUrl = EncodeParamUtil.encodeParam("http://203.0.113.10/api/user/mobileRegistV2?", params);
		GsonRequest<LoginResultMsg> req = new GsonRequest<LoginResultMsg>(getUrl, LoginResultMsg.class, new Response.Listener<LoginResultMsg>() {
			@Override
			public void onResponse(LoginResultMsg response) {
				if ("000".equals(response.response_code)) {
					if (null != callback) {
						if ("200".equals(response.msg_encrypted.statusCode)) {
							callback.onSuccess(response);
						} else {
							callback.onFailed(response);
						}
					}
				} else {
					if (null != callback) {
						callback.onFailed(response);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				parseNetWorkError(error);
				if (null != callback) {
					if (null != error.networkResponse) {
						callback.onFailed(error.networkResponse.statusCode + "");
					} else {
						callback.onFailed("");
					}
				}
			}
		});
		JiaApplication.getInstance().addToRequestQueue(req, true);
	}
	/**
	 * Same request shape and result routing as getPwdByMobile, sent to the password initialisation
	 * endpoint.
	 */
	public static void initPassword(String msg_encrypted, final CallBack callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth_info", Util.getAuthInfJson());
		params.put("encrypt_method", "RSA");
		params.put("timestamp", Util.getTimeStamp());
		params.put("msg_encrypted", msg_encrypted);
		String getUrl = EncodeParamUtil.encodeParam("http://203.0.113.10/api/user/initPassword?", params);
		GsonRequest<LoginResultMsg> req = new GsonRequest<LoginResultMsg>(getUrl, LoginResultMsg.class, new Response.Listener<LoginResultMsg>() {
			@Override
			public void onResponse(LoginResultMsg response) {
				if ("000".equals(response.response_code)) {
					if (null != callback) {
						if ("200".equals(response.msg_encrypted.statusCode)) {
							callback.onSuccess(response);
						} else {
							callback.onFailed(response);
						}
					}
				} else {
					if (null != callback) {
						callback.onFailed(response);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				parseNetWorkError(error);
				if (null != callback) {
					if (null != error.networkResponse) {
						callback.onFailed(error.networkResponse.statusCode + "");
					} else {
						callback.onFailed("");
					}
				}
			}
		});
		JiaApplication.getInstance().addToRequestQueue(req, true);
	}
	/**
	 * Same request shape and result routing as getPwdByMobile; the request goes to the
	 * resetPassword path.
	 */
	public static void updatePassword(String msg_encrypted, final CallBack callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth_info", Util.getAuthInfJson());
		params.put("encrypt_method", "RSA");
		params.put("timestamp", Util.getTimeStamp());
		params.put("msg_encrypted", msg_encrypted);
		String getUrl = EncodeParamUtil.encodeParam("http://203.0.113.10/api/user/resetPassword?", params);
		GsonRequest<LoginResultMsg> req = new GsonRequest<LoginResultMsg>(getUrl, LoginResultMsg.class, new Response.Listener<LoginResultMsg>() {
			@Override
			public void onResponse(LoginResultMsg response) {
				if ("000".equals(response.response_code)) {
					if (null != callback) {
						if ("200".equals(response.msg_encrypted.statusCode)) {
							callback.onSuccess(response);
						} else {
							callback.onFailed(response);
						}
					}
				} else {
					if (null != callback) {
						callback.onFailed(response);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				parseNetWorkError(error);
				if (null != callback) {
					if (null != error.networkResponse) {
						callback.onFailed(error.networkResponse.statusCode + "");
					} else {
						callback.onFailed("");
					}
				}
			}
		});
		JiaApplication.getInstance().addToRequestQueue(req, true);
	}
	/**
	 * Reads the nickname and mobile from the in-memory user info, so that info must already be
	 * loaded before this call. A status of "success" stores the returned identity and calls
	 * onSuccess; any other status overwrites the stored identity before calling onFailed.
	 */
	public static void login_TK(String user_id,final CallBack callback) {
		// Only the nickname passes through Uri.encode. user_id and mobile are concatenated as they
		// are, so they must already be safe to place in a URL path and query.
		String getUrl="http://gallery-service.example/yonghu/user/login/"+user_id+"?nickname="+Uri.encode(JiaApplication.getInstance().getUserInfo().nickname)+"&phone="+JiaApplication.getInstance().getUserInfo().mobile;
		GsonRequest<LoginTKResult> req = new GsonRequest<LoginTKResult>(getUrl, LoginTKResult.class, new Response.Listener<LoginTKResult>() {
			@Override
			public void onResponse(LoginTKResult response) {
				if ("success".equals(response.status)) {
				 // Persisting identity here is what lets later reads of the "identity" property
				 // reflect this login.
				 JiaApplication.getInstance().saveUserProperty("identity",response.identity);
				 if (null != callback) callback.onSuccess(response);
				}else{
					JiaApplication.getInstance().saveUserProperty("identity","0");//登录失败时默认身份为0
					if (null != callback) callback.onFailed(response);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				parseNetWorkError(error);
				if (null != callback) {
					if (null != error.networkResponse) {
						callback.onFailed(error.networkResponse.statusCode + "");
					} else {
						callback.onFailed("");
					}
				}
			}
		});
		JiaApplication.getInstance().addToRequestQueue(req, true);
	}

	/**
	 * Fetches the user record and, on "success", copies each non-null field both into saved
	 * properties and into the in-memory user info. It then passes only user_info, not the whole
	 * response, to onSuccess. With any other status the whole response goes to onFailed.
	 */
	public static void getUser(String user_id,final CallBack callback) {
		String getUrl="http://gallery-service.example/yonghu/user/"+user_id;
		GsonRequest<UserInfoResult> req = new GsonRequest<UserInfoResult>(getUrl, UserInfoResult.class, new Response.Listener<UserInfoResult>() {
			@Override
			public void onResponse(UserInfoResult response) {
					if ("success".equals(response.status)) {
						// Identity is saved here before any null check. The null-checked block
						// further down then saves it again and also updates the in-memory copy.
						JiaApplication.getInstance().saveUserProperty("identity", response.user_info.identity);

						// 当用户更改用户信息为JIAmi 修改了 昵称等时 获取网络最新的值
						if(null!=response.user_info.nickname){
						JiaApplication.getInstance().saveUserProperty("user_name", response.user_info.nickname);
						JiaApplication.getInstance().getUserInfo().nickname = response.user_info.nickname;
						}
						if(null!=response.user_info.mail){
						JiaApplication.getInstance().saveUserProperty("email", response.user_info.mail);
							JiaApplication.getInstance().getUserInfo().mail = response.user_info.mail;
						}
						if(null!=response.user_info.photo_url){
							JiaApplication.getInstance().saveUserProperty("avatar",response.user_info.photo_url);
							JiaApplication.getInstance().getUserInfo().photo_url = response.user_info.photo_url;
						}
						if(null!= response.user_info.identity){
							JiaApplication.getInstance().saveUserProperty("identity",response.user_info.identity);
							JiaApplication.getInstance().getUserInfo().identity = response.user_info.identity;
						}

						// City is written only to the saved properties; the in-memory user info is
						// not updated for it.
						if(null!= response.user_info.city){
							JiaApplication.getInstance().saveUserProperty("city",response.user_info.city);
						}
						if (null != callback) {
							callback.onSuccess(response.user_info);
						}
					} else {
						if (null != callback) {
							callback.onFailed(response);
						}
					}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				parseNetWorkError(error);
				if (null != callback) {
					if (null != error.networkResponse) {
						callback.onFailed(error.networkResponse.statusCode + "");
					} else {
						callback.onFailed("");
					}
				}
			}
		});
		JiaApplication.getInstance().addToRequestQueue(req, true);
	}
	/**
	 * Loads the designer record and caches its non-null fields. Keys such as "designer_user_id"
	 * and "designer_city" keep them separate from the user's own "city". onSuccess receives the
	 * designer part, which is null when a "success" reply carries no designer.
	 */
	public static final void getDesignerMsg(String uid,final CallBack callback){
		String getUrl="http://gallery-service.example/shejishi/designer/"+uid;
		GsonRequest<VertifyModel> req=new GsonRequest<VertifyModel>(getUrl, VertifyModel.class, new Response.Listener<VertifyModel>() {
			@Override
			public void onResponse(VertifyModel response) {
				if ("success".equals(response.status)) {
					VertifyModel.Designer designer=response.designer;
					if (designer != null) {
						JiaApplication app = JiaApplication.getInstance();
						if (designer.user_id != null) {
							app.saveUserProperty("designer_user_id", designer.user_id);
							// Writes into getUserInfo().designer, so that nested object must
							// already exist whenever the reply has a user_id.
							app.getUserInfo().designer.user_id = designer.user_id;
						}
						if (designer.photo != null) {
							app.saveUserProperty("photo",designer.photo);
							app.getUserInfo().designer.photo = designer.photo;
						}
						if (designer.account_name != null) {
							app.saveUserProperty("account_name",designer.account_name);
							app.getUserInfo().designer.account_name = designer.account_name;
						}
						if (designer.city != null) {
							app.saveUserProperty("designer_city",designer.city);
							app.getUserInfo().designer.city = designer.city;
						}
					}
					if (null != callback) {
						callback.onSuccess(designer);
					}
				} else {
					if (null != callback) {
						callback.onFailed(response);
					}
				}
			}
			},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						parseNetWorkError(error);
						if (null != callback) {
							if (null != error.networkResponse) {
								callback.onFailed(error.networkResponse.statusCode + "");
							} else {
								callback.onFailed("");
							}
						}
					}
				});
		JiaApplication.getInstance().addToRequestQueue(req, true);
		
	}
	/**
	 * Runs getUser, then login_TK, then getDesignerMsg, each started only from the previous step's
	 * onSuccess. The first failure is forwarded and ends the chain, and on full success the caller
	 * gets the designer object. callback is used without a null check, so it must not be null. The
	 * empty onFinish bodies mean the caller's onFinish is never called from here.
	 */
	public static final void getUesrAndDesignerMsg(String user_id,final CallBack callback){
		getUser(user_id, new CallBack(){
			@Override
			public void onSuccess(Object result) {
				// Runs after getUser has refreshed the nickname, so login_TK builds its URL from
				// the updated in-memory values.
				login_TK(user_id, new CallBack(){
					@Override
					public void onSuccess(Object result) {
						// The designer lookup uses the user id stored in the in-memory user info,
						// not the user_id argument passed to this method.
						getDesignerMsg(JiaApplication.getInstance().getUserInfo().user_id, new CallBack(){
							@Override
							public void onSuccess(Object result) {
								callback.onSuccess(result);
							}

							@Override
							public void onFailed(Object result) {
								callback.onFailed(result);
							}

							@Override
							public void onFinish() {

							}
						});
					}
					@Override
					public void onFailed(Object result) {
						callback.onFailed(result);
					}
					@Override
					public void onFinish() {
						
					}
				});
			}
			@Override
			public void onFailed(Object result) {
				callback.onFailed(result);
			}
			@Override
			public void onFinish() {
				
			}
		});
	}
	/**
	 * POSTs the object serialized by Util.objectToJson and treats a status of "success" as
	 * success. Any other status goes to onFailed with the parsed BaseResult.
	 */
	public static void updateInfo(Object object,final CallBack callback) {
		String url = "http://gallery-service.example/yonghu/user/updateinfo";
		String json=Util.objectToJson(object);
		// JsonRequest takes the error listener before the success listener, the reverse of
		// GsonRequest's order, so the argument order matters when editing these calls.
		JsonRequest<BaseResult> req = new JsonRequest<BaseResult>(
				Request.Method.POST, url, BaseResult.class, json, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				parseNetWorkError(error);
				if (null != callback) {
					if (null != error.networkResponse) {
						callback.onFailed(error.networkResponse.statusCode + "");
					} else {
						callback.onFailed("");
					}
				}
			}
		},new Response.Listener<BaseResult>() {
			@Override
			public void onResponse(BaseResult response) {
				if ("success".equals(response.status)) {
					if (null != callback) {
						callback.onSuccess(response);
					}
				} else {
					if (null != callback) {
						callback.onFailed(response);
					}
				}
			}
		});
		JiaApplication.getInstance().addToRequestQueue(req, true);

	}

	// 获取设计师信息
	public static void getDesigner(String user_id,final CallBack callback) {
		// getDesigner uses the same designer path as getDesignerMsg but parses it into
		// DesignerResult. It caches nothing and passes only response.designer to onSuccess.
		String getUrl = "http://gallery-service.example/shejishi/designer/"+ user_id;

		GsonRequest<DesignerResult> req = new GsonRequest<DesignerResult>(
				getUrl, DesignerResult.class, new Response.Listener<DesignerResult>() {
			@Override
			public void onResponse(DesignerResult response) {
					if ("success".equals(response.status)) {
						if (null != callback) {
							callback.onSuccess(response.designer);
						}
					} else {
						if (null != callback) {
							callback.onFailed(response);
						}
					}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				parseNetWorkError(error);
				if (null != callback) {
					if (null != error.networkResponse) {
						callback.onFailed(error.networkResponse.statusCode + "");
					} else {
						callback.onFailed("");
					}
				}
			}
		});
		JiaApplication.getInstance().addToRequestQueue(req, true);
	}

	/**
	 * Sends the serialized object with PUT instead of POST. Its error listener skips
	 * parseNetWorkError, so connection failures here show no toast.
	 */
	public static void updateDesigner(Object object,final CallBack callback) {
		String url = "http://gallery-service.example/shejishi/designer/update";
		String json=Util.objectToJson(object);
		JsonRequest<BaseResult> req = new JsonRequest<BaseResult>(
				Request.Method.PUT, url, BaseResult.class, json, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (null != callback) {
					if (null != error.networkResponse) {
						callback.onFailed(error.networkResponse.statusCode + "");
					} else {
						callback.onFailed("");
					}
				}
			}
		},new Response.Listener<BaseResult>() {
			@Override
			public void onResponse(BaseResult response) {
					if ("success".equals(response.status)) {
						if (null != callback) {
							callback.onSuccess(response);
						}
					} else {
						if (null != callback) {
							callback.onFailed(response);
						}
					}
			}
		});
		JiaApplication.getInstance().addToRequestQueue(req, true);

	}

	// 图片上传
	public static void uploadImage(ArrayList<File> imageFiles,final CallBack callback) {
		// auth_info is URL-encoded but the user id is not. The file name is the current time in
		// milliseconds plus ".png", so two uploads in the same millisecond share a name, and every
		// upload gets the .png suffix whatever the file type.
		String url = "http://203.0.113.10/api/sys/upload?auth_info="+Uri.encode(Util.getAuthInfJson())
				+"&userid="
				+JiaApplication.getInstance().getUserInfo().user_id
				+"&fileName="+System.currentTimeMillis()+".png";
		MultipartRequest<ImageModelResult> mr = new MultipartRequest<ImageModelResult>(url,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(error);
						parseNetWorkError(error);
						if (null != callback) {
							if (null != error.networkResponse) {
								callback.onFailed(error.networkResponse.statusCode
										+ "");
							} else {
								callback.onFailed("");
							}
						}
					}
				}, new Listener<ImageModelResult>() {
			@Override
			public void onResponse(ImageModelResult response) {
				// Only the two upload listeners guard against a null parsed response; a null
				// result is reported as "".
				if (null != response) {
					if("000".equals(response.response_code)){
						if(null!=callback)
							callback.onSuccess(response);
					} else if (null != callback) {
						callback.onFailed(response);
					}

				} else if (null != callback) {
					callback.onFailed("");
				}
			}


		}, ImageModelResult.class, null);
		// Each file becomes its own file part. With an empty list the request still goes out
		// carrying only the string parts.
		for (File file : imageFiles) {
			mr.addFileBody(file);
		}
		// auth_info and userid are sent twice, in the query string and as form parts; the
		// single-path overload sends them in the query only.
		mr.addStringBody("auth_info", Util.getAuthInfJson());
		mr.addStringBody("userid",JiaApplication.getInstance().getUserInfo().user_id);
		// Timeout of 60000 ms with one retry. With the default backoff multiplier of 1, the
		// retry's timeout becomes 60000 + 60000 × 1 = 120000 ms.
		mr.setRetryPolicy(new DefaultRetryPolicy(60000,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		JiaApplication.getInstance().addToRequestQueue(mr,false);
	}
	/**
	 * Single-file form of the upload: one file part built from imagePath and no string parts, with
	 * the same URL scheme, retry policy and result routing as the list overload.
	 */
	public static void uploadImage(String imagePath,final CallBack callback) {
		String url = "http://203.0.113.10/api/sys/upload?auth_info="+Uri.encode(Util.getAuthInfJson())
				+"&userid="
				+JiaApplication.getInstance().getUserInfo().user_id
				+"&fileName="+System.currentTimeMillis()+".png";
		MultipartRequest<ImageModelResult> mr = new MultipartRequest<ImageModelResult>(url,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(error);
						parseNetWorkError(error);
						if (null != callback) {
							if (null != error.networkResponse) {
								callback.onFailed(error.networkResponse.statusCode
										+ "");
							} else {
								callback.onFailed("");
							}
						}
					}
				}, new Listener<ImageModelResult>() {
			@Override
			public void onResponse(ImageModelResult response) {
				if (null != response) {
					if("000".equals(response.response_code)) {
						if (null != callback)
							callback.onSuccess(response);
					} else if (null != callback) {
						callback.onFailed(response);
					}

				} else if (null != callback) {
					callback.onFailed("");
				}
			}


		}, ImageModelResult.class, null);
		mr.addFileBody(new File(imagePath));
		mr.setRetryPolicy(new DefaultRetryPolicy(60000,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		JiaApplication.getInstance().addToRequestQueue(mr,false);
	}


	/**
	 * POSTs the serialized verification model and logs the JSON first. Every parsed reply goes to
	 * onSuccess without a status check, so the caller must read BaseResult.status itself to tell a
	 * rejection from an acceptance.
	 */
	public static void doDesignVertify(VertifyModel model,final CallBack callback) {

		final String json=Util.objectToJson(model);
		String url="http://gallery-service.example/shejishi/designer/create";
		Log.d(json);
		JsonRequest<BaseResult> req = new JsonRequest<BaseResult>(Method.POST, url, BaseResult.class,json, 
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						parseNetWorkError(error);
						if(null!=callback){
							if(null!=error.networkResponse)
								callback.onFailed(error.networkResponse.statusCode+"");
							else
								callback.onFailed("");
						}
					}
		}, new Listener<BaseResult>() {		
			@Override
			public void onResponse(BaseResult response) {
				if(null!=callback)
				callback.onSuccess(response);
						
			}
		});
		JiaApplication.getInstance().addToRequestQueue(req, true);
		
	}
	/**
	 * ids is appended to the query without encoding, so it must already be in a form the URL can
	 * carry. A status of "success" returns the whole DesignDetailModel.
	 */
	public static void getDesignDetailList(String ids,final CallBack callback){
		String url="http://gallery-service.example/shejishi/designer/searchbyuserids?userIds="+ids;
		Log.d(url);
		GsonRequest<DesignDetailModel> req=new GsonRequest<DesignDetailModel>(url, DesignDetailModel.class, new Listener<DesignDetailModel>() {
			@Override
			public void onResponse(DesignDetailModel response) {
				if("success".equals(response.status)){
					if(null!=callback){
						callback.onSuccess(response);
					}
				}else{
					if(null!=callback){
						callback.onFailed(response);
					}
				}
			}
				},
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						parseNetWorkError(error);
						if(null!=callback){
							if(null!=error.networkResponse)
								callback.onFailed(error.networkResponse.statusCode+"");
							else
								callback.onFailed("");
						}
					}
				});
		JiaApplication.getInstance().addToRequestQueue(req, true);
	}
	
	/**
	 * POSTs the serialized Design2UserModel to the user update path and routes on status
	 * "success". Transport errors skip parseNetWorkError, so no toast is shown.
	 */
	public static final void updateDesignermsgToUser(Design2UserModel mDesign2UserModel,final CallBack callback){
		String url="http://gallery-service.example/yonghu/user/update";
		JsonRequest<BaseResult> req = new JsonRequest<BaseResult>(Method.POST, url, BaseResult.class, Util.objectToJson(mDesign2UserModel), new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(null!=callback){
					if(null!=error.networkResponse)
						callback.onFailed(error.networkResponse.statusCode+"");
					else
						callback.onFailed("");
				}
			}
		}, new Listener<BaseResult>() {
			@Override
			public void onResponse(BaseResult response) {
				if ("success".equals(response.status)){ 
					if(null!=callback)
					callback.onSuccess(response);
				}
				else 
				{ 
					if(null!=callback)
					callback.onFailed(response);
				}
			}
		}
		);
		  JiaApplication.getInstance().addToRequestQueue(req , true);
	}
	
	
	
	/**
	 * The caller supplies the finished JSON body, which is sent as it is and logged along with the
	 * URL. The parsed PictureDetailModel goes to onSuccess only when status is "success".
	 */
	public static void getInspirationDetail(String json,final CallBack callback){
		String url="http://gallery-service.example/anli/anli/inspiration/favorites-count";
		Log.d(url);
		Log.d(json);
		JsonRequest<PictureDetailModel> req = new JsonRequest<PictureDetailModel>(Method.POST, url, PictureDetailModel.class,json, 
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						parseNetWorkError(error);
						if(null!=callback){
							if(null!=error.networkResponse)
								callback.onFailed(error.networkResponse.statusCode+"");
							else
								callback.onFailed("");
						}
					}
				}, new Listener<PictureDetailModel>() {		
					@Override
					public void onResponse(PictureDetailModel response) {
						if("success".equals(response.status)){
							if(null!=callback)
							callback.onSuccess(response);
						}else 
						{ 
							if(null!=callback)
							callback.onFailed(response);
						}
						
					}
				});
		JiaApplication.getInstance().addToRequestQueue(req, true);
	}
	
	/**
	 * Converts the model's id to text and delegates to the string overload, so both overloads send
	 * identical requests.
	 */
	public static void addFavorite(InspirationDataList.PictureDataModel model,final CallBack callback) {
		String id = model.id + "";
		addFavorite(id, callback);
	}

	public static void addFavorite(String id, final CallBack callback) {
		String url = "http://gallery-service.example/anli/favorites/add";
		// The JSON is built by hand with both values unquoted. For example, id "42" and user id
		// "7" give {"picture_id":42,"owner_id":7}, so both must be numeric text for the body to
		// stay valid JSON.
		String json = "{\"picture_id\":" + id + ",\"owner_id\":" + JiaApplication.getInstance().getUserInfo().user_id + "}";
		Log.d("addFavorite>>>>>>>>>>>>>" + json);
		JsonRequest<FavoriteModel> req = new JsonRequest<FavoriteModel>(Method.POST, url, FavoriteModel.class, json,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						parseNetWorkError(error);
						if (null != callback) {
							// Like login, this passes the VolleyError object rather than a status
							// string to onFailed.
							callback.onFailed(error);
						}
					}
				}, new Response.Listener<FavoriteModel>() {
			@Override
			public void onResponse(FavoriteModel result) {
				if ("success".equals(result.status)) {
					if (null != callback) {
						callback.onSuccess(result);
					}
				} else if (null != callback) {
					callback.onFailed(result);
				}
			}
		});
		JiaApplication.getInstance().addToRequestQueue(req, true);
	}


	/**
	 * Same delegation as the addFavorite overload, using the model's id.
	 */
	public static void deleteFavorite(InspirationDataList.PictureDataModel model, CallBack callback) {
		String id = model.id + "";
		deleteFavorite(id, callback);
	}

	public static void deleteFavorite(String id, final CallBack callback) {
		// Sends a DELETE with the current user id in the path and the picture id as a query
		// parameter. The body is an empty string, since all the data travels in the URL.
		String url = "http://gallery-service.example/anli/favorites/delete/" + JiaApplication.getInstance().getUserInfo().user_id + "?pictureId=" + id;
		Log.d("deleteFavorite>>>>>>>>>>>>>" + url);
		JsonRequest<BaseResult> req = new JsonRequest<BaseResult>(Method.DELETE, url, BaseResult.class, "",
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						parseNetWorkError(error);
						if (null != callback) {
							if (null != error.networkResponse) {
								callback.onFailed(error.networkResponse.statusCode + "");
							} else {
								callback.onFailed("");
							}
						}
					}
				}, new Response.Listener<BaseResult>() {
			@Override
			public void onResponse(BaseResult result) {
				if ("success".equals(result.status)) {
					if (null != callback) {
						callback.onSuccess(result);
					}
				} else {
					if (null != callback) {
						callback.onFailed(result);
					}
				}
			}
		});
		JiaApplication.getInstance().addToRequestQueue(req, true);
	}


	/**
	 * POSTs the caller's search JSON as it is. Errors reach the callback without
	 * parseNetWorkError, so no toast is shown; a "success" status returns the whole
	 * InspirationDataList.
	 */
	public static final void getInspirationList(String json,final CallBack callback){
		String url="http://gallery-service.example/anli/anli/inspiration/search";
		Log.d(url);
		Log.d(json);
		JsonRequest<InspirationDataList> req = new JsonRequest<InspirationDataList>(Method.POST, url, InspirationDataList.class, json,
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (null != callback) {
                            if (null != error.networkResponse) {
                                callback.onFailed(error.networkResponse.statusCode + "");
                            } else {
                                callback.onFailed("");
                            }
                        }
                    }
                }, new Listener<InspirationDataList>() {
                    @Override
                    public void onResponse(InspirationDataList response) {
                        if ("success".equals(response.status)) {
                            if (null != callback)
                                callback.onSuccess(response);
                        } else {
                            if (null != callback)
                                callback.onFailed(response);
                        }
                    }
                });
		JiaApplication.getInstance().addToRequestQueue(req, true);
	}
	
	/**
	 * Builds a paged favorites query with favoritesType fixed at 2. For example, pageIndex 1 and
	 * pageSize 20 give "?pageSize=20&favoritesType=2&pageIndex=1" after the owner id in the path.
	 */
	public static void getSingleInspirationDetail(int pageIndex,int pageSize,String owner_id,final CallBack callback) {
		String url = "http://gallery-service.example/anli/favorites/" + owner_id+"?pageSize="+pageSize+"&favoritesType=2&pageIndex="+pageIndex;
		Log.d(url);
		GsonRequest<CollectionDetailListModel> req=new GsonRequest<CollectionDetailListModel>(url, CollectionDetailListModel.class, new Response.Listener<CollectionDetailListModel>() {
			@Override
			public void onResponse(CollectionDetailListModel response) {

				if ("success".equals(response.status)) {
					// A "success" reply with an empty favorite list is routed to onFailed with the
					// parsed model. A caller can tell this apart from a transport failure because
					// it receives a CollectionDetailListModel rather than a String. The list must
					// be non-null whenever the status is "success".
					if (response.favorite.size() == 0) {
						if (null != callback) {
							callback.onFailed(response);
						}
					} else {
						if (null != callback) {
							callback.onSuccess(response);
						}
					}
				} else {
					if (null != callback) {
						callback.onFailed(response);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				parseNetWorkError(error);
				if (null != callback) {
					if (null != error.networkResponse) {
						callback.onFailed(error.networkResponse.statusCode + "");
					} else {
						callback.onFailed("");
					}
				}
			}
		}, null, null);
		JiaApplication.getInstance().addToRequestQueue(req, true);
	}

	/**
	 * Serializes the floor plan, logs the JSON and POSTs it. A status of "success" returns the
	 * parsed UploadFloorPlansResult, and transport errors show no toast because parseNetWorkError
	 * is not called.
	 */
	public static void uploadFloorPlans(Object floorPlan,final CallBack callback ) {
		String url="http://gallery-service.example/anli/house/upload-simple";
		String json = Util.objectToJson(floorPlan);
		Log.i("TAG", json);
		JsonRequest<UploadFloorPlansResult> req = new JsonRequest<UploadFloorPlansResult>(Method.POST, url,UploadFloorPlansResult.class, json,
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (null != callback) {
							if (null != error.networkResponse) {
								callback.onFailed(error.networkResponse.statusCode + "");
							} else {
								callback.onFailed("");
							}
						}
					}
				}, new Listener<UploadFloorPlansResult>() {
			@Override
			public void onResponse(UploadFloorPlansResult response) {
				if ("success".equals(response.status)) {
					if (null != callback) {
						callback.onSuccess(response);
					}
				} else {
					if (null != callback) {
						callback.onFailed(response);
					}
				}
			}
		});
		JiaApplication.getInstance().addToRequestQueue(req, true);
	}

	/**
	 * Shows a toast for connection problems only. In Volley, NoConnectionError is a subclass of
	 * NetworkError, so it must be tested first; with the two tests swapped, a missing connection
	 * would get the generic network message instead. Other error types, such as timeouts, server
	 * errors or parse errors, fall through with no toast or log.
	 */
	private static void parseNetWorkError(VolleyError error) {
		if (error instanceof NoConnectionError) {
			Log.e("无可用网络，请链接网络");
			ToastUtil.showToast(JiaApplication.getInstance(), "无网络链接，请设置网络");
		} else if (error instanceof NetworkError) {
			Log.e("网络错误");
			ToastUtil.showToast(JiaApplication.getInstance(), "网络链接失败");
		}
	}
}
