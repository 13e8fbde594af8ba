package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public abstract class FragmentTagStateAdapter extends FragmentStateAdapter {

    public FragmentTagStateAdapter(Fragment fragment) {
        super(fragment);
    }

    // Tag of the fragment shown at the given position.
    public String getFragmentTag(int viewPagerId, int position) {
        // ViewPager2's FragmentStateAdapter tags its fragments "f" plus the item id, so item id 3
        // gives "f3".
        return "f" + getItemId(position);
    }
}
