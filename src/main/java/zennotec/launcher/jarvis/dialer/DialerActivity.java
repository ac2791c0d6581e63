package zennotec.launcher.jarvis.dialer;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hands on to the phone's own dialer and closes. DIALER_SHOWING tells HomeFragment.onResume
 * to bring the app circle back.
 */
public class DialerActivity extends AppCompatActivity {

    public static boolean DIALER_SHOWING = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DIALER_SHOWING = true;
        startActivity(new Intent(Intent.ACTION_DIAL));
        finish();
    }
}
