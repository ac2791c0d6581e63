package zennotec.launcher.jarvis.media;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import zennotec.launcher.jarvis.HomeFragment;
import zennotec.launcher.jarvis.R;

/**
 * Music controls, shown over home while it is in music mode. The buttons send media keys to
 * whichever player has the media session; a tap outside the panel closes it.
 */
public class MediaWidgetActivity extends AppCompatActivity {

    AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_widget);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        findViewById(R.id.media_root).setOnClickListener(v -> finish());
        findViewById(R.id.media_previous).setOnClickListener(v -> sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        findViewById(R.id.media_play_pause).setOnClickListener(v -> sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        findViewById(R.id.media_next).setOnClickListener(v -> sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT));
    }

    // A key press is a down event followed by an up event.
    void sendMediaKey(int keyCode) {
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    // However it is left (back, a tap outside, the home key), home leaves music mode.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            HomeFragment.enterExitMusicActivity(this, false);
        }
    }
}
