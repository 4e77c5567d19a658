package com.synonex.chat.Delegate;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.synonex.chat.R;

/**
 * Dialog showing a user's or group's image in full.
 */
public class Image_Preview {

    /* "g" for a group image, "s" for a single user's; it picks the placeholder */
    public static String Image_Type;

    public Image_Preview(Context context) {
    }

    public void showDialog(Context context, String url) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        dialog.setContentView(imageView);
        int placeholder = "g".equals(Image_Type) ? R.drawable.userimggroup : R.drawable.defaultuserimage;
        Glide.with(context).load(url).placeholder(placeholder).into(imageView);
        dialog.show();
    }
}
