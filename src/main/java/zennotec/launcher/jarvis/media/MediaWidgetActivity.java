package zennotec.launcher.jarvis.media;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Music controls, shown while home is in music mode.
 */
public class MediaWidgetActivity extends AppCompatActivity {
}
