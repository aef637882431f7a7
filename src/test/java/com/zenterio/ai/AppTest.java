/*
 * Robolectric tests that exercise MainActivity and ReturnNotificationService through the service's
 * start, stop and isRunning helpers, then inspect what the shadows recorded. Service tests call
 * start(app), take the recorded intent and build the service from it. Activity tests launch
 * through the package's launcher intent. The @After hook stops the service after every test, so a
 * later start is not skipped as already running.
 */
package com.zenterio.ai;

import static com.zenterio.ai.ReturnNotificationService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * JUnit creates a new instance for each test, so these fields are rebuilt against that test's
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName serviceName = new ComponentName(app, ReturnNotificationService.class);
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    @After
    public void stopService() {
        stop(app);
    }

    private ServiceController<ReturnNotificationService> startService() {
        start(app);
        // start only records an intent here. The intent is resolved to confirm that it targets
        // this service class, then handed to buildService so the service is created with it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ReturnNotificationService.class.getName(),
                app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        // Only onCreate runs at this point. Tests that need onStartCommand call it by hand.
        return Robolectric.buildService(ReturnNotificationService.class, started).create();
    }

    private static Notification notification(Service service) {
        return shadowOf(service).getLastForegroundNotification();
    }

    @Test
    public void serviceRunsInForegroundWithItsNotification() {
        Service service = startService().get();
        assertTrue(isRunning());
        // 1001 is also the id that the sticky-restart test looks up in the notification manager.
        assertEquals(1001, shadowOf(service).getLastForegroundNotificationId());
        NotificationChannel channel = manager.getNotificationChannel("zenterio_return");
        assertEquals("系统切换", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        Notification n = notification(service);
        assertEquals("zenterio_return", n.getChannelId());
        // The notification must be marked ongoing, and actions[0] is the dismiss action used in
        // the next tests.
        assertNotEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals("考试智慧星AI老师", n.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("点击返回考试智慧星", n.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals("关闭", n.actions[0].title);
    }

    @Test
    public void tapOpensMainActivity() {
        // The content intent is a PendingIntent, and its saved Intent is unwrapped to check the
        // flags and the target.
        Intent open = shadowOf(notification(startService().get()).contentIntent).getSavedIntent();
        // The whole flag word is compared, so any flag beyond NEW_TASK and CLEAR_TOP fails the
        // test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, open.getFlags());
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }

    @Test
    public void dismissStopsTheService() {
        ServiceController<ReturnNotificationService> controller = startService();
        Service service = controller.get();
        Intent dismiss = shadowOf(notification(service).actions[0].actionIntent).getSavedIntent();
        // The dismiss intent is delivered by hand with start id 2, as a second start would be. It
        // must return START_NOT_STICKY and call stopSelf.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(dismiss, 0, 2));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Destroying the controller runs onDestroy, after which isRunning must be false.
        controller.destroy();
        assertFalse(isRunning());
    }

    @Test
    public void stickyRestartPostsTheNotificationAgain() {
        Service service = startService().get();
        // Cancelling every notification and then passing a null intent mimics a system restart of
        // a sticky service. The service must return START_STICKY and post id 1001 again.
        manager.cancelAll();
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
        assertNotNull(shadowOf(manager).getNotification(1001));
    }

    @Test
    public void startIsSkippedWhileRunningAndGoesThroughAfterStop() {
        startService();
        // A second start while the service runs must record no new started-service intent.
        start(app);
        assertNull(shadowOf(app).getNextStartedService());
        stop(app);
        assertFalse(isRunning());
        // stop must send a stop intent for this component, and the following startService proves
        // that a new start goes through again.
        assertEquals(serviceName, shadowOf(app).getNextStoppedService().getComponent());
        startService();
    }

    private ActivityController<MainActivity> launch() {
        // A non-null launcher intent shows that the package declares a launchable activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        // setup drives the activity through create and resume, so the service start in onCreate
        // has already happened.
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    @Test
    public void launchShowsSplashLoadsWebAppAndStartsService() {
        MainActivity activity = launch().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashScreen).getVisibility());
        assertEquals(MainActivity.START_URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(serviceName, shadowOf(app).getNextStartedService().getComponent());
    }

    @Test
    public void progressShowsAndFinishedPageHidesSplash() {
        MainActivity activity = launch().get();
        WebView webView = activity.findViewById(R.id.webview);
        ProgressBar progressBar = activity.findViewById(R.id.progressBar);
        ProgressBar splashProgress = activity.findViewById(R.id.splashProgress);
        // The captured clients are called directly, and each value must reach both bars.
        for (int progress : new int[] {40, 85}) {
            shadowOf(webView).getWebChromeClient().onProgressChanged(webView, progress);
            assertEquals(progress, progressBar.getProgress());
            assertEquals(progress, splashProgress.getProgress());
        }
        shadowOf(webView).getWebViewClient().onPageFinished(webView, MainActivity.START_URL);
        assertEquals(View.GONE, activity.findViewById(R.id.splashScreen).getVisibility());
        assertEquals(View.GONE, progressBar.getVisibility());
    }

    @Test
    public void destroyStopsTheService() {
        ActivityController<MainActivity> controller = launch();
        // The service is built and created here, so destroying the activity must leave isRunning
        // false.
        startService();
        controller.destroy();
        assertFalse(isRunning());
    }
}
