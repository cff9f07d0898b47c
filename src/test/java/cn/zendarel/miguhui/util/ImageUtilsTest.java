package cn.zendarel.miguhui.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The centre crop with rounded corners that the lists' centre-cropped pictures (a search's results) get. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {
    @Test
    public void aPictureWiderThanItsLandscapeOrSquareViewFillsItCroppedAtTheSides() {
        Bitmap wide = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        Bitmap shown = ImageUtils.getCenterCropRectRoundedCornerBitmap(wide, 100, 100, 0);
        assertEquals(Color.RED, shown.getPixel(50, 0));
        assertEquals(Color.RED, shown.getPixel(50, 99));
    }
}
