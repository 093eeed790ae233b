/*
 * Computes an hour-based expiry from a production date read from the Day, Month and Year
 * preferences, a production time from the TimePicker and a shelf life in hours typed into the
 * EditText. The time and hours listeners save their values to the default shared preferences (HH,
 * MM, hd) and call UpdateTime, which rebuilds the expiry moment, fills the labels and colours the
 * status line green while time is left and red afterwards. onCreateView and onResume both reload
 * the stored values, so a date written under the same keys, as Fragment1's DatePicker does, shows
 * up here. The add button passes DateEvent to a calendar insert screen.
 */
package info.shelflife.shelflife;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Fragment2 extends Fragment {
    TextView text0;
    TextView text1;
    TextView text4;
    TextView text4_;
    EditText textedit1;
    TextView text2;
    ImageButton AddButton;

    boolean rus=false;
    /**
     * Zero-based month index, as Fragment1 stores it; UpdateTime adds one.
     */
    int month;
    int day;
    int year;
    /**
     * Shelf life in hours, saved under hd.
     */
    int dd;
    /**
     * Production hour and minute on a 24-hour clock, mirrored from the TimePicker.
     */
    int HH;
    int MM;

    int h;
    int m;
    int d;

    /**
     * Expiry moment, rewritten by UpdateTime and read by the add button.
     */
    Calendar DateEvent;
    String DateProd;

    TimePicker simpleTimePicker;

    private final TextWatcher Watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try{
                // An empty or non-numeric field makes parseInt throw, so dd becomes 1 and that
                // value is saved.
                dd = Integer.parseInt(textedit1.getText().toString());
            }catch(Exception ce){
                dd = 1;
            }
            Context ctx = requireContext();
            SharedPreferences Pref = ctx.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(ctx),Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = Pref.edit();
            editor.putString("hd", ""+dd);
            editor.apply();

            UpdateTime();

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_2, container, false);

        text0 = view.findViewById(R.id.textView0);
        text1 = view.findViewById(R.id.textView1);
        text2 = view.findViewById(R.id.textView2);

        text4 = view.findViewById(R.id.textView4);
        text4_ = view.findViewById(R.id.textView4_);

        textedit1 = view.findViewById(R.id.editText1);

        AddButton = view.findViewById(R.id.AddAction);

        DateEvent = new GregorianCalendar();
        // Attached before the stored hours are written into the field, so the setText below runs
        // the watcher; the labels and DateEvent are already set up by then, and the preference
        // fields are loaded before that setText.
        textedit1.addTextChangedListener(Watcher);

        Context context = requireContext();
        SharedPreferences Preferencias = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context),Context.MODE_PRIVATE);

        day = Integer.parseInt(Preferencias.getString("Day", "01"));
        // Default "01" is index 1, shown as February once UpdateTime adds one.
        month = Integer.parseInt(Preferencias.getString("Month", "01"));
        year =  Integer.parseInt(Preferencias.getString("Year", "2025"));

        HH =  Integer.parseInt(Preferencias.getString("HH", "15"));
        MM =  Integer.parseInt(Preferencias.getString("MM", "00"));

        // Default of 72 hours applies only until hd has been written once.
        dd =  Integer.parseInt(Preferencias.getString("hd", "72"));

        textedit1.setText(""+dd);

        simpleTimePicker = view.findViewById(R.id.simpleTimePicker);
        // Keeps the picker's hour in the 0 to 23 range that HH and UpdateTime expect.
        simpleTimePicker.setIs24HourView(true);
        simpleTimePicker.setHour(HH);
        simpleTimePicker.setMinute(MM);

        simpleTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                HH=simpleTimePicker.getHour();
                MM=simpleTimePicker.getMinute();
                // Obtain context
                Context context = requireContext();
                //Save the preferences with the previous context
                SharedPreferences Pref = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context),Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = Pref.edit();
                // Padded, e.g. 9 becomes "09"; parseInt reads it back as 9.
                editor.putString("HH", padTwoDigits(HH));
                editor.putString("MM", padTwoDigits(MM));
                editor.apply();
                UpdateTime();
            }
        });

        AddButton.setOnClickListener(new View.OnClickListener() {

            private static final int REQUEST_CODE_CALENDAR = 101;

            @Override
            public void onClick(View v) {

                // Permission checks and launching need an attached activity.
                if (getActivity() == null) return;

                // The request is asynchronous, so the calendar insert screen is opened right away
                // whether or not access is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, REQUEST_CODE_CALENDAR);
                }

                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setData(CalendarContract.Events.CONTENT_URI);
                intent.putExtra(CalendarContract.Events.TITLE, getResources().getString(R.string.app_name));
                // Begin and end are the same instant, the expiry in epoch milliseconds.
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, DateEvent.getTime().getTime());
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, DateEvent.getTime().getTime());
                startActivity(intent);

            }
        });

        UpdateTime();
        return view;
    }

    /**
     * Rebuilds the production and expiry moments from year, month, day, HH, MM and dd, stores the
     * expiry in DateEvent and refreshes text0, text1, text4, text4_ and text2; it needs all views
     * found in onCreateView.
     */
    void UpdateTime() {
        String title = getResources().getString(R.string.TimeProd) ;
        text0.setText(title + "   " +padTwoDigits(HH)+":"+padTwoDigits(MM));
        // Seconds are zeroed so the minute counts below line up with expiryTime, whose seconds are
        // always 0.
        LocalDateTime now = LocalDateTime.now().withSecond(0);
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.getDefault());
        DateTimeFormatter fullFormatter = DateTimeFormatter.ofPattern("HH:mm  dd/MM/yyyy", Locale.getDefault());

        // Fecha de producción
        LocalDateTime dateTimeMade = LocalDateTime.of(year, month + 1, day, HH, MM, 0);
        String dateProd = dateTimeMade.format(dateFormatter);

        // Example: 1 Feb 2025 15:00 plus 72 hours gives 4 Feb 2025 15:00.
        LocalDateTime expiryTime = dateTimeMade.plusHours(dd);
        // Calendar months are zero-based, so one is subtracted back.
        DateEvent.set(expiryTime.getYear(), expiryTime.getMonthValue() - 1, expiryTime.getDayOfMonth(), expiryTime.getHour(), expiryTime.getMinute());
        String dateExp = expiryTime.format(fullFormatter);

        text1.setText(getResources().getString(R.string.DateProd) + " " + dateProd);
        String expText = getResources().getString(R.string.DateExt_);
        text4.setText(expText + " " + dateExp);
        text4_.setText(expText + " " + dateExp);

        LocalDateTime timeOrigin = LocalDateTime.of(1970, 1, 1, 0, 0);
        // Both are whole minutes from the same origin, so their difference is the signed minutes
        // to expiry, positive while expiry is ahead.
        long nowTotalMinutes = ChronoUnit.MINUTES.between(timeOrigin, now);
        long expiryTotalMinutes = ChronoUnit.MINUTES.between(timeOrigin, expiryTime);
        long minutesUntilExpiry = expiryTotalMinutes - nowTotalMinutes;

        // The absolute value is split, so the same wording serves before and after expiry.
        // Example: 1530 minutes gives 1 day, 1 hour and 30 minutes.
        long daysUntilExpiry = Math.abs(minutesUntilExpiry) / 1440;
        long hoursUntilExpiry = (Math.abs(minutesUntilExpiry) % 1440) / 60;
        long minutesRemainder = Math.abs(minutesUntilExpiry) % 60;

        java.util.List<String> parts = new java.util.ArrayList<>();
        if (daysUntilExpiry > 0)
            parts.add(getResources().getQuantityString(R.plurals.days_plural, (int)daysUntilExpiry, (int)daysUntilExpiry));
        if (hoursUntilExpiry > 0)
            parts.add(getResources().getQuantityString(R.plurals.hours_plural, (int)hoursUntilExpiry, (int)hoursUntilExpiry));
        if (minutesRemainder > 0)
            parts.add(getResources().getQuantityString(R.plurals.minutes_plural, (int)minutesRemainder, (int)minutesRemainder));

        // Exactly zero minutes yields no parts and therefore an empty string.
        String timeExp = joinLocalizedParts(parts);


        // Always dd times 60, so it is zero only when dd is 0, which the check below keeps out of
        // the division.
        long totalShelfTimeInMinutes = ChronoUnit.MINUTES.between(dateTimeMade, expiryTime);
        // Example: 72 hours total with 18 hours left gives 1080 * 100 / 4320 = 25. After expiry,
        // abs makes it positive, and it is capped at 100.
        long timeLeftInMinutes = ChronoUnit.MINUTES.between(now, expiryTime);

        long shelfTimeLeftPct;
        if (totalShelfTimeInMinutes != 0) {
            shelfTimeLeftPct = Math.abs(timeLeftInMinutes * 100 / totalShelfTimeInMinutes);
        } else {
            shelfTimeLeftPct = 100;
        }

        if (shelfTimeLeftPct > 100)
            shelfTimeLeftPct = 100;


        // Zero or negative minutes count as expired; the red text then shows how long ago expiry
        // was, since the parts came from the absolute value.
        if (minutesUntilExpiry > 0) {
            String finalResults = getString(R.string.DateAfter, timeExp, shelfTimeLeftPct);
            text2.setText(finalResults);
            text2.setTextColor(Color.parseColor("#228B22"));
        } else {
            String finalResults = getString(R.string.DateNa, timeExp);
            text2.setText(finalResults);
            text2.setTextColor(Color.parseColor("#FF0000"));
        }
    }

    /**
     * Reloads every stored value on each resume, so dates and times written to the same keys while
     * this fragment was away are picked up.
     */
    @Override
    public void onResume() {

        super.onResume();
        Context context = requireContext();
        SharedPreferences Preferencias = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context),Context.MODE_PRIVATE);

        day = Integer.parseInt(Preferencias.getString("Day", "01"));
        month = Integer.parseInt(Preferencias.getString("Month", "01"));
        year =  Integer.parseInt(Preferencias.getString("Year", "2025"));

        HH =  Integer.parseInt(Preferencias.getString("HH", "15"));
        MM =  Integer.parseInt(Preferencias.getString("MM", "00"));

        dd =  Integer.parseInt(Preferencias.getString("hd", "72"));

        // Fires the watcher, which re-saves hd and recomputes.
        textedit1.setText(""+dd);

        simpleTimePicker.setIs24HourView(true);
        simpleTimePicker.setHour(HH);
        simpleTimePicker.setMinute(MM);

        // Recomputes with the reloaded values and the current clock.
        UpdateTime();
    }

    /**
     * An empty list gives "" and one part is returned unchanged; longer lists use list_separator
     * between the leading parts and last_separator before the final one.
     */
    private String joinLocalizedParts(java.util.List<String> parts) {
        if (parts.isEmpty()) return "";
        

        if (parts.size() == 1) return parts.get(0);
        
        String separator = getString(R.string.list_separator);
        String lastSeparator = getString(R.string.last_separator);
        String firstPart = String.join(separator, parts.subList(0, parts.size() - 1));
        String lastPart = parts.get(parts.size() - 1);
        
        return firstPart + lastSeparator + lastPart;
    }
    
    /**
     * Any i below 10 gets a "0" prefix, e.g. 5 gives "05", so stored times read as HH:MM.
     */
    String padTwoDigits(int i){
        String sdouble;
        if(i<10){
            sdouble="0"+i;
        }else{
            sdouble=""+i;
        }
        return sdouble;
    }
}
