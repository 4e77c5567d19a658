package com.synonex.chat.services;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Image loader with a placeholder. The loading itself is handed on to Glide.
 */
public class SKLoader {

    private Context context;
    private int placeholder;

    public SKLoader(Context context, int placeholder) {
        this.context = context;
        this.placeholder = placeholder;
    }

    /* shows the placeholder until the image at url is loaded into imageView */
    public void DisplayImage(String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(placeholder).into(imageView);
    }

    /* drops the images held in memory; call on the main thread */
    public void clearCache() {
        Glide.get(context).clearMemory();
    }
}
