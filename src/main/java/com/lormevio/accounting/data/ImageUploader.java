package com.lormevio.accounting.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lormevio.accounting.utils.CommonUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/**
 * Keeps the photos of records as compressed copies under the app's files, in a folder named like the
 * server's "images/" path so that a stored image url names both the local copy and the server one.
 */
public class ImageUploader {

    private static final int MAX_SIDE = 1280;

    static File imageDir(Context context) {
        File dir = new File(context.getFilesDir(), "images");
        dir.mkdirs();
        return dir;
    }

    /**
     * Saves a WEBP copy of the image at path as name + ".webp" and emits the name without ".webp".
     *
     * @param name     the name to use, null for a new unique one
     * @param fullSize false scales the copy down to at most 1280 pixels a side
     * @param quality  the WEBP quality, 0 for 80
     */
    public Single<String> saveImage(final Context context, final String path, final String name, final boolean fullSize, final int quality) {
        return Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (!fullSize) {
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIDE);
                    options.inJustDecodeBounds = false;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap == null) {
                    throw new IOException("not an image: " + path);
                }
                String fileName = name != null ? name : UUID.randomUUID().toString().replace("-", "");
                OutputStream out = new FileOutputStream(new File(imageDir(context), fileName + ".webp"));
                try {
                    bitmap.compress(Bitmap.CompressFormat.WEBP, quality > 0 ? quality : 80, out);
                } finally {
                    out.close();
                }
                return fileName;
            }
        });
    }

    /** Loads a stored image url: the local copy when there is one, else the server's image. */
    public static RequestCreator loadImage(Context context, String imageUrl) {
        File file = new File(imageDir(context), imageUrl);
        return file.exists() ? Picasso.with(context).load(file) : Picasso.with(context).load(CommonUtils.toImageUrl(imageUrl));
    }
}
