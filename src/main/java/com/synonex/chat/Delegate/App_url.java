/*
 * Maps the current server address in appBean.appURL onto fixed URLs and builds the Retrofit client
 * for the chat API. App_url yields the AppAuth endpoint and App_url_chat the server root. Both
 * write their result back into appBean.appURL, so that shared field changes form with each call.
 * getAPIService uses the root form and returns a fresh Api implementation on every call.
 */
package com.synonex.chat.Delegate;

import android.net.Uri;

import com.synonex.chat.appBean;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class App_url {
    private static Retrofit retrofit;

    public static String App_url(String url) {

         // newtest and beta are tested before chatapp.example because those host names also
         // contain it; with no match, appURL is returned unchanged.
         if(url.contains("newtest")){
            appBean.appURL = "https://newtest.chatapp.example/AppAuth";
        }else if(url.contains("beta")){
            appBean.appURL = "https://beta.chatapp.example/AppAuth";
        }else if(url.contains("chatapp.example")){
             appBean.appURL = "https://www.chatapp.example/AppAuth";
        }
        else if(url.contains("synonexApp")) {
             appBean.appURL = "http://"+appBean.ipurl+"/AppAuth";
         }

        return appBean.appURL;

    }

    /**
     * Same mapping as App_url, but it ends at the root with a trailing slash, which Retrofit
     * requires of a base URL.
     */
    public static String App_url_chat(String url) {

         if(url.contains("newtest")){
            appBean.appURL = "https://newtest.chatapp.example/";
        }else if(url.contains("beta")){
            appBean.appURL = "https://beta.chatapp.example/";
        }else if(url.contains("chatapp.example")){
             appBean.appURL = "https://www.chatapp.example/";
         }else if(url.contains("synonexApp")) {
             appBean.appURL = "http://"+appBean.ipurl+"/";
         }else {
             // Any other server name: its root, which Retrofit takes as a base URL.
             appBean.appURL = "https://"+Uri.parse(url).getHost()+"/";
         }

        return appBean.appURL;

    }

    /**
     * Builds a new client on each call and keeps only the latest one in the static field.
     */
    public static Retrofit getClient(String url) {
        final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // The login request carries credentials in its form body, so nothing is logged
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

        retrofit = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).client(client).build();

        return retrofit;



    }
    public static Api getAPIService() {

        return getClient(App_url_chat(appBean.appURL)).create(Api.class);
    }
}
