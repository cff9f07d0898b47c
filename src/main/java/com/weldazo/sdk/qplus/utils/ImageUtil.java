/*
 * Bitmap helpers for rounded corners, fitting inside a box, JPEG encoding and colour, plus a small
 * byte packet that carries an image url and image data. makeImagePacket writes oldLength reserved
 * bytes, then one length byte, the url's UTF-8 bytes, a two-byte image length and the image.
 * getImageUrl and getSmallImage read the same layout from an array that starts at the length byte.
 */
package com.weldazo.sdk.qplus.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理类 </br>
 * getRoundCornerImage(Bitmap bitmap,int roundPixels):得到一张圆角 </br>
 * makeImagePacket(int oldLength ,String mid,byte[] image,int bigLenth):组合图片信息
 * getImageUrl(byte[] image):得到图片的URL getSmallImage(byte[] image):得到缩略图
 */

public class ImageUtil {

    /**
     * 根据给定的bitmap生成一张圆角图片 150*150大小
     * 
     * @param bitmap
     * @param roundPixels
     * @return
     */
    public static Bitmap getRoundCornerImage(Bitmap bitmap, int roundPixels) {
        Bitmap roundConcerImage = null;

        int width = 150;// 设置图片的大小
        int height = 150;
        // Always scales to 150x150, ignoring the aspect ratio.
        Bitmap sourceBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        roundConcerImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundConcerImage);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, roundPixels, roundPixels, paint);

        // SRC_IN keeps bitmap pixels only where the rounded rectangle was painted, which clips the
        // corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, null, rect, paint);
        // createScaledBitmap may return the input itself; recycling only a new copy leaves the
        // caller's bitmap usable.
        if (sourceBitmap != bitmap) {
            sourceBitmap.recycle();
        }
        return roundConcerImage;
    }

    /**
     * 此段代码算是协议字节流层的组合
     * 
     * @param oldLength 原先信息的长度
     * @param mid 原图的URL信息
     * @param image 图片数据流
     * @param bigLenth 图片数据的长度
     * @return
     */
    public static byte[] makeImagePacket(int oldLength, String mid, byte[] image, int bigLenth) {
        byte[] mB = StringUtils.getBytes(mid);
        // E.g. oldLength 5, a 2-byte url and 100 image bytes give 110 bytes: the length byte at 5,
        // the url at 6 and 7, the size at 8 and 9, and the image from 10; the first oldLength
        // bytes stay zero for the caller to fill.
        byte[] msg = new byte[oldLength + mB.length + 1 + 2 + bigLenth];
        int off = oldLength;
        int len = mB.length;
        msg[off++] = (byte) len;
        System.arraycopy(mB, 0, msg, off, mB.length);
        off += mB.length;
        byte[] smallSize = DataUtil.twoToBytes(bigLenth);
        msg[off++] = smallSize[0];
        msg[off++] = smallSize[1];

        System.arraycopy(image, 0, msg, off, bigLenth);

        return msg;
    }

    /**
     * 从图片数据中取出图片的url
     * 
     * @param image
     * @return
     */
    public static String getImageUrl(byte[] image) {

        int offSet = 0;
        int bigUrlLen = image[offSet++] & 0xFF;

        byte[] bigUrl = new byte[bigUrlLen];
        System.arraycopy(image, offSet, bigUrl, 0, bigUrlLen);

        return StringUtils.getString(bigUrl);

    }

    /**
     * 得到缩略图
     * 
     * @param image
     * @return
     */
    public static byte[] getSmallImage(byte[] image) {
        int offSet = 0;
        int bigUrlLen = image[offSet++] & 0xFF;
        offSet += bigUrlLen;
        // Java evaluates arguments left to right, so the first of the two bytes is passed first.
        int smallLen = DataUtil.byteToShort(image[offSet++], image[offSet++]);
        byte[] smallImage = new byte[smallLen];
        System.arraycopy(image, offSet, smallImage, 0, smallLen);
        return smallImage;
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bitmap.getHeight() * bitmap.getWidth());
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    public static int setColor(int _rgb) {
        // 进行进制转换，得到相关颜色
        int red = (_rgb & 0x00FF0000) >> 16;
        int green = (_rgb & 0x0000FF00) >> 8;
        int blue = (_rgb & 0x000000FF);

        return Color.rgb(red, green, blue);
    }

    public static Bitmap scaleBitmap(Bitmap icon, int maxWidth, int maxHeight) {
        Bitmap ret = icon;
        if (icon == null) {
            return ret;
        }

        int width = icon.getWidth();
        int height = icon.getHeight();

        // Returns the input unchanged, or null, when it already fits. Otherwise the longer side is
        // scaled to its limit, and if the other side still exceeds its limit the scale shrinks
        // again; e.g. 400x300 inside 200x200 gives 200x150.
        if (width > maxWidth || height > maxHeight) {
            double scale;
            if (width >= height) {
                scale = maxWidth * 1.0 / width;
                if ((int) (height * scale) > maxHeight) {
                    scale = scale * (maxHeight * 1.0 / (int) (height * scale));
                }
            } else {
                scale = maxHeight * 1.0 / height;
                if ((int) (width * scale) > maxWidth) {
                    scale = scale * (maxWidth * 1.0 / (int) (width * scale));
                }
            }

            ret = Bitmap.createScaledBitmap(icon, (int) (width * scale), (int) (height * scale), true);
        }

        return ret;
    }

}
