package zennotec.launcher.jarvis.settings;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Changes one app's icon. Extras: appname, launchname, packagename, compareString.
 */
public class EditIconActivity extends AppCompatActivity {
}
