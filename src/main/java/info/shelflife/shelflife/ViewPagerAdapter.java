/*
 * Supplies the two pages of a ViewPager2, building a new fragment each time a position is
 * requested.
 */
package info.shelflife.shelflife;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class ViewPagerAdapter extends FragmentStateAdapter {
    public ViewPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    @NonNull
    public Fragment createFragment(int position) {
        // Position 1 yields Fragment2, while position 0 and any other index yield Fragment1;
        // getItemCount limits requests to positions 0 and 1.
        if (position != 0) {
            if (position != 1) {
                return new Fragment1();
            }
            return new Fragment2();
        }
        return new Fragment1();
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
