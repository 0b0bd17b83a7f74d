/*
 * Runs the coach portal in one WebView while a validated network exists, and otherwise switches to
 * a second CoachWebView that is created on first need and shows local pages built from saved
 * positions. onResume and network changes call onNetworkChanged, which swaps between the two views
 * on each change of state and starts syncs through syncIfOnline (single-thread executor) and
 * startSync (its own thread). Only four site pages load in the app; mailto, tel and https links to
 * other hosts are handed to outside apps. The status string and the sync flags are shared with the
 * helper tasks that receive this activity.
 */
package in.milelor.coachfinder.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ActivityAction;
import unnamed.AppUpdater;
import unnamed.AtomicHelper;
import unnamed.BackCallbackHandler;
import unnamed.BackCompat;
import unnamed.CoachWebView;
import unnamed.DeepLinks;
import unnamed.InsetsListener;
import unnamed.JsResultCallback;
import unnamed.MainWebViewClient;
import unnamed.NetworkChangeCallback;
import unnamed.PositionCache;
import unnamed.RefreshTask;
import unnamed.SyncTask;

public final class MainActivity extends Activity {
    /**
     * openInBrowser tries these in order, so when several are installed the earliest listed one
     * that can take the link opens it.
     */
    public static final String[] BROWSER_PACKAGES = {
            "com.android.chrome", "com.sec.android.app.sbrowser", "com.mi.globalbrowser",
            "com.android.browser", "com.heytap.browser", "com.oppo.browser",
            "com.vivo.browser", "com.huawei.browser", "com.microsoft.emmx",
            "org.mozilla.firefox", "com.brave.browser", "com.opera.browser",
            "com.duckduckgo.mobile.android"
    };

    /**
     * One worker thread, so the sync actions queued by syncIfOnline run one after another;
     * onDestroy shuts it down.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final AppUpdater installer = new AppUpdater(this);
    public WebView webView;
    public CoachWebView pageView;
    public FrameLayout root;
    public PositionCache cache;
    /**
     * Holds "offline" or "syncing" as set in this class; setStatus forwards it to the offline page
     * only while that page is visible.
     */
    public String status = "offline";
    /**
     * syncing stops a second syncIfOnline while one is queued or running; online is the last state
     * onNetworkChanged acted on; resumed is true between onResume and onPause; syncQueued records
     * that the network returned during a running sync.
     */
    public boolean syncing, online, resumed, syncQueued;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * startSync checks and sets this under synchronized(this), so only one SyncTask thread starts
     * while it is true.
     */
    public boolean syncRunning = false;
    public final RefreshTask refreshTask = new RefreshTask(this);
    public final NetworkChangeCallback networkCallback = new NetworkChangeCallback(this);
    public ConnectivityManager connectivity;
    /**
     * Used by navigateToPending, which falls back to the portal home page when it is null.
     */
    public String pendingUrl;
    public AlertDialog dialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cache = new PositionCache(getFilesDir());
        connectivity = getSystemService(ConnectivityManager.class);
        root = new FrameLayout(this);
        root.setBackgroundColor(AtomicHelper.backgroundColor(this));
        webView = new WebView(this);
        // MATCH_PARENT for width and height, so the WebView fills the root.
        root.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        AtomicHelper.applyTheme(this);
        root.setOnApplyWindowInsetsListener(new InsetsListener());
        configureWebView(webView);
        // Appends app and feature tokens to the default user agent, so every request from this
        // WebView carries them.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " CoachFinderLite/1.0.38 CoachAppearance/2 CoachUpdateMenu/1");
        webView.setWebViewClient(new MainWebViewClient(this));
        // A valid open-lite link picks the first page; otherwise the home page is used, and with
        // no validated network that address opens in the offline page instead.
        Uri opened = DeepLinks.parseOpenLiteUri(getIntent());
        Uri site = opened != null ? opened : Uri.parse("https://coach-portal.example/");
        if (isNetworkAvailable()) webView.loadUrl(site.toString()); else showOffline(site);
        // From API 33 back gestures reach BackCallbackHandler through the dispatcher; on older
        // releases onBackPressed calls handleBack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) BackCompat.registerBackCallback(getOnBackInvokedDispatcher(), new BackCallbackHandler(this));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls now return this intent rather than the one that started the
        // activity.
        setIntent(intent);
        Uri opened = DeepLinks.parseOpenLiteUri(intent);
        if (opened == null) return;
        // When the offline page is already showing, the link is loaded there directly, because
        // showOffline returns early while that view is visible and would ignore it.
        if (isNetworkAvailable()) showOnlinePage(opened);
        else if (pageView != null && pageView.getVisibility() == View.VISIBLE) pageView.loadLocalPage(opened);
        else showOffline(opened);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Must be set before onNetworkChanged, which returns at once while resumed is false.
        resumed = true;
        connectivity.registerDefaultNetworkCallback(networkCallback);
        onNetworkChanged();
        // Offline with the live view showing: its current address, or the home page when it has
        // none yet, moves to the offline page.
        if (isNetworkAvailable()) { syncIfOnline(); startSync(false); } else if (webView.getVisibility() == View.VISIBLE) {
            String url = webView.getUrl();
            showOffline(Uri.parse(url == null ? "https://coach-portal.example/" : url));
        }
        // RefreshTask runs 120000 ms (two minutes) after resuming; onPause removes it.
        handler.postDelayed(refreshTask, 120_000);
    }

    @Override
    public final void onPause() {
        resumed = false;
        connectivity.unregisterNetworkCallback(networkCallback);
        handler.removeCallbacks(refreshTask);
        super.onPause();
    }

    @Override
    public final void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // 715 is the request code used when asking for permission to install the downloaded update
        if (request == 715) {
            File apk = installer.pendingApk;
            if (apk != null) {
                // The pending file is cleared before the permission check, so when installs are
                // still not allowed only the toast is shown and this path does not retry that
                // file.
                installer.pendingApk = null;
                if (getPackageManager().canRequestPackageInstalls()) {
                    installer.installApk(apk);
                    return;
                }
                Toast.makeText(this, "Allow installs from Coach Finder to continue.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Dialogs are closed and both executors stopped with shutdownNow, which drops queued tasks
        // and interrupts running ones, before the WebViews are destroyed.
        dismissDialog();
        installer.executor.shutdownNow();
        if (installer.dialog != null) installer.dialog.dismiss();
        executor.shutdownNow();
        if (pageView != null) pageView.destroy();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void onBackPressed() {
        handleBack();
    }

    public final void handleBack() {
        // While the dialog is open, back does not walk history; navigateToPending closes the
        // dialog and opens pendingUrl.
        if (dialog != null) { navigateToPending(); return; }
        if (pageView != null && pageView.getVisibility() == View.VISIBLE) {
            // The script yields window.appBack's result, or false when the page defines none, and
            // JsResultCallback receives that value.
            pageView.evaluateJavascript("window.appBack?window.appBack():false",
                    new JsResultCallback(this));
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Only networks the system has validated count, so a connection without working internet
     * access is treated as offline; null capabilities also mean offline.
     */
    public final boolean isNetworkAvailable() {
        Network active = connectivity.getActiveNetwork();
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(active);
        return capabilities != null && capabilities.hasCapability(
                NetworkCapabilities.NET_CAPABILITY_VALIDATED
        );
    }

    /**
     * Returns true whenever it takes the link, even if only a toast could be shown, so the caller
     * can skip loading it; plain http, other schemes and https links to the portal host return
     * false and stay in the app.
     */
    public final boolean openExternal(Uri uri) {
        String scheme = uri.getScheme();
        boolean directLink = "mailto".equalsIgnoreCase(scheme) || "tel".equalsIgnoreCase(scheme);
        boolean externalWeb = "https".equalsIgnoreCase(scheme) && !"coach-portal.example".equalsIgnoreCase(uri.getHost());
        if (!directLink && !externalWeb) {
            return false;
        }
        try {
            // wa.me links go to the WhatsApp package; when it is missing startActivity throws and
            // the catch shows the toast.
            if ("wa.me".equalsIgnoreCase(uri.getHost())) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.whatsapp");
                startActivity(intent);
            } else if (externalWeb) {
                if (!openInBrowser(uri)) {
                    Toast.makeText(this, "No web browser is available to open this website.", Toast.LENGTH_LONG).show();
                }
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } catch (Exception exception) {
            Toast.makeText(this, "No app is available to open this link.", Toast.LENGTH_LONG).show();
        }
        return true;
    }

    public final boolean openInBrowser(Uri uri) {
        for (String packageName : BROWSER_PACKAGES) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setPackage(packageName);
                // resolveActivity is null when that browser is absent or cannot take the link; an
                // exception also moves on to the next package.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                    return true;
                }
            } catch (Exception ignored) {
                // Try the next installed browser.
            }
        }
        return false;
    }

    public final void showOnlinePage(Uri uri) {
        if (!isNetworkAvailable()) {
            Toast.makeText(this, "Connect to the internet to open live positions.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (pageView != null) pageView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // Any address that is not one of the four site pages, for example /staff.php, is replaced
        // with the home page.
        String target = isSiteUri(uri) ? uri.toString() : "https://coach-portal.example/";
        webView.loadUrl(target);
    }

    public final void navigateToPending() {
        dismissDialog();
        Uri uri = Uri.parse(pendingUrl == null ? "https://coach-portal.example/" : pendingUrl);
        if (!isNetworkAvailable()) showOffline(uri);
        else {
            // Example: history entries 0 to 3 with current index 3; if entry 2 holds exactly the
            // pending URL, goBack returns to it instead of loading it again as a new entry.
            WebBackForwardList history = webView.copyBackForwardList();
            int previous = history.getCurrentIndex() - 1;
            if (previous >= 0 && uri.toString().equals(history.getItemAtIndex(previous).getUrl())) {
                webView.goBack();
            } else {
                showOnlinePage(uri);
            }
        }
    }

    public final void dismissDialog() {
        if (dialog != null) { dialog.dismiss(); dialog = null; }
    }

    /**
     * Reacts only to a change from the stored online value, so repeated events with the same state
     * do nothing.
     */
    public final void onNetworkChanged() {
        if (!resumed) return;
        boolean available = isNetworkAvailable();
        if (available == online) return;
        online = available;
        if (available) {
            // While a sync runs, the new one is only recorded in syncQueued instead of starting
            // beside it.
            if (syncing) syncQueued = true; else syncIfOnline();
            startSync(false);
            // The offline page gives way to the live view at the same site page.
            if (pageView != null && pageView.getVisibility() == View.VISIBLE) showOnlinePage(pageView.toOnlineUri());
        } else if (webView.getVisibility() == View.VISIBLE) {
            String url = webView.getUrl();
            showOffline(Uri.parse(url == null ? "https://coach-portal.example/" : url));
        }
    }

    public final void startSync(boolean manual) {
        // Check and set happen under the activity's lock, so two threads cannot both start a
        // SyncTask; manual is passed on to it.
        synchronized (this) { if (syncRunning) return; syncRunning = true; }
        new Thread(new SyncTask(this, manual)).start();
    }

    public final void syncIfOnline() {
        if (syncing || isDestroyed()) return;
        if (!isNetworkAvailable()) {
            setStatus("offline");
            return;
        }
        // syncing and the status are set on the calling thread before the work is queued, so an
        // immediate second call returns at the first check.
        syncing = true;
        setStatus("syncing");
        executor.execute(new ActivityAction(this, 0));
    }

    public final void setStatus(String value) {
        status = value;
        if (pageView != null && pageView.getVisibility() == View.VISIBLE) pageView.setSyncStatus(status);
    }

    public final void showOffline(Uri uri) {
        dismissDialog();
        // An offline page that is already visible keeps its current page; the new address is
        // ignored.
        if (pageView != null && pageView.getVisibility() == View.VISIBLE) return;
        if (!isSiteUri(uri)) uri = Uri.parse("https://coach-portal.example/");
        // Created once with the shared cache and added after webView, so it sits above it in the
        // root.
        if (pageView == null) {
            pageView = new CoachWebView(this, cache);
            root.addView(pageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        webView.setVisibility(View.GONE);
        pageView.setVisibility(View.VISIBLE);
        // Set directly and pushed after the view is made visible, since setStatus only informs a
        // visible page.
        status = "offline";
        pageView.setSyncStatus(status);
        pageView.loadLocalPage(uri);
    }

    public final void applyAppearance() {
        AtomicHelper.refreshTheme(this);
        // Stores the opposite of what AtomicHelper.isDark reports, so each call flips the saved
        // dark setting before the theme is applied again.
        getSharedPreferences("coach_appearance", MODE_PRIVATE).edit().putBoolean("dark", !AtomicHelper.isDark(this)).apply();
        AtomicHelper.applyTheme(this);
        root.setBackgroundColor(AtomicHelper.backgroundColor(this));
        AtomicHelper.applyToView(webView);
        AtomicHelper.applyToView(pageView);
    }

    /**
     * Shared by both WebViews: scripts and DOM storage are on, file and content URLs and mixed
     * http content are blocked, and pages cannot open new windows.
     */
    public static void configureWebView(WebView view) {
        view.setBackgroundColor(AtomicHelper.backgroundColor(view.getContext()));
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setSupportMultipleWindows(false);
    }

    public static boolean isSiteUri(Uri uri) {
        if (!"https".equals(uri.getScheme()) || !"coach-portal.example".equals(uri.getHost())) return false;
        String path = uri.getPath();
        return path != null && (path.equals("/") || path.equals("/index.php")
                || path.equals("/map.php") || path.equals("/about.php"));
    }

}
