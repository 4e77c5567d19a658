package com.synonex.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.synonex.chat.Delegate.MessageDelegateChat;
import com.synonex.chat.FacebookFirbase.CustomApplication;
import com.synonex.chat.checkinternet.ConnectivityReceiver;
import com.synonex.chat.services.ConnectionDetector;

/**
 * Main screen after login: tabs over the recent chats, contacts, groups and a fourth page, with
 * buttons to create a group and to log out.
 */
public class RecentChatActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Set while this screen lives, so RoosterConnectionChat can call intent() once it is logged in.
     */
    public static RecentChatActivity recentChatActivity;
    TabsAdapter tabsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_chat);
        recentChatActivity = this;
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabsAdapter = new TabsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabsAdapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        findViewById(R.id.creategroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecentChatActivity.this, CreateGroupClass.class);
                intent.putExtra("type", "create");
                startActivity(intent);
            }
        });
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MessageDelegateChat.logout(RecentChatActivity.this).execute();
            }
        });
    }

    /**
     * Called by RoosterConnectionChat on its own thread once the XMPP login is done. The adapter
     * reports every page as changed, so the pager rebuilds each tab's view and the tabs load the
     * roster and presence of the new session.
     */
    public void intent() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tabsAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * As ChatGroupsList does: after a group was created or deleted the pages are built again, so
     * Tab3 loads the groups as they are now; the flag is cleared either way.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (CreateGroupClass.refreshCreateOrDelete) {
            tabsAdapter.notifyDataSetChanged();
        }
        CreateGroupClass.refreshCreateOrDelete = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so connectivity changes reach onNetworkConnectionChanged
        // while this screen is in front.
        CustomApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        ConnectionDetector.server_showDialog(isConnected, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recentChatActivity == this) {
            recentChatActivity = null;
        }
    }

    private class TabsAdapter extends FragmentPagerAdapter {
        String[] titles = {"Chats", "Contacts", "Groups", "More"};

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new Tab1Fragment();
                case 1:
                    return new Tab2Fragment();
                case 2:
                    return new Tab3Fragment();
                default:
                    return new Tab4Fragment();
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged detach and re-attach each fragment, which runs
         * its onCreateView again.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
