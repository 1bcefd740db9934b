/*
 * Static bitmap helpers for resizing and memory-aware decoding. scaleDown fits an existing bitmap
 * inside a square bound. The two getBitmapSafely methods decode from a file path or a resource and
 * retry with coarser sampling after an OutOfMemoryError. calculateInSampleSize picks a sampling
 * factor from the image size and the requested size. decodeFile loads a file through MediaStore
 * and rescales it by screen density, falling back to BitmapFactory when MediaStore returns null.
 */
package com.apps.peachstudio.kachingmerchant;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

public class Photo {
    /**
     * The smaller of the two ratios keeps the aspect ratio and fits both sides within
     * maxImageSize; for example, 2000x1000 with a bound of 500 gives ratio 0.25 and a 500x250
     * result. Ratios above 1 enlarge the image.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width, height, filter);
    }

    /**
     * On OutOfMemoryError the decode calls itself with sampleSize one larger, so each retry reads
     * fewer pixels, for example 1, then 2, then 3. A null from BitmapFactory is returned as is.
     */
    public static Bitmap getBitmapSafely(String path, int sampleSize) {
        Bitmap b = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = sampleSize;
        try {
            b = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError oom) {
            Log.w("ImageView", "OOM with sampleSize " + sampleSize, oom);
            System.gc();
            b = getBitmapSafely(path, sampleSize + 1);
        }
        return b;
    }
    /**
     * Same retry scheme as getBitmapSafely, but decodes a resource id through the given context's
     * Resources.
     */
    public static Bitmap getBitmapSafelyResource(Context c,int resid, int sampleSize) {
        Bitmap b = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = sampleSize;
        try {
            b = BitmapFactory.decodeResource(c.getResources(), resid, options);
        } catch (OutOfMemoryError oom) {
            Log.w("ImageView", "OOM with sampleSize " + sampleSize, oom);
            System.gc();
            b = getBitmapSafelyResource(c,resid, sampleSize + 1);
        }
        return b;
    }


    /**
     * Divides the shorter side by its requested size and rounds; for example, a 4000x3000 image
     * with a 1000x1000 request gives round(3000/1000) = 3. Images already within both limits keep
     * 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Any exception during loading, including an unreadable file, makes this return null.
     */
    private static Bitmap decodeFile(java.io.File f, int REQUIRED_SIZE, int REQUIRED_HEIGHT, Resources r,Context c) {
        Bitmap b = null;
        try {
            int targetdensity;
            int sourcedensity;
            Bitmap rawBitmap =
                    MediaStore.Images.Media.getBitmap(c.getContentResolver(),
                            Uri.fromFile(f));
                //Load, scale and return the image.
            if(rawBitmap==null){
                BitmapFactory.Options option = new BitmapFactory.Options();

                // The source density is taken as HIGH on high-density screens and LOW otherwise,
                // and the decoder scales from that density to the screen's own density.
                if(r.getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_HIGH){
                    sourcedensity= DisplayMetrics.DENSITY_HIGH;
                }else{
                    sourcedensity=DisplayMetrics.DENSITY_LOW;
                }
                option.inDensity = sourcedensity;
                targetdensity=r.getDisplayMetrics().densityDpi;
                option.inTargetDensity=targetdensity;

                if(REQUIRED_HEIGHT > 0){
                    if(REQUIRED_SIZE > 0){
                        option.inSampleSize = calculateInSampleSize(option,REQUIRED_SIZE,REQUIRED_SIZE);

                    }
                }

                option.inJustDecodeBounds=false;

                byte[] byteArray = new byte[1024 *12];
               /*
                inTempStorage is used as temporary storage while decoding the image,
                to reduce garbage collection.
                */
                option.inTempStorage=byteArray;
                option.inPurgeable=true;
                option.inInputShareable=true;
                // set option scale is true for scale down bitmap.
                option.inScaled=true;

                // The stream is decoded with the density, sampling and temp-storage options set
                // above; a null decode leaves b null.
                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(f),null,option);
                if(bitmap!=null){
                    b = bitmap;
                }
            }else{
                if(r.getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_HIGH){
                    sourcedensity= DisplayMetrics.DENSITY_HIGH;
                }else{
                    sourcedensity=DisplayMetrics.DENSITY_LOW;
                }
                targetdensity=r.getDisplayMetrics().densityDpi;
                // The bitmap is scaled by target over source density. For example, a 480 dpi
                // screen with source HIGH (240) doubles a 100x50 bitmap to 200x100; when the
                // densities are equal, the bitmap is kept unchanged.
                if(sourcedensity!=targetdensity){
                    int tmpwidth = rawBitmap.getWidth()*targetdensity/sourcedensity;
                    int tmpheight = rawBitmap.getHeight()*targetdensity/sourcedensity;
                    rawBitmap = Bitmap.createScaledBitmap(rawBitmap, tmpwidth, tmpheight, true);
                }
                b =  rawBitmap;

            }
        }
        catch (Exception e) { return null;}

        return b;
    }
}
