/*
 * Runs a home-screen panel as a Fragment that inflates one layout and keeps its views in fields.
 * It fills them with a clock that refreshes on each minute boundary, a stopwatch with a 60-step
 * ring, current weather fetched by city name, battery level and temperature, and the state of
 * Wi-Fi, Bluetooth, mobile data, location, RAM, storage and ringer mode. onCreateView caches
 * views, attaches listeners and starts the clock, the seconds ring and the weather load. onResume
 * registers the system broadcast receivers and refreshes RAM, storage and sound state, and onPause
 * unregisters the same receivers, so those two methods must stay paired. The static shown and
 * mainLay fields let static toggles reach the instance whose view currently exists.
 */
package zennotec.launcher.jarvis.jarviswidgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.MyApplication;
import zennotec.launcher.jarvis.R;
import zennotec.launcher.jarvis.utils.BoltWaveProgressView;
import zennotec.launcher.jarvis.utils.CircularVisualizerView;
import zennotec.launcher.jarvis.utils.IpLocationFetcher;
import zennotec.launcher.jarvis.utils.VerticalArcProgressView;

import com.bumptech.glide.Glide;
import com.kwabenaberko.openweathermaplib.implementation.OpenWeatherMapHelper;
import com.kwabenaberko.openweathermaplib.implementation.callback.CurrentWeatherCallback;
import com.kwabenaberko.openweathermaplib.model.common.Weather;
import com.kwabenaberko.openweathermaplib.model.currentweather.CurrentWeather;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class JarvisHomeWidget extends Fragment {

    /**
     * Preference key under which saveCurrentTime stores a readable timestamp after each successful
     * weather load. The weather settings popup reads it for its "Updated:" line and shows nothing
     * after the label when the key has never been written.
     */
    private static final String KEY_LAST_UPDATE = "last_update_time";
    /**
     * Bound to the main looper, so timeRunnable always runs on the UI thread. startClockUpdater
     * posts to it, and both onDestroyView and a clock format change remove the pending run.
     */
    private final Handler timeHandler = new Handler(Looper.getMainLooper());
    AudioManager audioManager;
    TextView textTime, textPm, textDate;
    TextView stopWatchText;
    TextView textWeatherDesc, textCity, textTemp, textCelcius, textHumidity, textPrecip;
    ImageView imageWeatherIcon;
    LinearLayout weatherInfoContainer, locationLay, day_container;
    ImageView flagIcon;
    /**
     * Tracks only ringerModeReceiver. onResume registers that receiver only when this is false,
     * and onPause unregisters it only when this is true, so it is never registered twice or
     * unregistered while not registered.
     */
    private boolean isReceiverRegistered = false;
    ConstraintLayout ringer_container;
    RelativeLayout widgetContainer;
    /**
     * Set in onAttach and never cleared in this class. Most methods use it without a null check,
     * so they depend on the fragment having been attached first.
     */
    Context context;
    /**
     * Pixel size of the display, read in onAttach. highlightToday derives the stroke width and
     * corner radius of today's highlight from screenWidth.
     */
    int screenWidth, screenHeight;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * fragment. It carries the 50 ms stopwatch ticks of updateRunnable.
     */
    private final Handler handler = new Handler();
    /**
     * True while the stopwatch counts. updateRunnable checks it on every tick and stops
     * rescheduling itself as soon as it is false, so clearing it ends the tick chain at the next
     * tick.
     */
    private boolean isRunning = false;
    /**
     * Next ring segment to light, from 0 to 59. updateRunnable advances it once per wall-clock
     * second and resetStopwatch sets it back to 0.
     */
    private int currentIndex = 0;
    private Runnable timeRunnable;
    /**
     * startStopwatch sets this to the current time minus elapsedTimeSoFar, so now minus startTime
     * also counts earlier runs. For example, with 2000 ms already banked, a start at time t gives
     * startTime = t - 2000, and 500 ms later the display reads "00:02:50".
     */
    private long startTime = 0;
    ImageView time_circle_in;
    /**
     * Created in onCreateView together with clockRingRunnable, which rotates time_circle_in once
     * per second. clockLoopAnimationOnOff starts and stops that loop through the shown instance.
     */
    Handler clockRingHandler;
    Runnable clockRingRunnable;
    CircularVisualizerView visualizerView;
    LinearLayout lay_stopwatch;
    ImageView imageData, imageMemory, imageStorage, imageBluetooth, imageWifi, imageLocation,
            image_device_temp;
    TextView textBattery, text_device_temp,
            textWifi, textBluetooth, textData, textMemory, textStorage, textLocation;
    ImageView stopWatchPlayPause, stopWatchReset;
    FrameLayout stopWatchResetClick, stopWatchPlayPauseClick;
    BoltWaveProgressView boltWave;
    VerticalArcProgressView verticalArcProgressView;
    TextView battery_percent_text, battery_text;
    BroadcastReceiver batteryReceiver;
    ImageView ringerImage, vibrateImage, silentImage;
    TextView soundProfileText;
    LinearLayout statusBarContainer;
    // The widget on screen and its container, for HomeFragment's animations; null when none.
    public static ViewGroup mainLay;
    /**
     * Instance whose view was created most recently. onDestroyView clears it only while it still
     * points at that same instance, so an older instance torn down later does not clear a newer
     * one.
     */
    private static JarvisHomeWidget shown;
    /**
     * Registered in onResume for both Wi-Fi state changes and connectivity changes. For a state
     * change, only ENABLED and DISABLED update the row; states such as enabling, disabling or
     * unknown leave it as it was.
     */
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

                switch (wifiState) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        updateWifiUI(context.getString(R.string.wifi_on), R.drawable.w_wifi, false);
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        updateWifiUI(context.getString(R.string.wifi_off), R.drawable.w_wifi_off, true);
                        break;
                }

            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (wifiInfo != null && wifiInfo.isConnected()) {
                    updateWifiUI(getString(R.string.wifi_connected), R.drawable.w_wifi, false);
                } else {
                    updateWifiUI(getString(R.string.wifi_off), R.drawable.w_wifi_off, true);
                }
            }
        }
    };
    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so this receiver fires with the current
     * reading as soon as onResume registers it. For example, an extra of 315 gives 31.5°C and
     * 88.7°F. A missing extra yields -1, shown as -0.1°C or 31.8°F.
     */
    private final BroadcastReceiver batteryTempReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int tempTenthsCelsius = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1); // in tenths of °C
                float celsius = tempTenthsCelsius / 10f;
                float fahrenheit = (celsius * 9 / 5) + 32;

                String celsiusStr = String.format(Locale.getDefault(), "%.1f°C", celsius);
                String fahrenheitStr = String.format(Locale.getDefault(), "%.1f°F", fahrenheit);

                updateBatteryTempUI(celsiusStr, fahrenheitStr);
            }
        }
    };
    /**
     * Reschedules itself every 50 ms only while isRunning is true and the fragment is added, so
     * clearing either flag ends the chain. lastLineUpdateTime belongs to this single runnable
     * object and survives pauses and resets; because it starts at 0, the first tick after creation
     * advances the ring at once.
     */
    private final Runnable updateRunnable = new Runnable() {
        long lastLineUpdateTime = 0;

        @Override
        public void run() {

            if (isRunning && isAdded()) {
                long currentTimeMillis = System.currentTimeMillis();
                long elapsedTime = currentTimeMillis - startTime;

                // update the stopwatch text every 50ms for smooth counting
                // update the outer line every 1000ms (1 second)
                if (stopWatchText != null) {
                    // The text shows minutes, seconds and hundredths of a second. For example,
                    // 75,430 ms elapsed gives seconds 75, minutes 1, remainingSeconds 15 and
                    // centiseconds 43, shown as "01:15:43". Minutes are not capped at 59, so past
                    // 99 minutes the first field grows to three digits.
                    long seconds = elapsedTime / 1000;
                    long minutes = seconds / 60;
                    long remainingSeconds = seconds % 60;
                    long centiseconds = (elapsedTime % 1000) / 10;

                    stopWatchText.setText(String.format("%02d:%02d:%02d", minutes, remainingSeconds, centiseconds));
                }

                // The ring steps by wall-clock time since its last step, not by the elapsed
                // stopwatch time. After 60 steps the modulo wraps the index back to segment 0.
                if ((currentTimeMillis - lastLineUpdateTime) >= 1000 && visualizerView != null) { // every 1000ms
                    visualizerView.setCurrentIndex(currentIndex);
                    currentIndex = (currentIndex + 1) % 60; // loop between 0 and 59
                    lastLineUpdateTime = currentTimeMillis; // reset the last update time for the next update
                }

                // schedule the next 50ms tick
                handler.postDelayed(this, 50);
            }
        }
    };
    /**
     * Milliseconds banked by earlier runs. pauseStopwatch adds to it, resetStopwatch zeroes it,
     * and startStopwatch folds it into startTime.
     */
    private long elapsedTimeSoFar = 0;
    /**
     * startClockUpdater reloads this from Constants.isTime24 every time it starts, so whatever
     * value is stored in preferences decides the format once the clock loop restarts.
     */
    private boolean is24HourFormat = false; // default to 12-hr
    /**
     * The filter registered in onResume also includes ACL connect and disconnect actions, but only
     * ACTION_STATE_CHANGED is handled here. Of its states, only ON and OFF change the row.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        updateBluetoothUI(context.getString(R.string.bluetooth_on), R.drawable.w_bluetooth, false);
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        updateBluetoothUI(context.getString(R.string.blue_ff), R.drawable.w_blue_off, true);
                        break;
                }
            }
        }
    };
    /**
     * Looks only at the active network. A connected cellular network shows "Mobile Data On", and a
     * cellular network that is not connected shows "No Mobile Data". Any other case shows "Mobile
     * Data Off", including when Wi-Fi is the active network while cellular data is enabled.
     */
    private final BroadcastReceiver mobileDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (networkInfo.isConnected()) {
                        updateMobileDataUI("Mobile Data On", R.drawable.w_data, false);
                    } else {
                        updateMobileDataUI("No Mobile Data", R.drawable.w_data_off, true);
                    }
                } else {
                    updateMobileDataUI("Mobile Data Off", R.drawable.w_data_off, true);
                }
            }
        }
    };
    /**
     * On a location mode change, updateLocationIcon recomputes whether location is enabled and
     * swaps the icon to match.
     */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (LocationManager.MODE_CHANGED_ACTION.equals(action)) {
                updateLocationIcon(context);
            }
        }
    };

    /**
     * SRC_ATOP keeps the icon's alpha but paints its visible pixels in color2, so the whole shape
     * takes the accent color. clearGlow undoes this by removing the filter and any background.
     */
    private void applyGlow(ImageView imageView) {
        int glowColor = Constants.getColor2(context);
        imageView.setColorFilter(glowColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Runs once from onCreateView so the Bluetooth row is correct before any broadcast arrives. A
     * null default adapter means the device has no Bluetooth hardware.
     */
    private void checkBluetoothStateInitially() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            updateBluetoothUI("Not Supported", R.drawable.w_blue_off, true);
            return;
        }

        if (bluetoothAdapter.isEnabled()) {
            updateBluetoothUI(getString(R.string.bluetooth_connected), R.drawable.w_bluetooth, false);
        } else {
            updateBluetoothUI(getString(R.string.bluetooth_off), R.drawable.w_blue_off, true);
        }
    }

    private void clearGlow(ImageView imageView) {
        imageView.clearColorFilter();
        imageView.setBackground(null);
    }

    /**
     * Must run before setUpControls and applyChanges, which dereference the fields it assigns
     * without null checks. The click-area views stay local because they are needed only to attach
     * listeners.
     */
    private void findViewByIds(View view) {
        textDate = view.findViewById(R.id.text_date);
        flagIcon = view.findViewById(R.id.flagIcon);
        textCelcius = view.findViewById(R.id.text_celcius);
        locationLay = view.findViewById(R.id.locationLay);
        day_container = view.findViewById(R.id.day_container);
        textTime = view.findViewById(R.id.text_time);
        textPm = view.findViewById(R.id.text_pm);
        lay_stopwatch = view.findViewById(R.id.lay_stopwatch);
        visualizerView = view.findViewById(R.id.visualizerView);
        time_circle_in = view.findViewById(R.id.time_circle_in);
        weatherInfoContainer = view.findViewById(R.id.weather_info_container);
        textCity = view.findViewById(R.id.text_city);
        textTemp = view.findViewById(R.id.text_temp);
        textWeatherDesc = view.findViewById(R.id.text_weather_desc);
        imageWeatherIcon = view.findViewById(R.id.weatherIcon);
        textHumidity = view.findViewById(R.id.text_humidity);
        textPrecip = view.findViewById(R.id.text_precip);
        statusBarContainer = view.findViewById(R.id.status_bar_container);
        widgetContainer = view.findViewById(R.id.widget_container);
        textBattery = view.findViewById(R.id.text_battery);
        imageWifi = view.findViewById(R.id.image_wifi);
        textWifi = view.findViewById(R.id.text_wifi);
        imageBluetooth = view.findViewById(R.id.image_bluetooth);
        image_device_temp = view.findViewById(R.id.image_device_temp);
        textBluetooth = view.findViewById(R.id.text_bluetooth);
        text_device_temp = view.findViewById(R.id.text_device_temp);
        imageData = view.findViewById(R.id.image_data);
        textData = view.findViewById(R.id.text_data);
        imageMemory = view.findViewById(R.id.image_memory);
        textMemory = view.findViewById(R.id.text_memory);
        imageStorage = view.findViewById(R.id.image_storage);
        textStorage = view.findViewById(R.id.text_storage);
        imageLocation = view.findViewById(R.id.image_location);
        textLocation = view.findViewById(R.id.text_location);
        battery_text = view.findViewById(R.id.battery_text);
        stopWatchText = view.findViewById(R.id.stopWatchText);
        stopWatchReset = view.findViewById(R.id.stopWatchReset);
        stopWatchPlayPause = view.findViewById(R.id.stopWatchPlayPause);
        stopWatchResetClick = view.findViewById(R.id.stopWatchResetClick);
        stopWatchPlayPauseClick = view.findViewById(R.id.stopWatchPlayPauseClick);
        boltWave = view.findViewById(R.id.boltWave);
        verticalArcProgressView = view.findViewById(R.id.verticalArcProgress);
        battery_percent_text = view.findViewById(R.id.battery_percent_text);
        ringerImage = view.findViewById(R.id.image1);
        vibrateImage = view.findViewById(R.id.image2);
        silentImage = view.findViewById(R.id.image3);
        soundProfileText = view.findViewById(R.id.ringer_text);
        ringer_container = view.findViewById(R.id.ringer_container);

        FrameLayout wifiClickArea = view.findViewById(R.id.wifi_click_area);
        FrameLayout btClickArea = view.findViewById(R.id.bluetooth_click_area);
        FrameLayout dataClickArea = view.findViewById(R.id.data_click_area);
        LinearLayout memoryClickArea = view.findViewById(R.id.memory_click_area);
        LinearLayout storageClickArea = view.findViewById(R.id.storage_click_area);
        LinearLayout deviceTempClickArea = view.findViewById(R.id.device_temp_click_area);
        FrameLayout locationClickArea = view.findViewById(R.id.location_click_area);
        // Each status row builds its info string at tap time, so the popup shows current values.
        // The lambda handed to showStatusPopup runs only when the popup's settings button is
        // pressed.
        wifiClickArea.setOnClickListener(v -> {
            animateClick(v);

            String wifiInfo = getWifiInfo(context);

            showStatusPopup(v, context, wifiInfo, () -> {
                context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            });
        });
        btClickArea.setOnClickListener(v -> {
            animateClick(v);

            String bluetoothInfo = getBluetoothInfo(context);

            showStatusPopup(v, context, bluetoothInfo, () -> {
                context.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            });
        });
        dataClickArea.setOnClickListener(v -> {
            animateClick(v);

            String dataInfo = getMobileDataInfo(context);

            showStatusPopup(v, context, dataInfo, () -> {
                context.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
            });
        });
        // The storage, memory and device temperature rows open their popups without the
        // animateClick press effect used by the Wi-Fi, Bluetooth and data rows.
        storageClickArea.setOnClickListener(v -> {
            String storageInfo = getStorageInfo(context);

            showStatusPopup(v, context, storageInfo, () -> {
                context.startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
            });
        });
        memoryClickArea.setOnClickListener(v -> {
            String memoryInfo = getRamInfo(context);

            showStatusPopup(v, context, memoryInfo, () -> {
                context.startActivity(new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS));
            });
        });
        // If starting the power usage screen throws, for example because no activity handles the
        // intent, the catch opens battery saver settings instead.
        deviceTempClickArea.setOnClickListener(v -> {
            String batteryInfo = getBatteryInfo(context);

            showStatusPopup(v, context, batteryInfo, () -> {
                Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);

                try {
                    context.startActivity(intent);
                } catch (Exception exception) {
                    context.startActivity(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
                }
            });
        });
        locationClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String locationInfo = getLocationInfo(context);

                showStatusPopup(view, context, locationInfo, () -> {
                    context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                });
            }
        });
        // The press shrinks the day row to 85% over 150 ms. Only when that shrink ends does it
        // scale back and open the calendar at the current moment, through the CalendarContract
        // time URI with the current millis appended.
        day_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                day_container.animate()
                        .scaleX(0.85f)
                        .scaleY(0.85f)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                day_container.animate().scaleX(1f).scaleY(1f);

                                try {
                                    long startMillis = System.currentTimeMillis();

                                    Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
                                    builder.appendPath("time");
                                    ContentUris.appendId(builder, startMillis);

                                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(builder.build());

                                    // Check if there's any app that can handle this intent
                                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(context, "No calendar app found", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, "No calendar app available", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, "Error opening calendar", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setDuration(150);
            }
        });
        // ACTION_DOWN shrinks the arc to 90% and UP or CANCEL restores it, but only UP opens the
        // popup. Registering with a null receiver just returns the current sticky battery intent
        // without registering anything. Returning false leaves the event for any click handling as
        // well.
        verticalArcProgressView.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(80).start();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (action == MotionEvent.ACTION_UP) {
                    // get the latest battery info from the sticky intent
                    Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    if (batteryStatus != null) {
                        showBatteryStatusPopup(v, context, batteryStatus);
                    }
                }

                v.animate().scaleX(1f).scaleY(1f).setDuration(80).start();
            }
            return false;
        });
    }

    /**
     * Uses 1024-based units and picks the largest unit whose value is at least 1. For example,
     * 3,221,225,472 bytes gives "3.00 GB", and 524,288 bytes gives 0.5 MB, so it falls through to
     * "512.00 KB". Locale.US keeps a dot as the decimal separator.
     */
    private String formatSize(long size) {
        float sizeInKb = size / 1024f;
        float sizeInMb = sizeInKb / 1024f;
        float sizeInGb = sizeInMb / 1024f;

        if (sizeInGb >= 1) {
            return String.format(Locale.US, "%.2f GB", sizeInGb);
        } else if (sizeInMb >= 1) {
            return String.format(Locale.US, "%.2f MB", sizeInMb);
        } else {
            return String.format(Locale.US, "%.2f KB", sizeInKb);
        }
    }

    /**
     * When no lookup has succeeded yet, the city comes from an IP-based lookup. Only a non-null
     * city sets the "weather_city_fetch" flag, so after a failed lookup the lookup is tried again
     * at the next view creation, with "New Delhi" stored and shown meanwhile. Otherwise the cached
     * city, description and temperature are shown first and then refreshed.
     */
    private void getCityNameLoadWeather() {
        if (!isCityNameFetched()) {
            IpLocationFetcher.fetchLocation(new IpLocationFetcher.OnLocationFetchedListener() {
                @Override
                public void onLocationFetched(String cityName, String countryCode) {
                    // Single & evaluates every operand. Each operand here is a plain test with no
                    // side effects, so the result equals that of &&.
                    if (cityName != null & (isAdded() & (context != null))) {
                        textCity.setText(cityName);
                        Constants.setCityName(context, cityName);
                        loadAndShowWeather(context, Constants.getCityName(context));
                        MyApplication.getPrefs(context).edit().putBoolean("weather_city_fetch", true).apply();
                        Constants.setCountryCode(context, countryCode);
                    } else {
                        if (isAdded() & (context != null)) {
                            Constants.setCityName(context, "New Delhi");
                            textCity.setText("New Delhi");
                            loadAndShowWeather(context, Constants.getCityName(context));
                        }
                    }
                }
            });
        } else {
            textCity.setText(Constants.getCityName(context));
            textWeatherDesc.setText(Constants.getWDescText(context));
            String temp = Constants.getTempText(context),
                    tempParts[] = temp.split("//");
            if (tempParts.length > 1) {
                textTemp.setText(tempParts[0]);
                textCelcius.setText(tempParts[1]);
                loadAndShowWeather(context, Constants.getCityName(context));
            } else {
                textTemp.setText("!");
                loadAndShowWeather(context, Constants.getCityName(context));
            }
        }
    }

    /**
     * Finds the seven day TextViews by resource name through getIdentifier. Index i pairs with
     * Calendar.DAY_OF_WEEK value i + 1. For example, on Wednesday today is 4, so i = 3 ("day_wed")
     * gets the bordered background and the color2 glow, while the others get dim text and a color1
     * glow.
     */
    private void highlightToday(View root) {
        Typeface boldTypeface = Constants.getTypeface(context);
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_WEEK); // Sunday = 1, Monday = 2, ..., Saturday = 7

        String[] dayIds = {
                "day_sun", "day_mon", "day_tue",
                "day_wed", "day_thu", "day_fri", "day_sat"
        };

        for (int i = 0; i < dayIds.length; i++) {
            int resId = root.getResources().getIdentifier(dayIds[i], "id", root.getContext().getPackageName());
            TextView dayView = root.findViewById(resId);
            dayView.setTypeface(boldTypeface);

            if (dayView != null) {
                GradientDrawable shape = new GradientDrawable();
                // Both divisions are integer divisions. On a 1080-pixel-wide screen the stroke is
                // 1 px and the corner radius 2 px, and below 600 px width the stroke becomes 0.
                shape.setStroke(screenWidth / 600, Constants.getColor1(context));
                shape.setColor(Constants.manipulateColor(Constants.getColor1(context), 0.1f));
                shape.setCornerRadius(screenWidth / 500); // adjust for roundness

                if (i + 1 == today) {
                    Constants.addGlowToText(context, dayView, Constants.getColor2(context));
                    dayView.setAlpha(1.0f);
                } else {
                    dayView.setAlpha(1.0f);
                    dayView.setTextColor(Color.parseColor("#60fbfbfb"));
                    Constants.addGlowToText(context, dayView, Constants.getColor1(context));
                }

                dayView.setBackground((i + 1 == today) ? shape : null);

            }
        }

    }

    /**
     * The weather callback can arrive after the fragment has left its activity. This returns true
     * only when the fragment is added, has a context and its activity is neither destroyed nor
     * finishing, and it gates the Glide loads.
     */
    private boolean isSafeToLoadImage() {
        // Check if the fragment is added and the context is not null
        if (!isAdded() || getContext() == null) {
            return false;
        }

        // Check if the activity is not null
        if (getActivity() == null) {
            return false;
        }

        // Check if the activity is not finishing or destroyed
        if (requireActivity().isDestroyed() || requireActivity().isFinishing()) {
            return false;
        }
        return true;
    }

    /**
     * Clearing isRunning first ends the updateRunnable chain at its next tick. The difference
     * between now and startTime is then added to elapsedTimeSoFar.
     */
    private void pauseStopwatch() {
        isRunning = false;
        elapsedTimeSoFar += System.currentTimeMillis() - startTime; // add current run time to total

        if (stopWatchPlayPause != null) {
            stopWatchPlayPause.setImageResource(R.drawable.play_arrow_24dp_e3e3e3_fill0_wght400_grad0_opsz24);
        }

        if (context != null)
            Toast.makeText(context, getString(R.string.stopwatch_paused), Toast.LENGTH_SHORT).show();
    }

    /**
     * The receiver is created and registered only when the field is null, and
     * unregisterBatteryReceiver nulls it, so each onResume after an onPause registers one fresh
     * receiver. Because the broadcast is sticky, the bar fills with the current level right after
     * registration.
     */
    private void registerBatteryReceiver() {
        if (batteryReceiver == null) {
            batteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

                    // For example, level 50 and scale 100 give 0.5 and 50%, and level 100 and
                    // scale 200 give the same. The cast to int truncates any fraction.
                    float batteryPct = level / (float) scale;
                    int batteryLevel = (int) (batteryPct * 100f);
                    // A status of FULL counts as charging, so a full battery reported with that
                    // status shows "Charging".
                    boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                            status == BatteryManager.BATTERY_STATUS_FULL;

                    boltWave.setProgress(batteryLevel);
                    verticalArcProgressView.setProgress(batteryLevel);
                    battery_percent_text.setText(batteryLevel + "%");

                    // The theme colors are reapplied on every battery broadcast, so a color change
                    // made elsewhere shows up at the next battery update.
                    verticalArcProgressView.setColors(
                            Constants.getColor1(context),
                            Color.parseColor("#444444"),
                            Constants.getColor2(context),
                            Constants.getColor1(context)
                    );
                    boltWave.setWaveColor(Constants.getColor2(context));

                    String statusText = isCharging ? "Charging" : "Discharging";
                    textBattery.setText(statusText);
                }
            };

            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            context.registerReceiver(batteryReceiver, filter);
        }
    }

    /**
     * Stops the tick chain through isRunning, shows "00:00:00", then flips the text. After 150 ms,
     * the moment flipText turns from flipping out to flipping in, the text becomes the "MMM dd"
     * date, which is also the idle text onCreateView sets. The Calendar is captured before the
     * delay.
     */
    private void resetStopwatch() {
        isRunning = false;
        currentIndex = 0;
        elapsedTimeSoFar = 0;

        if (stopWatchText != null) stopWatchText.setText("00:00:00");
        if (visualizerView != null) visualizerView.setCurrentIndex(-1); // Clear the visualizer

        if (stopWatchPlayPause != null)
            stopWatchPlayPause.setImageResource(R.drawable.play_arrow_24dp_e3e3e3_fill0_wght400_grad0_opsz24);

        Calendar calendar = Calendar.getInstance();

        flipText(stopWatchText);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context == null || !isAdded()) return;

                // Update the date text after the animation
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());
                stopWatchText.setText(dateFormat.format(calendar.getTime()));
            }
        }, 150);

    }

    /**
     * Formats the current time with the default locale as hour, minute, AM/PM marker, day, month
     * and year for the weather popup's "Updated:" line.
     */
    private void saveCurrentTime() {
        String formattedTime = new SimpleDateFormat("hh:mm a, dd MMM yyyy", Locale.getDefault()).format(new Date());
        MyApplication.getPrefs(context).edit().putString(KEY_LAST_UPDATE, formattedTime).apply();
    }

    /**
     * Walks the view tree depth first. Every TextView, which includes Buttons and EditTexts, gets
     * the typeface. A ViewGroup is never a TextView, so checking for a group first loses no views.
     */
    private void setTypefaceAll(View view, Typeface customTypeface) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setTypefaceAll(viewGroup.getChildAt(i), customTypeface);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(customTypeface);
        }
    }

    /**
     * Shown instead of the ringer popup when notification policy access is missing, because
     * changing the ringer into or out of silent needs that access on newer Android versions. The
     * focusable popup with outside touch enabled closes when the user taps outside it.
     */
    private void showDndPermissionPopup(View anchor) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.layout_dnd_permission_popup, null);

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean focusable = true;

        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(20f);

        TextView btnOpenSettings = popupView.findViewById(R.id.btn_open_dnd_settings);
        btnOpenSettings.setOnClickListener(v -> {
            popupWindow.dismiss();
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
        });

        popupWindow.showAsDropDown(anchor, 0, 16);
    }

    /**
     * The current ringer mode is checked before the change listener is attached, so setting the
     * initial radio does not call setRingerMode. Any pick applies the mode, closes the popup and
     * refreshes the three icons; ringerModeReceiver refreshes them again when the system
     * broadcasts the change.
     */
    private void showSoundProfilePopup(View anchor) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!nm.isNotificationPolicyAccessGranted()) {
            showDndPermissionPopup(anchor);
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.layout_sound_profile_popup, null);

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean focusable = true;

        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(16f);

        RadioGroup radioGroup = popupView.findViewById(R.id.radio_group);
        RadioButton radioRinger = popupView.findViewById(R.id.radio_ringer);
        RadioButton radioVibrate = popupView.findViewById(R.id.radio_vibrate);
        RadioButton radioSilent = popupView.findViewById(R.id.radio_silent);
        TextView btnOpenSettings = popupView.findViewById(R.id.btn_open_sound_settings);

        // Set current checked radio
        int mode = audioManager.getRingerMode();
        switch (mode) {
            case AudioManager.RINGER_MODE_NORMAL:
                radioRinger.setChecked(true);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                radioVibrate.setChecked(true);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                radioSilent.setChecked(true);
                break;
        }

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radio_ringer:
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    break;
                case R.id.radio_vibrate:
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    break;
                case R.id.radio_silent:
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    break;
            }
            popupWindow.dismiss();
            updateSoundProfileUI();
        });

        btnOpenSettings.setOnClickListener(v -> {
            popupWindow.dismiss();
            startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS));
        });

        popupWindow.showAsDropDown(anchor, 0, 16);
    }

    /**
     * Runs once right away, then at each minute boundary. For example, when now % 60000 is 42,300
     * the next run comes 17,700 ms later. Because timeHandler uses the main looper, runOnUiThread
     * runs its block inline. An exception thrown before postDelayed is printed and ends the loop,
     * since nothing else reschedules it.
     */
    private void startClockUpdater() {
        if (timeHandler == null) {
            return;
        }

        is24HourFormat = Constants.isTime24(context);

        timeRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (textTime == null) return;

                    Calendar calendar = Calendar.getInstance();
                    textDate.setText(new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).format(calendar.getTime()));
                    String formattedTime;
                    String amPm = "";

                    // The 24-hour branch shows "14:05"-style text and hides textPm. The 12-hour
                    // branch shows "2:05" plus the locale's AM/PM marker in textPm.
                    if (is24HourFormat) {
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        formattedTime = sdf.format(calendar.getTime());
                        textPm.setVisibility(View.GONE);
                    } else {
                        SimpleDateFormat sdfTime = new SimpleDateFormat("h:mm", Locale.getDefault());
                        SimpleDateFormat sdfPeriod = new SimpleDateFormat("a", Locale.getDefault());

                        formattedTime = sdfTime.format(calendar.getTime());
                        amPm = sdfPeriod.format(calendar.getTime());
                        textPm.setVisibility(View.VISIBLE);
                    }

                    // Always update UI on main thread
                    String finalAmPm = amPm;
                    String finalFormattedTime = formattedTime;
                    requireActivity().runOnUiThread(() -> {
                        if (textTime != null) textTime.setText(finalFormattedTime);
                        if (textPm != null && !is24HourFormat) textPm.setText(finalAmPm);
                    });

                    // Schedule next update exactly at the start of the next minute
                    long now = System.currentTimeMillis();
                    long delay = 60000 - (now % 60000);  // ms remaining till next 00 second

                    timeHandler.postDelayed(this, delay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        timeHandler.post(timeRunnable);
    }

    /**
     * The flip starts at once, and the state changes 150 ms later, when the text is edge-on.
     * Because startTime is taken at that moment, those 150 ms are not counted. The date shown
     * while idle is replaced by the counter on the first tick.
     */
    private void startStopwatch() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context == null || !isAdded()) return;

                startTime = System.currentTimeMillis() - elapsedTimeSoFar; // adjust start time to recover time already spent
                isRunning = true;
                if (stopWatchPlayPause != null)
                    stopWatchPlayPause.setImageResource(R.drawable.pause_24dp_e3e3e3_fill0_wght400_grad0_opsz24);
                handler.post(updateRunnable);
                if (context != null)
                    Toast.makeText(context, getString(R.string.stopwatch_started), Toast.LENGTH_SHORT).show();
            }
        }, 150);
        flipText(stopWatchText);
    }

    /**
     * Nulling the field after unregistering lets registerBatteryReceiver register a new receiver
     * at the next onResume.
     */
    private void unregisterBatteryReceiver() {
        if (batteryReceiver != null) {
            context.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
    }

    /**
     * The stored unit preference chooses which of the two ready-made strings is shown, so a change
     * in the weather popup applies at the next battery broadcast.
     */
    private void updateBatteryTempUI(String celsius, String fahrenheit) {
        if (Constants.isCelcius(context))
            text_device_temp.setText(celsius);
        else
            text_device_temp.setText(fahrenheit);
    }

    /**
     * Returns early when the views have not been found yet. Off states get a dark translucent icon
     * filter and grey text, and on states get color1 for both.
     */
    private void updateBluetoothUI(String text, int iconRes, boolean isDisabled) {
        if (imageBluetooth == null || textBluetooth == null) return;
        imageBluetooth.setImageResource(iconRes);
        textBluetooth.setText(text);

        if (isDisabled) {
            // Disabled state: grey
            imageBluetooth.setColorFilter(Color.parseColor("#90000000")); // grey
            textBluetooth.setTextColor(Color.parseColor("#444444"));
        } else {
            int color = Constants.getColor1(context);

            // Active state: theme color
            imageBluetooth.setColorFilter(color);
            textBluetooth.setTextColor(color);
        }
    }

    /**
     * Free space is available blocks times block size, divided by 1024³. For example,
     * 26,843,545,600 bytes gives " Free 25.0 GB". Entry 1 of getExternalFilesDirs is the first
     * secondary volume and is null while that volume is unavailable. With a card present the text
     * becomes " Free 25.0 GB | SD Free 14.9 GB". Any exception shows "Storage Error".
     */
    private void updateCombinedStorageStatus() {
        try {
            // Internal storage stats
            StatFs internalStat = new StatFs(Environment.getDataDirectory().getPath());
            long internalFreeBytes = internalStat.getAvailableBlocksLong() * internalStat.getBlockSizeLong();
            double internalFreeGb = internalFreeBytes / (1024.0 * 1024.0 * 1024.0);

            // SD card stats (if available)
            File[] externalFiles = ContextCompat.getExternalFilesDirs(context, null);
            String sdInfo = "No SD Card";
            boolean sdCardPresent = false;

            if (externalFiles.length > 1 && externalFiles[1] != null) {
                sdCardPresent = true;
                StatFs sdStat = new StatFs(externalFiles[1].getPath());
                long sdFreeBytes = sdStat.getAvailableBlocksLong() * sdStat.getBlockSizeLong();
                double sdFreeGb = sdFreeBytes / (1024.0 * 1024.0 * 1024.0);

                // String.format without a locale uses the default locale, so the decimal separator
                // can be a comma, unlike formatSize.
                sdInfo = String.format("SD Free %.1f GB", sdFreeGb);
            }

            // Combine info with | separator only if SD card present
            StringBuilder combinedInfo = new StringBuilder();

            combinedInfo.append(String.format(" Free %.1f GB", internalFreeGb));

            if (sdCardPresent) {
                combinedInfo.append(" | ").append(sdInfo);
            }

            updateStorageUI(combinedInfo.toString(), R.drawable.w_storage);

        } catch (Exception e) {
            updateStorageUI("Storage Error", R.drawable.w_storage);
            e.printStackTrace();
        }
    }

    /**
     * Always tints with color1; memory has no disabled look.
     */
    private void updateMemoryUI(String text, int iconRes) {
        if (imageMemory == null || textMemory == null) return;
        imageMemory.setImageResource(iconRes);
        imageMemory.setColorFilter(Constants.getColor1(context));
        textMemory.setText(text);
    }

    /**
     * Same pattern as the Wi-Fi and Bluetooth rows: greyed icon and text when off, color1
     * otherwise. It returns early before the views exist.
     */
    private void updateMobileDataUI(String text, int iconRes, boolean isOff) {
        if (imageData == null || textData == null) return;

        imageData.setImageResource(iconRes);
        textData.setText(text);

        if (isOff) {
            imageData.setColorFilter(Color.parseColor("#90000000")); // Transparent black filter
            textData.setTextColor(Color.parseColor("#444444"));     // Gray text color
        } else {
            int color = Constants.getColor1(context);
            imageData.setColorFilter(color);
            textData.setTextColor(color);
        }
    }

    /**
     * Runs only from onResume, so the percentage is a snapshot. For example, a total of
     * 8,000,000,000 and 3,000,000,000 available give 5,000,000,000 used; times 100 in long
     * arithmetic, divided by the total, truncates 62.5 to 62. The long multiplication cannot
     * overflow for real RAM sizes.
     */
    private void updateRamUsage() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);

        long totalRam = memInfo.totalMem;  // in bytes
        long usedRam = totalRam - memInfo.availMem;  // in bytes
        int ramUsedPercentage = (int) ((usedRam * 100) / totalRam);

        updateMemoryUI(ramUsedPercentage + "% Used", R.drawable.w_ram);
    }

    /**
     * Dims all three icons to half opacity and removes their tint, then brightens and tints only
     * the icon for the current mode. An unexpected mode leaves all three dimmed and the text
     * unchanged.
     */
    private void updateSoundProfileUI() {
        int currentMode = audioManager.getRingerMode();

        // Reset all icons and clear previous glow
        ringerImage.setAlpha(0.5f);
        vibrateImage.setAlpha(0.5f);
        silentImage.setAlpha(0.5f);
        clearGlow(ringerImage);
        clearGlow(vibrateImage);
        clearGlow(silentImage);

        switch (currentMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                ringerImage.setAlpha(1f);
                applyGlow(ringerImage);
                soundProfileText.setText("Sound: " + getString(R.string.normal_text));
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrateImage.setAlpha(1f);
                applyGlow(vibrateImage);
                soundProfileText.setText("Sound: " + getString(R.string.vibrate_text));
                break;
            case AudioManager.RINGER_MODE_SILENT:
                silentImage.setAlpha(1f);
                applyGlow(silentImage);
                soundProfileText.setText("Sound: " + getString(R.string.silent_text));
                break;
        }
    }

    /**
     * Always tints with color1 and replaces the icon and text together.
     */
    private void updateStorageUI(String text, int iconRes) {
        if (imageStorage == null || textStorage == null) return;
        imageStorage.setImageResource(iconRes);
        imageStorage.setColorFilter(Constants.getColor1(context));
        textStorage.setText(text);
    }

    /**
     * Returns early before the views exist. Off uses the translucent dark filter and grey text,
     * and on uses color1.
     */
    private void updateWifiUI(String text, int iconRes, boolean isOff) {
        if (imageWifi == null || textWifi == null) return;

        imageWifi.setImageResource(iconRes);
        textWifi.setText(text);

        if (isOff) {
            imageWifi.setColorFilter(Color.parseColor("#90000000")); // Transparent black filter
            textWifi.setTextColor(Color.parseColor("#444444")); // Gray color
        } else {
            int color = Constants.getColor1(context);
            imageWifi.setColorFilter(color);
            textWifi.setTextColor(color);
        }
    }

    /**
     * The view shrinks to 85% in 80 ms, then returns to full size in 120 ms, about 200 ms in all.
     */
    public void animateClick(View view) {
        view.animate()
                .scaleX(0.85f)
                .scaleY(0.85f)
                .setDuration(80)
                .withEndAction(() ->
                        view.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(120)
                                .start())
                .start();
    }

    /**
     * Clears the view, then appends one character every delayMillis, the first after one delay.
     * For example, "Hi" with 50 ms shows "H" at 50 ms and "Hi" at 100 ms. If appending throws, the
     * full text is shown at once and no further step is posted.
     */
    public void animateTypingSafe(TextView textView, String fullText, long delayMillis) {
        if (textView == null || fullText == null) return;

        Handler handler = new Handler(Looper.getMainLooper());
        textView.setText("");

        final int length = fullText.length();

        final AtomicInteger index = new AtomicInteger(0); // safer than using mutable local var

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (index.get() < length) {
                    try {
                        char next = fullText.charAt(index.getAndIncrement());
                        textView.append(String.valueOf(next));
                        handler.postDelayed(this, delayMillis);
                    } catch (Exception e) {
                        Log.e("TypingAnimation", "Error during typing animation", e);
                        textView.setText(fullText); // fallback: just show the full text
                    }
                }
            }
        }, delayMillis);
    }

    /**
     * Applies the theme: color1 tints the status icons and the text glows, and color2 marks the
     * visualizer highlight and the seconds ring. Status labels get translucent light text here,
     * and any later update call for a row replaces that with color1 or grey.
     */
    void applyChanges() {
        Typeface boldTypeface = Constants.getTypeface(context);

        visualizerView.setHighlightColor(Constants.getColor2(context));
        visualizerView.setDullColor(Constants.getColor1(context));
        stopWatchText.setTextColor(Color.WHITE);

        Paint glowPaint = new Paint();
        glowPaint.setAntiAlias(true);
        BlurMaskFilter blur = new BlurMaskFilter(30f, BlurMaskFilter.Blur.OUTER);
        glowPaint.setMaskFilter(blur);

        // SRC_ATOP repaints the ring image in color2 while keeping its shape.
        time_circle_in.setColorFilter(Constants.getColor2(context), PorterDuff.Mode.SRC_ATOP);

        int color1 = Constants.getColor1(context);
        int filter_color_bg_line = Color.parseColor("#efefef");
        battery_percent_text.setTextColor(Color.WHITE);
        battery_percent_text.setTypeface(boldTypeface);

        imageWifi.setColorFilter(color1);
        imageBluetooth.setColorFilter(color1);
        image_device_temp.setColorFilter(color1);
        imageData.setColorFilter(color1);
        imageMemory.setColorFilter(color1);
        imageStorage.setColorFilter(color1);
        imageLocation.setColorFilter(color1);

        textWifi.setTextColor(Color.parseColor("#90fbfbfb"));
        textBluetooth.setTextColor(Color.parseColor("#90fbfbfb"));
        text_device_temp.setTextColor(Color.parseColor("#90fbfbfb"));
        textData.setTextColor(Color.parseColor("#90fbfbfb"));
        textMemory.setTextColor(Color.parseColor("#90fbfbfb"));
        textStorage.setTextColor(Color.parseColor("#90fbfbfb"));
        textLocation.setTextColor(Color.parseColor("#90fbfbfb"));

        stopWatchPlayPause.setColorFilter(filter_color_bg_line);
        stopWatchReset.setColorFilter(filter_color_bg_line);
        textTemp.setTextColor(filter_color_bg_line);
        textCity.setTextColor(filter_color_bg_line);
        textWeatherDesc.setTextColor(filter_color_bg_line);
        textBattery.setTextColor(filter_color_bg_line);
        textTime.setTextColor(filter_color_bg_line);
        textPm.setTextColor(filter_color_bg_line);

        Constants.addGlowToText(context, textTime, Constants.getColor1(context));
        Constants.addGlowToText(context, textPm, Constants.getColor1(context));
        Constants.addGlowToText(context, textBattery, Constants.getColor1(context));
        Constants.addGlowToText(context, stopWatchText, Constants.getColor1(context));
        Constants.addGlowToText(context, textCity, Constants.getColor1(context));
        Constants.addGlowToText(context, textWeatherDesc, Constants.getColor1(context));
        Constants.addGlowToText(context, textHumidity, Constants.getColor1(context));
        Constants.addGlowToText(context, textPrecip, Constants.getColor1(context));
        Constants.addGlowToText(context, textTemp, Constants.getColor1(context));
        Constants.addGlowToText(context, soundProfileText, Constants.getColor1(context));
        Constants.addGlowToText(context, textData, Constants.getColor1(context));
        Constants.addGlowToText(context, battery_text, Constants.getColor1(context));
        Constants.addGlowToText(context, textMemory, Constants.getColor1(context));
        Constants.addGlowToText(context, textStorage, Constants.getColor1(context));
        Constants.addGlowToText(context, text_device_temp, Constants.getColor1(context));
    }

    /**
     * Starts or stops the seconds ring of the widget on screen, per Constants.isClockAnimOn.
     */
    public static void clockLoopAnimationOnOff(Context context) {
        // Removing pending runs before posting keeps at most one ring loop alive, no matter how
        // often this is called.
        if (shown == null) return;
        shown.clockRingHandler.removeCallbacks(shown.clockRingRunnable);
        if (Constants.isClockAnimOn(context)) shown.clockRingHandler.post(shown.clockRingRunnable);
    }

    /**
     * Rotates the view to 90° over 150 ms while speeding up, then from -90° back to 0° over 150 ms
     * while slowing down. Callers change the text after a 150 ms delay, when the view is edge-on.
     */
    public void flipText(TextView textView) {
        ObjectAnimator flipOut = ObjectAnimator.ofFloat(textView, "rotationY", 0f, 90f);
        flipOut.setDuration(150);
        flipOut.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator flipIn = ObjectAnimator.ofFloat(textView, "rotationY", -90f, 0f);
        flipIn.setDuration(150);
        flipIn.setInterpolator(new DecelerateInterpolator());

        flipOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                flipIn.start();
            }
        });
        flipOut.start();
    }

    /**
     * Reads the sticky battery intent without registering a receiver. For example, level 80, scale
     * 100 and a temperature extra of 305 give "Battery Level: 80%" and "Temperature: 30.5°C /
     * 86.9°F". %% prints a literal percent sign, and unlisted status or health codes fall to the
     * defaults.
     */
    public String getBatteryInfo(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if (batteryIntent == null) {
            return "Battery info not available";
        }

        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int batteryPct = (int) ((level / (float) scale) * 100);

        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        String chargingStatus;
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                chargingStatus = "Charging";
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                chargingStatus = "Full";
                break;
            default:
                chargingStatus = "Not Charging";
        }

        int tempTenthsCelsius = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1); // in tenths of °C
        float celsius = tempTenthsCelsius / 10f;
        float fahrenheit = (celsius * 9 / 5) + 32;

        int healthCode = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
        String healthStatus;
        switch (healthCode) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthStatus = "Good";
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthStatus = "Overheat";
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthStatus = "Dead";
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthStatus = "Over Voltage";
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthStatus = "Failure";
                break;
            default:
                healthStatus = "Unknown";
        }

        return String.format("Battery Level: %d%%\nStatus: %s\nTemperature: %.1f°C / %.1f°F\nHealth: %s",
                batteryPct, chargingStatus, celsius, fahrenheit, healthStatus);
    }

    /**
     * The device name line is added only when BLUETOOTH_CONNECT is granted; otherwise the text has
     * just the enabled line.
     */
    public String getBluetoothInfo(Context context) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            return "Bluetooth not supported on this device.";
        }

        StringBuilder info = new StringBuilder();
        info.append("Bluetooth Enabled: ").append(bluetoothAdapter.isEnabled()).append("\n");

        // Device Name requires BLUETOOTH_CONNECT permission
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            info.append("Device Name: ").append(bluetoothAdapter.getName()).append("\n");
        }

        return info.toString();
    }

    /**
     * On Android P and later the overall flag comes from isLocationEnabled. On older versions it
     * is true when either the GPS or the network provider is on. Both provider lines are always
     * listed.
     */
    public String getLocationInfo(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager == null) {
            return "Location service not supported on this device.";
        }

        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        boolean isLocationEnabled = false;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            // Android 9 and above expose a direct check
            isLocationEnabled = locationManager.isLocationEnabled();
        } else {
            // For older devices use provider-based checks
            isLocationEnabled = gpsEnabled || networkEnabled;
        }

        StringBuilder info = new StringBuilder();
        info.append("Location Enabled: ").append(isLocationEnabled).append("\n");
        info.append("GPS Provider: ").append(gpsEnabled).append("\n");
        info.append("Network Provider: ").append(networkEnabled).append("\n");

        return info.toString();
    }

    /**
     * Describes the active network only. Cellular is tested before Wi-Fi, and null capabilities,
     * as when there is no active network, give "No Internet Connection".
     */
    public String getMobileDataInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = cm.getActiveNetwork();
        NetworkCapabilities caps = cm.getNetworkCapabilities(activeNetwork);

        if (caps == null) {
            return "No Internet Connection";
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "Mobile Data is ACTIVE";
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "Wi-Fi is ACTIVE";
        } else {
            return "Other Network Type";
        }
    }

    /**
     * Used is total minus available. All three sizes go through formatSize, and lowMemory is the
     * system's own flag.
     */
    public String getRamInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        long totalRam = memoryInfo.totalMem;
        long availableRam = memoryInfo.availMem;
        long usedRam = totalRam - availableRam;

        StringBuilder info = new StringBuilder();
        info.append("Total RAM: ").append(formatSize(totalRam)).append("\n");
        info.append("Used RAM: ").append(formatSize(usedRam)).append("\n");
        info.append("Free RAM: ").append(formatSize(availableRam)).append("\n");

        // show if system is low on memory
        info.append("Low Memory Warning: ").append(memoryInfo.lowMemory ? "Yes" : "No");

        return info.toString();
    }

    /**
     * Measures the partition holding the app's files directory. getFreeSpace counts all
     * unallocated bytes, while the row uses available blocks from StatFs, so the popup and the row
     * can show different free figures.
     */
    public String getStorageInfo(Context context) {
        File path = context.getFilesDir(); // internal storage path

        long totalSpace = path.getTotalSpace();
        long freeSpace = path.getFreeSpace();
        long usedSpace = totalSpace - freeSpace;

        StringBuilder info = new StringBuilder();
        info.append("Internal Storage:\n");
        info.append("Total: ").append(formatSize(totalSpace)).append("\n");
        info.append("Used: ").append(formatSize(usedSpace)).append("\n");
        info.append("Free: ").append(formatSize(freeSpace)).append("\n");

        return info.toString();
    }

    /**
     * SSID and BSSID are shown only while connected. calculateSignalLevel with 5 levels maps the
     * RSSI to 0 to 4, which is why the text reads "/4". formatIpAddress turns the integer address
     * into dotted form.
     */
    public String getWifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (wifiManager == null) {
            return "Wi-Fi not supported on this device.";
        }

        StringBuilder info = new StringBuilder();
        info.append("Wi-Fi Enabled: ").append(wifiManager.isWifiEnabled()).append("\n");

        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isConnected = networkInfo != null && networkInfo.isConnected();

        info.append("Wi-Fi Connected: ").append(isConnected).append("\n");

        if (isConnected) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String ssid = wifiInfo.getSSID(); // usually with quotes
            String bssid = wifiInfo.getBSSID();
            int rssi = wifiInfo.getRssi();
            int level = WifiManager.calculateSignalLevel(rssi, 5); // 0 to 4 range

            info.append("SSID: ").append(ssid).append("\n");
            info.append("BSSID: ").append(bssid).append("\n");
            info.append("Signal Strength: ").append(rssi).append(" dBm (Level ").append(level).append("/4)\n");
            info.append("IP Address: ").append(Formatter.formatIpAddress(wifiInfo.getIpAddress())).append("\n");
        } else {
            info.append("SSID: Not connected\n");
            info.append("IP Address: N/A\n");
        }

        return info.toString();
    }

    /**
     * True once an IP lookup has returned a city, since getCityNameLoadWeather sets this flag only
     * then.
     */
    boolean isCityNameFetched() {
        return MyApplication.getPrefs(context).getBoolean("weather_city_fetch", false);
    }

    /**
     * Units follow the stored preference: "metric" gives °C and wind in m/s, "imperial" gives °F
     * and wind in mph.
     * The callback can arrive after the view is gone; the null checks on context and the views are
     * the only guards before UI use.
     */
    public void loadAndShowWeather(Context context, String cityName) {
        // textTime is null only before the view is created, so this skips loading when there is no
        // view to fill.
        if (textTime == null) return;
        if (context == null) return;
        OpenWeatherMapHelper helper = new OpenWeatherMapHelper(Constants.WEATHER_API);
        if (Constants.isCelcius(context))
            helper.setUnits("metric");
        else
            helper.setUnits("imperial");
        helper.getCurrentWeatherByCityName(cityName, new CurrentWeatherCallback() {
            @Override
            public void onSuccess(CurrentWeather currentWeather) {
                if (context == null) return;
                Log.v("WEATHER_HELPER", "Coordinates: " + currentWeather.getCoord().getLat() + ", " + currentWeather.getCoord().getLon() + "\n"
                        + "Weather Description: " + currentWeather.getWeather().get(0).getDescription() + "\n"
                        + "Temperature: " + currentWeather.getMain().getTempMax() + "\n"
                        + "Wind Speed: " + currentWeather.getWind().getSpeed() + "\n"
                        + "City, Country: " + currentWeather.getName() + ", " + currentWeather.getSys().getCountry());

                // The helper returns wind in the requested units. In metric the m/s value times
                // 3.6 is truncated to whole km/h, so 5.0 m/s becomes 18 kmph. In imperial the raw
                // value is shown with "mph".
                double windSpeedMps = currentWeather.getWind().getSpeed();
                int windSpeedKmph = (int) (windSpeedMps * 3.6);  // Convert m/s to km/h
                int humidity = (int) currentWeather.getMain().getHumidity();

                saveCurrentTime();
                textHumidity.setText(humidity + "%");  // Display humidity

                // Update last update time for weather data
                Calendar mCalendarTime = Calendar.getInstance();
                // Hour and minute are zero-padded to two digits, so 9:05 is stored as "09:05".
                int mHour = mCalendarTime.get(Calendar.HOUR_OF_DAY);  // 0..23
                int mMinute = mCalendarTime.get(Calendar.MINUTE);

                String hrs = mHour + "";
                String min = mMinute + "";
                if (mMinute < 10) {
                    min = "0" + min;
                }

                if (mHour < 10) {
                    hrs = "0" + mHour;
                }
                // The displayed temperature is the day's maximum truncated toward zero, so 28.9
                // becomes 28. It is stored as value + "//" + unit for the next start-up.
                int maxTemp = (int) currentWeather.getMain().getTempMax();
                Constants.setLastUpdateTime(context, hrs + ":" + min);
                Constants.setCityName(context, cityName);

                if (textTemp != null) {
                    if (Constants.isCelcius(context)) {
                        // update temperature unit to celsius
                        textTemp.setText("" + maxTemp); // temp in celsius
                        textCelcius.setText("\u00B0c");
                        Constants.setTempText(context, maxTemp + "//°c"); // Save temp and unit in singular single text
                        textPrecip.setText(windSpeedKmph + "kmph"); // show wind speed in kmph
                    } else {
                        // update temperature unit to fahrenheit
                        textTemp.setText("" + maxTemp); // temp in fahrenheit
                        textCelcius.setText("\u00B0f");
                        Constants.setTempText(context, maxTemp + "//°f"); // Save temp and unit in singular single text
                        textPrecip.setText(windSpeedMps + "mph"); // imperial units give wind speed in mph
                    }

                    Constants.setWDescText(context, currentWeather.getWeather().get(0).getDescription());
                    textWeatherDesc.setText(Constants.getWDescText(context)); // set to text view
                    String iconCode = currentWeather.getWeather().get(0).getIcon();
                    Log.e("weather_icon", iconCode);
                    // Both image URLs are built on Constants.BASE_URL: the icon from the icon code
                    // with an "@2x.png" suffix, the flag from the lower-cased country code under
                    // "48x36/".
                    String iconUrl = Constants.BASE_URL + "img/wn/" + iconCode + "@2x.png";

                    if (isSafeToLoadImage()) {
                        // Check if activity is destroyed or finishing to avoid glide crash
                        if (requireActivity().isDestroyed() || requireActivity().isFinishing()) {
                            return; // Exit if the activity is destroyed or finishing
                        }
                        // The icon load uses the application context, while the flag load below
                        // uses the context passed in.
                        Glide.with(getContext().getApplicationContext())
                                .load(iconUrl)
                                .into(imageWeatherIcon);

                        // country flag
                        if (!currentWeather.getSys().getCountry().equalsIgnoreCase("")) {
                            String flagUrl = Constants.BASE_URL + "48x36/" + currentWeather.getSys().getCountry().toLowerCase() + ".png";

                            Glide.with(context)
                                    .load(flagUrl)
                                    .into(flagIcon);
                        }
                    }
                }

                if (textTemp != null) textCity.setText(Constants.getCityName(context));
            }

            @Override
            public void onFailure(Throwable throwable) {
                // On failure the cached city and the cached temperature are restored, using the
                // same "//" split as getCityNameLoadWeather; a cache without the separator leaves
                // the temperature views as they were.
                if (textCity == null) return;
                if (context == null) return;
                textCity.setText(Constants.getCityName(context));
                String temp = Constants.getTempText(context), tempParts[] = temp.split("//");
                if (tempParts.length > 1) {
                    textTemp.setText(tempParts[0]);
                    textCelcius.setText(tempParts[1]);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Caches the context and the screen size, which onCreateView and the helper methods need
        // before any other lifecycle call.
        this.context = context;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: views are found before anything touches them. shown and mainLay are
        // set before the two static toggles at the end read shown. clockRingRunnable exists before
        // clockLoopAnimationOnOff posts it.
        View view = inflater.inflate(R.layout.widget_layout, container, false);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        findViewByIds(view);
        mainLay = widgetContainer;
        shown = this;
        setUpControls();
        setTypefaceAll(widgetContainer, Constants.getTypeface(context));
        checkBluetoothStateInitially();
        applyChanges();
        highlightToday(view);
        startClockUpdater();
        getCityNameLoadWeather();
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());
        stopWatchText.setText(dateFormat.format(calendar.getTime()));

        clockRingHandler = new Handler();
        clockRingRunnable = new Runnable() {
            @Override
            public void run() {
                if (context == null || !isAdded() || time_circle_in == null) return;
                Calendar calendar = Calendar.getInstance();
                int seconds = calendar.get(Calendar.SECOND);
                // Each second maps to 6 degrees, so 15 s gives 90° and 45 s gives 270°. Rotation
                // is set from the wall clock, not accumulated, so a late tick does not drift.
                float secondAngle = (seconds / 60f) * 360f;

                time_circle_in.setRotation(secondAngle);
                clockRingHandler.postDelayed(this, 1000);
            }
        };
        clockLoopAnimationOnOff(context);
        waveLoadAnimtionOnOff(context);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes the clock, ring and stopwatch callbacks so no runnable touches views after they
        // are gone. The static pointers are cleared only if they still refer to this instance. The
        // stopwatch view fields are nulled, and the tick and reset code checks them for null.
        super.onDestroyView();

        if (timeRunnable != null) {
            timeHandler.removeCallbacks(timeRunnable);
        }

        if (clockRingHandler != null) {
            clockRingHandler.removeCallbacks(clockRingRunnable);
        }
        handler.removeCallbacks(updateRunnable); // stop stopwatch if running
        isRunning = false;
        if (shown == this) {
            shown = null;
            mainLay = null;
        }

        visualizerView = null;
        stopWatchText = null;
        stopWatchPlayPause = null;
        stopWatchReset = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregister receivers to avoid memory leaks
        context.unregisterReceiver(wifiReceiver);
        context.unregisterReceiver(bluetoothReceiver);
        context.unregisterReceiver(mobileDataReceiver);
        context.unregisterReceiver(locationReceiver);
        unregisterBatteryReceiver();
        context.unregisterReceiver(batteryTempReceiver);

        if (ringerModeReceiver != null && isReceiverRegistered) {
            context.unregisterReceiver(ringerModeReceiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * Counts resumes of this instance. The weather refresh fires when the count passes 10, so
     * resumes 1 to 10 skip it, the 11th reloads and resets the count to 0. A new fragment instance
     * starts from 0 again.
     */
    int weatherResumeCount = 0;
    /**
     * Created once, the first time onResume runs, and reused on later resumes; its registration is
     * tracked by isReceiverRegistered.
     */
    BroadcastReceiver ringerModeReceiver;

    @Override
    public void onResume() {
        super.onResume();
        weatherResumeCount = weatherResumeCount + 1;

        if (weatherResumeCount > 10) {
            weatherResumeCount = 0;
            // Goes through loadAndShowWeather with the stored city, so the unit preference at that
            // moment decides the units.
            loadAndShowWeather(context, Constants.getCityName(context));
        }
        // Registering the battery receiver first fills the bar at once from the sticky broadcast.
        registerBatteryReceiver();

        // Register Wi-Fi receiver
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(wifiReceiver, wifiFilter);

        // Register Bluetooth receiver
        IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(bluetoothReceiver, bluetoothFilter);

        // Register Mobile Data receiver
        IntentFilter dataFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(mobileDataReceiver, dataFilter);

        // Register location mode change receiver
        IntentFilter locationFilter = new IntentFilter(LocationManager.MODE_CHANGED_ACTION);
        context.registerReceiver(locationReceiver, locationFilter);

        //ram and storage code
        updateRamUsage();
        updateCombinedStorageStatus();

        //update sound profile ui
        updateSoundProfileUI();

        if (ringerModeReceiver == null) {
            ringerModeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateSoundProfileUI();
                }
            };
        }

        if (!isReceiverRegistered) {
            context.registerReceiver(ringerModeReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
            isReceiverRegistered = true;
        }

        IntentFilter batteryTempFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registered last. The sticky broadcast delivers the current temperature immediately after
        // registration.
        context.registerReceiver(batteryTempReceiver, batteryTempFilter);
    }

    void setUpControls() {
        // One click area toggles between pause and start according to isRunning.
        stopWatchPlayPauseClick.setOnClickListener(v -> {
            if (isRunning) {
                // Pause
                pauseStopwatch();
            } else {
                // Start / Resume
                startStopwatch();
            }
        });
        // applyChanges runs after this in onCreateView and sets a different filter on the same
        // icon, so its color is the one that shows.
        stopWatchPlayPause.setColorFilter(Constants.getColor2(context));
        stopWatchResetClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetStopwatch();
            }
        });
        textTime.setOnClickListener(v -> {
            // After a pick, the pending clock run is removed and the loop restarts, which also
            // reloads the stored format flag.
            showClockFormatPopup(v, context, is24HourFormat, (isTime24) -> {
                is24HourFormat = isTime24;

                // Update the display immediately
                timeHandler.removeCallbacks(timeRunnable);
                startClockUpdater(); // re-run with new format
            });
        });
        ringer_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoundProfilePopup(ringer_container);
            }
        });

        textDate.setOnClickListener(v -> MyBroadcast.loadZoomInCalendar(context));

        weatherInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeatherSettingsPopup(v);
            }
        });
    }

    /**
     * Voltage arrives in millivolts and temperature in tenths of a degree, so 4150 shows as 4.15 V
     * and 305 as 30.5°C. The plugged codes map to USB, AC or wireless, and any other value,
     * including 0 when unplugged, gives "Not plugged". Only ActivityNotFoundException triggers the
     * fallback to battery saver settings.
     */
    public void showBatteryStatusPopup(View anchor, Context context, Intent batteryStatus) {
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);       // mV
        int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1); // 0.1°C
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        String technology = batteryStatus.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

        int batteryPct = (int) ((level / (float) scale) * 100);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;

        String chargingSource;
        if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
            chargingSource = "USB";
        } else if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
            chargingSource = "AC";
        } else if (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            chargingSource = "Wireless";
        } else {
            chargingSource = "Not plugged";
        }

        String info = new StringBuilder("Battery: ").append(batteryPct)
                .append("%\nStatus: ").append(isCharging ? "Charging" : "Discharging")
                .append("\nSource: ").append(chargingSource)
                .append("\nVoltage: ").append(voltage / 1000f)
                .append(" V\nTemp: ").append(temperature / 10f)
                .append("°C\nTech: ").append(technology != null ? technology : "Unknown")
                .toString();

        showStatusPopup(anchor, context, info, () -> {
            try {
                Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Important if starting from non-activity context
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    /**
     * The chosen option is stored with Constants.setTime24 and then passed back through onChanged.
     * startClockUpdater re-reads the stored flag, so what is stored decides the format shown after
     * the next restart of the clock loop.
     */
    public void showClockFormatPopup(View anchor, Context context, boolean is24Hour, Consumer<Boolean> onChanged) {
        // Choosing a radio button leaves the popup open; it closes through openClock or a touch
        // outside. A y offset of -8 moves the popup up by 8 px relative to the anchor's bottom
        // edge.
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View popupView = inflater.inflate(R.layout.popup_clock_format, null);
        PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        Typeface typeface = Constants.getTypeface(context);

        RadioButton radio12 = popupView.findViewById(R.id.radio_12);
        RadioButton radio24 = popupView.findViewById(R.id.radio_24);
        TextView openClock = popupView.findViewById(R.id.openClock);
        openClock.setTypeface(typeface);
        radio12.setTypeface(typeface);
        radio24.setTypeface(typeface);

        if (is24Hour) {
            radio24.setChecked(true);
        } else {
            radio12.setChecked(true);
        }

        radio24.setOnClickListener(v -> {
            Constants.setTime24(context, true);
            onChanged.accept(false); // notify caller: is24Hour = false
        });

        radio12.setOnClickListener(v -> {
            Constants.setTime24(context, false);
            onChanged.accept(true); // notify caller: is24Hour = true
        });

        openClock.setOnClickListener(v -> {
            Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
            context.startActivity(intent);
            popupWindow.dismiss();
        });

        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_popup));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(12f);

        popupWindow.showAsDropDown(anchor, 0, -8);
    }

    @SuppressLint("SetTextI18n")
    public void showStatusPopup(View anchor, Context context, String statusInfo, Runnable onSettingsClick) {
        // Builds a small info popup with a settings button that runs the callback and then
        // dismisses. The view starts at 70% scale and fully transparent and grows in over 200 ms.
        View popupView = LayoutInflater.from(context).inflate(R.layout.layout_status_popup, null);
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(20f);

        TextView statusText = popupView.findViewById(R.id.text_status_info);
        statusText.setText(statusInfo);

        TextView openSettingsButton = popupView.findViewById(R.id.btn_open_settings);

        openSettingsButton.setOnClickListener(v -> {
            onSettingsClick.run();
            popupWindow.dismiss();
        });

        Typeface typeface = Constants.getTypeface(context);
        statusText.setTypeface(typeface);
        openSettingsButton.setTypeface(typeface);

        // Zoom in the popup
        popupView.setScaleX(0.7f);
        popupView.setScaleY(0.7f);
        popupView.setAlpha(0f);
        popupView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .start();

        // Measure popup size
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The view is measured with no size limit, so popupWidth is its natural width, which is
        // used to center the popup.
        int popupWidth = popupView.getMeasuredWidth();

        // Get anchor location
        int[] location = new int[2];
        anchor.getLocationOnScreen(location); // absolute position on screen

        // Calculate x and y
        int anchorCenterX = location[0] + anchor.getWidth() / 2;
        // Centers the popup horizontally on the anchor, just below it. For example, an anchor at x
        // = 100 with width 200 has center 200, so a 300 px popup is placed at x = 50, at the
        // anchor's top plus its height.
        int popupX = anchorCenterX - (popupWidth / 2);
        int popupY = location[1] + anchor.getHeight(); // below the anchor

        // Show the popup
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, popupX, popupY);
    }

    public void showWeatherSettingsPopup(View anchor) {
        // Opens in the middle of the window. The last-updated line comes from KEY_LAST_UPDATE, and
        // the unit radio is pre-checked from the stored preference.
        View popupView = LayoutInflater.from(context).inflate(R.layout.layout_weather_settings_popup, null);
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(30f);

        EditText editCity = popupView.findViewById(R.id.et_city_name);
        Button btnLocateMe = popupView.findViewById(R.id.btn_locate_me);
        RadioGroup radioGroup = popupView.findViewById(R.id.radio_temp_unit);
        Button btnSave = popupView.findViewById(R.id.btn_save_changes);
        TextView lastUpdated = popupView.findViewById(R.id.last_updated);
        RadioButton radioCelsius = popupView.findViewById(R.id.radio_celsius);
        RadioButton radioFahrenheit = popupView.findViewById(R.id.radio_fahrenheit);

        String time = MyApplication.getPrefs(context)
                .getString(KEY_LAST_UPDATE, "");
        lastUpdated.setText("Updated: " + time);

        // The IP lookup result replaces the stored city and country, reloads weather and closes
        // the popup; a null city keeps both the stored values and the open popup.
        btnLocateMe.setOnClickListener(v -> {
            IpLocationFetcher.fetchLocation(new IpLocationFetcher.OnLocationFetchedListener() {
                @Override
                public void onLocationFetched(String cityName, String countryCode) {
                    // A failed lookup (null city) keeps the stored city and the popup.
                    if (popupWindow != null && context != null && cityName != null) {
                        Constants.setCityName(context, cityName);
                        Constants.setCountryCode(context, countryCode);
                        loadAndShowWeather(context, Constants.getCityName(context));
                        popupWindow.dismiss();
                    }
                }
            });
        });

        if (Constants.isCelcius(context))
            radioCelsius.setChecked(true);
        else
            radioFahrenheit.setChecked(true);

        btnSave.setOnClickListener(v -> {
            // An empty or whitespace-only city keeps the stored city, while the unit choice is
            // always saved before the weather reloads with the stored city.
            String newCity = editCity.getText().toString().trim();
            int selectedUnitId = radioGroup.getCheckedRadioButtonId();
            boolean newCelcius = radioCelsius.isChecked();

            // Save city name
            if (!newCity.isEmpty()) {
                Constants.setCityName(context, newCity);
            }

            // Save temperature unit
            Constants.setCelcius(context, newCelcius);

            // Reload weather info
            loadAndShowWeather(context, Constants.getCityName(context));
            popupWindow.dismiss();
        });

        Typeface typeface = Constants.getTypeface(context);
        editCity.setTypeface(typeface);
        btnLocateMe.setTypeface(typeface);
        btnSave.setTypeface(typeface);
        lastUpdated.setTypeface(typeface);
        radioCelsius.setTypeface(typeface);
        radioFahrenheit.setTypeface(typeface);

        // Show popup in center
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * Uses the same enabled test as getLocationInfo: the direct check on Android P and later,
     * otherwise GPS or network provider. It does nothing when the view is not there.
     */
    public void updateLocationIcon(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && imageLocation != null) {
            boolean isEnabled;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                isEnabled = locationManager.isLocationEnabled();
            } else {
                isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
            imageLocation.setImageResource(isEnabled ? R.drawable.w_location_on : R.drawable.w_location_off);
        }
    }

    /**
     * Starts or stops the battery wave of the widget on screen, per Constants.isBatteryAnimOn.
     */
    public static void waveLoadAnimtionOnOff(Context context) {
        // Does nothing when no widget view exists; otherwise it passes the stored flag straight to
        // the wave view of the instance on screen.
        if (shown != null) shown.boltWave.setWaveAnimating(Constants.isBatteryAnimOn(context));
    }
}
