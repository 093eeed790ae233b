/*
 * Computes a best-before date from a production date picked in the DatePicker plus a shelf-life
 * count typed into the EditText, in a unit chosen by the spinner position (0 days, 1 weeks, 2
 * months, 3 years), then shows both dates and a coloured status line. Each input listener stores
 * its value as a string in the default shared preferences under Day, Month, Year, DD or SP and
 * then calls UpdateData, which recomputes everything from the fields and rewrites DateEvent.
 * onCreateView reads those keys back, so the last entries are restored when the view is created
 * again. The add button passes DateEvent to a calendar insert screen.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Fragment1 extends Fragment {
    TextView text1;
    TextView text4;
    TextView text4_;
    EditText textedit1;
    TextView text2;
    ImageButton AddButton;
    Spinner spinner1;

    DatePicker mDatePicker;
    /**
     * Zero-based, as the DatePicker reports it (0 is January); UpdateData adds one when building a
     * LocalDate.
     */
    int month;
    int day;
    int year;
    /**
     * Shelf-life count, measured in the unit selected by sp; a non-numeric entry becomes 1.
     */
    int dd;
    /**
     * Spinner position used as the unit selector in UpdateData; any value outside 0 to 3 leaves
     * the expiry equal to the production date.
     */
    int sp;

    /**
     * Expiry date with hour and minute set to zero, rewritten by every UpdateData call and read by
     * the add button.
     */
    Calendar DateEvent;


    /**
     * Runs on every edit, including the programmatic setText in onCreateView.
     */
    private final TextWatcher Watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try{
                // An empty or non-numeric field makes parseInt throw, so dd falls back to 1, and
                // that fallback is what gets saved under DD.
                dd = Integer.parseInt(textedit1.getText().toString());
            }catch(Exception ce){
                dd = 1;
            }
            UpdateData();

            Context ctx = requireContext();
            SharedPreferences Pref = ctx.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(ctx),Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = Pref.edit();
            // Stored unpadded as a plain decimal string, which parseInt reads back directly.
            editor.putString("DD", ""+dd);
            editor.apply();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_1, container, false);

        mDatePicker = view.findViewById(R.id.datePicker);

        text1 = view.findViewById(R.id.textView1);
        text2 = view.findViewById(R.id.textView2);

        text4 = view.findViewById(R.id.textView4);
        text4_ = view.findViewById(R.id.textView4_);

        AddButton = view.findViewById(R.id.AddAction);

        textedit1 = view.findViewById(R.id.editText1);
        // The watcher is attached before the saved count is written into the field, so the setText
        // further down already runs UpdateData; the views, DateEvent and the date fields must all
        // be ready before that call.
        textedit1.addTextChangedListener(Watcher);

        DateEvent = new GregorianCalendar();

        spinner1 = view.findViewById(R.id.spinner1);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(requireContext(), R.array.spinner, R.layout.spinner_layout);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        spinner1.setAdapter(adapter);

        Context context = requireContext();
        SharedPreferences Preferencias = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context),Context.MODE_PRIVATE);

        // Defaults apply only when a key has never been written; Month "03" is index 3, which
        // UpdateData shows as April.
        day = Integer.parseInt(Preferencias.getString("Day", "01"));
        month = Integer.parseInt(Preferencias.getString("Month","03"));
        year =  Integer.parseInt(Preferencias.getString("Year", "2025"));

        dd =  Integer.parseInt(Preferencias.getString("DD", "30"));
        sp =  Integer.parseInt(Preferencias.getString("SP", "0"));

        // Fires the watcher, which recomputes the labels and re-saves DD.
        textedit1.setText(String.valueOf(dd));

        spinner1.setSelection(sp);

        // init sets the picker's starting date and installs the change listener in one call; the
        // lambda parameters shadow the fields, so the fields need an explicit this.
        mDatePicker.init(year, month,day, (view1, year, month, day) -> {
            this.day = day;
            this.month = month;
            this.year = year;
            UpdateData();

            Context context1 = requireContext();
            SharedPreferences Pref = context1.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context1),Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = Pref.edit();
            editor.putString("Day", padTwoDigits(day));
            editor.putString("Month", padTwoDigits(month));
            // padTwoDigits pads single digits to two characters. Integer.parseInt reads them back
            // unchanged, e.g. "03" gives 3.
            editor.putString("Year", padTwoDigits(this.year));
            editor.apply();
        });

        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is used directly as the unit index in UpdateData.
                sp=spinner1.getSelectedItemPosition();
                UpdateData();

                Context context = requireContext();
                SharedPreferences Pref = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context),Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = Pref.edit();
                // Stored padded, e.g. 2 becomes "02", which parseInt turns back into 2 on the next
                // start.
                editor.putString("SP", padTwoDigits(sp));
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        AddButton.setOnClickListener(new View.OnClickListener() {
            private static final int REQUEST_CODE_CALENDAR = 101;

            @Override
            public void onClick(View v) {
                // Without an attached activity there is nothing to check permissions against or
                // launch from.
                if (getActivity() == null) return;

                // The permission request is asynchronous, so the insert intent below is started
                // whether or not access is granted; ACTION_INSERT opens a calendar editor
                // prefilled with the title and times.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, REQUEST_CODE_CALENDAR);
                }

                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setData(CalendarContract.Events.CONTENT_URI);
                intent.putExtra(CalendarContract.Events.TITLE, getResources().getString(R.string.app_name));
                // Begin and end are the same instant, DateEvent in epoch milliseconds.
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, DateEvent.getTime().getTime());
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, DateEvent.getTime().getTime());
                startActivity(intent);

            }
        });

        // Recomputes once after all listeners are installed, so the labels reflect the restored
        // values.
        UpdateData();

        return view;
    }


    /**
     * Derives the expiry date from year, month, day, dd and sp, copies it into DateEvent and
     * refreshes text1, text4, text4_ and text2. It touches every view, so it can only run after
     * onCreateView has found them.
     */
    void UpdateData() {
        LocalDate today = LocalDate.now();
        LocalDate dateEvent;
        LocalDate inputDate = LocalDate.of(year, month + 1, day);

        switch (sp) {
            // With production 1 Mar 2025 and dd 30: days gives 31 Mar 2025, weeks 27 Sep 2025,
            // months 1 Sep 2027.
            case 0: dateEvent = inputDate.plusDays(dd); break;
            case 1: dateEvent = inputDate.plusWeeks(dd); break;
            case 2: dateEvent = inputDate.plusMonths(dd); break;
            case 3: dateEvent = inputDate.plusYears(dd); break;
            default: dateEvent = inputDate; break;
        }

        // Calendar months are zero-based, so one is subtracted back.
        DateEvent.set(dateEvent.getYear(), dateEvent.getMonthValue() - 1, dateEvent.getDayOfMonth(), 0, 0);

        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.getDefault());
        String dateProd = inputDate.format(fmt);
        String expDate = dateEvent.format(fmt);
        text1.setText(getResources().getString(R.string.DateProd) + " " + dateProd);
        String expText = getResources().getString(R.string.DateExt_);
        text4.setText(expText + " " + expDate);
        text4_.setText(expText + " " + expDate);

        // Positive once the expiry date is past, e.g. expiry 10 Mar and today 12 Mar gives 2.
        long daysSinceExpiry = ChronoUnit.DAYS.between(dateEvent, today);

        // The day before the computed date is taken as the last usable day; both the
        // remaining-time text and the shelf length count to it.
        LocalDate expiryDate = dateEvent.minusDays(1);


        // Period splits the gap into years, months and days, and only positive parts are listed,
        // so a last day of today or earlier gives no parts and the today string. Example: today 10
        // Mar and last day 25 Apr give 1 month and 15 days.
        Period diff = Period.between(today, expiryDate);

        java.util.List<String> parts = new java.util.ArrayList<>();
        if (diff.getYears() > 0) parts.add(getResources().getQuantityString(R.plurals.years_plural, diff.getYears(), diff.getYears()));
        if (diff.getMonths() > 0) parts.add(getResources().getQuantityString(R.plurals.months_plural, diff.getMonths(), diff.getMonths()));
        if (diff.getDays() > 0) parts.add(getResources().getQuantityString(R.plurals.days_plural, diff.getDays(), diff.getDays()));

        String timeExp;
        if (parts.isEmpty()) {
            timeExp = getString(R.string.today);
        } else {
            timeExp = joinLocalizedParts(parts);
        }
        // Example: production 1 Mar with 30 days has its last day on 30 Mar, giving 29.
        long totalShelfDays = ChronoUnit.DAYS.between(inputDate, expiryDate);

        // Days past the last valid day (expiry date minus one)
        long dayOffset = daysSinceExpiry + 1;

        long shelfTimeLeftPct;
        // totalShelfDays is -1 only when the computed date equals the production date, which would
        // make the divisor zero. Example: with the case above and today 20 Mar, daysSinceExpiry is
        // -11, dayOffset -10, and abs(-1000 / 30) gives 33 percent left.
        if (totalShelfDays != -1) {
            shelfTimeLeftPct = Math.abs(dayOffset * 100 / (totalShelfDays + 1));
        } else {
            shelfTimeLeftPct = 100;
        }

        // A production date still ahead of today leaves more days than the whole shelf life,
        // pushing the ratio above 100.
        if (shelfTimeLeftPct > 100)
            shelfTimeLeftPct = 100;

        // dayOffset below 0 means today is before the last usable day, 0 means today is that day
        // (last branch), 1 means today is the computed date, and above 1 counts days past it.
        if (dayOffset < 0) {
            String finalResults = getString(R.string.DateAfter, timeExp, shelfTimeLeftPct);
            text2.setText(finalResults);
            text2.setTextColor(Color.parseColor("#228B22"));
        } else if (dayOffset == 1) {
            text2.setText(getString(R.string.DateNowNo));
            text2.setTextColor(Color.parseColor("#FF0000"));
        } else if (dayOffset > 1) {
            // daysSinceExpiry is dayOffset minus one, e.g. two days after the computed date gives
            // 2.
            String tExp = getResources().getQuantityString(R.plurals.days_plural, (int) daysSinceExpiry, (int) daysSinceExpiry);
            text2.setText(getString(R.string.DateNa, tExp));
            text2.setTextColor(Color.parseColor("#FF0000"));
        } else {
            text2.setText(R.string.DateNow);
            text2.setTextColor(Color.parseColor("#228B22"));
        }

    }

    /**
     * Any i below 10 gets a "0" prefix, e.g. 7 gives "07"; larger values are plain decimal.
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

    /**
     * An empty list gives "" and a single part is returned as is; otherwise all parts but the last
     * are joined with list_separator and the last is appended after last_separator, e.g. a, b, c
     * gives a + sep + b + lastSep + c.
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
}
