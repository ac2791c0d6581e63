package zennotec.launcher.jarvis.jarviswidgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.R;

/**
 * The zoomed-in month calendar, shown in fragments_container. Constants.ZOOM_IN_CALENDAR is true
 * while it shows, so the next "load_zoom_in_calendar" broadcast, which its close control sends,
 * takes it away.
 */
public class ZoomInCalendarFrag extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zoom_in_calendar, container, false);
        Constants.ZOOM_IN_CALENDAR = true;
        ((CalendarView) view.findViewById(R.id.calendar_view)).setDate(System.currentTimeMillis());
        view.findViewById(R.id.close_calendar).setOnClickListener(v -> MyBroadcast.loadZoomInCalendar(requireContext()));
        view.setScaleX(0.8f);
        view.setScaleY(0.8f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(200);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Constants.ZOOM_IN_CALENDAR = false;
    }
}
