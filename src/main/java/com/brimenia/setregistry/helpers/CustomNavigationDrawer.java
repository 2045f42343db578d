/*
 * Builds a MaterialDrawer navigation drawer with an account header and turns taps on its entries
 * into app actions. The constructor creates the header once from the user's name, username and
 * image URL, and setupNavigationDrawer then builds the drawer around that header and a fixed item
 * list. Each click listener passes only the tapped position to a handler. The handler's switch
 * maps numbers to actions: web pages, a custom tab, other installed apps or their store page,
 * social links, an about screen, a contact dialog, a feedback email with device details, settings,
 * or sign-out. Item order in a layout and case numbers in its handler must change together.
 */
package com.brimenia.setregistry.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.brimenia.setregistry.BuildConfig;
import com.brimenia.setregistry.LoginActivity;
import com.brimenia.setregistry.MainActivity;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.SettingsActivity;
import com.brimenia.setregistry.WebviewActivity;
import com.brimenia.setregistry.models.AccountHeaderModel;

public class CustomNavigationDrawer {
    private String profileImageUrl;
    private String username;
    private AccountHeader accountHeader;
    private Toolbar toolbar;
    private String name;
    private Activity activity;
    /**
     * Holds the same object as activity. The code uses both names interchangeably, and signout
     * relies on this when it casts context back to Activity.
     */
    private Context context;
    private AccountHeaderModel profileModel;

    /**
     * Only one profile is added, and withSelectionListEnabledForSingleProfile(false) keeps the
     * header from offering a profile switch list for it. Every listener returns false, which
     * leaves the library's default handling of the tap in place.
     */
    public CustomNavigationDrawer(final Activity activity, Toolbar toolbar, String name, String username, String profileImageUrl) {
        this.activity = activity;
        this.context = activity;
        this.toolbar = toolbar;
        this.name = name;
        this.username = username;
        this.profileImageUrl = profileImageUrl;

        accountHeader = new AccountHeaderBuilder()
                .withActivity(activity)
                .withSelectionListEnabledForSingleProfile(false)
                .addProfiles(
                        new ProfileDrawerItem().withName(name).withEmail(username).withIcon(profileImageUrl).withIdentifier(12345)
                )
                .withOnAccountHeaderProfileImageListener(new AccountHeader.OnAccountHeaderProfileImageListener() {
                    @Override
                    public boolean onProfileImageClick(View view, IProfile profile, boolean current) {
                        // Uploading needs createImageFile from MainActivity, so in any other host
                        // activity tapping the profile image does nothing here.
                        if (activity instanceof MainActivity){
                            Helpers.uploadProfileImage(activity, ((MainActivity) activity).createImageFile());
                        }

                        return false;
                    }

                    @Override
                    public boolean onProfileImageLongClick(View view, IProfile profile, boolean current) {
                        return false;
                    }
                })
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean current) {
                        return false;
                    }
                })
                .withCompactStyle(true)
                .build();
    }

    /**
     * Always builds the PSA layout, whose clicks go to handleDrawerPressPSA. The drawer embeds the
     * accountHeader that the constructor built.
     */
    public Drawer setupNavigationDrawer() {
        return setupPSANavigationDrawer();
    }

    /**
     * Returns the same header object that setupNavigationDrawer passes into the drawer.
     */
    public AccountHeader getAccountHeader() {
        return  this.accountHeader;
    }

    /**
     * Lists twenty entries, counting the section header and both dividers, and forwards the raw
     * click position to handleDrawerPressPCGS. Home is the only entry left selectable. Every other
     * entry sets withSelectable(false), so tapping it runs its action without moving the selection
     * off home.
     */
    private Drawer setupPCGSNavigationDrawer() {
        PrimaryDrawerItem home = new PrimaryDrawerItem()
                .withName(context.getString(R.string.home))
                .withIcon(R.drawable.ic_home_grey600_24dp);

        PrimaryDrawerItem about = new PrimaryDrawerItem()
                .withName(context.getString(R.string.about))
                .withIcon(R.drawable.ic_information_grey600_24dp)
                .withSelectable(false);

        PrimaryDrawerItem awards = new PrimaryDrawerItem()
                .withName(context.getString(R.string.awards))
                .withIcon(R.drawable.ic_trophy_grey600_24dp)
                .withSelectable(false);

        PrimaryDrawerItem submission = new PrimaryDrawerItem()
                .withName(context.getString(R.string.set_request))
                .withIcon(R.drawable.ic_table_plus_grey600_24dp)
                .withSelectable(false);

        PrimaryDrawerItem feedback = new PrimaryDrawerItem()
                .withName(R.string.feedback)
                .withIcon(R.drawable.ic_email_grey600_24dp)
                .withSelectable(false);

        PrimaryDrawerItem contactCS = new PrimaryDrawerItem()
                .withName(R.string.contact_sr_cs)
                .withIcon(R.drawable.ic_help_circle_grey600_24dp)
                .withSelectable(false);

        PrimaryDrawerItem collectorsClub = new PrimaryDrawerItem()
                .withName(R.string.collectors_club)
                .withIcon(R.drawable.logo_icon)
                .withSelectable(false);

        PrimaryDrawerItem forum = new PrimaryDrawerItem()
                .withName(R.string.collectors)
                .withIcon(R.drawable.collectors)
                .withSelectable(false);

        PrimaryDrawerItem settings = new PrimaryDrawerItem()
                .withName(R.string.settings)
                .withIcon(R.drawable.ic_settings_grey600_24dp)
                .withSelectable(false);

        PrimaryDrawerItem logout = new PrimaryDrawerItem()
                .withName(R.string.logout)
                .withIcon(R.drawable.ic_logout_grey600_24dp)
                .withSelectable(false);

        // Other apps section
        PrimaryDrawerItem myAccount = new PrimaryDrawerItem()
                .withName(R.string.myaccount_name)
                .withIcon(R.drawable.my_account_round)
                .withSelectable(false);

        PrimaryDrawerItem coinfacts = new PrimaryDrawerItem()
                .withName(R.string.coinfacts_name)
                .withIcon(R.drawable.coinfacts_round)
                .withSelectable(false);

        PrimaryDrawerItem certVerification = new PrimaryDrawerItem()
                .withName(R.string.certverification_name)
                .withIcon(R.drawable.cert_verification_round)
                .withSelectable(false);

        PrimaryDrawerItem moreApps = new PrimaryDrawerItem()
                .withName(R.string.more_apps)
                .withIcon(R.drawable.ic_apps_grey600_24dp)
                .withSelectable(false);

        PrimaryDrawerItem facebook = new PrimaryDrawerItem()
                .withName(R.string.follow_facebook)
                .withIcon(R.drawable.ic_facebook_box_grey600_24dp)
                .withSelectable(false);

        PrimaryDrawerItem instagram = new PrimaryDrawerItem()
                .withName(R.string.follow_instagram)
                .withIcon(R.drawable.ic_instagram_grey600_24dp)
                .withSelectable(false);

        PrimaryDrawerItem twitter = new PrimaryDrawerItem()
                .withName(R.string.follow_twitter)
                .withIcon(R.drawable.ic_twitter_grey600_24dp)
                .withSelectable(false);

        // create the drawer and remember the `Drawer` result object
        return new DrawerBuilder()
                .withActivity(this.activity)
                .withToolbar(this.toolbar)
                .withAccountHeader(this.accountHeader)
                .addDrawerItems(
                        home, awards, submission,
                        collectorsClub, forum,
                        new SectionDrawerItem()
                            .withName(context.getString(R.string.other_apps))
                                .withDivider(true),
                        myAccount, coinfacts, certVerification,
                        moreApps,
                        new DividerDrawerItem(),
                        facebook, instagram, twitter,
                        new DividerDrawerItem(),
                        about, contactCS, feedback, settings,
                        logout
                )
                .withOnDrawerItemClickListener((view, position, drawerItem) -> {
                    // The position is passed, not an item identifier, so the mapping depends
                    // entirely on the list order above.
                    handleDrawerPressPCGS(position);
                    // Returning false lets the drawer carry on with its default handling after the
                    // action starts.
                    return false;
                })
                .build();
    }

    /**
     * Same top and footer items as the PCGS layout, but the other-apps section holds only cert
     * verification. Every later position is therefore three lower: facebook is 9 here against 12,
     * and about is 13 against 16. handleDrawerPressPSA must follow this order.
     */
    private Drawer setupPSANavigationDrawer() {
        // Entries are created in a different order from the one passed to addDrawerItems. Only the
        // addDrawerItems order decides the positions the handler sees.
        PrimaryDrawerItem home = new PrimaryDrawerItem()
                .withName(context.getString(R.string.home))
                .withIcon(R.drawable.ic_home_grey600_24dp);

        PrimaryDrawerItem about = new PrimaryDrawerItem()
                .withName(context.getString(R.string.about))
                .withIcon(R.drawable.ic_information_grey600_24dp)
                .withSelectable(false);

        PrimaryDrawerItem awards = new PrimaryDrawerItem()
                .withName(context.getString(R.string.awards))
                .withIcon(R.drawable.ic_trophy_grey600_24dp)
                .withSelectable(false);

        PrimaryDrawerItem submission = new PrimaryDrawerItem()
                .withName(context.getString(R.string.set_request))
                .withIcon(R.drawable.ic_table_plus_grey600_24dp)
                .withSelectable(false);

        PrimaryDrawerItem feedback = new PrimaryDrawerItem()
                .withName(context.getString(R.string.feedback))
                .withIcon(R.drawable.ic_email_grey600_24dp)
                .withSelectable(false);

        PrimaryDrawerItem contactCS = new PrimaryDrawerItem()
                .withName(R.string.contact_sr_cs)
                .withIcon(R.drawable.ic_help_circle_grey600_24dp)
                .withSelectable(false);

        PrimaryDrawerItem collectorsClub = new PrimaryDrawerItem()
                .withName(context.getString(R.string.collectors_club))
                .withIcon(R.drawable.logo_icon)
                .withSelectable(false);

        PrimaryDrawerItem forum = new PrimaryDrawerItem()
                .withName(R.string.collectors)
                .withIcon(R.drawable.collectors)
                .withSelectable(false);

        PrimaryDrawerItem settings = new PrimaryDrawerItem()
                .withName(context.getString(R.string.settings))
                .withIcon(R.drawable.ic_settings_grey600_24dp)
                .withSelectable(false);

        PrimaryDrawerItem logout = new PrimaryDrawerItem()
                .withName(R.string.logout)
                .withIcon(R.drawable.ic_logout_grey600_24dp)
                .withSelectable(false);

        // Uses logo_icon as its icon, where the PCGS layout uses cert_verification_round for the
        // same entry.
        PrimaryDrawerItem certVerification = new PrimaryDrawerItem()
                .withName(R.string.certverification_name)
                .withIcon(R.drawable.logo_icon)
                .withSelectable(false);

        PrimaryDrawerItem facebook = new PrimaryDrawerItem()
                .withName(R.string.follow_facebook)
                .withIcon(R.drawable.ic_facebook_box_grey600_24dp)
                .withSelectable(false);

        PrimaryDrawerItem instagram = new PrimaryDrawerItem()
                .withName(R.string.follow_instagram)
                .withIcon(R.drawable.ic_instagram_grey600_24dp)
                .withSelectable(false);

        PrimaryDrawerItem twitter = new PrimaryDrawerItem()
                .withName(R.string.follow_twitter)
                .withIcon(R.drawable.ic_twitter_grey600_24dp)
                .withSelectable(false);

        // create the drawer and remember the `Drawer` result object
        return new DrawerBuilder()
                .withActivity(this.activity)
                .withToolbar(this.toolbar)
                .withAccountHeader(this.accountHeader)
                .addDrawerItems(
                        home, awards, submission,
                        collectorsClub, forum,
                        new SectionDrawerItem()
                                .withName(context.getString(R.string.other_apps))
                                .withDivider(true),
                        certVerification,
                        new DividerDrawerItem(),
                        facebook,instagram, twitter,
                        new DividerDrawerItem(),
                        about, contactCS, feedback, settings,
                        logout
                )
                .withOnDrawerItemClickListener((view, position, drawerItem) -> {
                    handleDrawerPressPSA(position);
                    return false;
                })
                .build();
    }

    /**
     * Maps PCGS drawer positions to actions through a fixed switch. Numbers with no case, such as
     * 0, 1, 5, 10 and 14, fall to default and do nothing. The color read first is used only by
     * case 4.
     */
    private void handleDrawerPressPCGS(int position) {
        int color = activity.getResources().getColor(R.color.colorPrimary);
        Intent intent;
        switch(position) {
            case 2:
                // Opens the awards page in the in-app web view with only a url extra, while case 3
                // also passes a title.
                intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("url", context.getString(R.string.awards_url));
                context.startActivity(intent);
                break;
            case 3:
                intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("title", context.getString(R.string.set_request));
                intent.putExtra("url", context.getString(R.string.set_request_url));
                context.startActivity(intent);
                break;
            case 4:
                // Opens the collectors club join page in a custom tab whose toolbar takes the
                // app's primary color and shows the page title.
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(color);
                    builder.setShowTitle(true);
                    CustomTabsIntent customTabsIntent = builder.build();
                    CustomTabActivityHelper.openCustomTab(
                            activity, customTabsIntent, Uri.parse(activity.getString(R.string.collectors_club_join_url)),
                            null
                    );
                break;
            case 6:
                // Cases 6 to 8 open another app by package name, or its store page if it is not
                // installed, through handlePackageLaunch.
                handlePackageLaunch(activity.getString(R.string.myaccount_package));
                break;
            case 7:
                handlePackageLaunch(activity.getString(R.string.coinfacts_package));
                break;
            case 8:
                handlePackageLaunch(activity.getString(R.string.certverification_package));
                break;
            case 9:
                // Store and social links use plain ACTION_VIEW intents, so the system picks the
                // app that handles each URL, such as a browser.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.google_play_dev_url)));
                activity.startActivity(intent);
                break;
            case 11:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.facebook_url)));
                activity.startActivity(intent);
                break;
            case 12:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.instagram_url)));
                activity.startActivity(intent);
                break;
            case 13:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.twitter_url)));
                activity.startActivity(intent);
                break;
            case 15:
                // about
                context.startActivity(new Intent(context, com.brimenia.setregistry.AboutActivity.class));
                break;
            case 16:
                // contact
                contactCS(context);
                break;
            case 17:
                // Feedback goes to the app feedback address, with the device details from
                // getDeviceStats in the body.
                launchEmail(context.getString(R.string.app_feedback_email));
                break;
            case 18:
                // Opens SettingsActivity on top of the current screen, which stays open beneath
                // it.
                intent = new Intent(activity, SettingsActivity.class);
                activity.startActivity(intent);
                break;
            case 19:
                // logout
                signout();
                break;
            default:
                break;
        }
    }

    /**
     * Maps PSA drawer positions to actions. 7 is cert verification, 9–11 are social links, and
     * 13–17 are about, contact, feedback, settings and logout. 2–4 match the PCGS mapping.
     * Positions without a case do nothing.
     */
    private void handleDrawerPressPSA(int position) {
        // Each case runs the same action code as the matching case in handleDrawerPressPCGS, so a
        // change to one action belongs in both handlers.
        int color = activity.getResources().getColor(R.color.colorPrimary);
        Intent intent;
        switch(position) {
            case 2:
                intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("url", context.getString(R.string.awards_url));
                context.startActivity(intent);
                break;
            case 3:
                intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("title", context.getString(R.string.set_request));
                intent.putExtra("url", context.getString(R.string.set_request_url));
                context.startActivity(intent);
                break;
            case 4:
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(color);
                builder.setShowTitle(true);
                CustomTabsIntent customTabsIntent = builder.build();
                CustomTabActivityHelper.openCustomTab(
                        activity, customTabsIntent, Uri.parse(activity.getString(R.string.collectors_club_join_url)),
                        null
                );
                break;
            case 7:
                handlePackageLaunch(activity.getString(R.string.certverification_package));
                break;
            case 9:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.facebook_url)));
                activity.startActivity(intent);
                break;
            case 10:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.instagram_url)));
                activity.startActivity(intent);
                break;
            case 11:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.twitter_url)));
                activity.startActivity(intent);
                break;
            case 13:
                // about
                context.startActivity(new Intent(context, com.brimenia.setregistry.AboutActivity.class));
                break;
            case 14:
                // contact
                contactCS(context);
                break;
            case 15:
                launchEmail(context.getString(R.string.app_feedback_email));
                break;
            case 16:
                intent = new Intent(activity, SettingsActivity.class);
                activity.startActivity(intent);
                break;
            case 17:
                // logout
                signout();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a three-button dialog: Call opens the dialer, Email starts launchEmail with the
     * customer service address, and Close dismisses. The dialog on screen is the one
     * builder.show() creates at the end, after every button is set. As with any AlertDialog,
     * pressing a button also closes it.
     */
    private void contactCS(Context context) {
        // Uses the platform AlertDialog with its light device-default theme, not the AppCompat
        // one.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        final AlertDialog dialog = builder.create();
        builder.setTitle(context.getString(R.string.contact_sr_cs));
        builder.setMessage(context.getString(R.string.contact_sr_message));
        builder.setCancelable(true);

        builder.setNegativeButton(context.getString(R.string.call), (dialog1, which) -> {
            // ACTION_DIAL only fills the number into the dialer, so the user still places the call
            // and no call permission is needed. The number from resources becomes a tel: URI.
            Intent callIntent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse(
                            String.format(
                                    "tel:%s",
                                    context.getString(R.string.sr_customer_service_phone)
                            )
                    ));
            context.startActivity(callIntent);
        });

        builder.setPositiveButton(context.getString(R.string.email), (dialog1, which) -> {
            launchEmail(context.getString(R.string.sr_customer_service_email));
        });

        builder.setNeutralButton(context.getString(R.string.close), (dialog1, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Builds a send intent addressed to the one given address, with the app's email subject and
     * the device details as the body. The message/rfc822 type narrows the chooser to apps that
     * declare that type. EXTRA_EMAIL must be a String array even for a single address. If no app
     * can take the chooser, a short Snackbar shows the email error on the activity's content view
     * instead of crashing.
     */
    private void launchEmail(String email) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getDeviceStats(this.activity));

        try {
            activity.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.email_chooser)));
        } catch (android.content.ActivityNotFoundException ex) {
            Snackbar.make(activity.findViewById(android.R.id.content), context.getString(R.string.email_error), Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    public void setProfileModel(AccountHeaderModel profileModel) {
        this.profileModel = profileModel;
    }
    /**
     * Fills the email_body_stats_psa format string with five values in this order: version name,
     * version code, SDK level, device brand and device name. The pattern must consume them in that
     * order with matching conversions, or String.format throws or shows them under the wrong
     * labels.
     */
    private String getDeviceStats(Context context) {
        return String.format(
                context.getString(R.string.email_body_stats_psa),
                BuildConfig.VERSION_NAME,
                BuildConfig.VERSION_CODE,
                android.os.Build.VERSION.SDK_INT,
                android.os.Build.BRAND,
                android.os.Build.DEVICE
        );
    }

    /**
     * Checks whether the app is installed by asking PackageManager for its package info; a missing
     * package throws NameNotFoundException. An installed app starts from its launch intent in a
     * new task, reset if needed. For a missing app, the market URL with the package name appended
     * opens instead. If nothing can show that, the general apps web page opens.
     */
    private void handlePackageLaunch(String packageName) {
        Intent intent;
        PackageManager pm = this.activity.getPackageManager();
        try {
            pm.getPackageInfo(
                    packageName, PackageManager.GET_ACTIVITIES
            );

            // getLaunchIntentForPackage returns null for a package with no launcher entry. The
            // NullPointerException this causes on the next line is caught by the generic catch
            // below, which only prints the stack trace.
            intent = this.activity.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            this.activity.startActivity(intent);
        } catch (PackageManager.NameNotFoundException e){
            try {
                this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.market_url) + packageName)));
            } catch (ActivityNotFoundException ex) {
                this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.pcgs_apps_url))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the stored access token with an empty string instead of removing the key, drops
     * all WebView cookies, then opens LoginActivity and finishes this activity. apply() updates
     * the in-memory preferences at once and writes them to disk later, so the login screen already
     * reads the cleared token.
     */
    private void signout() {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(this.context.getString(R.string.local_only_prefs_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(this.context.getString(R.string.accessTokenKey), "");
        editor.apply();

        // Clear cookies
        android.webkit.CookieManager.getInstance().removeAllCookie();

        Intent logoutIntent = new Intent(this.context, LoginActivity.class);
        this.context.startActivity(logoutIntent);
        ((Activity) this.context).finish();
    }
}
