/*
 * Robolectric tests that launch MainActivity and drive its two tabs through their public widget
 * fields, checking status texts and colors, saved preferences, calendar insert intents and the
 * rating prompt on back press. Each test launches through launch(), which idles the main looper so
 * ViewPager2 has attached the date-tab fragment under tag "f0"; timeTab() pages over so the
 * time-tab fragment exists under "f1". Preferences persist between launches inside one test, so a
 * second launch sees what the first one saved.
 */
package info.shelflife.shelflife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/** Drives MainActivity and its two tabs as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ShelfLifeTest {
    /**
     * Expected status text colors: GREEN while the product is still usable, RED once it has
     * expired.
     */
    private static final int GREEN = Color.parseColor("#228B22");
    private static final int RED = Color.parseColor("#FF0000");
    /**
     * Day-first date pattern used in the expected expiry and production texts.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();
    /**
     * Opens the default preferences file by name, so the tests read the same keys the app writes.
     */
    private final SharedPreferences prefs = context.getSharedPreferences(
            PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

    private MainActivity launch() {
        // setup() runs the activity through create, start and resume; idling the looper then runs
        // posted work such as the fragment attachment.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private Fragment1 dateTab(MainActivity activity) {
        // Null if called before the looper has been idled after launch.
        return (Fragment1) activity.getSupportFragmentManager().findFragmentByTag("f0");
    }

    private Fragment2 timeTab(MainActivity activity) {
        ((ViewPager2) activity.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        // Idling lets ViewPager2 create the second page's fragment before it is looked up.
        ShadowLooper.idleMainLooper();
        return (Fragment2) activity.getSupportFragmentManager().findFragmentByTag("f1");
    }

    private void pick(Fragment1 tab, LocalDate date) {
        // DatePicker months are zero-based, so March (3) is passed as 2.
        tab.mDatePicker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
    }

    private String days(int count) {
        // count is both the plural selector and the format argument, so days(17) gives the "many"
        // form with 17 filled in.
        return res.getQuantityString(R.plurals.days_plural, count, count);
    }

    private String expires(String when) {
        // Expiry label, one space, then the formatted date or time.
        return res.getString(R.string.DateExt_) + " " + when;
    }

    private void assertStatus(TextView status, String text, int color) {
        assertEquals(text, status.getText().toString());
        assertEquals(color, status.getCurrentTextColor());
    }

    /** Clicks the calendar button and checks the permission request and the calendar insert. */
    private void assertCalendarInsert(MainActivity activity, View button, LocalDateTime expiry) {
        // With no permission granted, the first click must request READ_CALENDAR and
        // WRITE_CALENDAR, in that order, and still start the insert intent.
        button.performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                request.requestedPermissions);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
        assertEquals(res.getString(R.string.app_name), intent.getStringExtra(CalendarContract.Events.TITLE));
        // Times are compared in whole minutes, dividing milliseconds by 60000, so seconds inside
        // the minute do not matter.
        long minute = expiry.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() / 60000;
        assertEquals(minute, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0) / 60000);
        assertEquals(minute, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) / 60000);

        // After WRITE_CALENDAR is granted, assertSame proves the second click made no new request
        // while still starting an insert.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        button.performClick();
        assertSame(request, shadow.getLastRequestedPermission());
        assertEquals(Intent.ACTION_INSERT, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void launchShowsDateAndTimeTabsAndCountsRuns() {
        MainActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(res.getString(R.string.tab0), tabs.getTabAt(0).getText().toString());
        assertEquals(res.getString(R.string.tab1), tabs.getTabAt(1).getText().toString());
        assertEquals(0, tabs.getSelectedTabPosition());
        // KolRuns is stored as a string and goes up by one on each launch.
        assertEquals("1", prefs.getString("KolRuns", null));
        launch();
        assertEquals("2", prefs.getString("KolRuns", null));
    }

    @Test
    public void ratingPromptOnFifthAndTenthLaunch() {
        MainActivity other = launch();
        // A first-launch back press finishes at once, with no dialog.
        other.onBackPressed();
        assertTrue(other.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        // Presetting 4 makes this launch the fifth, which shows the prompt and holds back
        // finishing until a button is clicked.
        prefs.edit().putString("KolRuns", "4").commit();
        MainActivity fifth = launch();
        fifth.onBackPressed();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(fifth.isFinishing());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(fifth.isFinishing());

        // Presetting 9 makes this the tenth launch; the positive button dismisses the prompt and
        // finishes too.
        prefs.edit().putString("KolRuns", "9").commit();
        MainActivity tenth = launch();
        tenth.onBackPressed();
        prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prompt.isShowing());
        assertTrue(tenth.isFinishing());
    }

    @Test
    public void dateTabWorksOutExpiryAndKeepsItsInput() {
        LocalDate today = LocalDate.now();
        LocalDate made = today.minusDays(10);
        Fragment1 tab = dateTab(launch());
        pick(tab, made);
        tab.textedit1.setText("4");
        // Position 1 is weeks, so the amount of 4 means 28 days.
        tab.spinner1.setSelection(1);
        ShadowLooper.idleMainLooper();

        // 4 weeks from 10 days ago: the last day of use is in 17 days, 17 of 28 days (60%) left.
        String expiry = expires(today.plusDays(18).format(DATE));
        // 10 days ago plus 28 days is today plus 18; 17 of 28 is 60.7%, shown as 60, so the
        // percentage is truncated.
        assertEquals(expiry, tab.text4.getText().toString());
        assertEquals(expiry, tab.text4_.getText().toString());
        assertStatus(tab.text2, res.getString(R.string.DateAfter, days(17), 60), GREEN);

        // Day and month are zero-padded to two digits and the month stays zero-based, so January 5
        // saves Day "05" and Month "00".
        assertEquals(String.format("%02d", made.getDayOfMonth()), prefs.getString("Day", null));
        assertEquals(String.format("%02d", made.getMonthValue() - 1), prefs.getString("Month", null));
        assertEquals("" + made.getYear(), prefs.getString("Year", null));
        assertEquals("4", prefs.getString("DD", null));
        // SP holds the spinner position as two digits.
        assertEquals("01", prefs.getString("SP", null));

        // A fresh launch restores the picker, amount and unit from preferences and works out the
        // same expiry again.
        Fragment1 next = dateTab(launch());
        assertEquals(made.getDayOfMonth(), next.mDatePicker.getDayOfMonth());
        assertEquals(made.getMonthValue() - 1, next.mDatePicker.getMonth());
        assertEquals(made.getYear(), next.mDatePicker.getYear());
        assertEquals("4", next.textedit1.getText().toString());
        assertEquals(1, next.spinner1.getSelectedItemPosition());
        assertEquals(expiry, next.text4.getText().toString());
    }

    @Test
    public void dateTabCalendarButtonInsertsExpiry() {
        LocalDate today = LocalDate.now();
        MainActivity activity = launch();
        Fragment1 tab = dateTab(activity);
        pick(tab, today);
        tab.textedit1.setText("3");
        // With the unit spinner left at position 0, the event begins at midnight of the picked
        // date plus 3 days.
        assertCalendarInsert(activity, tab.AddButton, today.plusDays(3).atStartOfDay());
    }

    @Test
    public void dateTabStatusAroundExpiry() {
        LocalDate today = LocalDate.now();
        Fragment1 tab = dateTab(launch());
        // With an amount of 30, each pick below recomputes the status.
        tab.textedit1.setText("30");

        // Made 29 days ago, it expires tomorrow, so today is the last day (DateNow, green).
        pick(tab, today.minusDays(29));
        assertStatus(tab.text2, res.getString(R.string.DateNow), GREEN);
        // Made 30 days ago, it expires today (DateNowNo, red); made 33 days ago, it expired 3 days
        // ago.
        pick(tab, today.minusDays(30));
        assertStatus(tab.text2, res.getString(R.string.DateNowNo), RED);
        pick(tab, today.minusDays(33));
        assertStatus(tab.text2, res.getString(R.string.DateNa, days(3)), RED);
    }

    @Test
    public void dateTabMonthFromJanuary31EndsInFebruary() {
        int year = LocalDate.now().getYear() + 1;
        Fragment1 tab = dateTab(launch());
        // Position 2 is months.
        tab.spinner1.setSelection(2);
        ShadowLooper.idleMainLooper();
        pick(tab, LocalDate.of(year, 1, 31));
        tab.textedit1.setText("1");
        // January 31 plus one month clamps to the last day of February, 28 or 29 according to the
        // year.
        assertEquals(expires(YearMonth.of(year, 2).atEndOfMonth().format(DATE)), tab.text4.getText().toString());
    }

    @Test
    public void dateTabBlankAmountCountsAsOne() {
        LocalDate today = LocalDate.now();
        Fragment1 tab = dateTab(launch());
        pick(tab, today);
        tab.textedit1.setText("");
        // A blank amount is treated as 1, giving tomorrow, and is saved as "1".
        assertEquals(expires(today.plusDays(1).format(DATE)), tab.text4.getText().toString());
        assertEquals("1", prefs.getString("DD", null));
    }

    /** Makes the Time tab's production time, so that the expiry is minutesLeft from now. */
    private LocalDateTime produceOnTimeTab(MainActivity activity, int hours, int minutesLeft) throws Exception {
        while (LocalTime.now().getSecond() > 50) Thread.sleep(500);
        // made plus hours equals now (truncated to the minute) plus minutesLeft; the wait above
        // keeps at least ten seconds before the minute can turn. For 30 hours and 1565 minutes,
        // made is 235 minutes ago.
        LocalDateTime made = LocalDateTime.now().withSecond(0).withNano(0).plusMinutes(minutesLeft).minusHours(hours);
        // The production date goes through the date tab's picker; the time tab shows it in text1.
        pick(dateTab(activity), made.toLocalDate());
        Fragment2 tab = timeTab(activity);
        tab.simpleTimePicker.setHour(made.getHour());
        tab.simpleTimePicker.setMinute(made.getMinute());
        tab.textedit1.setText("" + hours);
        return made;
    }

    @Test
    public void timeTabWorksOutExpiryAndKeepsItsInput() throws Exception {
        MainActivity activity = launch();
        // 30 hours with 1 day, 2 hours and 5 minutes left: 1565 of 1800 minutes (86%).
        LocalDateTime made = produceOnTimeTab(activity, 30, 1565);
        Fragment2 tab = timeTab(activity);

        assertEquals(res.getString(R.string.DateProd) + " " + made.format(DATE), tab.text1.getText().toString());
        // The time tab's expiry puts HH:mm, then two spaces, then the date.
        String expiry = expires(made.plusHours(30).format(DateTimeFormatter.ofPattern("HH:mm  dd/MM/yyyy")));
        assertEquals(expiry, tab.text4.getText().toString());
        assertEquals(expiry, tab.text4_.getText().toString());
        // list_separator joins the leading parts and last_separator comes before the final part.
        String left = days(1) + res.getString(R.string.list_separator)
                + res.getQuantityString(R.plurals.hours_plural, 2, 2) + res.getString(R.string.last_separator)
                + res.getQuantityString(R.plurals.minutes_plural, 5, 5);
        assertStatus(tab.text2, res.getString(R.string.DateAfter, left, 86), GREEN);

        // HH and MM are zero-padded; hd keeps the amount of hours.
        assertEquals(String.format("%02d", made.getHour()), prefs.getString("HH", null));
        assertEquals(String.format("%02d", made.getMinute()), prefs.getString("MM", null));
        assertEquals("30", prefs.getString("hd", null));
    }

    @Test
    public void timeTabCalendarButtonInsertsExpiry() throws Exception {
        MainActivity activity = launch();
        LocalDateTime made = produceOnTimeTab(activity, 5, 60);
        // With 5 hours and 60 minutes left, the event begins one hour from now.
        assertCalendarInsert(activity, timeTab(activity).AddButton, made.plusHours(5));
    }

    @Test
    public void timeTabShowsHowLongAgoItExpired() throws Exception {
        MainActivity activity = launch();
        // minutesLeft of -180 means it expired 3 hours ago, so the status shows 3 hours in red.
        produceOnTimeTab(activity, 7, -180);
        Fragment2 tab = timeTab(activity);
        assertStatus(tab.text2,
                res.getString(R.string.DateNa, res.getQuantityString(R.plurals.hours_plural, 3, 3)), RED);
    }
}
