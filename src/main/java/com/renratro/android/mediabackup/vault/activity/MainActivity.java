/*
 * Hosts four tab fragments (gallery, explore, optimize, account) behind a bottom toolbar, and
 * drives the storage-permission, sync, multi-select and device-unlock behaviour around them.
 * selectTab swaps the visible fragment and is reached from several places: onStart's default
 * choice, deep links handled once per intent in onResume, observer updates and the bottom toolbar.
 * Most UI changes only set fields such as onPhotosTab, multiSelectActive and toolbarScrollEnabled
 * and then call supportInvalidateOptionsMenu, so onCreateOptionsMenu rebuilds the title, scroll
 * flags and buttons from those fields. onCreate registers receivers and observers that onDestroy
 * removes, while onResume adds the thermal listener and onDestroy removes it. Delayed tooltips and
 * toasts go through one shared handler, and onStop drops everything still pending on it.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.sync.service.SyncWorker;
import com.renratro.android.home.sync.util.LocalNotificationUtil;
import com.renratro.android.home.util.PermissionCheck;
import com.renratro.android.lib.common.work.AbstractWorker;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.mediabackup.vault.fragment.AccountFragment;
import com.renratro.android.mediabackup.vault.fragment.ExploreFragment;
import com.renratro.android.mediabackup.vault.fragment.MainGalleryFragment;
import com.renratro.android.mediabackup.vault.fragment.MediaFragment;
import com.renratro.android.mediabackup.vault.fragment.OptimizeStorageFragment;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.mediabackup.vault.ui.views.BottomToolBar;
import com.renratro.android.mediabackup.vault.ui.views.BottomToolBar.Tabs;
import com.renratro.android.mediabackup.vault.ui.views.MultiSelectView;
import com.renratro.android.mediabackup.vault.util.weeklygoals.WeeklyGoalObserver;
import com.renratro.android.mediabackup.vault.woker.AlbumSyncWorker;
import com.renratro.android.mediabackup.vault.woker.FaceTaggingDataWorker;
import com.renratro.android.mediabackup.vault.woker.PreFetchExploreDataWorker;
import com.renratro.android.mediabackup.vault.woker.PreFetchOptimizeDataWorker;
import com.renratro.android.obfuscated.ActivityResultRequester;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.BitFlags;
import com.renratro.android.obfuscated.ClassRegistry2;
import com.renratro.android.obfuscated.CollageDownloader;
import com.renratro.android.obfuscated.DeleteConfirmDialog;
import com.renratro.android.obfuscated.DialogContent;
import com.renratro.android.obfuscated.DocumentBackupInfoDialog;
import com.renratro.android.obfuscated.DocumentBackupPopup;
import com.renratro.android.obfuscated.ErrorDialog;
import com.renratro.android.obfuscated.FileSyncDatabase;
import com.renratro.android.obfuscated.MediaDeleteLauncher;
import com.renratro.android.obfuscated.MediaFileQuery;
import com.renratro.android.obfuscated.MediaFileSyncClient;
import com.renratro.android.obfuscated.MediaFileSyncHelper;
import com.renratro.android.obfuscated.MediaGridAdapter2;
import com.renratro.android.obfuscated.MultiSelectExitListener;
import com.renratro.android.obfuscated.NetworkStateHolder;
import com.renratro.android.obfuscated.PlaybackListener;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.ScreenViewTracker;
import com.renratro.android.obfuscated.SessionObserver;
import com.renratro.android.obfuscated.SyncStatusHelper;
import com.renratro.android.obfuscated.TooltipFactory;
import com.renratro.android.obfuscated.ToolbarController;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.fullstory.FS;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the BottomToolBar tab listener and as the Observer for WeeklyGoalObserver and
 * SessionObserver. It is also the ActivityResultRequester whose requestMediaDelete result comes
 * back through onActivityResult.
 */
public class MainActivity extends StoragePermissionStateActivity implements PlaybackListener, MultiSelectExitListener, BottomToolBar.OnTabSelectedListener, ActivityResultRequester, Observer
{
   /**
    * onActivityResult compares against this code to complete the callback stored by
    * requestMediaDelete.
    */
   private static final int RC_DELETE = 7923;
   /**
    * Request code of the confirm-credential screen started by requireKeyguardUnlock. Cancelling
    * that screen before any unlock closes the whole task.
    */
   private static final int RC_DEVICE_AUTHENTICATE = 1111;
   public static final String EXTRA_TITLE = "com.renratro.android.mediabackup.vault.activity.extra.ScreenTitle";
   /**
    * Read by initTabFragments. When the extra or the intent is missing, the gallery is told to
    * fetch from the server (default true).
    */
   public static final String EXTRA_REFRESH_FROM_SERVER = "com.renratro.android.mediabackup.vault.activity.extra.CallFilterApi";
   /**
    * Extra key that carries pendingBadgeCount in the badge broadcast sent from onStop.
    */
   public static final String PENDING_BADGE_COUNT = "com.renratro.android.mediabackup.vault.activity.action.PendingBadgeCount";
   /**
    * Local broadcast action. Its receiver restarts this activity so the tabs are rebuilt with the
    * new permission.
    */
   static final String ACTION_STORAGE_PERMISSION_GRANTED = "com.renratro.android.mediabackup.vault.activity.action.FreeUpSpaceActivityStoragePermissionGranted";
   /**
    * Local broadcast action. Its receiver clears deviceHeated so that a later severe thermal
    * status can show the heat dialog again.
    */
   static final String ACTION_DEVICE_HEATED = "com.renratro.android.mediabackup.vault.activity.action.DeviceHeated";
   public final Logger logger = LoggerFactory.getLogger(MainActivity.class);
   public ToolbarController toolbarController;
   /**
    * Set by onPermissionStateRefreshed. onCreateOptionsMenu requires it before showing the select
    * action.
    */
   public boolean permissionGranted;
   /**
    * True only while the last selectTab call chose PHOTOS. It gates back-press handling, the
    * photos menu and the delayed toast and tooltip.
    */
   public boolean onPhotosTab;
   /**
    * Null until the first selectTab call. onStart treats null as "no tab chosen yet", and
    * selectTab uses the old value to hide the previous fragment.
    */
   public TabInfo currentTab;
   public BottomToolBar bottomToolBar;
   public Toolbar toolbar;
   public TextView titleText;
   public TextView rightTitleText;
   public ImageButton multiSelectCancelButton;
   public MultiSelectView multiSelectView;
   public MediaFragment mediaFragment;
   public boolean multiSelectActive;
   public boolean multiSelectEnabled;
   public boolean multiSelectRestricted;
   /**
    * Original scroll flags of the toolbar parent, captured in onCreate. onCreateOptionsMenu needs
    * them to restore scrolling after multi-select or the account tab forced ENTER_ALWAYS.
    */
   public int scrollFlags;
   public boolean exploreEnabled;
   public boolean optimizeEnabled;
   public Animation fadeInAnimation;
   /**
    * Stored by requestMediaDelete. onActivityResult calls it with true only for RESULT_OK.
    */
   public ResultCallback pendingResultCallback = null;
   /**
    * Updated through setPendingBadgeCount and broadcast on every onStop.
    */
   public int pendingBadgeCount = 0;
   /**
    * Forces one sync request on the first granted permission refresh, even with limited access and
    * nothing pending.
    */
   public boolean firstSync = true;
   /**
    * Holds the result of the fragment-specific check in selectTab. When true, selectTab restarts
    * the activity or asks for storage permissions.
    */
   public boolean workersStarted = false;
   /**
    * Keeps handleDeepLink from scheduling the explore workers more than once per activity
    * instance.
    */
   public boolean exploreWorkersScheduled;
   /**
    * Computed once in onCreate from the feature flag and the user's switch, so a change to the
    * switch applies from the next creation.
    */
   public boolean secureApp;
   /**
    * Set only after the credential screen returns RESULT_OK. From then on requireKeyguardUnlock no
    * longer prompts for this instance.
    */
   public boolean hasUnlocked = false;
   /**
    * Cleared by onNewIntent, so the next onResume runs handleDeepLink exactly once for the new
    * intent.
    */
   public boolean intentHandled;
   public View searchContainer;
   /**
    * Created on the main thread, so posted runnables run there. onStop removes everything posted
    * to it, so a pending tooltip or toast is dropped if the activity stops first.
    */
   public final Handler handler = new Handler();
   public ImageView bannerView;
   public BroadcastReceiver storagePermissionReceiver;
   /**
    * Set when the heat dialog is actually shown, to avoid showing it repeatedly. Cleared by the
    * heat broadcast and in onDestroy.
    */
   public boolean deviceHeated;
   public PowerManager powerManager;
   public BroadcastReceiver heatReceiver;
   public ErrorDialog heatDialog;
   public boolean pauseOnHeat;
   /**
    * Keeps the optimize prefetch worker from being scheduled twice per instance by repeated deep
    * links.
    */
   public boolean preFetchStarted = false;
   public DeleteConfirmDialog deleteDialog;
   /**
    * Filled by initTabFragments with one entry per tab. selectTab throws for any tab without an
    * entry.
    */
   public Map<Tabs, TabInfo> tabInfos;
   /**
    * Turned off on the account tab. Combined with multiSelectActive in onCreateOptionsMenu to
    * choose the toolbar scroll flags.
    */
   public boolean toolbarScrollEnabled = true;
   /**
    * Non-null only while registered with the power manager. Both thermal register and unregister
    * methods use it as their guard.
    */
   private PowerManager.OnThermalStatusChangedListener thermalListener;

   private void onSelectActionClicked(View v)
   {
      mediaFragment.getAdapter().startSelectionMode();
   }

   private void onCancelActionClicked(View v)
   {
      mediaFragment.getAdapter().clearSelection();
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // made first: onDestroy detaches it, also from a copy that finishes below
      toolbarController = new ToolbarController();
      // Compares the device language with the last stored one. On a change, for example stored
      // "en" and device now "fr", it stores "fr", launches a fresh MainActivity and finishes this
      // one, and nothing below runs for this instance.
      String osLang = Locale.getDefault().getLanguage();
      if (!osLang.equals(UISetting.OsLanguage.getValue(this))) {
         UISetting.OsLanguage.setValue(this, osLang);
         startActivity(new Intent(this, MainActivity.class));
         finish();
         return;
      }
      setContentView(R.layout.activity_main);
      WindowInsetsHelper.setupEdgeToEdge(this, R.id.activity_main);
      bannerView = findViewById(R.id.banner);
      titleText = findViewById(R.id.activity_main_toolbar_title);
      rightTitleText = findViewById(R.id.activity_main_toolbar_title_right);
      multiSelectCancelButton = findViewById(R.id.activity_main_multiselect_cancel_button);
      toolbar = findViewById(R.id.activity_main_toolbar);
      searchContainer = findViewById(R.id.search_container);
      bottomToolBar = findViewById(R.id.bottom_toolbar);
      multiSelectView = findViewById(R.id.activity_main_multi_select_view);
      // The cast assumes the toolbar parent sits inside an AppBarLayout. Its flags are saved so
      // they can be restored later.
      AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) findViewById(R.id.parent_toolbar).getLayoutParams();
      scrollFlags = layoutParams.getScrollFlags();
      fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.tab_fragment_fade_in);
      setSupportActionBar(toolbar);
      FS.unmask(toolbar);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      // The top padding is the difference of the two title sizes. For example, sizes of 60 and 42
      // px give the right title 18 px of top padding, which lines up the two texts.
      int title = getResources().getDimensionPixelSize(R.dimen.tool_bar_title_size);
      int rightTitle = getResources().getDimensionPixelSize(R.dimen.tool_bar_title_right_size);
      int topPadding = title - rightTitle;
      rightTitleText.setPadding(0, topPadding, 0, 0);
      findViewById(R.id.activity_main_multiselect_cancel_button).setVisibility(View.GONE);
      // Feature flags must be read before initTabFragments, because the gallery arguments carry
      // multiSelectEnabled and multiSelectRestricted.
      multiSelectEnabled = ResourceUtils.getBooleanResource(this, R.bool.feature_multi_select);
      multiSelectRestricted = ResourceUtils.getBooleanResource(this, R.bool.feature_multi_select_restricted);
      exploreEnabled = ResourceUtils.getBooleanResource(this, R.bool.feature_explore);
      optimizeEnabled = ResourceUtils.getBooleanResource(this, R.bool.feature_optimize);
      multiSelectView.setOnCloseListener(() -> MainActivity.this.cancelMultiSelect());
      rightTitleText.setOnClickListener(v -> MainActivity.this.onSelectActionClicked(v));
      multiSelectCancelButton.setOnClickListener(v -> MainActivity.this.onCancelActionClicked(v));
      powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
      pauseOnHeat = ResourceUtils.getBooleanResource(this, R.bool.feature_sync_pause_on_heat);
      toolbarController.attach(this);
      initTabFragments();
      boolean appShortcuts = ResourceUtils.getBooleanResource(this, R.bool.feature_app_shortcuts);
      // ShortcutManager and ShortcutInfo are missing on older releases, so shortcuts are only
      // published from Android O on and only when the feature is on.
      if (appShortcuts && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
         if (shortcutManager != null) {
            // Holds at most two shortcuts. If both explore and optimize are disabled, an empty
            // list is still handed to addShortcuts.
            List<ShortcutInfo> shortcuts = new ArrayList<>(2);
            if (exploreEnabled) {
               ShortcutInfo exploreShortcut = createShortcut(getString(com.renratro.android.mediabackup.vault.R.string.explore), R.drawable.ic_shortcut_explore, getString(com.renratro.android.mediabackup.vault.R.string.cta_command_launch_explore));
               shortcuts.add(exploreShortcut);
            }
            if (optimizeEnabled) {
               ShortcutInfo optimizeShortcut = createShortcut(getString(com.renratro.android.mediabackup.vault.R.string.optimize), R.drawable.ic_shortcut_optimize, getString(com.renratro.android.mediabackup.vault.R.string.cta_command_launch_optimize));
               shortcuts.add(optimizeShortcut);
            }
            // Publishing runs on a new thread, so the shortcut manager call does not block
            // onCreate.
            new Thread(() -> addShortcuts(shortcutManager, shortcuts)).start();
         }
      }
      secureApp = ResourceUtils.getBooleanResource(this, R.bool.feature_secure_app) && (Boolean) UISetting.SecureAppSwitch.getValue(this);
      // Stores the provisioning time in seconds (milliseconds / 1000), and only when no positive
      // value is saved yet. Zero or a negative value counts as unset.
      long time = (long) DeviceSetting.ProvisionSuccessTime.getValue(this);
      if (time <= 0) {
         time = System.currentTimeMillis() / 1000;
         DeviceSetting.ProvisionSuccessTime.setValue(this, time);
      }
      scheduleFamilyTooltip();
      // The receiver reacts only to the exact permission-granted action, and a null intent is
      // ignored.
      storagePermissionReceiver = new BroadcastReceiver()
      {
         @Override
         public void onReceive(Context context, Intent intent)
         {
            if (intent != null && ACTION_STORAGE_PERMISSION_GRANTED.equals(intent.getAction())) {
               restartActivity();
            }
         }
      };
      LocalBroadcastManager.getInstance(this).registerReceiver(storagePermissionReceiver,
              new IntentFilter(ACTION_STORAGE_PERMISSION_GRANTED));
      heatReceiver = new BroadcastReceiver()
      {
         @Override
         public void onReceive(Context context, Intent intent)
         {
            if (intent != null && ACTION_DEVICE_HEATED.equals(intent.getAction())) {
               setDeviceHeated(false);
            }
         }
      };
      LocalBroadcastManager.getInstance(this).registerReceiver(heatReceiver, new IntentFilter(ACTION_DEVICE_HEATED));
      // Observer callbacks reach handleObservableUpdate through update. Both observers are removed
      // again in onDestroy.
      WeeklyGoalObserver.getInstance().addObserver(this);
      scheduleNewBackupToast();
      SessionObserver.getInstance().addObserver(this);
      LocalNotificationUtil.getInstance().publish(LocalNotificationUtil.DataType.TYPE_STORAGE_SUBSCRIPTION_REMINDER);
      // From Android 12 on, this hides non-system overlay windows drawn above this window.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         Window window = getWindow();
         window.setHideOverlayWindows(true);
      }
   }

   @Override
   public void onDestroy()
   {
      // Cancels background work tagged PreFetch so it does not outlive the screen.
      AbstractWorker.cancelByTag(AbstractWorker.Tag.PreFetch);
      toolbarController.detach();
      toolbarController = null;
      LocalBroadcastManager.getInstance(this).unregisterReceiver(storagePermissionReceiver);
      WeeklyGoalObserver.getInstance().deleteObserver(this);
      SessionObserver.getInstance().deleteObserver(this);
      // Reset so that a new instance starts with no heat dialog considered shown.
      deviceHeated = false;
      LocalBroadcastManager.getInstance(this).unregisterReceiver(heatReceiver);
      // The thermal listener is added in onResume and removed only here, so it stays active while
      // the activity is paused or stopped.
      unregisterThermalListener();
      super.onDestroy();
   }

   @Override
   public void onStart()
   {
      super.onStart();
      // Until setup has completed, sends the user to the registered default launch screen and
      // finishes. The return skips the tab setup.
      if (!(boolean) DeviceSetting.SetupCompleted.getValue(getApplicationContext())) {
         launchDefaultScreen();
         finish();
         return;
      }

      // A selection left over from a share is cleared when the screen comes back.
      if (multiSelectView.getShareActive()) {
         mediaFragment.getAdapter().clearSelection();
      }
      // Picks EXPLORE only when online, explore is enabled and no tab has been chosen yet. Because
      // onResume runs afterwards, handleDeepLink can still switch to another tab.
      if (NetworkStateHolder.getInstance().isOnline() && exploreEnabled && currentTab == null) {
         bottomToolBar.setTabState(Tabs.EXPLORE, exploreEnabled, optimizeEnabled, this);
         selectTab(Tabs.EXPLORE);
      }
      toolbarController.resume();
   }

   @Override
   public void onStop()
   {
      super.onStop();
      // The badge count is broadcast each time the activity stops, whether or not it changed.
      Intent countIntent = new Intent("com.renratro.android.home.intent.sync.action.UpdateBadge");
      countIntent.putExtra(PENDING_BADGE_COUNT, pendingBadgeCount);
      LocalBroadcastManager.getInstance(this).sendBroadcast(countIntent);
      handler.removeCallbacksAndMessages(null);
   }

   @Override
   public void onResume()
   {
      super.onResume();
      // Repeated resumes do not add a second listener, because registerThermalListener checks
      // thermalListener first.
      if (pauseOnHeat) {
         registerThermalListener();
      }
      // When the credential screen returns, onActivityResult sets hasUnlocked before this onResume
      // runs, so a successful unlock is not prompted again.
      requireKeyguardUnlock();
      if (multiSelectView.getShareActive()) {
         multiSelectView.setShareActive(false);
      }
      // Any privacy state other than 1 re-runs the scheduler after 2 s. Because the scheduler
      // itself posts again with 2 s, the tooltip can appear about 4 s after resume.
      if ((int) UISetting.FaceTaggingPrivacyState.getValue(this) != 1) {
         handler.postDelayed(this::scheduleFamilyTooltip, 2000);
      }
      // handleDeepLink runs before MainActivityShown is set, so on the very first display the
      // document campaign popup branch sees false and shows nothing.
      if(!intentHandled){
         intentHandled = true;
         handleDeepLink();
      }
      UISetting.MainActivityShown.setValue(this, true);
      // Runs on every resume and creates a fresh delete dialog each time.
      registerFileListener();
   }


   @Override
   public void onBackPressed()
   {
      // On the photos tab, back first clears an active selection. The press is consumed only when
      // clearSelectionIfActive reports that it did so.
      if (onPhotosTab && mediaFragment.clearSelectionIfActive()) {
         return;
      }
      super.onBackPressed();
   }

   @Override
   public void onConfigurationChanged(@NonNull Configuration newConfig)
   {
      super.onConfigurationChanged(newConfig);
      // Rebuilds the menu and, when the banner feature is on and the view exists, reapplies the
      // banner drawable for the current tab.
      toolbarController.onConfigurationChanged();
      supportInvalidateOptionsMenu();
      if (!(ScreenViewTracker.isBannerEnabled(getApplicationContext())) || bannerView == null) {
         return;
      }
      setHolidayBanner(currentTab);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) findViewById(R.id.parent_toolbar).getLayoutParams();
      // The original scroll flags apply only when not in multi-select and scrolling is enabled.
      // Otherwise the toolbar only gets ENTER_ALWAYS.
      layoutParams.setScrollFlags(!multiSelectActive && toolbarScrollEnabled ? scrollFlags : AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
      Toolbar.LayoutParams layoutParams1 = (Toolbar.LayoutParams) titleText.getLayoutParams();
      // The title is left-aligned during multi-select to make room for the cancel button, and
      // centred otherwise.
      layoutParams1.gravity = multiSelectActive ? Gravity.START : Gravity.CENTER;
      if (onPhotosTab) {
         // During multi-select the title shows the selected count; otherwise it shows the gallery
         // title parsed as HTML.
         titleText.setText(multiSelectActive ? buildSelectionTitle(mediaFragment.getAdapter().getSelectedCount())
                 : Html.fromHtml(getString(com.renratro.android.mediabackup.vault.R.string.gallery_view)));
         toolbarController.showPhotosMenu();
         toolbarController.refreshPhotosMenu();
      }
      else {
         toolbarController.hideMenu();
      }
      multiSelectCancelButton.setVisibility(multiSelectActive ? View.VISIBLE : View.GONE);
      // The select action is shown only when every condition holds: photos tab, permission
      // granted, feature on, no active selection, and a non-empty adapter in compact zoom.
      rightTitleText.setVisibility(onPhotosTab && permissionGranted && multiSelectEnabled && !multiSelectActive &&
              mediaFragment.getAdapter() != null && mediaFragment.getAdapter().getItemCount() > 0 &&
              mediaFragment.getAdapter().isCompactZoom() ? View.VISIBLE : View.GONE);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      final int itemId = item.getItemId();
      // Only the debug logs item does anything, yet every item is reported as handled.
      if (itemId == R.id.debug_logs) {
         startActivity(new Intent(this, InAppLoggingActivity.class));
      }
      return true;
   }

   @Override
   public void onNewIntent(Intent intent)
   {
      super.onNewIntent(intent);
      // Replacing the intent and clearing intentHandled makes the next onResume parse this new
      // intent's deep link.
      setIntent(intent);
      intentHandled = false;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
      // The stored delete callback receives true only for RESULT_OK; every other result code gives
      // false.
      if (requestCode == RC_DELETE && pendingResultCallback != null) {
         pendingResultCallback.onResult(resultCode == RESULT_OK);
      }
      // Cancelling the credential screen before any successful unlock finishes every activity in
      // the task.
      if (resultCode == RESULT_CANCELED
              && requestCode == RC_DEVICE_AUTHENTICATE
              && !hasUnlocked
      ) {
         finishAffinity();
         return;
      }
      // Results other than RESULT_OK stop here.
      if(resultCode != RESULT_OK) return;
      switch (requestCode) {
         case RC_DEVICE_AUTHENTICATE:
            if (resultCode == RESULT_OK) {
               hasUnlocked = true;
            }
      }
   }

   /**
    * A count of 0 uses the "nothing selected" text. Any other count, for example 3, is formatted
    * into the selection text.
    */
   public String buildSelectionTitle(int count)
   {
      String title;
      if (count == 0) {
         title = getString(com.renratro.android.mediabackup.vault.R.string.multi_select_nothing_text);
      }
      else {
         title = getString(com.renratro.android.mediabackup.vault.R.string.multi_select_text, count);
      }
      return title;
   }

   public void initTabFragments()
   {
      mediaFragment = new MainGalleryFragment();
      Bundle args = new Bundle(7);
      args.putInt("com.renratro.android.mediabackup.vault.fragment.extra.MediaType", BitFlags.combineFlags(true, true));
      args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaOptions", false);
      args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaSelection", multiSelectEnabled);
      args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.RestrictMultiSelect", multiSelectRestricted);
      args.putSerializable("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen", UIEventScreen.Gallery);
      args.putInt("com.renratro.android.mediabackup.vault.fragment.extra.AppBarLayoutId", R.id.activity_main_header);
      Intent intent = getIntent();
      // A missing intent or a missing extra both resolve to true.
      args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.FetchChangesFromServer",
              intent != null ? intent.getBooleanExtra(EXTRA_REFRESH_FROM_SERVER, true) : true);
      mediaFragment.setArguments(args);
      // Gallery pull-to-refresh ends in refreshGallery, which refreshes the adapter.
      mediaFragment.setRefreshCallback(MainActivity.this::refreshGallery);
      // Each fragment is created once here and reused. selectTab adds it on first use and
      // afterwards only hides and shows it.
      tabInfos = new HashMap<>(4);
      tabInfos.put(Tabs.PHOTOS,
              new TabInfo(mediaFragment, com.renratro.android.mediabackup.vault.R.string.gallery_view, R.id.activity_main_gallery));
      tabInfos.put(Tabs.EXPLORE,
              new TabInfo(new ExploreFragment(), com.renratro.android.mediabackup.vault.R.string.explore_root_title,
                      R.id.activity_main_explore));
      tabInfos.put(Tabs.OPTIMIZE,
              new TabInfo(new OptimizeStorageFragment(), com.renratro.android.mediabackup.vault.R.string.optimize, R.id.activity_main_optimize));
      tabInfos.put(Tabs.ACCOUNT, new TabInfo(new AccountFragment(), com.renratro.android.mediabackup.vault.R.string.account_screen, R.id.activity_main_settings));
   }

   /**
    * Hands the files returned by the query to the delete confirm dialog
    */
   private void registerFileListener()
   {
      // Replaces any dialog from an earlier resume.
      deleteDialog = new DeleteConfirmDialog(this, false, UIEventScreen.Gallery, "");
      List<MediaFile> files = new MediaFileQuery(this).queryCancelledFiles();
      // Only a non-empty query result is passed on, with notifyFilesAdded as the callback that
      // receives the files.
      if (!files.isEmpty())
         deleteDialog.cancelSync(
                 files,
                 this::notifyFilesAdded);
   }

   @Override
   public void onIndexChanged(int count)
   {
      // The adapter can be null before the gallery view exists, and then nothing happens.
      MediaGridAdapter2 adapter = mediaFragment.getAdapter();
      if (adapter != null) {
         // An empty gallery hides the select action and drops any selection.
         if (count == 0) {
            rightTitleText.setVisibility(View.GONE);
            adapter.clearSelection();
         }
         supportInvalidateOptionsMenu();
      }
   }

   @Override
   public void onPermissionStateRefreshed(boolean granted, boolean fromOnResume)
   {
      permissionGranted = granted;
      if (granted == false) {
         rightTitleText.setVisibility(View.GONE);
         // The permission-denied panel covers the tabs while permission is missing.
         findViewById(R.id.activity_main_permission_denied_fragment).setVisibility(View.VISIBLE);
      }
      else {
         findViewById(R.id.activity_main_permission_denied_fragment).setVisibility(View.GONE);
         if (onPhotosTab) {
            toolbarController.showPhotosMenu();
         }
         // When the superclass reports the permission denied or needing settings, this branch
         // resets RefreshOptimizeApiDone. It then deletes the pending files of the generated media
         // types from the database, stops a running sync and restarts the activity.
         if (isPermissionDenied() || isSettingsRequired()) {
            logger.d("MainActivity Permission denied before SyncWorker ForceSync");
            UISetting.RefreshOptimizeApiDone.setValue(this, false);
            ArrayList<MediaType> mediaTypes = (ArrayList<MediaType>) MediaType.generate(BitFlags.hasFirstFlag(1),
                    BitFlags.hasSecondFlag(2));
            List<MediaFile> mediaFiles = new MediaFileQuery(this).queryPendingFilesByType(mediaTypes);
            FileSyncDatabase.getInstance(this).deleteFiles(mediaFiles);
            if (SyncWorker.isRunning()) {
               SyncWorker.stopSync();
            }
            restartActivity();
         } else {
            // start a sync on the first run, when files are pending or without limited access
            if (firstSync || SyncStatusHelper.hasPending(this) || !PermissionCheck.isLimitedAccess()) {
               logger.d("SyncWorker has Pending Photos: " + SyncSetting.NumberPendingPhotos.getValue(this) +
                       " Videos : " + SyncSetting.NumberPendingVideos.getValue(this));
               // After the first request, later refreshes sync only when files are pending or
               // access is not limited.
               SyncWorker.requestSync(this, true);
               firstSync = false;
            }
         }
      }
   }

   @Override
   public void onZoomChanged(int count)
   {
      supportInvalidateOptionsMenu();
   }

   @Override
   public void onStateChanged(boolean multiSelectActive)
   {
      // The bottom toolbar is hidden only when explore or optimize is enabled; onFinished reverses
      // this under the same condition.
      if (exploreEnabled || optimizeEnabled) {
         bottomToolBar.setVisibility(View.GONE);
      }
      this.multiSelectActive = true;
      supportInvalidateOptionsMenu();
      // The multi-select view is bound with no items until onRangeChanged supplies the selection.
      multiSelectView.bind(this, null);
      multiSelectView.setVisibility(View.VISIBLE);
   }

   @Override
   public void onRangeChanged(int start, int totalItems)
   {
      titleText.setText(buildSelectionTitle(start));
      // Rebinds the multi-select view to the adapter's current selection so its actions apply to
      // those items.
      multiSelectView.bind(this, mediaFragment.getAdapter().getSelectedItems());
   }

   @Override
   public void onFinished()
   {
      // Reverses onStateChanged: clears the flag, restores the bottom toolbar, rebuilds the menu
      // and hides the unbound multi-select view.
      multiSelectActive = false;
      if (exploreEnabled || optimizeEnabled) {
         bottomToolBar.setVisibility(View.VISIBLE);
      }
      supportInvalidateOptionsMenu();
      multiSelectView.bind(this, null);
      multiSelectView.setVisibility(View.GONE);

   }

   public void launchDefaultScreen()
   {
      // The target class is looked up in ClassRegistry2 by resource id. NEW_TASK with CLEAR_TASK
      // discards the current task.
      ClassRegistry2 classRegistry = ClassRegistry2.getInstance();
      Class cls = classRegistry.getRequiredClass(R.id.default_launch_screen);
      Intent intent = new Intent(getApplicationContext(), cls);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
   }

   public void requireKeyguardUnlock()
   {
      // Prompts only when not yet unlocked, the secure app setting is on and the device has a
      // secure lock. A device without a secure lock gets no prompt.
      if (!hasUnlocked && secureApp) {
         KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
         if (keyguardManager != null && keyguardManager.isKeyguardSecure()) {
            Intent authIntent = keyguardManager.createConfirmDeviceCredentialIntent(
                    getString(com.renratro.android.mediabackup.vault.R.string.system_unlock_screen_title, getString(com.renratro.android.mediabackup.vault.R.string.app_name)),
                    getString(com.renratro.android.mediabackup.vault.R.string.system_unlock_screen_message, getString(com.renratro.android.mediabackup.vault.R.string.app_name)));
            //noinspection deprecation
            startActivityForResult(authIntent, RC_DEVICE_AUTHENTICATE);
            UiEventTracker.logScreenShownSimple(this, UIEventScreen.AppUnlock);
         }
      }
   }

   /**
    * Schedules the new backup toast when it was last shown at least three days ago
    */
   public void scheduleNewBackupToast()
   {
      // A stored date of 0 always passes the three-day test. For example, a toast last shown four
      // days ago is posted again after 1 s, provided FirstTimeNewLoadingViewShown is true.
      long lastDisplayedDate = (long) UISetting.NewBackupToastDisplayedDate.getValue(this);
      long daysToMilliSecond = TimeUnit.DAYS.toMillis(3);
      long currentTime = System.currentTimeMillis();
      if (((Boolean) UISetting.FirstTimeNewLoadingViewShown.getValue(this)) && currentTime - lastDisplayedDate >=
              daysToMilliSecond) {
         handler.postDelayed(() -> showNewBackupToast(currentTime), 1000);
      }
   }

   /**
    * Shows the new backup loading snack bar while the photos tab is open
    */
   public void showNewBackupToast(long currentTime)
   {
      // The date is saved only when the toast is actually shown, so leaving the photos tab lets
      // the next creation try again.
      if (!onPhotosTab) {
         return;
      }
      UISetting.NewBackupToastDisplayedDate.setValue(this, currentTime);
      String tipStr = getString(com.renratro.android.mediabackup.vault.R.string.new_backup_loading_tooltip);
      String boldStr = getString(com.renratro.android.mediabackup.vault.R.string.new_backup_loading_tooltip_bold);
      // The snackbar is anchored to the bottom toolbar. The text from highlightMatch uses the bold
      // string, and the LENGTH_LONG duration is replaced by 5000 ms.
      Snackbar snack = Snackbar.make(findViewById(R.id.bottom_toolbar),
              AppUtils.highlightMatch(tipStr, boldStr), Snackbar.LENGTH_LONG);
      snack.setDuration(5000);
      snack.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.neutral_gray));
      TextView snackbarText = snack.getView().findViewById(R.id.snackbar_text);
      snackbarText.setTextColor(Color.BLACK);
      snack.show();
   }

   @Override
   public void update(Observable observable, Object o)
   {
      // update can invoke from worker thread
      new Handler(Looper.getMainLooper()).post(() ->
              handleObservableUpdate(observable, o));
   }

   public void handleObservableUpdate(Observable observable, Object o)
   {
      // Any session update restarts the app from SplashActivity in a new, cleared task and
      // finishes this activity.
      if (observable instanceof SessionObserver) {
         Intent launchIntent = new Intent(getApplicationContext(), SplashActivity.class);
         launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
         startActivity(launchIntent);
         finish();
      }
      else if (observable instanceof WeeklyGoalObserver) {
         // The payload is cast without a check. Only TYPE_GO_TO_OPTIMIZE switches tabs.
         WeeklyGoalObserver.DataType reminderType = (WeeklyGoalObserver.DataType) o;
         if (reminderType == WeeklyGoalObserver.DataType.TYPE_GO_TO_OPTIMIZE) {
            bottomToolBar.setTabState(Tabs.OPTIMIZE, exploreEnabled, optimizeEnabled, this);
            selectTab(Tabs.OPTIMIZE);
         }
      }
   }

   /**
    * Launch Intent based on deep link uri
    */
   public void handleDeepLink()
   {
      // The host picks the tab, and the path loses its first slash. For example, "/people/42"
      // becomes "people/42"; no data at all gives null for both.
      Intent intent = getIntent();
      Uri uriData = intent.getData();
      String hostName = uriData == null ? null : uriData.getHost();
      String callToAction = uriData == null || uriData.getPath() == null ?
              null : uriData.getPath().replaceFirst("/", "");
      if (getString(com.renratro.android.mediabackup.vault.R.string.cta_open_explore).equalsIgnoreCase(hostName) ||
              getString(com.renratro.android.mediabackup.vault.R.string.cta_organize).equalsIgnoreCase(hostName)) {
         // Album and face-tagging workers are scheduled only if their features are on, but the
         // explore prefetch is always scheduled, once per instance.
         if (!exploreWorkersScheduled) {
            if (ResourceUtils.getBooleanResource(this, R.bool.feature_album)) {
               AlbumSyncWorker.scheduleIfEnabled(this);
            }
            if (ResourceUtils.getBooleanResource(this, R.bool.feature_face_tagging)) {
               FaceTaggingDataWorker.scheduleFetch();
            }
            exploreWorkersScheduled = true;
            PreFetchExploreDataWorker.schedule();
         }
         if (!TextUtils.isEmpty(callToAction)) {
            // "people/42" yields the selection ("people", "42"), while "people" alone yields
            // ("people", null).
            String[] tokens = callToAction.split("/");
            ExploreFragment fragment = (ExploreFragment) tabInfos.get(Tabs.EXPLORE).getTabFragment();
            fragment.setPendingSelection(tokens[0], tokens.length > 1 ? tokens[1] : null);
         }
         bottomToolBar.setTabState(Tabs.EXPLORE, exploreEnabled, optimizeEnabled, this);
         selectTab(Tabs.EXPLORE);
      }
      else if (getString(com.renratro.android.mediabackup.vault.R.string.cta_optimize_storage).equalsIgnoreCase(hostName)) {
         if (!preFetchStarted) {
            PreFetchOptimizeDataWorker.schedule();
            preFetchStarted = true;
         }
         bottomToolBar.setTabState(Tabs.OPTIMIZE, exploreEnabled, optimizeEnabled, this);
         if (!TextUtils.isEmpty(callToAction)) {
            OptimizeStorageCache.getInstance().setOpenedFromNotification(true);
            Class<?> cls;
            // Identical or similar image paths open the grouped view, the free-up-space path opens
            // its own screen, and any other path opens the category screen.
            if (getString(com.renratro.android.mediabackup.vault.R.string.cta_optimize_storage_identical_images).equalsIgnoreCase(callToAction)
                    || getString(com.renratro.android.mediabackup.vault.R.string.cta_optimize_storage_similar_images).equalsIgnoreCase(callToAction)) {
               cls = OptimizeGroupedImagesActivity.class;

            }
            else if (getString(com.renratro.android.mediabackup.vault.R.string.cta_optimize_free_up_space).equalsIgnoreCase(callToAction)) {
               cls = FreeUpSpaceActivity.class;
            }
            else {
               cls = OptimizeCategoryActivity.class;
            }
            final Intent launchIntent = new Intent(this, cls);
            // The path is passed on as the image tag, with an empty title and the
            // push-notification marker.
            launchIntent.putExtra(EXTRA_TITLE, "");
            launchIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification", true);
            launchIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.OptimizationImageTag", callToAction);
            startActivity(launchIntent);
         }
         // The optimize tab is selected after the sub-screen starts, so it sits underneath when
         // the user goes back.
         selectTab(Tabs.OPTIMIZE);
      }
      else if (getString(com.renratro.android.mediabackup.vault.R.string.cta_account).equalsIgnoreCase(hostName)) {
         bottomToolBar.setTabState(Tabs.ACCOUNT, exploreEnabled, optimizeEnabled, this);
         selectTab(Tabs.ACCOUNT);
      }
      else {
         // Any other host, including an intent with no data, lands on the photos tab.
         bottomToolBar.setTabState(Tabs.PHOTOS, exploreEnabled, optimizeEnabled, this);
         selectTab(Tabs.PHOTOS);
         // Unlike the other hosts, the collage host match is case-sensitive.
         if (getString(com.renratro.android.mediabackup.vault.R.string.cta_collage_host).equals(hostName) && callToAction != null) {
            // Matches when the stripped path is a suffix of the configured download path.
            if (getString(com.renratro.android.mediabackup.vault.R.string.cta_collage_download_path).endsWith(callToAction)) {
               String fullUri = uriData.toString();
               String uri = "https://" + fullUri.substring(fullUri.indexOf("d=") + 2);
               CollageDownloader.downloadCollage(this, uri);
            }
            else {
               //Web URL but collage flow
               Intent launchIntent = new Intent(this, LaunchWebViewActivity.class);
               launchIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.HideWebViewTitleBar", true);
               launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               // Other collage paths open the web view with the original URI.
               launchIntent.setData(uriData);
               startActivity(launchIntent);
            }
         }
         else if (ResourceUtils.getBooleanResource(this, R.bool.feature_document_backup_campaign)) {
            // The campaign host shows the popup until it has been marked shown, and shows the info
            // dialog after that.
            if (hostName != null && getString(com.renratro.android.mediabackup.vault.R.string.cta_cloud_backup_documents_popup_campaign).equals(hostName)) {
               if(!(boolean)UISetting.DocumentBackupCampaignPopShown.getValue(this)){
                  new DocumentBackupPopup(this, true).show();
               }
               else {
                  new DocumentBackupInfoDialog(this).show();
               }
            }
            else if ((boolean)UISetting.MainActivityShown.getValue(this)){
               if(!(boolean)UISetting.DocumentBackupCampaignPopShown.getValue(this)) {
                  new DocumentBackupPopup(this, false).show();
               }

             }
         }
      }
   }

   @Override
   public void selectTab(Tabs tab)
   {
      // Pending analytics events are flushed before switching.
      AnalyticsTracker2.flush();
      TabInfo tabInfo = tabInfos.get(tab);
      if (tabInfo == null) {
         throw new IllegalStateException("We don't have a tab: " + tab);
      }
      onPhotosTab = tab == Tabs.PHOTOS;
      titleText.setText(Html.fromHtml(getString(tabInfo.getTabTitle())));
      // Scrolling is re-enabled on every switch; the account branch below turns it off again.
      setToolbarScrollable(true);
      // Only explore receives the search container; every other tab hides it.
      if (tabInfo.getTabFragment() instanceof ExploreFragment) {
         ((ExploreFragment) tabInfo.getTabFragment()).setSearchContainer(searchContainer);
      }
      else {
         searchContainer.setVisibility(View.GONE);
      }

      // With the banner enabled, the banner is resized and the toolbar pushed down before the
      // tab-specific image is set.
      if (ScreenViewTracker.isBannerEnabled(getApplicationContext())) {
         bannerView.setVisibility(View.VISIBLE);
         RelativeLayout.LayoutParams toolbarParam = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
         RelativeLayout.LayoutParams bannerParam = (RelativeLayout.LayoutParams) findViewById(R.id.banner).getLayoutParams();
         int height = (int) getResources().getDimension(R.dimen.toolbar_banner_height);
         bannerParam.height = height;
         toolbarParam.topMargin = (int) getResources().getDimension(R.dimen.toolbar_banner_title_margin_top);
         setHolidayBanner(tabInfo);
         findViewById(R.id.banner).setLayoutParams(bannerParam);
         toolbar.setLayoutParams(toolbarParam);
      }
      // The fragment is looked up by its class-name tag. On first use it is added and none of the
      // refresh calls below run, so workersStarted keeps the value from the previous switch.
      if (getSupportFragmentManager().findFragmentByTag(tabInfo.getTabFragment().getClass().getName()) == null) {
         getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
         getSupportFragmentManager().beginTransaction().replace(tabInfo.getTabContainerId(),
                 tabInfo.getTabFragment(),
                 tabInfo.getTabFragment().getClass().getName()).commit();
      }
      else if (tabInfo.getTabFragment() instanceof OptimizeStorageFragment) {
         getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
         workersStarted = ((OptimizeStorageFragment) tabInfo.getTabFragment()).retryBackupCheck();
      }
      else if (tabInfo.getTabFragment() instanceof ExploreFragment) {
         getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
         workersStarted = ((ExploreFragment) tabInfo.getTabFragment()).refreshExploreScreen();
      }
      else if (tabInfo.getTabFragment() instanceof AccountFragment) {
         // The account tab sets FLAG_SECURE and stops toolbar scrolling.
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
         setToolbarScrollable(false);
         workersStarted = ((AccountFragment) tabInfo.getTabFragment()).isContextGone();
      }
      else if (tabInfo.getTabFragment() instanceof MainGalleryFragment) {
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
         workersStarted = ((MainGalleryFragment) tabInfo.getTabFragment()).isPrefetching();

      }
      // If not limited access, the activity restarts. With limited access and no full-access
      // request pending, storage permission is requested; otherwise the pending mark is cleared.
      if (workersStarted) {
         if (!PermissionCheck.isLimitedAccess()) {
            restartActivity();
         }
         else {
            if (!isFullAccessPending()) {
               PermissionCheck.requestStoragePermissions(this);
            }
            else {
               setFullAccessPending(false);
            }
         }
      }
      // Re-selecting the current tab hides and then shows the same fragment, and its container is
      // set to GONE before being made visible again below.
      if (currentTab != null) {
         if (currentTab.getTabFragment() instanceof OptimizeStorageFragment) {
            ((OptimizeStorageFragment) currentTab.getTabFragment()).pauseOptimizeAnimation();
         }
         getSupportFragmentManager()
                 .beginTransaction()
                 .hide(currentTab.getTabFragment())
                 .show(tabInfo.getTabFragment())
                 .commit();
         findViewById(currentTab.getTabContainerId()).setVisibility(View.GONE);
      }

      // Runs after the fragment-specific branches, so the photos tab always ends with FLAG_SECURE
      // cleared even though the gallery branch set it.
      if (isOnPhotosTab()) {
         getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
         UiEventTracker.logScreenShownSimple(this, UIEventScreen.Gallery);
         if (mediaFragment != null) {
            mediaFragment.onTabShown();
         }
      }
      else {
         mediaFragment.onSelectionStarted();
      }
      // The tab is recorded before its container is shown and faded in, and the menu is rebuilt
      // from the new state.
      currentTab = tabInfo;
      findViewById(tabInfo.getTabContainerId()).setVisibility(View.VISIBLE);
      findViewById(tabInfo.getTabContainerId()).startAnimation(fadeInAnimation);
      supportInvalidateOptionsMenu();
   }

   /**
    * Returns false when there is no gallery fragment. Otherwise returns true when the adapter is
    * missing or nothing is selected.
    */
   public boolean isGalleryEmpty()
   {
      if (mediaFragment == null) {
         return false;
      }
      final MediaGridAdapter2 mediaFragmentAdapter = mediaFragment.getAdapter();
      final List<?> selectedParcelables = mediaFragmentAdapter != null ? mediaFragmentAdapter.getSelectedParcelables() : null;
      return (selectedParcelables == null || selectedParcelables.isEmpty());
   }

   /**
    * Pairs a tab's fragment with its title string resource and its container view id; the fields
    * are not changed after construction.
    */
   public static class TabInfo
   {

      public Fragment fragment;
      public int titleRes;
      public int containerId;

      public TabInfo(Fragment fragment, @StringRes int titleRes, @IdRes int containerId)
      {
         this.fragment = fragment;
         this.titleRes = titleRes;
         this.containerId = containerId;
      }

      public int getTabContainerId()
      {
         return containerId;
      }

      public Fragment getTabFragment()
      {
         return fragment;
      }

      public int getTabTitle()
      {
         return titleRes;
      }
   }

   /**
    * Schedules the family and friends tooltip when it has not been shown yet
    */
   public void scheduleFamilyTooltip(){
      // Needs all of: a privacy state other than -2, the first file sync done, and a display date
      // still at 0. The tooltip is then shown 2 s later.
      long lastDisplayedDate = (long) UISetting.FamilyFriendsToolTipDisplayedDate.getValue(this);
      if ((int) UISetting.FaceTaggingPrivacyState.getValue(getApplicationContext()) != -2 &&
              ((boolean) FileSyncSetting.FirstFileSyncTaskDone.getValue(this) && lastDisplayedDate == 0)) {
         Runnable runnable = this::showFamilyFriendsTooltip;
         handler.postDelayed(runnable, 2000);
      }
   }

   /**
    * Shows the family and friends tooltip on the bottom toolbar while the photos tab is open
    */
   public void showFamilyFriendsTooltip()
   {
      try {
         // Off the photos tab nothing is saved, so a later resume can schedule it again.
         if (!onPhotosTab) {
            return;
         }
         // The date is saved before the tooltip is built, so a failure below still counts as shown
         // and is not retried.
         UISetting.FamilyFriendsToolTipDisplayedDate.setValue(this, System.currentTimeMillis());
         String title = getString(com.renratro.android.mediabackup.vault.R.string.friends_family_tooltip_title);
         SpannableString ss2 = new SpannableString(getString(com.renratro.android.mediabackup.vault.R.string.friends_family_tooltip, title));
         // The bold span covers the first title.length() characters, which matches the title only
         // if the formatted string starts with it.
         ss2.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         // The tooltip is anchored to the explore item inside the bottom toolbar.
         TooltipFactory.createSpannableTooltip(bottomToolBar.findViewById(R.id.feature_explore), ss2,
                 218, this).show();
      }
      catch (Exception e) {
         // Failures are logged and not rethrown, so a missing anchor does not crash the screen.
         logger.t("Error displaying Family & Friends ToolTip" + e.getMessage());
      }
   }

   public boolean isMultiSelectActive()
   {
      return multiSelectActive;
   }

   public ShortcutInfo createShortcut(String shortLabel, int drawable, String data)
   {
      // The short label also serves as the shortcut id. The intent reopens this activity with the
      // data URI, which handleDeepLink then parses.
      return new ShortcutInfo.Builder(this, shortLabel)
              .setShortLabel(shortLabel)
              .setIcon(Icon.createWithResource(this, drawable))
              .setIntent(new Intent(this, MainActivity.class)
                      .setAction(Intent.ACTION_VIEW)
                      .setData(Uri.parse(data)))
              .build();
   }

   public void refreshGallery()
   {
      mediaFragment.getAdapter().refresh();
   }

   public void cancelMultiSelect()
   {
      mediaFragment.getAdapter().clearSelection();
   }

   public boolean isOnPhotosTab()
   {
      return onPhotosTab;
   }

   public boolean isPermissionDenied2()
   {
      return !permissionGranted;
   }


   @Override
   public void requestMediaDelete(PendingIntent pi, ResultCallback callback)
   {
      // Only one callback is kept; a second request before the result replaces the first.
      pendingResultCallback = callback;
      MediaDeleteLauncher.requestDelete(this, pi);
   }

   public void startBackgroundSync()
   {
      // Called on a background thread from notifyFilesAdded, so the cloud storage update runs off
      // the main thread.
      MediaFileSyncClient client = new MediaFileSyncClient(this);
      MediaFileSyncHelper.updateCloudStorageInfo(this, client);
   }

   public void setHolidayBanner(TabInfo tabInfo)
   {
      // Does nothing before the first tab is chosen. Each fragment type gets its own drawable, and
      // any other type, such as optimize, gets the default one.
      if (tabInfo == null) {
         return;
      }

      if (tabInfo.getTabFragment() instanceof ExploreFragment) {
         FS.Resources_setImageResource(bannerView, R.drawable.ic_holiday_gingerbread);
      }
      else if (tabInfo.getTabFragment() instanceof MainGalleryFragment) {
         FS.Resources_setImageResource(bannerView, R.drawable.ic_holiday_canes);
      }
      else if (tabInfo.getTabFragment() instanceof AccountFragment) {
         FS.Resources_setImageResource(bannerView, R.drawable.ic_holiday_stars);
      }
      else {
         FS.Resources_setImageResource(bannerView, R.drawable.ic_holiday_lights);
      }
   }

   public void setToolbarScrollable(boolean shouldScroll)
   {
      // The flag takes effect only when the menu rebuild reaches onCreateOptionsMenu.
      toolbarScrollEnabled = shouldScroll;
      supportInvalidateOptionsMenu();
   }

   public static void addShortcuts(ShortcutManager shortcuts, List<ShortcutInfo> shortcutsList)
   {
      // Called from the thread started in onCreate.
      shortcuts.addDynamicShortcuts(shortcutsList);
   }

   private void registerThermalListener(){
      // Thermal listeners exist from Android Q on. The null check keeps each resume from adding a
      // duplicate.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && powerManager != null && thermalListener == null){
         thermalListener = status -> onThermalStatusChanged(status);
         powerManager.addThermalStatusListener(thermalListener);
      }
   }

   private void unregisterThermalListener(){
      // Clearing the field lets a later resume register again.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && powerManager != null && thermalListener != null){
         powerManager.removeThermalStatusListener(thermalListener);
         thermalListener = null;
      }
   }

   public void onThermalStatusChanged(int status){
      // Only SEVERE records the high temperature, broadcasts a settings change and shows the
      // dialog if it is not already up. The statuses between NONE and SEVERE, and those above it,
      // do nothing.
      if (status == PowerManager.THERMAL_STATUS_SEVERE){
         SyncSetting.HighTemperatureRecorded.setValue(MainActivity.this, true);
         SyncDeviceSetting.DeviceWasHeated.setValue(this, true);
         LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("com.renratro.android.home.intent.sync.action.SyncSettingsChanged"));
         if(!deviceHeated){
            showHeatWarning();
         }
      }
      // Back at NONE, the flag is cleared and a sync is requested if none is running.
      if (status == PowerManager.THERMAL_STATUS_NONE){
         SyncSetting.HighTemperatureRecorded.setValue(getBaseContext(), false);
         if(!SyncWorker.isRunning()){
            SyncWorker.requestSync(this, true);
         }
      }
   }

   void setDeviceHeated(boolean heated){
      deviceHeated = heated;
   }

   public void showHeatWarning(){
      DialogContent dialogContent = new DialogContent();
      dialogContent.iconResId = R.drawable.ic_popup_error;
      dialogContent.title =
              getString(com.renratro.android.mediabackup.vault.R.string.new_backup_dialog_limited_access_header);
      dialogContent.message =
              getString(com.renratro.android.mediabackup.vault.R.string.backup_dialog_paused_device_heated_popup_description);
      dialogContent.buttonText = getString(com.renratro.android.mediabackup.vault.R.string.generic_dialog_okay);
      // The dialog is built once with the first content and reused afterwards.
      if(heatDialog == null){
         heatDialog = new ErrorDialog(this, null, dialogContent);
      }
      heatDialog.setCancelable(false);
      heatDialog.setOnDismissListener(DialogInterface::dismiss);
      heatDialog.setOnCancelListener(DialogInterface::dismiss);
      // deviceHeated becomes true only when the dialog really appears, not when it is already
      // showing or the activity is finishing.
      if (!isFinishing() && !heatDialog.isShowing()) {
         deviceHeated = true;
         heatDialog.show();
      }
      // This uses a new handler, not the shared one, so onStop does not remove the 5 s
      // auto-dismiss.
      new Handler().postDelayed(
              () -> dismissHeatDialog(), 5000L);
   }

   public void dismissHeatDialog(){
      // Only reached through the runnable posted after heatDialog was created.
      if(heatDialog.isShowing()){
         heatDialog.dismiss();
      }
   }

   public void restartActivity()
   {
      // A sync is requested, then the activity relaunches with the same intent. The new instance
      // starts with intentHandled false and handles the deep link again.
      SyncWorker.requestSync(this, true);
      finish();
      startActivity(getIntent());
   }

   /**
    * Removes the returned files from the database and refreshes the cloud storage info.
    */
   public void notifyFilesAdded(UIEventAction action, ArrayList<MediaFile> mediaFiles){
      // Null or empty lists are ignored. Otherwise the deleted files are removed from the database
      // and the cloud storage refresh runs on a new thread.
      if(mediaFiles != null && !mediaFiles.isEmpty()){
         FileSyncDatabase.getInstance(this).deleteDeletedFiles(mediaFiles);
         System.out.println("here! Files notified succesfully");
         new Thread(this::startBackgroundSync).start();
      }
   }

   public void setPendingBadgeCount(int count){
      pendingBadgeCount = count;
   }
}
