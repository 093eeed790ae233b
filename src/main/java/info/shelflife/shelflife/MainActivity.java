/*
 * Sets up a two-tab pager screen, counts app launches and may ask for a rating when the user
 * presses Back. Each onCreate reads the stored run count from the default shared preferences, adds
 * one and writes it back. onBackPressed checks that count. On the fifth or tenth run it shows the
 * rating dialog built in onCreate instead of leaving. Either dialog button then closes the
 * activity.
 */
package info.shelflife.shelflife;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class MainActivity extends AppCompatActivity
{
    /**
     * Run count including the current launch; it is set in onCreate and read by onBackPressed.
     */
    int KolRuns;

    /**
     * Built once in onCreate, so onBackPressed can only show it after onCreate has run.
     */
    AlertDialog.Builder builderYN;


    @Override


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KolRuns=0;
        // Turn off fullscreen

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // setDecorFitsSystemWindows exists only from API 30 (R), so older devices skip it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(true);
        }


        setContentView(R.layout.activity_main);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager2 viewPager2 = findViewById(R.id.viewPager);

        // set up the tabs
        viewPager2.setAdapter(new ViewPagerAdapter(this));
        // Position 0 gets the tab0 label and every other position gets tab1.
        new TabLayoutMediator(tabLayout, viewPager2, (tab, position) -> {
            switch (position) {
                case 0:
                    tab.setText(R.string.tab0);
                    break;
                default:
                    tab.setText(R.string.tab1);
                    break;
            }
        }).attach();


        Context context = getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), MODE_PRIVATE);
        // The count is kept as a string, so it is read with getString and parsed. On the first run
        // the default "0" becomes 1 after the increment. A stored value that is not a number makes
        // parseInt throw.
        KolRuns=Integer.parseInt(sharedPreferences.getString("KolRuns", "0"));
        SharedPreferences.Editor editor = sharedPreferences.edit();
        KolRuns++;
        // Written back as a string so the next getString and parseInt still work. For example,
        // stored "4" becomes "5".
        editor.putString("KolRuns", ""+KolRuns);
        editor.apply();
        // Create dialogs

        builderYN=new AlertDialog.Builder(this);
        builderYN.setTitle("");
        builderYN.setMessage(getResources().getString(R.string.ratetext));
        builderYN.setPositiveButton(getResources().getString(R.string.rateyes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ReviewManager manager = ReviewManagerFactory.create(MainActivity.this);
                        Task<ReviewInfo> request = manager.requestReviewFlow();
                        request.addOnCompleteListener(task -> {
                            // Accepting closes the activity too, as Back would have: once the
                            // review flow ends, or at once if the review request fails.
                            if(task.isSuccessful()) {
                                ReviewInfo reviewInfo = task.getResult();
                                Task<Void> launchRevFlow = manager.launchReviewFlow(MainActivity.this, reviewInfo);
                                launchRevFlow.addOnCompleteListener(task2 -> finish());
                            } else {
                                finish();
                            }
                        });
                    }
                });
        builderYN.setNegativeButton(getResources().getString(R.string.rateno),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        // Tapping outside the dialog or pressing Back cannot dismiss it, so the only ways out are
        // the two buttons, and both finish the activity.
        builderYN.setCancelable(false);


    }

    @Override
    public void onBackPressed() {
        // Only runs 5 and 10 prompt. On run 6, for example, Back goes straight to the default
        // behaviour.
        if((KolRuns == 5) || (KolRuns == 10)){
            builderYN.show();
        } else {
            super.onBackPressed();
        }
    }

}
