package com.gartarix.zikr.home;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.gartarix.zikr.R;
import com.gartarix.zikr.account.AccountSettingFragment;
import com.gartarix.zikr.contacts.ContactsFragment;
import com.gartarix.zikr.gcm.GCMRegistration;
import com.gartarix.zikr.gcm.GcmIntentService;
import com.gartarix.zikr.login.LoginCategoryActivity;
import com.gartarix.zikr.model.DrawerListModel;
import com.gartarix.zikr.model.GetStatusResponseModel;
import com.gartarix.zikr.notification.NotificationListActivity;
import com.gartarix.zikr.parser.GetStatusResponseParser;
import com.gartarix.zikr.privacy.PrivacyFragment;
import com.gartarix.zikr.privacy.PushNotificationFragment;
import com.gartarix.zikr.privacy.TermsAndConditionFragment;
import com.gartarix.zikr.servercomm.Communicator;
import com.gartarix.zikr.servercomm.ParserListener;
import com.gartarix.zikr.util.BaseActivity;
import com.gartarix.zikr.util.GeneralAlertDialogM2;
import com.gartarix.zikr.util.PreferenceUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * A Slider-Menu Based Activity with Fragment Support which is the main Parent Activity.
 * It switches among the Fragments of the right slider menu: Home, Notification, Friends,
 * Account, Push Notification, Privacy and Terms & Policies, and handles Logout.
 * This Activity contains following class:-
 * MenuAdapter        "Right Slider Menu Adpater"
 * DrawerItemClickListener   "Right Slider Menu Item Click Listener"
 *
 * @see android.support.v4.app.Fragment
 */
public class MainActivity extends BaseActivity
{
    /**
     * View object of DrawerLayout
     */
    private DrawerLayout mDrawerLayout;
    /**
     * View object of List
     */
    private ListView mDrawerListRight;
    /**
     * CharSequence object of mDrawerTitle
     */
    private CharSequence mDrawerTitle;
    /**
     * CharSequence object of mTitle
     */
    private CharSequence mTitle;
    /**
     * Class object of MenuAdapter
     */
    private MenuAdapter menuAdapter;
    /**
     * Class object of ActionBarDrawerToggle
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Class object of PreferenceUtil
     */
    private PreferenceUtil preferenceUtil;
    /**
     * Labels for the right drawer rows. A row's index here is its position everywhere else:
     * selectItem, updateTitleAndDrawer and getItemViewType all use these numbers. The "line"
     * entries at 3 and 7 are divider rows.
     */
    private static final String[] MENU_ITEMS =
            new String[]{
                    "Home", "Notification", "Friends", "line", "Account", "Push Notification", "Privacy",
                    "line", "Terms & Policies", "Logout"
            };
    /**
     * Icons matched to MENU_ITEMS by index, so it must have at least as many entries. The divider
     * rows hold 0 because getDividerView never sets an image.
     */
    private static final int[] MENU_ICON_RESOURCE =
            new int[]{
                    R.drawable.home_menu_selected, R.drawable.notification_menu_selector,
                    R.drawable.friends_menu_selector,
                    0, R.drawable.account_menu_selected, R.drawable.push_notification_menu_selected,
                    R.drawable.privacy_menu_selected, 0, R.drawable.terms_menu_selected,
                    R.drawable.logout_menu_selected
            };
    private ArrayList<DrawerListModel> MENU_ARRAYLIST;
    /**
     * Starts at 0, so the first selectMenuItem call clears the Home row before marking the new
     * one.
     */
    int lastSelectedPosition;
    private int firstCommittedFragmentId = -1;
    /**
     * An empty string, "0" or null hides the unread badge in the drawer.
     */
    private String mNotifCount = "";

    private ParserListener<GetStatusResponseModel> parserListenerForUnreadCount =
            new ParserListener<GetStatusResponseModel>()
            {

                @Override
                public void onParsingFailed()
                {

                }

                @Override
                public void onParsingComplete(ArrayList<GetStatusResponseModel> arrayListObjects)
                {
                    // Only the first element is read. When Status is not 1 the previous count is
                    // kept, but the menu and drawer are still refreshed.
                    if (arrayListObjects.get(0).Status == 1)
                    {
                        mNotifCount = arrayListObjects.get(0).Response;
                    }
                    // Redraws the options menu and the drawer rows so the badge shows the new
                    // count.
                    supportInvalidateOptionsMenu();
                    menuAdapter.notifyDataSetChanged();

                }
            };

    /**
     * Click listener which opens the notification list
     */
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.imageNotification:
                    startActivity(new Intent(MainActivity.this, NotificationListActivity.class));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getLoadActionBarAndItsItem(savedInstanceState);

        fm.addOnBackStackChangedListener(onBackStackChangedListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the active Facebook session.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Restarts the activity with the new intent so that getLoadActionBarAndItsItem reads its
        // WHERE_TO_GO extra and action again.
        finish();
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event

        if (mDrawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }
        // Handle action buttons
        return super.onOptionsItemSelected(item);
    }

    /**
     * EventBus calls this on the main thread, so the UI can be touched here. The sticky event is
     * removed so it is not delivered again when the activity registers later.
     */
    public void onEventMainThread(GcmIntentService.NewNotificationReceived event)
    {
        // Update UI or update GUI

        getNotificationCount();
        EventBus.getDefault().removeStickyEvent(event);
    }

    private void getNotificationCount()
    {
        new Communicator<GetStatusResponseModel>(parserListenerForUnreadCount, false)
                .parse(new GetStatusResponseParser(getString(R.string.GetNotificationCount, ID, false), this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * This method using for Load DrawerLayout, ActionBar and its item.
     *
     * @param savedInstanceState
     */


    private void getLoadActionBarAndItsItem(Bundle savedInstanceState)
    {
        // load navigation drawer here

        MENU_ARRAYLIST = new ArrayList<>();
        // The loop runs over MENU_ITEMS.length and indexes MENU_ICON_RESOURCE with the same index.
        for (int i = 0; i < MENU_ITEMS.length; i++)
        {
            DrawerListModel
                    drawerListModel =
                    new DrawerListModel();
            drawerListModel.strText = MENU_ITEMS[i];
            drawerListModel.isSelected = false;
            drawerListModel.selectedResource = MENU_ICON_RESOURCE[i];
            MENU_ARRAYLIST.add(drawerListModel);
        }
        menuAdapter = new MenuAdapter();
        preferenceUtil = new PreferenceUtil(this);
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerListRight = (ListView) findViewById(R.id.right_drawer);
        mDrawerListRight.setSmoothScrollbarEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        mDrawerListRight.setAdapter(menuAdapter);
        mDrawerListRight.setOnItemClickListener(new DrawerItemClickListener());

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.btn_topbar_sliding_menu, R.string.drawer_open, R.string.drawer_close)
        {
            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);
                mDrawerLayout.closeDrawer(mDrawerListRight);
            }

            // Every time the drawer opens, the unread count is fetched again.
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                mDrawerLayout.openDrawer(mDrawerListRight);
                getNotificationCount();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // A WHERE_TO_GO extra above 0 opens that drawer position. With no extra, Home is opened
        // only on a fresh start, so a recreated activity keeps its restored fragments.
        if (getIntent().getIntExtra("WHERE_TO_GO", 0) > 0)
        {
            selectItem(getIntent().getIntExtra("WHERE_TO_GO", 0));
        }
        else if (savedInstanceState == null)
        {
            selectItem(0); // HOME
        }
        // This check runs after the one above, so this action also opens the notification list,
        // even on top of a WHERE_TO_GO target.
        if (getIntent().getAction() != null && getIntent().getAction().equals("action_move_to_notification_list"))
        {
            selectItem(1); // NotificationListFragment
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Called after state restore so the toggle icon matches whether the drawer is open.
        mDrawerToggle.syncState();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Swaps fragments in the main content view
     */
    private void selectItem(int position)
    {
        // Close the drawer and start the fragment according to position
        /**
         * Fragment object of fragment
         */
        Fragment fragment = null;


        // The drawer is closed before any fragment change, including Logout.
        mDrawerLayout.closeDrawer(mDrawerListRight);

        switch (position)
        {
            case 0: // Home
                fragment = new HomeFragment();
                break;
            case 1: // Notification
                // Opening the notification list resets the badge to "0", which hides it.
                mNotifCount = "0";
                menuAdapter.notifyDataSetChanged();
                fragment = new NotificationListActivity();
                break;
            case 2: // Friend
                fragment = new ContactsFragment();
                break;
           
            case 4: // Account Setting
                fragment = new AccountSettingFragment();
                break;
 
            case 5: // Push Notification Settings
                fragment = new PushNotificationFragment();
                break;
            case 6: // Privacy
                fragment = new PrivacyFragment();
                break;
            case 8: // Terms & Condition
                fragment = new TermsAndConditionFragment();
                break;
            case 9: // Logout
                // This only shows the confirmation dialog. The real logout happens after OK and
                // the server reply, and Home is shown behind the dialog in the meantime.
                onLogout();
                fragment = new HomeFragment();
                break;
            default:
                break;
        }

        // Divider rows 3 and 7 have no fragment, so nothing is replaced for them.
        if (position != 3 && position != 7)
            replaceFragment(fragment);

    }

    public void selectMenuItem(int position)
    {
        // The previous row is cleared before the new one is marked, so only one row is
        // highlighted.
        menuAdapter.getItem(lastSelectedPosition).isSelected = false;
        menuAdapter.getItem(position).isSelected = true;
        menuAdapter.notifyDataSetChanged();
        lastSelectedPosition = position;
    }

    private void onLogout()
    {
        /**
         * Object of GeneralAlertDialogM2
         */
        GeneralAlertDialogM2

                generalAlertDialogM2 = new GeneralAlertDialogM2();
        /**
         * Object of Bundle
         */
        Bundle bundle = new Bundle();
        // These keys go into the dialog's arguments. Their exact spelling, including case and
        // spaces, is part of the key.
        bundle.putString("message", "Are you sure you want to Logout?");
        bundle.putString("positive Button", "OK");
        bundle.putString("negative button", "Cancel");
        generalAlertDialogM2.setArguments(bundle);
        generalAlertDialogM2.setCallbacksM2(onButtonClickListener);
        generalAlertDialogM2.show(fm, GeneralAlertDialogM2.class.getSimpleName());
    }

    /**
     * The click listener for ListView in the navigation drawer
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            selectItem(position);
        }
    }

    private ParserListener<GetStatusResponseModel> parserListener =
            new ParserListener<GetStatusResponseModel>()
            {

                @Override
                public void onParsingFailed()
                {

                }

                @Override
                public void onParsingComplete(ArrayList<GetStatusResponseModel> arrayListObjects)
                {
                    // Runs on any parsed reply, whatever its Status. It unregisters from GCM,
                    // clears shown notifications and all stored preferences, then opens the login
                    // screen.
                    new GCMRegistration(MainActivity.this).unRegisterGCM();
                    NotificationManager
                            mNotifyMgr =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    mNotifyMgr.cancelAll();
                    preferenceUtil.clearAllPreferenceDetail();
                    /**
                     * Object of Intent
                     */
                    Intent intent = new Intent(MainActivity.this, LoginCategoryActivity.class);
                    // CLEAR_TOP together with finish() leaves the login screen in place of this
                    // activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            };

    /**
     * Goes back to Home while fragments remain on the back stack, otherwise finishes.
     */
    @Override
    public void onBackPressed()
    {
        // super pops the top back-stack entry first. If entries remain, Home is selected and the
        // stack is unwound to Home's entry, keeping it because the flag is 0. Once the last entry
        // is gone, the activity finishes.
        super.onBackPressed();
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            selectItem(0);
            getSupportFragmentManager().popBackStackImmediate(HomeFragment.class.getName(), 0);
        }
        else
        {
            finish();
        }
    }

    /**
     * Updates title and drawer whenever the back stack changes.
     */
    FragmentManager.OnBackStackChangedListener onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener()
    {
        @Override
        public void onBackStackChanged()
        {
            /**
             * Object of Fragment
             */
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

            // After the last entry is popped the container can be empty, which gives null here.
            if (fragment != null)
            {
                updateTitleAndDrawer(fragment);
            }
        }
    };
    /**
     * GeneralAlertDialogM2 onButtonClickListener interface
     *
     **/
    private GeneralAlertDialogM2.OnButtonClickListener onButtonClickListener =
            new GeneralAlertDialogM2.OnButtonClickListener()
            {
                @Override
                public void onPositiveButtonClicked()
                {
                    String
                            mLogout =
                            getResources().getString(R.string.UserLogout, ID,
                                    preferenceUtil.getRegID());
                    new Communicator<GetStatusResponseModel>(parserListener).parse(new
                            GetStatusResponseParser(
                            mLogout, MainActivity.this));
                }
            };

    /**
     * this method using for replacing fragment to main container.
     */
    private void replaceFragment(Fragment fragment)
    {
        // The class name is both the tag and the back-stack name. Each fragment class therefore
        // has at most one entry, and selecting it again pops back to that entry instead of adding
        // a copy.
        String backStateName = fragment.getClass().getName();
        String fragmentTag = backStateName;

        FragmentManager manager = getSupportFragmentManager();
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);

        // A new fragment is added only if no entry was popped and no fragment with this tag
        // exists. Otherwise the new instance is discarded.
        if (!fragmentPopped && manager.findFragmentByTag(fragmentTag) == null)
        {
            /**
             * Object of FragmentTransaction
             */
            FragmentTransaction ft = manager.beginTransaction();
            // add, not replace: earlier fragments stay in the container beneath the new one until
            // they are popped.
            ft.add(R.id.content_frame, fragment, fragmentTag);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack(backStateName);
            ft.commit();
        }

    }

    /**
     * this method using for update title and right slider menu on every fragment change.
     */
    private void updateTitleAndDrawer(Fragment fragment)
    {
        /**
         * Object of String
         */
        String fragClassName = fragment.getClass().getName();
        // Maps the visible fragment class back to its drawer position and title. Any other class
        // leaves both unchanged.
        if (fragClassName.equals(HomeFragment.class.getName()))
        {
            selectMenuItem(0);
            setTitle(MENU_ITEMS[0]);
        }
        else if (fragClassName.equals(NotificationListActivity.class.getName()))
        {
            selectMenuItem(1);
            setTitle(MENU_ITEMS[1]);
        }
        else if (fragClassName.equals(ContactsFragment.class.getName()))
        {
            selectMenuItem(2);
            setTitle(MENU_ITEMS[2]);
        }
        else if (fragClassName.equals(AccountSettingFragment.class.getName()))
        {
            selectMenuItem(4);
            setTitle(MENU_ITEMS[4]);
        }
        else if (fragClassName.equals(PushNotificationFragment.class.getName()))
        {
            selectMenuItem(5);
            setTitle(MENU_ITEMS[5]);
        }
        else if (fragClassName.equals(PrivacyFragment.class.getName()))
        {
            selectMenuItem(6);
            setTitle(MENU_ITEMS[6]);
        }
        else if (fragClassName.equals(TermsAndConditionFragment.class.getName()))
        {
            selectMenuItem(8);
            setTitle(MENU_ITEMS[8]);
        }
        // close the drawer if it is open
        if (mDrawerLayout.isDrawerOpen(mDrawerListRight))
        {
            mDrawerLayout.closeDrawer(mDrawerListRight);
        }

    }

    class MenuAdapter extends BaseAdapter
    {
        /**
         * Object of LayoutInflater
         */
        private LayoutInflater inflater = getLayoutInflater();
        /**
         * One holder field is shared and reassigned for every row bound.
         */
        ViewHolder holder;
        private static final int REGULAR_ROW = 0;
        private static final int DIVIDER_ROW = 1;
        /**
         * Two view types, so the ListView recycles divider views only into divider rows.
         * getItemViewType must return values below this count.
         */
        private static final int TYPE_OF_ROWS = 2;

        class ViewHolder
        {
            TextView textMenuTitle, textNotificationCount;
            ImageView imageView;
            RelativeLayout relativeLayout;
        }

        @Override
        public int getCount()
        {
            return MENU_ARRAYLIST.size();
        }

        @Override
        public DrawerListModel getItem(int position)
        {
            return MENU_ARRAYLIST.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public int getViewTypeCount()
        {
            return TYPE_OF_ROWS;
        }

        @Override
        public int getItemViewType(int position)
        {
            // Matches the "line" entries in MENU_ITEMS.
            return position == 3 || position == 7 ? DIVIDER_ROW : REGULAR_ROW;
        }

        /**
         * This method using for check which view want to load from selected
         * position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return getItemViewType(position) == DIVIDER_ROW ? getDividerView(position, convertView,
                    parent) :
                    getRegularView(position, convertView, parent);
        }

        /**
         * This method using for load list view item.
         */
        private View getRegularView(int position, View convertView, ViewGroup parent)
        {

            View view = convertView;
            if (view == null)
            {
                view = inflater.inflate(R.layout.list_row_menu, parent, false);
                holder = new ViewHolder();
                holder.textMenuTitle = ((TextView) view.findViewById(android.R.id.text1));
                holder.imageView = ((ImageView) view.findViewById(R.id.imageDrawable));
                holder.relativeLayout = ((RelativeLayout) view
                        .findViewById(R.id.relativeNotificationCount));
                holder.textNotificationCount = ((TextView) view
                        .findViewById(R.id.actionbar_notifcation_textview));

                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }

            holder.textMenuTitle.setText(MENU_ARRAYLIST.get(position).strText);
            if (MENU_ARRAYLIST.get(position).isSelected)
            {
                holder.imageView.setSelected(true);
                holder.textMenuTitle.setTextColor(getResources().getColor(R.color.listSelectedTextColor));
            }
            else
            {
                holder.imageView.setSelected(false);
                holder.textMenuTitle.setTextColor(getResources().getColor(R.color.listUnselectedTextColor));
            }

            if (position == 1) // For Notification list
            {
                holder.relativeLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.relativeLayout.setVisibility(View.GONE);
            }
            // A null, empty or "0" count hides the badge.
            if (mNotifCount == null || mNotifCount.isEmpty() || mNotifCount.equals("0"))
            {
                holder.relativeLayout.setVisibility(View.GONE);
            }
            holder.textNotificationCount.setText(mNotifCount);
            holder.imageView.setImageResource(MENU_ARRAYLIST.get(position).selectedResource);

            return view;
        }

        /**
         * This method using for load divider line for list view.
         */
        private View getDividerView(int position, View convertView, ViewGroup parent)
        {

            // ListView only passes a convertView of the same view type, so a recycled view here is
            // always a divider and is returned unchanged.
            return convertView == null ? inflater.inflate(R.layout.line, parent, false) : convertView;
        }
    }
}
