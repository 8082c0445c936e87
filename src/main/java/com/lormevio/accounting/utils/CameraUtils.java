package com.lormevio.accounting.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

import io.reactivex.Observable;

/**
 * Takes a photo with the camera app into a file named here, under the app's files/camera folder
 * (shared with the camera app through the FileProvider of authority packageName + ".fileprovider").
 */
public class CameraUtils {

    public static final int REQUEST_TAKE_PICTURE = 528;

    private static File pictureFile;

    public static void takePicture(Activity activity) {
        File dir = new File(activity.getFilesDir(), "camera");
        dir.mkdirs();
        pictureFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", pictureFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_TAKE_PICTURE);
    }

    /** The path of the photo just taken, or empty when the result is not a taken photo. */
    public static Observable<DataResult<String>> handleActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        File file = pictureFile;
        boolean taken = requestCode == REQUEST_TAKE_PICTURE && resultCode == Activity.RESULT_OK && file != null && file.length() > 0;
        return Observable.just(taken ? DataResult.of(file.getPath()) : DataResult.<String>empty());
    }
}
