/*
 * A plain holder of package-private view references (three layouts, five text views, a rounded
 * image, a WebView and three image views) with no methods.
 */
package com.synonex.chat;

import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synonex.chat.services.RoundedImageView;

class ViewHolder {
    RelativeLayout incomingchat, contentlayout, relativeLayout1;
    TextView timestamp, senderName, feedMsg, eventText,textView1;
    RoundedImageView imgVw;
    WebView receive_image;
    ImageView call,highlightIcon,recordedIcon;

}
