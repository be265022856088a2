/*
 * Declares every server call the SDK makes, grouped into accounts, phone verification,
 * configuration and products, orders and payments, and posts. Every method is asynchronous: it
 * returns void and delivers a DataResponse wrapping the typed payload to its Callback. Bodies are
 * JSON except for addPost, which is multipart with up to four image parts and the post itself.
 * Only three calls carry a header: loginUser and registerUser send authUid, and createProductOder
 * sends uid.
 */
package com.quadara.yogrt.android.server;

import com.quadara.yogrt.android.entity.ApplicationConfig;
import com.quadara.yogrt.android.entity.TypedMedia;
import com.quadara.yogrt.android.request.BindingAccountRequest;
import com.quadara.yogrt.android.request.CheckYogrtRegisterRequest;
import com.quadara.yogrt.android.request.CreateOrderRequest;
import com.quadara.yogrt.android.request.CreatePostRequest;
import com.quadara.yogrt.android.request.GetOrderDetailRequest;
import com.quadara.yogrt.android.request.GetPayHistoryRequest;
import com.quadara.yogrt.android.request.GetProductListRequest;
import com.quadara.yogrt.android.request.GetTransactionIdRequest;
import com.quadara.yogrt.android.request.GooglePayResultRequest;
import com.quadara.yogrt.android.request.LoginRequest;
import com.quadara.yogrt.android.request.RegisterUserRequest;
import com.quadara.yogrt.android.request.SMSVerificationRequest;
import com.quadara.yogrt.commons.http.entity.DataResponse;
import com.quadara.yogrt.commons.http.entity.PhoneVerification;
import com.quadara.yogrt.commons.http.entity.SocialLogin;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;

/**
 * The Yogrt server's HTTP API (Retrofit 1, JSON bodies through Gson)
 * @y.exclude
 */
public interface YogrtService {

    // users

    @POST("/sdk/login")
    void loginUser(@Header("authUid") String authUid, @Body LoginRequest.Request request,
                   Callback<DataResponse<LoginRequest.Response>> callback);

    /**
     * Called by RegisterUserRequest.doRequest. The authUid header is null when that request was
     * set up without one.
     */
    @POST("/sdk/register")
    void registerUser(@Header("authUid") String authUid, @Body RegisterUserRequest.Request request,
                      Callback<DataResponse<RegisterUserRequest.Response>> callback);

    /**
     * Checks the state of a registration; it has no header, unlike registerUser.
     */
    @POST("/sdk/register/check")
    void checkYogrtRegister(@Body CheckYogrtRegisterRequest.Request request,
                            Callback<DataResponse<CheckYogrtRegisterRequest.Response>> callback);

    /**
     * Uses the shared SocialLogin types: a social uid and token go out, and the account's uid,
     * token and profile fields come back.
     */
    @POST("/sdk/social/check")
    void checkSocialId(@Body SocialLogin.Request request,
                       Callback<DataResponse<SocialLogin.Response>> callback);

    /**
     * Binds one account to another, described entirely by the request body.
     */
    @POST("/sdk/account/bind")
    void bindingAccount(@Body BindingAccountRequest.Request request,
                        Callback<DataResponse<BindingAccountRequest.Response>> callback);

    // phone verification

    @POST("/sdk/sms/send")
    void sendSMSVerification(@Body PhoneVerification.GenerateRequest request,
                             Callback<DataResponse<PhoneVerification.GenerateResponse>> callback);

    /**
     * The body is the SDK's own SMSVerificationRequest type, while the answer is the commons
     * PhoneVerification.ValidateResponse.
     */
    @POST("/sdk/sms/verify")
    void verifySMS(@Body SMSVerificationRequest.Request request,
                   Callback<DataResponse<PhoneVerification.ValidateResponse>> callback);

    // sdk

    @GET("/sdk/config")
    void getSdkConfig(Callback<DataResponse<ApplicationConfig>> callback);

    /**
     * The product list is fetched with a POST carrying a body, not with a GET.
     */
    @POST("/sdk/products")
    void getProductList(@Body GetProductListRequest.Request request,
                        Callback<DataResponse<GetProductListRequest.Response>> callback);

    // orders and payments

    @POST("/sdk/order/create")
    void createProductOder(@Header("uid") String uid, @Body CreateOrderRequest.Request request,
                           Callback<DataResponse<CreateOrderRequest.Response>> callback);

    /**
     * Looks up one order from the details in the body.
     */
    @POST("/sdk/order/detail")
    void getOrderDetail(@Body GetOrderDetailRequest.Request request,
                        Callback<DataResponse<GetOrderDetailRequest.Response>> callback);

    /**
     * Reports the result of a Google Play payment to the server.
     */
    @POST("/sdk/order/google")
    void googlePayResult(@Body GooglePayResultRequest.Request request,
                         Callback<DataResponse<GooglePayResultRequest.Response>> callback);

    /**
     * The payload is a bare String rather than a response class.
     */
    @POST("/sdk/pay/transaction")
    void getTransactionId(@Body GetTransactionIdRequest.Request request,
                          Callback<DataResponse<String>> callback);

    /**
     * Payment history is also requested by POST with a body.
     */
    @POST("/sdk/pay/history")
    void getPayHistory(@Body GetPayHistoryRequest.Request request,
                       Callback<DataResponse<GetPayHistoryRequest.Response>> callback);

    // posts

    @Multipart
    @POST("/sdk/post")
    void addPost(@Part("image") TypedMedia image, @Part("image2") TypedMedia image2,
                 @Part("image3") TypedMedia image3, @Part("image4") TypedMedia image4,
                 @Part("post") CreatePostRequest.Request request,
                 Callback<DataResponse<CreatePostRequest.Response>> callback);
}
