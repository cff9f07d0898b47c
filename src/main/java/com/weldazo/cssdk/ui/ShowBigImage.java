package com.weldazo.cssdk.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * A chat picture at full size (extra "uri", a file uri); a tap closes it.
 */
public class ShowBigImage extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(0xFF000000);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Uri uri = getIntent().getParcelableExtra("uri");
        if (uri != null) {
            Bitmap bm = BitmapFactory.decodeFile(uri.getPath());
            if (bm != null) {
                image.setImageBitmap(bm);
            }
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(image);
    }
}
