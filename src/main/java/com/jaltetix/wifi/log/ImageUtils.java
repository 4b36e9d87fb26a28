/*
 * Bitmap helpers for encoding, compressing, rotating, scaling and saving images. The main path is
 * compressImage, which works in these steps: - it reads a JPEG's EXIF data; - it decodes only the
 * bounds to pick a sample size; - it decodes a downsampled bitmap and rotates it upright; - it
 * re-encodes it as JPEG at quality 20; - it writes it to a new file in the directory that
 * StorageUtils gives. The other methods are standalone conversions. toDrawable and
 * loadResourceBitmap take their resources from the application singleton, and saveBitmap asks the
 * media scanner to index the file it writes.
 */
package com.jaltetix.wifi.log;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.jaltetix.wifi.QXApplication;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    private static String TAG = "QXImageUtils";

    /**
     * Returns null for a null bitmap or on IOException. Otherwise it returns the bitmap as JPEG at
     * quality 90, encoded as single-line Base64.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        String result = null;
        try {
            if (bitmap != null) {
                byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                byteArrayOutputStream.flush();
                byteArrayOutputStream.close();
                // toByteArray still works after close, because closing a ByteArrayOutputStream has
                // no effect. For the same reason, the second close in finally is harmless.
                byte[] bytes = byteArrayOutputStream.toByteArray();
                result = Base64.encodeToString(bytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            Logger.error(TAG, e.getLocalizedMessage());
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.flush();
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    Logger.error(TAG, e.getLocalizedMessage());
                }
            }
        }
        return result;
    }

    public static Drawable toDrawable(Bitmap bitmap) {
        // Passing the application's resources lets BitmapDrawable set its density from the device
        // instead of the default.
        return new BitmapDrawable(QXApplication.getInstance().getResources(), bitmap);
    }

    /**
     * @param bitmap 原始Bitmap.
     * @param quality 压缩的范围，从0-100.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int quality) {
        // Round-trips through JPEG bytes. The result is a newly decoded bitmap that carries the
        // artefacts of the chosen quality and has no alpha channel. The input bitmap is not
        // changed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
    }

    /**
     * 压缩图片.
     *
     * @param imgPath 图片路径.
     * @return 返回压缩后的图片路径.
     */
    public static String compressImage(Context context, String imgPath) {
        Logger.debug(TAG, "compressImage(), imgPath = " + imgPath);
        // Only an empty path returns "". Later failures can return null or a path, so callers must
        // handle both.
        if (TextUtils.isEmpty(imgPath)) {
            return "";
        }

        //获取图片旋转角度
        ExifInterface exifInterface = null;
        // EXIF is read only for paths that contain "jpg" or "jpeg"; other images keep their stored
        // pixel orientation.
        if (isJpeg(imgPath)) {
            try {
                exifInterface = new ExifInterface(imgPath);
            } catch (IOException e) {
                Logger.error(TAG, e.getLocalizedMessage());
            }
        }

        //获取图片宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the header, filling outWidth and outHeight without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;

        BitmapFactory.decodeFile(imgPath, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // New options, so this decode allocates pixels, downsampled by the factor from
        // calculateInSampleSize.
        newOpts.inSampleSize = calculateInSampleSize(outWidth, outHeight);

        // newBm is null if the file cannot be decoded. Then nothing is compressed, and a zero-byte
        // file is still written below.
        Bitmap newBm = BitmapFactory.decodeFile(imgPath, newOpts);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        //把压缩后的数据存放到bos中
        newBm = applyExifRotation(newBm, exifInterface);
        if (newBm != null) {
            newBm.compress(Bitmap.CompressFormat.JPEG, 20, bos);
            // Recycling is safe here because the JPEG bytes are already in bos.
            newBm.recycle();
        }
        File f = null;
        FileOutputStream fos = null;
        try {
            // A null file means the image directory path was empty, and the method returns null
            // rather than "".
            f = createImageFile(context);
            if (f == null) {
                return null;
            }
            fos = new FileOutputStream(f);
            fos.write(bos.toByteArray());
            fos.flush();
            bos.close();

        } catch (FileNotFoundException e) {
            Logger.error(TAG, e.getLocalizedMessage());
        } catch (IOException e) {
            Logger.error(TAG, e.getLocalizedMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Logger.error(TAG, e.getLocalizedMessage());
                }
            }
        }

        // If writing fails after the file object exists, its path is still returned.
        return f != null ? f.getAbsolutePath() : "";
    }

    /**
     * Maps the image bounds to a decode sample size. It uses three bands of short-to-long side
     * ratio, with the long side measured against 1280 pixels. Odd dimensions are first rounded up
     * to even.
     */
    private static int calculateInSampleSize(int width, int height) {
        if (width % 2 == 1) {
            width += 1;
        }
        if (height % 2 == 1) {
            height += 1;
        }

        // scale is always in (0, 1].
        int shortSide = (width > height ? height : width);
        int longSide = (width <= height ? height : width);
        final double scale = ((double) shortSide) / longSide;

        // Example: 3000x4000 gives scale 0.75 and longSide 4000, so the result is 2.
        if (scale <= 1 && scale > 0.5625) {
            if (longSide < 1664) {
                return 1;
            }
            if (longSide >= 1664 && longSide < 4990) {
                return 2;
            }
            if (longSide >= 4990 && longSide < 10240) {
                return 4;
            }
            // Only reached when longSide is at least 10240, e.g. 12800 gives 10.
            if ((longSide / 1280) == 0) {
                return 1;
            }
            return longSide / 1280;
        }

        // Ratios from just above 1:2 up to 9:16. For example, 1080x1920 has a scale of exactly
        // 0.5625, misses the first band and lands here, giving 1920 / 1280 = 1.
        if (scale <= 0.5625 && scale > 0.5) {
            return (longSide / 1280) == 0 ? 1 : longSide / 1280;
        }

        // Ratios of 1:2 or narrower. For example, 1000x4000 has a scale of 0.25, so 4000 / (1280 /
        // 0.25) = 4000 / 5120, which rounds up to 1.
        return (int) Math.ceil(longSide / (1280.0 / scale));
    }

    public static Bitmap loadResourceBitmap(final int resId, final Bitmap.Config config) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The config is a preference passed to the decoder, and the bitmap is decoded through the
        // application's resources.
        options.inPreferredConfig = config;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeResource(QXApplication.getInstance().getResources(), resId, options);
    }

    private static File createImageFile(Context context) {
        if (!TextUtils.isEmpty(StorageUtils.getImageDir(context))) {
            // The name is the current millisecond time followed by a random 0–999 suffix, with no
            // separator. For example, time 123456 and random 42 give "12345642.jpg".
            return new File(StorageUtils.getImageDir(context) + "/" +
                    System.currentTimeMillis() + (int) (Math.random() * 1000) + ".jpg");
        } else {
            return null;
        }

    }

    private static boolean isJpeg(String picUrl) {
        // Matches the substring anywhere in the path and is case-sensitive. "photo.JPG" does not
        // match, while any path with a "jpg" folder does.
        return !TextUtils.isEmpty(picUrl) && (picUrl.contains("jpeg") || picUrl.contains("jpg"));
    }

    private static Bitmap applyExifRotation(Bitmap bitmap, ExifInterface exifInterface) {
        if (exifInterface != null && bitmap != null) {
            Matrix m = new Matrix();
            int rotate = 0;
            // Only the three pure rotations set an angle. Mirrored or unknown orientations leave
            // rotate at 0, but the bitmap still goes through createBitmap.
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    break;
            }
            m.postRotate(rotate);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);
        }
        return bitmap;
    }

    public static void saveBitmap(Context context, String path, Bitmap bitmap, int quality) throws IOException {
        if (bitmap != null) {
            // The parent directory is everything before the last separator. A path with no
            // separator makes lastIndexOf return -1 and substring throw.
            File file = new File(path.substring(0, path.lastIndexOf(File.separator)));
            if (!file.exists()) {
                file.mkdirs();
            }
            //创建输出流
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(path));
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            os.flush();
            os.close();

            // A null context skips only the media scan; the file is still written.
            if (context != null) {
                notifyMediaScanner(context, path);
            }
        }
    }

    private static void notifyMediaScanner(Context context, String path) {
        // The broadcast asks the media scanner to index this one file so it shows up in media
        // queries.
        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        scanIntent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(scanIntent);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        //创建操作图片用的matrix对象
        Matrix matrix = new Matrix();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        //缩放图片动作
        matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
}
