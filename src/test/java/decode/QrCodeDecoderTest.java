package decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import encode.QrCodeEncoder;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class QrCodeDecoderTest extends Host.Case {

    @Test
    public void encodedTextIsReadBackFromItsPicture() throws Exception {
        File file = new File(Host.app().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            QrCodeEncoder.encode("Grüße, 你好", 300).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("Grüße, 你好", QrCodeDecoder.decode(file.getPath()).getText());
    }

    @Test
    public void nothingIsMadeOrReadFromNothing() {
        assertNull(QrCodeEncoder.encode("", 300));
        assertNull(QrCodeEncoder.encode("text", 0));
        assertNull(QrCodeDecoder.decode(new File(Host.app().getCacheDir(), "none.png").getPath()));
        assertNull(QrCodeDecoder.decode(""));
    }
}
