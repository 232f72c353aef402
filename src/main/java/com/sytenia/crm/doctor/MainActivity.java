/*
 * Hosts the bottom tabs in a ViewPager: home, my patients and mine, or only mine when CrmConfig
 * reports type three or five, in which case the tab bar is hidden. Choosing a page, and every
 * resume after the first, refreshes the fragment that is showing. Fragments hand in badge
 * TextViews that later count responses fill. A version checker calls showUpdateDialog, which
 * creates the button, progress bar and downloading layout that setDownloadProgress,
 * onDownloadComplete and resetUpdateButton then use, so the dialog must exist before those run. A
 * local "all_read" broadcast reloads the user info in the mine fragment.
 */
package com.sytenia.crm.doctor;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytenia.comm.net.HttpClient;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.base.BaseActivity;
import com.sytenia.service.CrmConfig;
import com.sytenia.service.MainVersionChecker;
import com.netease.nim.NimUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private List<View> tabViews;
    private View homeTab;
    private ViewPager viewPager;
    /**
     * Created when the activity is constructed and added to the pager only in the three-tab setup.
     */
    private Fragment patientFragment = new MyPatientFragment();
    /**
     * Pager order matches tabViews: home, patients, mine, or mine alone.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Zero means back has not been pressed yet.
     */
    private long lastBackPressTime;
    /**
     * Set by showUpdateDialog; the download callbacks use these views without null checks.
     */
    private Button updateButton;
    private ProgressBar progressBar;
    private FrameLayout downloadingLayout;
    /**
     * The count view inside the list tab; loadNewPatientCount writes to it in both tab setups.
     */
    private TextView patientTabBadge;
    private TextView messageBadge;
    private AllReadReceiver allReadReceiver;

    /**
     * Lets the onResume that follows onCreate pass without refreshing a fragment.
     */
    private boolean firstResume = true;

    private TextView patientBadge;
    private TextView newPatientBadge;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        //请求系统权限
        NimUtil.getInstance().requestBasicPermission(this);
        MainVersionChecker checker = new MainVersionChecker(this);
        checker.checkUpdate();
        tabViews = new ArrayList<>();

        registerAllReadReceiver();

        HomeFragment homeFragment = new HomeFragment();
        // The same check runs again below, so the fragment list and the tab list always have
        // matching lengths.
        if (!CrmConfig.isCrmTypeThree() && !CrmConfig.isCrmTypeFive()) {
            fragments.add(homeFragment);
            fragments.add(patientFragment);
        }
        fragments.add(new MineFragment());
        homeTab = findViewById(R.id.btn_home);
        final View listTab = findViewById(R.id.btn_list);
        patientTabBadge = (TextView) listTab.findViewById(R.id.count);
        if (!CrmConfig.isCrmTypeThree() && !CrmConfig.isCrmTypeFive()) {
            ((TextView) homeTab.findViewById(R.id.navi_text)).setText("首页");
            ((ImageView) homeTab.findViewById(R.id.navi_img)).setImageResource(R.drawable.main_tab_home_selector);
            tabViews.add(homeTab);
            homeTab.setSelected(true);

            ((TextView) listTab.findViewById(R.id.navi_text)).setText("我的患者");
            ((ImageView) listTab.findViewById(R.id.navi_img)).setImageResource(R.drawable.main_tab_list_selector);
            tabViews.add(listTab);
        } else {
            // In single-tab mode the whole tab bar is hidden and only the mine tab is added to
            // tabViews.
            findViewById(R.id.button_ll).setVisibility(View.GONE);
        }
        final View mineTab = findViewById(R.id.btn_mine);
        ((TextView) mineTab.findViewById(R.id.navi_text)).setText("我的");
        ((ImageView) mineTab.findViewById(R.id.navi_img)).setImageResource(R.drawable.main_tab_mine_selector);
        tabViews.add(mineTab);

        viewPager = (ViewPager) findViewById(R.id.vPager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            // After a recreation the pager shows the restored fragments, not getItem's: keep those
            // in the list, so the tabs and refreshes reach the fragments that show.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                return fragment;
            }
        });
        // With at most three pages, every fragment stays alive when you switch tabs.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a page reloads its fragment and sets the tab highlight, so swipes and
                // tab clicks end in the same state.
                Fragment fragment = fragments.get(position);
                if (fragment != null) {
                    if (fragment instanceof HomeFragment) {
                        ((HomeFragment) fragment).refresh();
                        homeTab.setSelected(true);
                        listTab.setSelected(false);
                        mineTab.setSelected(false);
                    } else if (fragment instanceof MyPatientFragment) {
                        ((MyPatientFragment) fragment).refresh();
                        homeTab.setSelected(false);
                        listTab.setSelected(true);
                        mineTab.setSelected(false);

                    } else if (fragment instanceof MineFragment) {
                        ((MineFragment) fragment).loadUserInfo();
                        homeTab.setSelected(false);
                        listTab.setSelected(false);
                        mineTab.setSelected(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The shorter list bounds the loop; each tab is tied to the page with the same index.
        for (int i = 0; i < fragments.size() && i < tabViews.size(); i++) {
            final int position = i;
            View tab = tabViews.get(i);
            tab.setOnClickListener(v -> {
                viewPager.setCurrentItem(position);
                for (int j = 0; j < tabViews.size(); j++) {
                    View v1 = tabViews.get(j);
                    v1.setSelected(j == position);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The first press, or one more than 2 s after the last, shows a hint. A second press
        // within 2 s finishes, e.g. presses at 0 and 1500 ms exit, but at 0 and 2500 ms the hint
        // shows again.
        if (lastBackPressTime == 0 || (System.currentTimeMillis() - lastBackPressTime > 2000)) {
            lastBackPressTime = System.currentTimeMillis();
            showMessage("再按一次，退出程序");
        } else if (lastBackPressTime != 0 && (System.currentTimeMillis() - lastBackPressTime < 2000)) {
            finish();
        }
    }

    public void showUpdateDialog(MainVersionChecker checker, String downloadUrl, String versionDescription, boolean forceUpdate) {
        Dialog dialog = new Dialog(this, R.style.CommDialog);
        dialog.setContentView(R.layout.main_update_dialog);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel_btn);
        // An optional update can be dismissed by the button or by back, and both tell the checker.
        // A forced one cannot be cancelled, and its button closes the activity.
        if (!forceUpdate) {
            dialog.setCancelable(true);
            cancel.setOnClickListener(v -> {
                dialog.dismiss();
                checker.onDismiss();
            });
            dialog.setOnCancelListener(dlog -> {
                dlog.dismiss();
                checker.onDismiss();
            });
        } else {
            dialog.setCancelable(false);
            cancel.setText("退出");
            cancel.setOnClickListener(v -> finish());
        }
        updateButton = (Button) dialog.findViewById(R.id.update_btn);
        downloadingLayout = (FrameLayout) dialog.findViewById(R.id.downloading);
        progressBar = (ProgressBar) dialog.findViewById(R.id.progressbar);
        TextView tag_des = (TextView) dialog.findViewById(R.id.description);
        tag_des.setText(versionDescription);
        // Starting a download resets progress to zero and swaps the button for the downloading
        // layout until onDownloadComplete or resetUpdateButton.
        updateButton.setOnClickListener(v -> {
            progressBar.setProgress(0);
            updateButton.setVisibility(View.GONE);
            downloadingLayout.setVisibility(View.VISIBLE);
            checker.startDownload(downloadUrl);
        });
        dialog.show();
    }

    public void onDownloadComplete(MainVersionChecker checker) {
        // Posted to the UI thread so the checker may call it from a download thread. Install
        // starts at once, and the button can start it again.
        this.runOnUiThread(() -> {
            downloadingLayout.setVisibility(View.GONE);
            updateButton.setVisibility(View.VISIBLE);
            updateButton.setText("点击安装");
            updateButton.setOnClickListener(view -> checker.installApk());
            checker.installApk();
        });
    }

    /**
     * Unlike onDownloadComplete, this and setDownloadProgress touch views directly, so callers
     * must be on the UI thread.
     */
    public void resetUpdateButton() {
        downloadingLayout.setVisibility(View.GONE);
        updateButton.setVisibility(View.VISIBLE);
    }

    public void setDownloadProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only later resumes refresh, e.g. after coming back from a screen this activity opened.
        if (firstResume) {
            firstResume = false;
        } else {
            refreshCurrentFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (allReadReceiver != null) {
            // Pairs with the registration made in onCreate.
            unregisterReceiver(allReadReceiver);
        }
    }

    private void registerAllReadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sytenia.crm.doctor.all_read");
        allReadReceiver = new AllReadReceiver();
        // Android 14 (targetSdk 34) needs the export flag, which Android 13 brought; the app's own broadcast stays not exported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(allReadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(allReadReceiver, intentFilter);
        }
    }

    private void refreshCurrentFragment() {
        Fragment curr = null;
        try {
            // Any exception from the lookup leaves curr null, and nothing is refreshed.
            curr = fragments.get(viewPager.getCurrentItem());
        } catch (Exception e) {
        }
        if (curr != null) {
            if (curr instanceof HomeFragment) {
                ((HomeFragment) curr).refresh();
            } else if (curr instanceof MyPatientFragment) {
                ((MyPatientFragment) curr).refresh();
            } else if (curr instanceof MineFragment) {
                ((MineFragment) curr).loadUserInfo();
            }
        }
    }

    /**
     * Hides the badge for zero or less, shows 1 to 9 as digits and anything above as "9+", e.g. 12
     * shows "9+".
     */
    private void setBadgeCount(View view, int count) {
        if (view != null) {
            TextView countText = (TextView) view.findViewById(R.id.count);
            if (countText != null) {
                if (count <= 0) {
                    countText.setVisibility(View.GONE);
                } else {
                    if (count > 9) {
                        countText.setText("9+");
                    } else {
                        countText.setText(String.valueOf(count));
                    }
                    countText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setUnreadCount(int count) {
        setBadgeCount(homeTab, count);
    }


    /**
     * Allows only one countPatient request at a time; calls made while one runs are ignored.
     */
    private boolean isCountingPatients = false;

    public void loadNewPatientCount() {
        if (!isCountingPatients) {
            isCountingPatients = true;
            request("countPatient", getApiParams(), new HttpClient.ObjectCallback() {
                @Override
                public void onResponse(boolean success, String message, JSONObject data) {
                    if (success) {
                        int patientCount = JsonUtil.getInt(data, "newPatient");
                        // The same 9+ rule is applied to the list-tab badge and to any other
                        // badges handed in.
                        List<TextView> textViews = new ArrayList<>();
                        textViews.add(patientTabBadge);
                        if (patientBadge != null) {
                            textViews.add(patientBadge);
                        }
                        if (newPatientBadge != null) {
                            textViews.add(newPatientBadge);
                        }
                        for (TextView textView : textViews) {
                            if (patientCount > 0) {
                                if (patientCount > 9) {
                                    textView.setText("9+");
                                } else {
                                    textView.setText(String.valueOf(patientCount));
                                }
                                textView.setVisibility(View.VISIBLE);
                            } else {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Cleared after both success and failure, so a failed request does not block
                    // later counts.
                    isCountingPatients = false;
                }
            });
        }
    }

    public void setNewPatientBadge(TextView badge) {
        this.newPatientBadge = badge;
    }

    public void updateMessageBadge(int messageCount) {
        int i = 0;
        // Polls on the calling thread up to 10 times at 500 ms, at most 5 s, until a fragment has
        // set the badge; an interrupt ends the wait.
        while (i < 10 && messageBadge == null) {
            try {
                Thread.sleep(500);
                i++;
            } catch (Exception e) {
                break;
            }
        }
        if (messageBadge != null) {
            if (messageCount > 0) {
                // Unlike the other badges, the full number is shown, not capped at 9+.
                messageBadge.setText(String.valueOf(messageCount));
                messageBadge.setVisibility(View.VISIBLE);
            } else {
                messageBadge.setVisibility(View.GONE);
            }
        }
    }

    public void setMessageBadge(TextView messageBadge) {
        this.messageBadge = messageBadge;
    }

    private class AllReadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (fragments != null) {
                // The mine fragment is always added last, so the last index finds it in both tab
                // setups.
                int lastIndex = fragments.size() - 1;
                Fragment fragment = fragments.get(lastIndex);
                if (fragment instanceof MineFragment) {
                    ((MineFragment) fragment).loadUserInfo();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
