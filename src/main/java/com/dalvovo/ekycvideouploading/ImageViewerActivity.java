/*
 * Shows a single image file, named by the intent's imagePath extra, in a BigImageView, and
 * finishes when the toolbar close button is tapped.
 */
package com.dalvovo.ekycvideouploading;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.github.piasy.biv.view.BigImageView;

import java.io.File;

public class ImageViewerActivity extends AppCompatActivity {

    ImageButton toolbarCloseBtn;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Initialise the image viewer with its image loader
        BigImageViewer.initialize(GlideImageLoader.with(getApplicationContext()));

        this.setContentView(R.layout.ekyc_mb_image_viewer);

        // The caller must put the file path in the imagePath extra. Without it, getStringExtra
        // returns null and new File throws NullPointerException.
        String imagePath = getIntent().getStringExtra("imagePath");
        BigImageView bigImageView = findViewById(R.id.imageViewer);
        Uri uri = Uri.fromFile(new File(imagePath));
        bigImageView.showImage(uri);

        toolbarCloseBtn = (ImageButton) findViewById(R.id.toolbarCloseBtn);
        toolbarCloseBtn.setOnClickListener(view -> {
            // finish closes only this viewer, returning to whichever screen started it.
            finish();
        });
    }
}
