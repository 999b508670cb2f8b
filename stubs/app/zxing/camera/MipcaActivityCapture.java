// Stand-in for the app.zxing QR scanner screen MipcaActivityCapture (no registry serves it). The phone's
// camera is a device: its stand-in "holds" a picture, the file a run puts in place (the path in the
// system property "standin.phone.camera.picture", else files/phone_camera.png in the app's files dir).
// The screen decodes that picture with the zxing core and returns RESULT_OK with the text as "zcode",
// or RESULT_CANCELED when there is no picture or no code in it.
package app.zxing.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class MipcaActivityCapture extends Activity {
    private static final String TAG = "MipcaActivityCapture";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = decode(cameraPicture());
        if (code != null) {
            Intent data = new Intent();
            data.putExtra("zcode", code);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** The picture the phone's camera stand-in holds. */
    private File cameraPicture() {
        String path = System.getProperty("standin.phone.camera.picture");
        return path != null && !path.isEmpty() ? new File(path) : new File(getFilesDir(), "phone_camera.png");
    }

    private String decode(File picture) {
        if (!picture.isFile()) {
            Log.e(TAG, "no picture in front of the camera: " + picture);
            return null;
        }
        Bitmap bitmap;
        try {
            byte[] bytes = readAll(picture);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            Log.e(TAG, "unreadable picture: " + picture);
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (Exception e) {
            Log.e(TAG, "no code found in the picture: " + e);
            return null;
        }
    }

    private static byte[] readAll(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
