/*
 * Shows the picture named by the input extra. When the title bar's confirm button is pressed, it
 * cuts the centred square, shrinks it to at most 640 px a side and writes it to the output path.
 * Decoding happens once in initData, with a sample size chosen from the image bounds, and clip
 * reuses that bitmap. On success both path extras are handed back with RESULT_OK so the caller can
 * read them through PhotoActionHelper.
 */
package com.belvitec.fiberhome.moudle.me.cutimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪：显示原图，确定后截取中间的正方形（边长不超过 640），保存到输出路径
 */
public class ClipImageActivity extends BaseActivity {

    /**
     * Upper bound for the saved side, also used to pick the decode sample size.
     */
    private static final int MAX_SIZE = 640;

    private Bitmap bitmap;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_clip_image;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        titleView.setTitle("裁剪");
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clip();
            }
        }, getString(R.string.ok));
    }

    @Override
    protected void initData() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode pass only reads the dimensions.
        options.inJustDecodeBounds = true;
        String input = getIntent().getStringExtra(PhotoActionHelper.EXTRA_INPUT);
        BitmapFactory.decodeFile(input, options);
        // The sample size is the shorter side divided by 640, at least 1; e.g. 3000x2000 gives 3
        // and 1280x960 gives 1.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / MAX_SIZE);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(input, options);
        // An unreadable file ends the activity without a result.
        if (bitmap == null) {
            showToast("图片格式有误");
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.img_clip)).setImageBitmap(bitmap);
    }

    private void clip() {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // e.g. a 1000x800 bitmap gives side 800, cut from x 100, y 0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        if (side > MAX_SIZE) {
            square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
        }
        Intent data = getIntent();
        String output = data.getStringExtra(PhotoActionHelper.EXTRA_OUTPUT);
        // PNG input is saved as PNG; anything else is saved as JPEG at quality 90.
        boolean png = ".png".equals(PhotoActionHelper.getPicSuffix(data.getStringExtra(PhotoActionHelper.EXTRA_INPUT)));
        try (FileOutputStream out = new FileOutputStream(output)) {
            square.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            showToast("保存失败");
            return;
        }
        // Copies the launching extras, so the result carries both the input and output paths.
        setResult(RESULT_OK, new Intent().putExtras(data));
        finish();
    }
}
