package zennotec.launcher.jarvis.voiceassist;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hands on to the device's voice assistant and closes. JARVIS_ASSIST_SHOWING tells
 * HomeFragment.onResume to bring the app circle back.
 */
public class JarvisVoiceAssist extends AppCompatActivity {

    public static boolean JARVIS_ASSIST_SHOWING = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JARVIS_ASSIST_SHOWING = true;
        Intent intent = new Intent(Intent.ACTION_VOICE_COMMAND);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, "No voice assistant found", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
