/*
 * Loads a thumbnail of the image bounded by MAX_SIZE and copies its ARGB pixels into an array. It
 * frees the bitmap, then runs ZXing's QR reader on a hybrid-binarized luminance image, with UTF-8
 * and try-harder hints.
 */
package decode;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashMap;
import java.util.Map;

import app.util.BitmapUtils;

/**
 * Reads a QR code from an image file.
 */
public class QrCodeDecoder {
    /**
     * Larger pictures are scaled down so that their longer side is this size.
     */
    private static final int MAX_SIZE = 1024;

    /**
     * Returns null when the file cannot be read or holds no readable QR code.
     */
    public static Result decode(String imagePath) {
        Bitmap bitmap = BitmapUtils.decodeThumbnail(imagePath, MAX_SIZE);
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: a 1024 by 768 thumbnail needs 786432 ints, about 3 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The bitmap is recycled as soon as its pixels are copied, because only the array is read
        // from here on.
        bitmap.recycle();

        Map<DecodeHintType, Object> hints = new HashMap<>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new QRCodeReader().decode(binaryBitmap, hints);
        } catch (ReaderException e) {
            return null;
        }
    }
}
