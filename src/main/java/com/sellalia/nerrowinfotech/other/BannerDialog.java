package com.sellalia.nerrowinfotech.other;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Shows a banner's image; a tap on it opens the banner's link, unless the link is "image", the
 * marker SplashActivity stores for a banner without one. Back or a tap outside closes it.
 */
public class BannerDialog extends Dialog {
    ImageView banner;

    public BannerDialog(final Context context, String image, final String link) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        banner = new ImageView(context);
        banner.setAdjustViewBounds(true);
        setContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Glide.with(context).load(image).diskCacheStrategy(DiskCacheStrategy.ALL).into(banner);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!link.equalsIgnoreCase("image")) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    dismiss();
                }
            }
        });
    }
}
