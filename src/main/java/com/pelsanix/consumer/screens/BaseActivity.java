/*
 * Gives drawer-based screens a shared base. After the subclass sets its layout, onPostCreate
 * expects a DrawerLayout as the first child of the content view and then wires up the top bar.
 * When a drawer menu is enabled, it also inflates the navigation drawer, fills it with the menu
 * entries allowed for this device and account, and watches league notifications to flag friend
 * invites. The login check runs in onCreate and again on every resume, and starts LoginActivity
 * when no account exists. On resume the activity registers itself with the application as
 * connection listener, so network changes slide an internet warning banner in or out. The top bar
 * setters depend on generateTopBar having run, and onDestroy releases listeners, adapters and view
 * references.
 */
package com.pelsanix.consumer.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.arch.lifecycle.ViewModelProviders;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsanix.consumer.BaseLocaleActivity;
import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.dependencyinjection.DependencyInjectionApplication;
import com.pelsanix.consumer.core.enumeration.MenuItem;
import com.pelsanix.consumer.core.enumeration.NotificationType;
import com.pelsanix.consumer.core.models.league.UserNotification;
import com.pelsanix.consumer.core.picasso.CircleTransform;
import com.pelsanix.consumer.core.utility.AppAccountManager;
import com.pelsanix.consumer.core.utility.FontManager;
import com.pelsanix.consumer.core.utility.GenericUtility;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.screens.leagues.LeaguesActivity;
import com.pelsanix.consumer.screens.leagues.LeaguesViewModel;
import com.pelsanix.consumer.screens.login.LoginActivity;
import com.pelsanix.consumer.screens.sync.SyncActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedList;

import javax.inject.Inject;

public abstract class BaseActivity extends BaseLocaleActivity implements ConnectionReceiver.ConnectionReceiverListener {

    /**
     * Translation in pixels that puts the internet warning above its resting spot on the first
     * hide, where no animation runs; BaseAuthActivity reuses it.
     */
    public static final float NO_INTERNET_OFFSCREEN_Y = -110f;
    /**
     * Slide duration in milliseconds for the internet warning in both directions, shared with
     * BaseAuthActivity.
     */
    public static final long NO_INTERNET_ANIMATION_DURATION = 500;

    private ViewGroup _topBarLayout;
    private TextView _pageTitle;
    private ViewGroup _navigationLayout;
    private ListView _drawerList;
    private DrawerLayout _drawerLayout;
    private ImageView _toggleHelp;
    private ImageView _toggleMenu;
    private ImageView _playerImage;
    private View _menuTouchMask;
    private MenuAdapter _menuAdapter;
    private View _offlineWarningOverlay;
    private View _warningOverlay;
    private View _topBarBackgroundView;
    private View _topBarSeparatorView;

    /**
     * When false, the menu toggle is hidden and generateNavigation and checkIfHasNotifications
     * never run, so _drawerList, _menuAdapter, _playerImage and _navigationLayout stay null.
     */
    private boolean mHasDrawerMenu;
    /**
     * Menu entry this screen stands for; null means none, so every menu click starts a new
     * activity instead of recreating this one.
     */
    private MenuItem mCurrentMenuItem;
    /**
     * Lets the first hide place the banner off screen at once instead of animating it; cleared
     * after the first showInternetWarning call of any kind.
     */
    private boolean mFirstAnimate = true;

    /**
     * Name passed by the subclass, shown as the default page title and used in the disposal log
     * line.
     */
    private final String _activityName;

    /**
     * Assigned from its provider by BaseActivity_MembersInjector; confirmLogin reads it from
     * onCreate on, so it must be set before then.
     */
    @Inject
    AppAccountManager appAccountManager;
    /**
     * Obtained in onCreate, scoped to this activity so it survives configuration changes;
     * checkIfHasNotifications observes its notifications.
     */
    LeaguesViewModel leaguesViewModel;

    private TextView backButton;
    private TextView editIcon;

    public BaseActivity(String activityName) {
        this(activityName, true, null);
    }

    public BaseActivity(String activityName, MenuItem currentMenuItem) {
        this(activityName, true, currentMenuItem);
    }

    /**
     * The two shorter constructors always pass true for hasDrawerMenu.
     */
    public BaseActivity(String activityName, boolean hasDrawerMenu, MenuItem currentMenuItem) {

        this.mHasDrawerMenu = hasDrawerMenu;
        this.mCurrentMenuItem = currentMenuItem;

        // Injection runs here, before any lifecycle callback, so appAccountManager is ready when
        // onCreate calls confirmLogin.
        DependencyInjectionApplication.getComponent().inject(this);

        _activityName = activityName;
    }

    /**
     * Drops listeners, adapters and view references after the framework teardown. Each view is
     * null-checked because it exists only if onPostCreate found a DrawerLayout or a session top
     * bar was built.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        LoggingUtility.write(_activityName + " is been disposed.");

        appAccountManager = null;
        leaguesViewModel = null;

        mCurrentMenuItem = null;
        _menuAdapter = null;
        _playerImage = null;
        _toggleHelp = null;
        _toggleMenu = null;
        _offlineWarningOverlay = null;
        _warningOverlay = null;
        _topBarSeparatorView = null;
        _topBarBackgroundView = null;

        // backButton and editIcon exist only after setTopBarForSessionDetails ran with isReadOnly
        // false.
        if (backButton != null) {
            backButton.setOnClickListener(null);
            backButton = null;
        }

        if (editIcon != null) {
            editIcon.setOnClickListener(null);
            editIcon = null;
        }

        if (_menuTouchMask != null) {
            _menuTouchMask.setOnClickListener(null);
            _menuTouchMask = null;
        }

        // Detaching the click listener releases the lambda that calls back into this activity.
        if (_drawerList != null) {
            _drawerList.setOnItemClickListener(null);
            _drawerList.setAdapter(null);
            _drawerList = null;
        }

        // removeAllViews on the drawer also removes the inflated navigation panel along with the
        // subclass content.
        if (_drawerLayout != null) {
            _drawerLayout.removeAllViews();
            _drawerLayout = null;
        }

        if (_topBarLayout != null) {
            _topBarLayout.removeAllViews();
            _topBarLayout = null;
        }

        if (_navigationLayout != null) {
            _navigationLayout.removeAllViews();
            _navigationLayout = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before onPostCreate, where checkIfHasNotifications observes it.
        leaguesViewModel = ViewModelProviders.of(this).get(LeaguesViewModel.class);

        // A redirect to login does not finish this activity, so its setup continues.
        confirmLogin();
    }

    /**
     * Runs after the subclass has set its content view in onCreate, so the layout root can be
     * inspected here.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        ViewGroup contentView = findViewById(android.R.id.content);
        // The layout root must be a DrawerLayout; otherwise no top bar or menu is built, every top
        // bar field stays null, and a red error label is appended instead.
        if (contentView.getChildAt(0) instanceof DrawerLayout) {
            _drawerLayout = (DrawerLayout) contentView.getChildAt(0);

            generateTopBar();
            if (mHasDrawerMenu) {
                generateNavigation();
                // Notifications are watched only with a drawer, because the observer writes into
                // _menuAdapter.
                checkIfHasNotifications();
            }

            LoggingUtility.write("Resources injected (top bar etc)");
        }
        else {
            contentView.addView(generateInheritanceError());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers on each resume so onNetworkConnectionChanged can move this activity's banner.
        PelsaNixApplication.getInstance().setConnectionListener(this);

        // Checked again so an account removed while the activity was in the background sends the
        // user to login on return.
        confirmLogin();

        // Matches the banner to the current offline state; when online on the first resume, it
        // snaps off screen without animating.
        showInternetWarning(RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext()));
    }

    /**
     * Back first removes a recorded offline overlay and only otherwise leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (_offlineWarningOverlay != null) {
            removeOfflineWarning();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Ignores a null title and does nothing before generateTopBar has found the title view.
     */
    public void setPageTitle(String title) {
        if (title != null && _pageTitle != null) {
            _pageTitle.setText(title);
        }
    }

    /**
     * Restyles the top bar for a session: mixed-case title on the given color with the separator
     * shown. Unless read-only, it adds an icon-font back chevron on the left and a cog edit button
     * on the right, in place of the menu and help toggles. Needs generateTopBar to have run and,
     * when buttons are built, non-null runnables.
     */
    public void setTopBarForSessionDetails(String sessionTitle, int backgroundColor, final Runnable backClick, final Runnable editClick, boolean isReadOnly) {
        _pageTitle.setText(sessionTitle);
        _pageTitle.setAllCaps(false);
        _topBarBackgroundView.setBackgroundColor(backgroundColor);
        _topBarSeparatorView.setVisibility(View.VISIBLE);

        if (!isReadOnly) {
            backButton = new TextView(getApplicationContext());

            Typeface backTypeface = FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
            backButton.setTypeface(backTypeface);
            backButton.setText(getString(R.string.fa_chevron_left));
            backButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // getDimension already returns pixels, so the size is given in COMPLEX_UNIT_PX to
            // avoid scaling it twice.
            backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.top_bar_icon_size));
            backButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            backButton.setOnClickListener(v -> backClick.run());

            // Left padding 0 keeps the back button at the bar's edge.
            setLeftTopBarView(backButton, 0);
            GenericUtility.increaseButtonHitArea(backButton);

            editIcon = new TextView(getApplicationContext());

            Typeface editTypeface = FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
            editIcon.setTypeface(editTypeface);
            editIcon.setText(getString(R.string.fa_cogs));
            editIcon.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            editIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.top_bar_icon_size));
            editIcon.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            editIcon.setOnClickListener(v -> editClick.run());

            setRightTopBarView(editIcon);
            GenericUtility.increaseButtonHitArea(editIcon);

            // Clears all bar padding, including the left value setLeftTopBarView just applied.
            _topBarLayout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Hides the menu toggle and inserts the view as the first child, with a fixed width, weight
     * 0.1 and start gravity, then sets only the bar's left padding. Does nothing if the top bar
     * was never built. Each call adds another view.
     */
    public void setLeftTopBarView(View view, int leftPadding) {
        if (_toggleMenu != null) {
            _toggleMenu.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen._17sdp),
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            params.weight = 0.1f;
            params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;

            view.setLayoutParams(params);
            _topBarLayout.addView(view, 0);
            _topBarLayout.setPadding(leftPadding,
                    _topBarLayout.getPaddingTop(),
                    _topBarLayout.getPaddingEnd(),
                    _topBarLayout.getPaddingBottom());
        }
    }

    /**
     * Right-side counterpart of setLeftTopBarView: hides the help toggle and appends the view last
     * with end gravity, leaving padding unchanged.
     */
    public void setRightTopBarView(View view) {
        if (_toggleHelp != null) {
            _toggleHelp.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen._17sdp),
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            params.weight = 0.1f;
            params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

            view.setLayoutParams(params);
            _topBarLayout.addView(view);
        }
    }

    /**
     * Turns the help toggle into a white help icon that runs helpClick when tapped. The drawable
     * is loaded again to tint it with a MULTIPLY filter; if that second load returns null, the
     * untinted icon set first stays.
     */
    public void showHelpBarIcon(final Runnable helpClick) {
        _toggleHelp.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), android.R.drawable.ic_menu_help));
        GenericUtility.increaseButtonHitArea(_toggleHelp);

        Drawable helpIcon = ContextCompat.getDrawable(getApplicationContext(), android.R.drawable.ic_menu_help);
        if (helpIcon != null) {
            helpIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.MULTIPLY));
            _toggleHelp.setImageDrawable(helpIcon);
        }

        _toggleHelp.setOnClickListener(v -> helpClick.run());
    }

    /**
     * INVISIBLE rather than GONE keeps a narrow empty slot; the new plain params also drop any
     * weight and gravity the toggle had.
     */
    public void hideRightBarIcon() {
        _toggleHelp.setVisibility(View.INVISIBLE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen._10sdp),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        _toggleHelp.setLayoutParams(params);
    }

    /**
     * Looks up the top bar views the subclass layout must contain; without topBarPanel or
     * pageTitle the lookups on _topBarLayout below throw a NullPointerException. The banner is
     * found here, so it only works for layouts with a DrawerLayout root.
     */
    protected void generateTopBar() {
        _topBarLayout = findViewById(R.id.topBarPanel);
        _pageTitle = _topBarLayout.findViewById(R.id.pageTitle);
        _toggleHelp = _topBarLayout.findViewById(R.id.toggleHelp);
        _toggleMenu = _topBarLayout.findViewById(R.id.menuToggle);
        _menuTouchMask = findViewById(R.id.menuTouchMask);
        _topBarBackgroundView = findViewById(R.id.topBarBackgroundView);
        _topBarSeparatorView = findViewById(R.id.topBarSeparatorView);
        _warningOverlay = findViewById(R.id.internetWarningView);

        // Ensure the top bar is in front of everything else.
        _topBarLayout.bringToFront();

        _pageTitle.setText(_activityName);

        if (mHasDrawerMenu) {
            _menuTouchMask.setOnClickListener(v -> toggleMenu());
        }
        else {
            // Hide and disable side navigation menu
            _toggleMenu.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the side drawer: inflates the navigation panel into the DrawerLayout at half the
     * screen width, fills its list with the allowed menu titles, and wires item clicks to
     * navigation. Runs after generateTopBar, since it writes _pageTitle.
     */
    protected void generateNavigation() {
        // Add the Navigation layout into the drawer.
        LinearLayout navigationDrawerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_navigation_drawer, null);
        // Inflated with a null parent, so addView supplies the DrawerLayout's default params,
        // which makes the cast below valid.
        _drawerLayout.addView(navigationDrawerLayout);

        //resize the navigationLayout to make sure we see the content
        navigationDrawerLayout.getLayoutParams().width = DrawerLayout.LayoutParams.WRAP_CONTENT;
        DrawerLayout.LayoutParams drawerParams = (DrawerLayout.LayoutParams) navigationDrawerLayout.getLayoutParams();
        // START gravity makes this child the drawer that toggleMenu opens and closes.
        drawerParams.gravity = Gravity.START;

        _navigationLayout = findViewById(R.id.navigationPanel);
        // setMinimumWidth takes pixels, so 300 is not scaled for density.
        _navigationLayout.setMinimumWidth(300);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        // The drawer takes half of the screen width.
        // This overrides the WRAP_CONTENT set above. For example, a display 1080 px wide gives a
        // 540 px drawer.
        drawerParams.width = (int) (displayMetrics.widthPixels * 0.5);

        // Searched within the drawer after the panel was added, so views inside the panel are
        // found.
        _drawerList = _drawerLayout.findViewById(R.id.navList);
        _playerImage = _drawerLayout.findViewById(R.id.navigation_profileImage);
        _pageTitle.setText(_activityName);

        ArrayList<String> filteredMenuItems = new ArrayList<>();
        // && binds tighter than ||, so each of the two lines below is one complete skip condition.
        for (MenuItem item : MenuItem.values()) {
            // remove if its sync options and not bluetooth
            // remove if it's leagues and the user is a team
            if (item.activity == SyncActivity.class && BluetoothAdapter.getDefaultAdapter() == null ||
                    item.activity == LeaguesActivity.class && appAccountManager.getIsTeam()) continue;

            filteredMenuItems.add(MenuItem.getMenuValue(item));
        }

        _menuAdapter = new MenuAdapter(getApplicationContext(), filteredMenuItems, false);

        // Apply the adapter to the nav drawer.
        _drawerList.setAdapter(_menuAdapter);

        // Set the menu item click listener.
        _drawerList.setOnItemClickListener((parent, view, position, id) -> {
            // Figure out what main menu item was clicked and navigate accordingly.
            String clickedTitle = ((TextView) view.findViewById(R.id.menuItemLabel)).getText().toString();

            handleMenuClick(clickedTitle);
            // The drawer was open for the click, so this closes it, even when another activity is
            // being started.
            toggleMenu();
        });

        // Loaded only now because _playerImage lives in the inflated drawer.
        loadPlayerImage();
    }

    /**
     * For users with a nonzero id, observes the notifications with this activity as lifecycle
     * owner. The menu's marker is lit when a friend invite is present and cleared when the list is
     * null.
     */
    protected void checkIfHasNotifications(){
        if(appAccountManager.getUserId() != 0) {
            leaguesViewModel.notifications().observe(this, userNotifications -> {
                if (userNotifications != null) {
                    _menuAdapter.toggleNotification(includesFriendRequest(userNotifications));
                } else {
                    _menuAdapter.toggleNotification(false);
                }
            });
        }
    }

    /**
     * Returns true at the first FRIEND_INVITE entry; an empty list gives false.
     */
    private boolean includesFriendRequest(LinkedList<UserNotification> notifications) {
        for (UserNotification notification : notifications) {
            if(notification.notificationType == NotificationType.FRIEND_INVITE.getNotificationType()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fetches the player's picture from the API host by player id and crops it to a circle;
     * nothing loads without an account. Example: player id 42 requests apiHost +
     * "PlayerService.php?playerID=42&isApp=1".
     */
    protected void loadPlayerImage() {
        // Display the signed-in user's image.
        if (appAccountManager.userExists()) {
            Picasso
                    .with(getApplicationContext())
                    .load(PelsaNixApplication.apiHost + "PlayerService.php?playerID=" + appAccountManager.getPlayerId() + "&isApp=1")
                    .transform(new CircleTransform())
                    .into(_playerImage);
        }
    }

    /**
     * Only starts LoginActivity; the current activity is not finished, so callers keep running
     * after a redirect.
     */
    protected void confirmLogin() {
        //Make sure the account exists.
        if (!appAccountManager.userExists()) {
            GenericUtility.ChangeActivity(getApplicationContext(), LoginActivity.class);
        }
    }

    protected int getPlayerId() {
        return appAccountManager.getPlayerId();
    }

    /**
     * Shown when the root is not a DrawerLayout, so the misuse is visible on screen; text size 24
     * is in sp and padding 50 in pixels.
     */
    private TextView generateInheritanceError() {
        TextView errorLabel = new TextView(getApplicationContext());
        errorLabel.setText(getString(R.string.app_inheritance_notDrawerLayout));
        errorLabel.setBackgroundColor(ActivityCompat.getColor(getApplicationContext(), R.color.errorRed));
        errorLabel.setTextColor(ActivityCompat.getColor(getApplicationContext(), android.R.color.white));
        errorLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        errorLabel.setTextSize(24);
        errorLabel.setPadding(50, 50, 50, 50);
        return errorLabel;
    }

    /**
     * Opens the START drawer when closed and closes it when open, both animated; valid only once
     * onPostCreate has set _drawerLayout.
     */
    private void toggleMenu() {
        boolean openingMenu = !_drawerLayout.isDrawerOpen(Gravity.START);

        if (openingMenu) {
            _drawerLayout.openDrawer(Gravity.START, true);
        }
        else {
            _drawerLayout.closeDrawer(Gravity.START, true);
        }
    }

    /**
     * Starts the activity of the clicked entry without finishing this one. Picking the current
     * screen instead finishes this one and restarts it with NEW_TASK and CLEAR_TOP. Unknown titles
     * do nothing, and any exception is printed rather than thrown.
     */
    private void handleMenuClick(String title) {
        try {
            MenuItem clickedMenuItem = MenuItem.getMenuItemByName(title);

            if (clickedMenuItem != null) {
                if (mCurrentMenuItem == null || mCurrentMenuItem != clickedMenuItem) {
                    GenericUtility.ChangeActivity(getApplicationContext(), clickedMenuItem.activity);
                }
                else {
                    // If we're already on this activity, recreate it.
                    finish();
                    GenericUtility.ChangeActivity(getApplicationContext(), clickedMenuItem.activity, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }

                LoggingUtility.write("Navigating to '" + clickedMenuItem.title + "'.");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Callback will be triggered when there is a change in
     * network connection
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            LoggingUtility.write("## Network Connection Lost ##");
            showInternetWarning(true);
        }
        else {
            LoggingUtility.write("## Network Connection Re-Established ##");
            showInternetWarning(false);
        }
    }

    /**
     * Slides the banner on the Y axis. Showing makes it VISIBLE and animates to translation 0;
     * hiding animates it up and sets it GONE at the end. Nothing happens while _warningOverlay is
     * null.
     */
    private void showInternetWarning(boolean show) {
        if (show) {
            // Show & animate the internet warning.
            if (_warningOverlay != null) {
                _warningOverlay.setVisibility(View.VISIBLE);
                // setListener(null) removes a hide listener left on the animator, which would
                // otherwise set the view GONE when this show ends.
                _warningOverlay.animate()
                        .translationY(0f)
                        .setDuration(NO_INTERNET_ANIMATION_DURATION)
                        .setListener(null);
            }
        }
        else {
            if (_warningOverlay != null) {
                // The first hide jumps straight off screen; later hides move up by the measured
                // height, for example a 120 px banner ends at translation -120.
                if (mFirstAnimate) {
                    // Hide the internet warning.
                    _warningOverlay.setTranslationY(NO_INTERNET_OFFSCREEN_Y);
                }
                else {
                    // Animate the internet warning.
                    _warningOverlay.animate()
                            .translationY(-_warningOverlay.getHeight())
                            .setDuration(NO_INTERNET_ANIMATION_DURATION)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);

                                    // Null check because onDestroy may have cleared the reference
                                    // before the animation ended.
                                    if (_warningOverlay != null) {
                                        _warningOverlay.setVisibility(View.GONE);
                                        // Removed so it does not fire at the end of a later show
                                        // animation.
                                        _warningOverlay.animate().setListener(null);
                                    }
                                }
                            });
                }
            }
        }

        // Cleared after the first call, whether it showed or hid the banner.
        mFirstAnimate = false;
    }

    /**
     * The no-argument and boolean overloads use the online-required message; the string overloads
     * default forceClose to false and add the no-internet title.
     */
    public void showOfflineWarning(boolean close) {
        showOfflineWarning(PelsaNixApplication.getAppContext().getString(R.string.warning_online_to_complete_action), close);
    }

    public void showOfflineWarning() {
        showOfflineWarning(PelsaNixApplication.getAppContext().getString(R.string.warning_online_to_complete_action), false);
    }

    public void showOfflineWarning(String message) {
        showOfflineWarning(message, false);
    }

    public void showOfflineWarning(String message, boolean close) {
        showOfflineWarning(PelsaNixApplication.getAppContext().getString(R.string.warning_no_internet_connection), message, close);
    }

    /**
     * Shows a themed dialog with one OK button. With forceClose, back and outside taps cannot
     * cancel it and OK also finishes this activity; otherwise OK only dismisses it.
     */
    public void showOfflineWarning(String title, String message, boolean forceClose) {
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertTheme).create();

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        if (forceClose) {
            // The button must be pressed!
            alertDialog.setCancelable(false);
        }

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                (dialog, which) -> {
                    dialog.dismiss();
                    if (forceClose) {
                        finish();
                    }
                });

        // Show the dialog!
        alertDialog.show();
    }

    /**
     * True only while an overlay view is recorded in _offlineWarningOverlay.
     */
    public boolean isShowingOfflineWarning() {
        return _offlineWarningOverlay != null;
    }

    /**
     * Removes the recorded overlay from the content view and forgets it; does nothing when none is
     * recorded.
     */
    public void removeOfflineWarning() {
        ViewGroup contentView = findViewById(android.R.id.content);
        if (isShowingOfflineWarning()) {
            contentView.removeView(_offlineWarningOverlay);
            _offlineWarningOverlay = null;
        }
    }

    /**
     * Hides the toggle, disables the touch mask and locks the drawer closed so it cannot be swiped
     * open; activateMenu undoes all three. Both need the views found in onPostCreate.
     */
    protected void disableMenu() {
        _toggleMenu.setVisibility(View.INVISIBLE);
        _menuTouchMask.setEnabled(false);
        _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    protected void activateMenu() {
        _toggleMenu.setVisibility(View.VISIBLE);
        _menuTouchMask.setEnabled(true);
        _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

}
