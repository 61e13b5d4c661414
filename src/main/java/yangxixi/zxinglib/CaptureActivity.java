// Stand-in for the zxinglib QR scanner screen (no camera here): it shows that it scans nothing and returns no code.
package yangxixi.zxinglib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("扫一扫：没有可用的相机");
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
