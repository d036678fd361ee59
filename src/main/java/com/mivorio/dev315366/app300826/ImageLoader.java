package com.mivorio.dev315366.app300826;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public final class ImageLoader
{
    static int maxTextureWidth;
    static int maxTextureHeight;

    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        int maxWidth = (ImageLoader.maxTextureWidth > 0) ? ImageLoader.maxTextureWidth : 1024;
        int maxHeight = (ImageLoader.maxTextureHeight > 0) ? ImageLoader.maxTextureHeight : 1024;
        String maxSizeMessage = "requested max: " + 1024 + " x " + 1024
                + "\r\nmax texture size: " + maxWidth + " x " + maxHeight;

        // reduce request to max texture size
        final int maxReqWidth = (1024 > maxWidth) ? maxWidth : reqWidth;
        final int maxReqHeight = (1024 > maxHeight) ? maxHeight : reqHeight;

        String imageSizeMessage = "image is: " + width + " x " + height;

        /* Lets sample down by powers of 2 so we don't kill RAM
         * Choose the smallest inSampleSize value that brings the image
         * within the requested size
         */
        while ((height / inSampleSize) > maxReqHeight || (width / inSampleSize) > maxReqWidth)
        {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static void setBitmapFromResource(ImageView imgView, Resources res, int resId)
    {
        if (imgView != null)
        {


            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);
            // Calculate inSampleSize
            options.inSampleSize = calculateSampleSize(options, 1024, 1024);
            String sampleResult = "Using sample size: " + options.inSampleSize;
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
            if (bitmap != null)
            {
                String successResult = "Loaded bitmap: " + bitmap;
                imgView.setImageBitmap(bitmap);
            }
        }
    }
}
