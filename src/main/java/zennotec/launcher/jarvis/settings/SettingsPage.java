package zennotec.launcher.jarvis.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.HomeFragment;
import zennotec.launcher.jarvis.MyApplication;
import zennotec.launcher.jarvis.R;

/**
 * The launcher's settings screen: the home label, the return animation, the pulse, notification
 * badges, and the way to the clock and battery animations dialog on home. Each change is saved at
 * once and pushed to the home screen.
 */
public class SettingsPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_page);

        SharedPreferences prefs = MyApplication.getPrefs(this);
        EditText homeText = findViewById(R.id.home_text_edit);
        homeText.setText(prefs.getString("jarvis_home_text", "J.A.R.V.I.S"));
        findViewById(R.id.save_home_text).setOnClickListener(v -> {
            prefs.edit().putString("jarvis_home_text", homeText.getText().toString()).apply();
            HomeFragment.setJarvisTextString(this);
        });

        // The button's place in the group is the stored value: 0 is none, 1 to 5 the animations.
        RadioGroup returnAnim = findViewById(R.id.return_anim_group);
        for (int i = 0; i <= 5; i++) {
            RadioButton button = new RadioButton(this);
            button.setText(i == 0 ? getString(R.string.return_animation_none) : getString(R.string.return_animation_n, i));
            returnAnim.addView(button);
            button.setChecked(i == Constants.whichReturnAnimation(this));
        }
        returnAnim.setOnCheckedChangeListener((group, checkedId) ->
                Constants.setReturnAnimation(this, group.indexOfChild(group.findViewById(checkedId))));

        Switch pulse = findViewById(R.id.pulse_switch);
        pulse.setChecked(Constants.getPulseOnOff(this));
        pulse.setOnCheckedChangeListener((button, on) -> {
            Constants.setPulseOnOff(this, on);
            // The pulse view lives on home, so it gets the application context, not this page.
            HomeFragment.startEndPulseEffect(getApplicationContext());
        });

        Switch badges = findViewById(R.id.notification_switch);
        badges.setChecked(Constants.isNotification(this).equalsIgnoreCase("on"));
        badges.setOnCheckedChangeListener((button, on) -> {
            Constants.setNotification(this, on ? "on" : "off");
            MyBroadcast.loadHomeIcon(this);
        });
        findViewById(R.id.notification_access).setOnClickListener(v ->
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)));

        // Home's onResume opens the dialog once this page is gone.
        findViewById(R.id.clock_battery_anim).setOnClickListener(v -> {
            Constants.showClockBatteryAnimDialog = true;
            finish();
        });
    }
}
