/*
 * Stand-in for the legacy Kakao v1 SDK's story screen: shows the content field, the image named
 * by the intent extra EXTRA_MEDIA_PATH, the permission checkbox and a "Post" button that calls
 * the subclass's postStory(). Views are built in code.
 */
package com.kakao.api.story;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kakao.api.Kakao;

public abstract class BasePostStoryActivity extends Activity {

    public static final String EXTRA_MEDIA_PATH = "mediaPath";

    protected Kakao kakao;
    protected EditText etContent;
    protected CheckBox cbPermission;
    protected Bitmap bitmap;
    protected String mediaPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaPath = getIntent().getStringExtra(EXTRA_MEDIA_PATH);
        bitmap = mediaPath == null ? null : BitmapFactory.decodeFile(mediaPath);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        etContent = new EditText(this);
        layout.addView(etContent);
        ImageView image = new ImageView(this);
        image.setImageBitmap(bitmap);
        layout.addView(image);
        cbPermission = new CheckBox(this);
        cbPermission.setText("Public");
        cbPermission.setChecked(true);
        layout.addView(cbPermission);
        Button post = new Button(this);
        post.setText("Post");
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postStory();
            }
        });
        layout.addView(post);
        setContentView(layout);
    }

    public abstract void postStory();
}
