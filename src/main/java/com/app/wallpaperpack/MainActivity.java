/*
 * Hosts a three-page wallpaper flow in a view pager, with back and next buttons and a page
 * indicator. onCreate requests custom settings through loadData. The callback refills the
 * wallpaper lists, picks the first wallpaper as current and only then builds the pager in
 * initViews, so the views exist only after that callback has run. Next on the last page posts an
 * apply event on the default EventBus instead of paging. While resumed, it watches connectivity
 * through one broadcast receiver (fed on Lollipop and later by a network callback that
 * rebroadcasts) and swaps the pager for a no-connection image when offline.
 */
package com.app.wallpaperpack;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.app.wallpaperpack.adapters.FragmentsAdapter;
import com.app.wallpaperpack.analytics.UberAnalytics;
import com.app.wallpaperpack.analytics.UberAnalyticsConstants;
import com.app.wallpaperpack.data.CustomSettings;
import com.app.wallpaperpack.data.LiveWallpaper;
import com.app.wallpaperpack.data.Wallpaper;
import com.app.wallpaperpack.data.WallpaperEvent;
import com.app.wallpaperpack.data.WlpManager;
import com.app.wallpaperpack.fragments.AnalyticsFragment;
import com.app.wallpaperpack.fragments.ChooseFragment;
import com.app.wallpaperpack.fragments.CropFragment;
import com.app.wallpaperpack.fragments.filters.FiltersFragment;
import com.app.wallpaperpack.utils.AppUtils;
import com.app.wallpaperpack.widgets.FragmentsViewPager;
import com.app.wallpaperpack.widgets.InkPageIndicator;
import com.app.wallpaperpack.widgets.LoadingScreenDialog;
import com.app.wallpaperpack.widgets.animations.ViewTranslationWrapper;
import com.app.wallpaperpack.widgets.animations.wrappers.BackButtonTranslationWrapper;
import com.timmystudios.tmelib.TmeAppCompatActivity;
import com.timmystudios.tmelib.TmeCustomSettings;
import com.timmystudios.tmelib.TmeResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own click and page-change listener; initViews registers this activity on both
 * buttons and on the pager.
 */
public class MainActivity extends TmeAppCompatActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener {

  private FragmentsViewPager fragmentsViewPager;
  private ImageButton backButton, nextButton;
  private InkPageIndicator inkPageIndicator;
  private FragmentsAdapter fragmentsAdapter;

  /**
   * Fragments read these through the getters; loadData clears and refills the same list objects,
   * so a caller holding a reference sees the new contents.
   */
  private List<Wallpaper> wallpapers = new ArrayList<>();
  private List<LiveWallpaper> liveWallpapers = new ArrayList<>();

  private ViewTranslationWrapper backButtonTranslationWrapper;
  private boolean isLargeDevice;
  private boolean justRefresh;

  /**
   * Custom action that routes network-callback events into the same receiver that handles the
   * system connectivity action.
   */
  public static final String CONNECTIVITY_ACTION_LOLLIPOP = "com.app.wallpaperpack.CONNECTIVITY_ACTION_LOLLIPOP";

  private ConnectivityManager connectivityManager;
  private ConnectivityManager.NetworkCallback connectivityCallback;

  private ImageView noConnection;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_main);

    loadData();

    // The dialog is dismissed after a fixed one-second delay, regardless of when the settings
    // callback finishes.
    final LoadingScreenDialog loadingScreenDialog = LoadingScreenDialog.show(this, getString(R.string.loading_resources));

    UberAnalytics.getInstance().sendScreen(UberAnalytics.ALL, UberAnalyticsConstants.SCREEN_LOAD);

    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        loadingScreenDialog.dismiss();
      }
    }, 1000);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registration here pairs with the unregister in onPause, and the immediate check covers
    // connectivity changes made while the activity was paused.
    registerNetworkActivity();
    checkConnectivity();
  }

  @Override
  protected void onPause() {
    unregisterNetworkActivity();
    super.onPause();
  }

  @Override
  public void onPageScrolled(int position, float positionOffset,
      int positionOffsetPixels) {
    // Only the swipe away from the first page drives the back button animation; positionOffset
    // runs from 0 to 1 as page 1 slides in, so halfway through it passes 0.5.
    if (position == 0) {
      backButtonTranslationWrapper.enterTranslate(positionOffset);
    }
  }

  @Override
  public void onPageSelected(int position) {
    // The finish icon on the last page matches moveForward, which applies the wallpaper there
    // instead of paging.
    if (position == fragmentsAdapter.getLastItemPosition()) {
      nextButton.setImageResource(R.drawable.ic_finish);
    } else {
      nextButton.setImageResource(R.drawable.ic_next);
    }
    UberAnalytics.getInstance().sendScreen(UberAnalytics.ALL, fragmentsAdapter.getPageTitle(position).toString());
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  /**
   * Called from the settings callback after the lists are filled; all three pages are added to the
   * adapter before setAdapter, so the pager sees the full set.
   */
  private void initViews() {

    fragmentsViewPager = findViewById(R.id.slides_view_pager);
    fragmentsViewPager.addOnPageChangeListener(this);
    inkPageIndicator = findViewById(R.id.ink_page_indicator);

    // add fragments
    fragmentsAdapter = new FragmentsAdapter(getSupportFragmentManager());

    // set tint for navigation buttons
    ColorStateList backgroundColors = ColorStateList.valueOf(getResources().getColor(R.color.slide_buttons));

    // add back button
    backButton = findViewById(R.id.button_back);
    backButton.setOnClickListener(this);
    backButtonTranslationWrapper = new BackButtonTranslationWrapper(backButton);
    ViewCompat.setBackgroundTintList(backButton, backgroundColors);

    // add next button
    nextButton = findViewById(R.id.button_next);
    nextButton.setOnClickListener(this);
    ViewCompat.setBackgroundTintList(nextButton, backgroundColors);

    addFragment(ChooseFragment.newInstance());
    addFragment(FiltersFragment.newInstance());
    addFragment(CropFragment.newInstance());

    // set adapter
    fragmentsViewPager.setAdapter(fragmentsAdapter);
    inkPageIndicator.setViewPager(fragmentsViewPager);

    justRefresh = true;

    isLargeDevice = AppUtils.isLargeDevice(this);

    // ViewPager does not call onPageSelected for the starting item, so the first page is reported
    // here.
    UberAnalytics.getInstance().sendScreen(UberAnalytics.ALL, fragmentsAdapter.getPageTitle(fragmentsViewPager.getCurrentItem()).toString());
  }

  public List<Wallpaper> getWallpapers() {
    return wallpapers;
  }

  public List<LiveWallpaper> getLiveWallpapers() {
    return liveWallpapers;
  }

  public boolean isLargeDevice() {
    return isLargeDevice;
  }

  private void addFragment(AnalyticsFragment fragment) {
    fragmentsAdapter.addItem(fragment);
  }

  /**
   * Back on the first page, or before the pager has been built, closes the activity; otherwise it
   * steps to getPreviousItem.
   */
  private void moveBack() {
    if (fragmentsViewPager == null || fragmentsViewPager.getCurrentItem() == 0) {
      finish();
    } else {
      fragmentsViewPager.setCurrentItem(fragmentsViewPager.getPreviousItem());
    }
  }

  /**
   * With three pages the last index is 2; at that index an Apply event is posted for whatever
   * subscriber handles it, otherwise the pager advances.
   */
  private void moveForward() {
    if (fragmentsViewPager.getCurrentItem() == fragmentsAdapter.getCount() - 1) {
      EventBus.getDefault().post(new WallpaperEvent.Apply());
    } else {
      fragmentsViewPager.setCurrentItem(fragmentsViewPager.getNextItem());
    }
  }

  @Override
  public void onBackPressed() {
    moveBack();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.button_back:
        moveBack();
        break;
      case R.id.button_next:
        moveForward();
        break;
    }
  }

  /**
   * Each result clears both lists before refilling, so repeated calls do not duplicate entries.
   * When the store list is null or empty, two bundled drawables are used, which keeps
   * wallpapers.get(0) below valid; live wallpapers stay empty in that case.
   */
  private void loadData() {
    getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
      @Override
      public void onResult(TmeCustomSettings result) {

        CustomSettings customSettings = (CustomSettings) result;

        wallpapers.clear();
        liveWallpapers.clear();

        // load wallpapers
        if (null != customSettings && null != customSettings.storeData && null != customSettings.storeData.wallpapers &&
                customSettings.storeData.wallpapers.size() != 0) {
          wallpapers.addAll(customSettings.storeData.wallpapers);
        } else {
          wallpapers.add(new Wallpaper(R.drawable.wallpaper_1_file));
          wallpapers.add(new Wallpaper(R.drawable.wallpaper_2_file));
        }

        // load livewallpapers
        if (null != customSettings && null != customSettings.storeData && null != customSettings.storeData.livewallpapers &&
                customSettings.storeData.livewallpapers.size() != 0) {
          liveWallpapers.addAll(customSettings.storeData.livewallpapers);
        }

        // set default wallpaper
        WlpManager.getInstance().setCurrentWallpaper(wallpapers.get(0));

        // set up ui
        initViews();
      }
    });
  }

  /**
   * Reads the active network at call time; a null network counts as offline.
   */
  private void checkConnectivity(){
    ConnectivityManager connectivityManager
            = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
    boolean isConnected = activeNetwork != null &&
            activeNetwork.isConnected();

    if(!isConnected){
      showNoConnection();
    } else {
      hideNoConnection();
    }
  }

  /**
   * The ViewStub can be inflated only once, so its view is cached in noConnection and reused on
   * later calls. The animated drawable is set and started only on Lollipop and later.
   */
  private void showNoConnection() {
    findViewById(R.id.fl_bottom).setVisibility(View.GONE);
    findViewById(R.id.slides_view_pager).setVisibility(View.GONE);
    if(noConnection == null){
      noConnection = (ImageView) ((ViewStub)findViewById(R.id.stub_no_connection)).inflate();
    }
    if(AppUtils.atLeastLollipop()) {
      AnimatedVectorDrawable avd = (AnimatedVectorDrawable) getDrawable(R.drawable.avd_no_connection);
      if( noConnection!=null && avd!=null && !avd.isRunning() ){
        noConnection.setImageDrawable(avd);
        noConnection.setVisibility(View.VISIBLE);
        avd.start();
      }
    }
  }

  /**
   * Besides restoring the pager and bottom bar, this reloads settings, which refills the lists and
   * runs initViews again through loadData.
   */
  private void hideNoConnection() {
    findViewById(R.id.fl_bottom).setVisibility(View.VISIBLE);
    findViewById(R.id.slides_view_pager).setVisibility(View.VISIBLE);
    if(noConnection!=null){
      noConnection.setVisibility(View.GONE);
    }
    loadData();
  }

  /**
   * The system action and the custom action both go to one receiver; on Lollipop and later a
   * network callback is also registered, and it sends the custom action.
   */
  private void registerNetworkActivity(){
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    intentFilter.addAction(CONNECTIVITY_ACTION_LOLLIPOP);
    registerReceiver(mNetworkBroadcastReceiver, intentFilter);
    registerConnectivityActionLollipop();
  }

  /**
   * The try block covers unregisterReceiver, which throws if the receiver is not currently
   * registered.
   */
  private void unregisterNetworkActivity() {
    if (mNetworkBroadcastReceiver != null) {
      try {
        unregisterReceiver(mNetworkBroadcastReceiver);
      }catch (Exception ex){
        ex.printStackTrace();
      }
    }

    if(connectivityManager!=null && AppUtils.atLeastLollipop())
      connectivityManager.unregisterNetworkCallback(connectivityCallback);
  }

  /**
   * Below Lollipop it reacts only to the system action, and from Lollipop on only to the custom
   * action, so each version listens to a single source. It can only hide the offline view; going
   * offline is detected by checkConnectivity on resume.
   */
  private BroadcastReceiver mNetworkBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
              TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) ||
              ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                      TextUtils.equals(intent.getAction(), CONNECTIVITY_ACTION_LOLLIPOP)))) {
        if (intent.getExtras() != null) {
          ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo ni = cm.getActiveNetworkInfo();

          // A network that is still connecting also counts, so the offline image can clear sooner
          // than checkConnectivity would clear it.
          if (ni != null && ni.isConnectedOrConnecting()) {
            hideNoConnection();
          }
        }

        intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                Boolean.FALSE);
      }
    }
  };

  /**
   * Each call creates a new callback and stores it in the field, which unregisterNetworkActivity
   * removes again on pause.
   */
  @TargetApi(21)
  private void registerConnectivityActionLollipop(){
    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
      return;

    connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkRequest.Builder builder = new NetworkRequest.Builder();

    connectivityCallback = new ConnectivityManager.NetworkCallback(){
      @Override
      public void onAvailable(Network network) {
        // Both callbacks send the custom action with EXTRA_NO_CONNECTIVITY set: false when a
        // network becomes available, true when one is lost.
        Intent intent = new Intent(CONNECTIVITY_ACTION_LOLLIPOP);
        intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        sendBroadcast(intent);
      }

      @Override
      public void onLost(Network network) {
        Intent intent = new Intent(CONNECTIVITY_ACTION_LOLLIPOP);
        intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        sendBroadcast(intent);
      }
    };

    connectivityManager.registerNetworkCallback(builder.build(), connectivityCallback);
  }

}
