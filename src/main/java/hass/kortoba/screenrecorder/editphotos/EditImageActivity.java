/*
 * Shows one picture, whose path comes in the "extra_image_paths" extra, decoded at about the
 * screen's size; Share sends it to another app.
 */
package hass.kortoba.screenrecorder.editphotos;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import hass.kortoba.screenrecorder.BaseActivity;
import hass.kortoba.screenrecorder.R;
import hass.kortoba.screenrecorder.utils.FileUtils;

public class EditImageActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        final String imagePath = getIntent().getStringExtra("extra_image_paths");

        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        ImageView ivImage = findViewById(R.id.ivImage);
        ivImage.setImageBitmap(FileUtils.decodeImageFromFiles(imagePath, screenSize.x, screenSize.y));

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.onShareImage(EditImageActivity.this, imagePath);
            }
        });
    }
}
