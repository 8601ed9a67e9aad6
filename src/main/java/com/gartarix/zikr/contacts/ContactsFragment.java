/*
 * Shows a two-tab screen. Each button swaps a child fragment into the frameContacts container,
 * either the friends list or the search, and marks the pressed tab as selected. onCreateView wires
 * the views and listeners and shows the friends tab only on a first creation. Every tap builds a
 * new child fragment, so a tab's child state is not kept when switching tabs.
 */
package com.gartarix.zikr.contacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gartarix.zikr.R;

/**
 * The "Friends" drawer item: shows the friend list or the user search in its frame.
 */
public class ContactsFragment extends Fragment {

    Button btnFriends, btnSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        initControls(view);
        setListeners();
        // A recreated fragment gets its child fragment back from its saved state.
        if (savedInstanceState == null) {
            showChild(new ContactFriendFragment(), btnFriends);
        }
        // Consume touches so they do not reach the views underneath
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return view;
    }

    private void initControls(View view) {
        btnFriends = (Button) view.findViewById(R.id.btnFriends);
        btnSearch = (Button) view.findViewById(R.id.btnSearch);
    }

    private void setListeners() {
        btnFriends.setOnClickListener(onClickListener);
        btnSearch.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping the tab that is already shown still replaces its fragment with a new
                // one.
                case R.id.btnFriends:
                    showChild(new ContactFriendFragment(), btnFriends);
                    break;
                case R.id.btnSearch:
                    showChild(new SearchFragment(), btnSearch);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The child fragment manager ties the child to this fragment's lifecycle and restores it with
     * it. commit is asynchronous, so the new child appears once the transaction runs on the main
     * thread.
     */
    private void showChild(Fragment fragment, Button selected) {
        btnFriends.setSelected(selected == btnFriends);
        btnSearch.setSelected(selected == btnSearch);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.frameContacts, fragment).commit();
    }
}
