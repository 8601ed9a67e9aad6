package com.gartarix.zikr.home;

import android.os.Bundle;

import com.gartarix.zikr.R;
import com.gartarix.zikr.util.BaseActivity;

/*
 * <p>A Activity which is another profile window and extended by BaseActivity which contains a FrameLayout for showing (ProfileFragment)</p>
 * @see com.gartarix.zikr.util.BaseActivity
 *
 * */
public class ProfileActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // A recreated activity gets its profile fragment back from the saved state.
        if (savedInstanceState == null)
            initControls();
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initControls()
    {
        /**
         * Integer which contains user profile id that we get through sender from another Activity
         * */
        int ProfileID = getIntent().getIntExtra("profileId", 0);

        ProfileFragment profileFragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        // ProfileFragment receives the id under the same "profileId" key the intent used.
        bundle.putInt("profileId", ProfileID);
        profileFragment.setArguments(bundle);
        ft = fm.beginTransaction();
        ft.add(R.id.profile_frame_container, profileFragment)
                .commit();

    }
}
