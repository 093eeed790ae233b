/*
 * Works out a product's expiry date from a production date picked in a DatePicker plus a
 * shelf-life amount typed in an EditText, in the unit picked in a Spinner, and shows how long is
 * left or how long ago it expired. onCreateView restores the inputs from default SharedPreferences
 * and wires the listeners. Each listener updates the shared fields, calls UpdateData to redraw
 * every label, and saves its input under the keys Day, Month, Year, DD or SP. UpdateData keeps the
 * expiry Calendar in DateEvent, which the add button passes to a calendar-insert Intent. diffd and
 * the plural helpers build the remaining-time text.
 */
package info.shelflife.shelflife;

import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.fragment.app.Fragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Fragment0 extends Fragment {

    /**
     * text1 shows the production date, text2 the status line, and text4 and text4_ both receive
     * the same expiry-date text.
     */
    TextView text1, text2, text4, text4_;
    EditText textedit1;
    DatePicker mDatePicker;
    ImageButton AddButton;
    /**
     * day, month and year hold the production date, with month zero-based as DatePicker and
     * Calendar use it. dayOffset is the shelf-life amount, and stepUnit is the spinner index that
     * sets its unit in UpdateData.
     */
    int day, month, year, dayOffset, stepUnit;
    /**
     * extraDays, extraMonths and extraYears are outputs of diffd, reset on each call and read by
     * UpdateData right afterwards.
     */
    int extraDays = 0;
    int extraMonths = 0;
    int extraYears = 0;
    Spinner spinner1;
    /**
     * The expiry date from the latest UpdateData run; the add button reads it, and it is set
     * before any click because onCreateView already runs UpdateData.
     */
    Calendar DateEvent;
    /**
     * Set when the device language is one of the four codes checked below, so the text uses
     * Russian plural words and the Russian conjunction.
     */
    boolean isRussian = false;
    String DateProd;





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mainView = inflater.inflate(R.layout.fragment_1, container,
                false);

        mDatePicker = mainView.findViewById(R.id.datePicker);
        text1 = mainView.findViewById(R.id.textView1);
        text2 = mainView.findViewById(R.id.textView2);
        text4 = mainView.findViewById(R.id.textView4);
        text4_ = mainView.findViewById(R.id.textView4_);
        AddButton = mainView.findViewById(R.id.AddAction);
        textedit1 = mainView.findViewById(R.id.editText1);
        textedit1.addTextChangedListener(Watcher);
        spinner1 = mainView.findViewById(R.id.spinner1);
        // Spinner positions from this resource array are the indexes that UpdateData maps to days,
        // weeks, months and years.
        ArrayAdapter<CharSequence> spinadapter = ArrayAdapter.createFromResource(getActivity().getBaseContext(), R.array.spinner, R.layout.spinner_layout);
        spinadapter.setDropDownViewResource(R.layout.spinner_layout);
        spinner1.setAdapter(spinadapter);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // Values are stored as strings, so they are parsed back here. padTwoDigits output such as
        // "05" parses as 5. The default "06" is a zero-based month index, which Calendar reads as
        // July.
        day = Integer.parseInt(prefs.getString("Day", "01"));
        month = Integer.parseInt(prefs.getString("Month", "06"));
        year = Integer.parseInt(prefs.getString("Year", "2018"));
        dayOffset = Integer.parseInt(prefs.getString("DD", "30"));
        stepUnit = Integer.parseInt(prefs.getString("SP", "0"));

        spinner1.setSelection(stepUnit);

        String lang = Locale.getDefault().getLanguage();
        if(lang.equals("ru") || lang.equals("uk") || lang.equals("kk") || lang.equals("ky")){isRussian = true;}

        // Must be loaded before setText below, because that call fires the Watcher, which runs
        // UpdateData, and UpdateData uses this label.
        DateProd = getResources().getString(R.string.DateProd);


        // Setting the text fires the Watcher attached above, so dayOffset is parsed again,
        // UpdateData runs, and "DD" is written back.
        textedit1.setText("" + dayOffset);


UpdateData();

        // The listener's year parameter hides the field, which is why the field is written as
        // Fragment0.this.year. Each date change recomputes first and then saves all three parts.
        mDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                day = dayOfMonth;
                month = monthOfYear;
                Fragment0.this.year = year;
                UpdateData();
                SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                SharedPreferences.Editor ed = pr.edit();
                ed.putString("Day", padTwoDigits(day));
                ed.putString("Month", padTwoDigits(month));
                ed.putString("Year", padTwoDigits(Fragment0.this.year));
                // commit writes synchronously, so the saved date is on disk before the listener
                // returns.
                ed.commit();

            }


        });
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                stepUnit = spinner1.getSelectedItemPosition();
                UpdateData();

                SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                SharedPreferences.Editor ed = pr.edit();
                // The index is stored zero-padded, for example 2 as "02", and Integer.parseInt
                // reads it back as 2.
                ed.putString("SP", padTwoDigits(stepUnit));
                ed.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        AddButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The inserted event has the app name as its title and starts and ends at the same
                // instant, the expiry date held in DateEvent.
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setData(CalendarContract.Events.CONTENT_URI);
                intent.putExtra(CalendarContract.Events.TITLE, getResources().getString(R.string.app_name));
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, DateEvent.getTime().getTime());
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, DateEvent.getTime().getTime());
                startActivity(intent);

            }
        });
        return mainView;
    }


    void UpdateData() {

        // Today with hour and minute cleared; seconds and milliseconds keep their current values.
        Calendar Currentcal = Calendar.getInstance();
        Currentcal.set(Calendar.HOUR_OF_DAY,0);
        Currentcal.set(Calendar.MINUTE, 0);

        // The fixed pattern puts day, month and year at known offsets for the substring parsing
        // below, for example "05 / 03 / 2024" gives 5, 3 and 2024.
        SimpleDateFormat sdf  =  new  SimpleDateFormat("dd / MM / yyyy");
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        GregorianCalendar calendar=new GregorianCalendar();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        // Setting HOUR to 0 and AM_PM to AM gives midnight on the production date.
        calendar.set(Calendar.HOUR,0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.AM_PM, Calendar.AM);

        // Milliseconds divided by 86400000, the milliseconds in a day, and rounded, give a day
        // number that can be subtracted.
        long date1day = Math.round(calendar.getTimeInMillis()/86400000d);

        text1.setText(DateProd + " " + dateFormat.format(calendar.getTime()));

        // For example, with dayOffset 30, unit 0 adds 30 days, unit 1 adds 210 days, unit 2 adds
        // 30 months, and any other index adds 30 years. Calendar.add clamps the day when months
        // are added, so January 31 plus one month gives the last day of February.
        if(stepUnit==0)
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        else if (stepUnit==1)
            calendar.add(Calendar.DAY_OF_MONTH, 7*dayOffset);
        else if (stepUnit==2)
            calendar.add(Calendar.MONTH, dayOffset);
        else
            calendar.add(Calendar.YEAR, dayOffset);

        DateEvent = calendar;
        String Date2 = dateFormat.format(calendar.getTime());

        String Date1 = sdf.format(Currentcal.getTime());


        String DateExt = getResources().getString(R.string.DateExt_);

        text4.setText(DateExt + " " + Date2);
        text4_.setText(DateExt + " " + Date2);


        int dd1 = Integer.parseInt(Date1.substring(0, 2));
        int mm1 = Integer.parseInt(Date1.substring(5, 7));
        int yyyy1 = Integer.parseInt(Date1.substring(10));

       long  datetoday = Math.round(Currentcal.getTimeInMillis()/86400000d);
       long  datedatex = Math.round(calendar.getTimeInMillis()/86400000d);

        // Negative while the expiry date is still ahead: an expiry 10 days from today gives -10.
        int diffdays = (int) (datetoday-datedatex);

        // share of the shelf life still remaining, capped at 100
            long percentDays;
        // Worked example: production on day 0, expiry on day 30 and today on day 20 give diffdays
        // -10, so -100 * -9 / 30 = 30. Integer division truncates. A span of zero takes the else
        // branch and avoids dividing by zero.
        if((datedatex-date1day)!=0) {
            percentDays = -100 * (diffdays + 1) / ((datedatex - date1day));
        }


        else
            percentDays = 100;

        // Before production, for example today on day -10, the formula gives 3900 / 30 = 130,
        // which is capped here.
        if(percentDays>100) percentDays=100;

        if (diffdays < 0) {
            // diffdays -1 means expiry is tomorrow, and the formula above then gives 0, which
            // matches the fixed "(0%)" text.
            if (diffdays == -1) {

                String DateNow = getResources().getString(R.string.DateNow);

                text2.setText(DateNow + " (0%)");
            }
            else {
                String Diff = "";

                // diffd starts from today's date and receives the days left as a positive count,
                // and it fills the three extra fields read below.
                diffd(dd1, mm1, yyyy1, -diffdays);
                Currentcal.add(Calendar.YEAR, extraYears);
                Currentcal.add(Calendar.MONTH, extraMonths);
                Currentcal.add(Calendar.DATE, extraDays);

                // Parts that are zero are left out. Years and months are joined by a comma and the
                // last part by "and", so 1, 2 and 3 give "1 year, 2 months and 3 days".
                if (extraYears > 0) {
                    if (isRussian) {
                        Diff = "" + extraYears + dyears(extraYears);
                    } else if (extraYears == 1) {
                        Diff = "" + extraYears + " year";
                    } else {
                        Diff = "" + extraYears + " years";
                    }
                }
                if (extraMonths > 0) {
                    if (!(Diff.equals("")))
                        Diff = Diff + ", ";
                    if (isRussian) {
                        Diff = Diff + extraMonths + dmonths(extraMonths);
                    } else if (extraMonths == 1) {
                        Diff = Diff + extraMonths + " month";
                    } else {
                        Diff = Diff + extraMonths + " months";
                    }
                }
                if (extraDays > 0) {
                    if (!(Diff.equals(""))) {
                        if (isRussian) {
                            Diff = Diff + " и ";
                        } else {
                            Diff = Diff + " and ";
                        }
                    }

                    if (isRussian) {
                        Diff = Diff + extraDays + ddays(extraDays);
                    } else if (extraDays == 1) {
                        Diff = Diff + extraDays + " day";
                    } else{
                        Diff = Diff + extraDays + " days";
                    }

                }

            String DateAfter = getResources().getString(R.string.DateAfter);

                text2.setText(DateAfter + " " + Diff + " (" + String.valueOf(percentDays) + "%)");
            }




            text2.setTextColor(Color.parseColor("#228B22"));
        } else {
            // diffdays 0 means the expiry date is today; positive values count the days since it
            // passed.
            if (diffdays == 0) {
                String DateNowNo = getResources().getString(R.string.DateNowNo);

                text2.setText(DateNowNo);
            } else {
                String DateNa = getResources().getString(R.string.DateNa);
                if (isRussian) {
                    text2.setText(DateNa + " " + diffdays + ddays(diffdays));
                } else {
                    if(diffdays==1)
                    text2.setText(DateNa + " " + diffdays + " day ago");
                    else
                        text2.setText(DateNa + " " + diffdays + " days ago");
                }
            }

            text2.setTextColor(Color.parseColor("#FF0000"));

        }


    }

    // Splits a span of days from the given date into whole years, months and days
    void diffd(int dd1, int mm1, int yyyy1, int diffdays) {
        // Each loop steps from today by one more unit until the date is at least diffdays days
        // ahead, then backs off by one. Each pass resets calendar2 to today first, so only the
        // current counts are added. For diffdays 5, the year and month loops end at 0, and the day
        // loop stops at 5 and ends at 4.
        int datetd2;
        extraDays = 0;
        extraMonths = 0;
        extraYears = 0;


        Calendar Currentcal = Calendar.getInstance();
        // Both calendars get the same hour and minute, so their difference comes only from the
        // dates added and the milliseconds between the two getInstance calls.
        Currentcal.set(Calendar.HOUR,0);
        Currentcal.set(Calendar.MINUTE, 1);


        Calendar calendar2=new GregorianCalendar();
        calendar2.set(Calendar.HOUR,0);
        calendar2.set(Calendar.MINUTE, 1);


        // Starting one below the target makes each loop run at least once.
        datetd2 = diffdays - 1;
        while(datetd2-diffdays<0) {
            extraYears++;
            calendar2.set(Calendar.DAY_OF_MONTH, dd1);
            // mm1 is one-based from the parsed text, so 1 is subtracted to get Calendar's
            // zero-based month.
            calendar2.set(Calendar.MONTH, mm1-1);
            calendar2.set(Calendar.YEAR,yyyy1);
            calendar2.add(Calendar.YEAR,extraYears);
            datetd2 = (int) ((calendar2.getTimeInMillis()-Currentcal.getTimeInMillis())/86400000d);

        }
        extraYears--;

        datetd2 = diffdays - 1;
        while(datetd2-diffdays<0) {
            extraMonths++;
            calendar2.set(Calendar.DAY_OF_MONTH, dd1);
            calendar2.set(Calendar.MONTH, mm1-1);
            calendar2.set(Calendar.YEAR,yyyy1);
            calendar2.add(Calendar.YEAR,extraYears);
            calendar2.add(Calendar.MONTH,extraMonths);
            datetd2 = (int) ((calendar2.getTimeInMillis()-Currentcal.getTimeInMillis())/86400000d);
        }
        extraMonths--;
        datetd2 = diffdays - 1;
        while(datetd2-diffdays<0) {
            extraDays++;
            calendar2.set(Calendar.DAY_OF_MONTH, dd1);
            calendar2.set(Calendar.MONTH, mm1-1);
            calendar2.set(Calendar.YEAR,yyyy1);
            calendar2.add(Calendar.YEAR,extraYears);
            calendar2.add(Calendar.MONTH,extraMonths);
            calendar2.add(Calendar.DAY_OF_MONTH, extraDays);
            datetd2 = (int) ((calendar2.getTimeInMillis()-Currentcal.getTimeInMillis())/86400000d);
        }
        extraDays--;
    }

    // Russian plural form of "day" for the given count
    String ddays(int zz) {
        Character df0 = ' ';
        // Adding 100 to the remainder gives a three-digit string, so charAt(1) is the tens digit:
        // 7 gives "107" and '0', and 115 gives "115" and '1'. df2 is the last decimal digit.
        Character df1 = String.valueOf(zz % 100 + 100).charAt(1);
        Character df2 = String.valueOf(zz).charAt(String.valueOf(zz).length() - 1);
        if (zz == 1) {
            df0 = ' ';
        } else {
            df0 = df1;
        }
        // A tens digit of 1, or a last digit of 0, gives the genitive plural: 10-19, 111-119
        // and 20 take " дней". A last digit of 5-9 also gives it, 2-4 gives " дня", and 1 gives
        // " день". A count of 1 clears the tens digit so it reaches the singular.
        if (df0 == '1' || df2 == '0') {
            return " дней";
        } else if (df2 > '4') {
            return " дней";
        } else if (df2 > '1') {
            return " дня";
        } else {
            return " день";
        }
    }

    // Russian plural form of "month" for the given count
    String dmonths(int zz) {
        Character df0 = ' ';
        // Same digit rules as ddays: 21 gives " месяц", 3 gives " месяца", and 14 or 25 give "
        // месяцев".
        Character df1 = String.valueOf(zz % 100 + 100).charAt(1);
        Character df2 = String.valueOf(zz).charAt(String.valueOf(zz).length() - 1);
        if (zz == 1) {
            df0 = ' ';
        } else {
            df0 = df1;
        }
        if (df0 == '1' || df2 == '0') {
            return " месяцев";
        } else if (df2 > '4') {
            return " месяцев";
        } else if (df2 > '1') {
            return " месяца";
        } else {
            return " месяц";
        }
    }

    // Russian plural form of "year" for the given count
    String dyears(int zz) {
        Character df0 = ' ';
        // Same digit rules again: 1 and 21 give " год", 2 to 4 give " года", and 11 or 5 give "
        // лет".
        Character df1 = String.valueOf(zz % 100 + 100).charAt(1);
        Character df2 = String.valueOf(zz).charAt(String.valueOf(zz).length() - 1);
        if (zz == 1) {
            df0 = ' ';
        } else {
            df0 = df1;
        }
        if (df0 == '1' || df2 == '0') {
            return " лет";
        } else if (df2 > '4') {
            return " лет";
        } else if (df2 > '1') {
            return " года";
        } else {
            return " год";
        }

    }

    /**
     * Any edit reparses the whole field. Input Integer.parseInt rejects, such as an empty field or
     * a lone "-", sets dayOffset to 1, which is then redrawn and saved as "1".
     */
    private final TextWatcher Watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                dayOffset = Integer.parseInt(textedit1.getText().toString());
            }
            catch (Exception e){dayOffset = 1;}


            UpdateData();
            SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            SharedPreferences.Editor ed = pr.edit();
            ed.putString("DD", "" + dayOffset);
            ed.commit();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Adds a leading zero below 10, so 5 gives "05" and 2018 stays "2018". The value is saved to
     * preferences and parsed back as an int.
     */
    String padTwoDigits(int digit)
    {
        if (digit < 10) {return "0" + digit;} else {return "" + digit;}
    }

}
