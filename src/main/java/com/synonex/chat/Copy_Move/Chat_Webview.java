package com.synonex.chat.Copy_Move;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.synonex.chat.FacebookFirbase.CustomApplication;
import com.synonex.chat.R;
import com.synonex.chat.checkinternet.ConnectivityReceiver;
import com.synonex.chat.services.ConnectionDetector;

public class Chat_Webview extends Activity  implements ConnectivityReceiver.ConnectivityReceiverListener {
    private WebView webView;
    public static String chat_file_url="",chat_file_headernameq="";
     String extensionToSend ;
    TextView Contextvw;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        checkConnection();

        Contextvw = (TextView)findViewById(R.id.Contextvw);
        Contextvw.setText(chat_file_headernameq);

        webView = (WebView)findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        String urlToSend = chat_file_url;
        //removing extra chars appended after the extension
        if(chat_file_url.contains("?")){
            urlToSend = chat_file_url.substring(0, (chat_file_url.lastIndexOf("?")));
        }

        extensionToSend = urlToSend.substring((urlToSend.lastIndexOf(".")+1), urlToSend.length());
        //Checking the extension to deside format and setting url to webview
        if (extensionToSend.trim().equals("docx") || extensionToSend.trim().equals("pdf")
                || extensionToSend.trim().equals("pptx") || extensionToSend.trim().equals("xlsx")) {
            startWebView("http://docs.google.com/gview?embedded=true&url=" + Uri.encode(chat_file_url));
        } else {
            startWebView(chat_file_url);
        }

    }

    private void startWebView(String url) {

        // Create new webview Client to show progress dialog
        //When opening a url or click on link

        webView.setWebViewClient(new WebViewClient() {
            ProgressDialog progressDialog;

            //If you will not use this method url links are open in new browser not in webview
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            //Show loader on url load
            @Override
            public void onLoadResource(WebView view, String url) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(Chat_Webview.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressDialog.dismiss();
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

        });

        // Javascript inabled on webview
        webView.getSettings().setJavaScriptEnabled(true);

        // Other webview options
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);
        // Load url in webView
        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomApplication.getInstance().setConnectivityListener(this);

    }

    /**
     * Callback will be called when there is change
     * in network connectivity
     * */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        ConnectionDetector.server_showDialog(isConnected,this);

    }
    private void checkConnection() {
        ConnectionDetector.server_showDialog(ConnectivityReceiver.isConnected(),this);
    }
}
