// Stand-in for the app.zxing QR scanner screen MipcaActivityCapture (no registry serves it): compile-level; it scans nothing and finishes with RESULT_CANCELED.
package app.zxing.camera;

import android.app.Activity;
import android.os.Bundle;

public class MipcaActivityCapture extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
