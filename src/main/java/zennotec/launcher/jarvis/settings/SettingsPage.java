package zennotec.launcher.jarvis.settings;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher's settings screen.
 */
public class SettingsPage extends AppCompatActivity {
}
