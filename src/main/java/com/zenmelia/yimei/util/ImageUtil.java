package com.zenmelia.yimei.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Intents for the camera, the album and the system crop screen; each writes its picture to out.
 */
public class ImageUtil {

    public static Intent takePhoto(Activity activity, Uri out) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full picture to out instead of returning a small thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        return intent;
    }

    /**
     * Picks a picture and asks the picker to crop it into out.
     */
    public static Intent selectFromAlbum(Activity activity, Uri out) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return putCropExtras(intent, out);
    }

    public static Intent cropImage(Activity activity, Uri in, Uri out) {
        // Not a public platform action; where no app handles it, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(in, "image/*");
        return putCropExtras(intent, out);
    }

    // A square crop written to out as a JPEG file rather than returned as data.
    private static Intent putCropExtras(Intent intent, Uri out) {
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 480 × 480 px, matching the 1:1 aspect set above.
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 480);
        intent.putExtra("scale", true);
        // Large bitmaps carried in the result Intent can exceed the binder transaction limit.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }
}
