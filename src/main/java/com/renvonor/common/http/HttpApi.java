/*
 * Builds the Retrofit services for server calls and gives the main client one interceptor that
 * rewrites requests and inspects responses. Requests gain portalType, r and role parameters plus a
 * Cookie header built from the stored JSESSIONID and app values. Responses are read to save a new
 * app cookie after login, to save null login info and unsubscribe talents when a session has
 * expired, and to store any new JSESSIONID. init must run before getInstance returns anything but
 * null.
 */
package com.renvonor.common.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renvonor.model.BaseResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.LoginResult;
import com.renvonor.util.ParseUtil;
import com.renvonor.util.PhoneUtil;
import com.renvonor.util.SPUtil;
import com.synolia.R;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpApi {

    public static final String SUCCESS = "000000";

    public static final String NETWORK_ERROR = "-10001";
    public static final String NETWORK_ERROR_MSG = "Network error!";

    public static final String SESSION_EXPIRED = "900000";


    private static HttpApi instance = null;

    private Context context;

    private HttpService jsonService;
    private HttpService uploadService;
    private HttpService streamService;

    private HttpApi(Context c) {
        context = c;

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Bodies carry credentials and session data, so only the request line and status are logged
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // These settings (retry on connection failure, 10 s connect, 30 s read and write) apply to
        // every call made through the json and stream services.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new Interceptor() {

                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();
                        HttpUrl originalHttpUrl = original.url();
                        Response response = null;

                        // Any URL containing uploadfile passes through untouched: it gets no extra
                        // parameters and no Cookie header, and its response is not inspected.
                        if (originalHttpUrl.toString().contains("uploadfile")) {
                            response = chain.proceed(chain.request());

                        } else {
                            Request.Builder builder;

                            // For GET, the parameters go into the query string, and the original
                            // method and body are kept.
                            if ("GET".equalsIgnoreCase(original.method())) {
                                // r gets a new Math.random() value on each call, so no two
                                // otherwise identical request URLs are equal.
                                HttpUrl url = originalHttpUrl.newBuilder()
                                        .addQueryParameter("portalType", "" + PhoneUtil.getPortalType(context))
                                        .addQueryParameter("r", "" + Math.random())
                                        .addQueryParameter("role", "1")
                                        .build();
                                builder = original.newBuilder().url(url).method(original.method(), original.body());

                            } else {
                                // Other methods get the same three parameters appended as form
                                // text to the end of the existing body, e.g. a=1 becomes
                                // a=1&role=1&portalType=<type>&r=<random>; the leading & relies on
                                // a form-encoded body.
                                RequestBody oldRb = original.body();
                                String reqParam = "&role=1" +
                                        "&portalType=" + PhoneUtil.getPortalType(context) +
                                        "&r=" + Math.random();

                                Buffer bufferedSink = new Buffer();
                                oldRb.writeTo(bufferedSink);
                                bufferedSink.writeString(reqParam, Charset.forName("UTF-8"));

                                // The combined bytes are read back as UTF-8 and wrapped with the
                                // original content type, and post() sends the result as POST
                                // whatever the original method was.
                                RequestBody rb = RequestBody.create(oldRb.contentType(), bufferedSink.buffer().readUtf8());
                                builder = original.newBuilder().post(rb);
                            }

                            // The Cookie header is built from stored values on every request:
                            // JSESSIONID when one is saved, then app.
                            String cookie = "";
                            String jsessionId = SPUtil.getJsessionId(context);
                            if (StringUtils.isNotBlank(jsessionId)) {
                                cookie += "JSESSIONID" + "=" + jsessionId;
                            }
                            String app = SPUtil.getCookieApp(context);
                            boolean isLogin = isLogin(originalHttpUrl.toString());
                            // Login and register calls never send the app cookie, because these
                            // are the calls that produce a new one further down.
                            if (!isLogin && StringUtils.isNotBlank(app)) cookie += ";app=" + app;

                            builder.addHeader("Cookie", cookie);

                            response = chain.proceed(builder.build());

                            // Responses from URLs containing verifycode are returned as received,
                            // and their body is never read here.
                            if (!originalHttpUrl.toString().contains("verifycode")) {
                                MediaType contentType = response.body().contentType();
                                String content = response.body().string();

                                // A body that is not valid JSON for these types is ignored by the
                                // catch below, and the response is still returned.
                                try {
                                    if (StringUtils.isNotBlank(content)) {
                                        // After a successful login or register, the app cookie is
                                        // saved as <userId>_<sessionId>, with the session id taken
                                        // from this response's Set-Cookie headers; e.g. user 42
                                        // with JSESSIONID=abc stores 42_abc.
                                        if (isLogin) {
                                            SimpResp<LoginResult> resp = new Gson().fromJson(content, new TypeToken<SimpResp<LoginResult>>() {
                                            }.getType());
                                            if (resp.isSucc()) {
                                                SPUtil.saveCookieApp(context, resp.getRecord().getUserInfo().getId() + "_" + getSessionId(response));
                                            }
                                        } else {
                                            // For any other response, if BaseResp reports an
                                            // expired session, the saved login info is set to null
                                            // and talents are unsubscribed; the response still
                                            // reaches the caller unchanged.
                                            if (new Gson().fromJson(content, BaseResp.class).isSessionExpired()) {
                                                SPUtil.saveUserLoginInfo(context, null);
                                                ParseUtil.unsubscribeTalents();
                                            }
                                        }
                                    }
                                } catch (JsonSyntaxException ignore) {
                                }

                                // Runs for every response except verifycode ones, login or not, so
                                // the stored JSESSIONID tracks the latest one the server sets; an
                                // empty result keeps the old value.
                                String newId = getSessionId(response);
                                if (StringUtils.isNotBlank(newId)) {
                                    SPUtil.saveJsessionId(context, newId);
                                }

                                // The body was consumed above, so it is rebuilt for downstream readers
                                ResponseBody body = ResponseBody.create(contentType, content);
                                response = response.newBuilder().body(body).build();
                            }
                        }

                        return response;
                    }

                })
                .retryOnConnectionFailure(true)
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(c.getString(R.string.api_base_url))
                .client(httpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        jsonService = retrofit.create(HttpService.class);

        // The upload client has no rewriting interceptor, so uploads carry no added parameters or
        // Cookie header and their responses are not inspected; its write timeout is 60 s instead
        // of 30 s.
        OkHttpClient uploadClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        Retrofit uploadRetrofit = new Retrofit.Builder()
                .baseUrl(c.getString(R.string.api_base_url))
                .client(uploadClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        uploadService = uploadRetrofit.create(HttpService.class);

        // The stream service reuses the rewriting client but registers no converter factory, so
        // its methods can only use Retrofit's built-in types such as ResponseBody.
        Retrofit streamRetrofit = new Retrofit.Builder()
                .baseUrl(c.getString(R.string.api_base_url))
                .client(httpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        streamService = streamRetrofit.create(HttpService.class);

    }

    /**
     * Scans every Set-Cookie header and keeps the text after JSESSIONID= up to the first
     * semicolon; 11 is the length of JSESSIONID=. If several headers match, the last one wins, and
     * if none match the result is an empty string. E.g. "JSESSIONID=abc; Path=/" gives abc.
     */
    private String getSessionId(Response response) {
        String sessionId = "";

        for (String cookie : response.headers("Set-Cookie")) {
            if (cookie.contains("JSESSIONID")) {
                sessionId = cookie.substring(cookie.indexOf("JSESSIONID") + 11);
                if (sessionId.contains(";")) {
                    sessionId = sessionId.substring(0, sessionId.indexOf(";"));
                }
            }
        }

        return sessionId;
    }

    public static HttpApi getInstance() {
        return instance;
    }

    /**
     * Each call builds new clients and replaces the previous instance.
     */
    public static void init(Context context) {
        instance = new HttpApi(context);
    }

    public HttpService getService() {
        return jsonService;
    }

    public HttpService getStreamService() {
        return streamService;
    }

    public HttpService getUploadService() {
        return uploadService;
    }

    /**
     * Static so the interceptor can classify URLs; matching is by substring, so the register URL
     * counts as a login too.
     */
    public static boolean isLogin(String reqUrl) {
        return reqUrl.contains("um/applogin") || reqUrl.contains("sns/applogin") || reqUrl.contains("um/appregister");
    }

}
