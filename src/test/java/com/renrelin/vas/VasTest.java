package com.renrelin.vas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.renrelin.AppHost;
import com.renrelin.ApplicationController;
import com.renrelin.MainActivity2;
import com.renrelin.PackageSelectFragment;
import com.renrelin.R;
import com.renrelin.ToolScreens;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.data.HistoryDao;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class VasTest {
    private static final String REGISTERED = "Quy khach da dang ky thanh cong dich vu nhac cho (1000d/ngay). Soan HUY gui 1221 de huy";
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity2 home;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        ToolScreens.carrier("VIETTEL", true);
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** The scan of the SMS history finds the paid service and its messages; the service list shows details. */
    @Test
    public void scanFindsPaidServiceAndListShowsDetails() throws Exception {
        AppUsageInfo sms = new AppUsageInfo();
        sms.setTimestamp(System.currentTimeMillis());
        sms.setLabel("1221");
        sms.setAppType(3);
        sms.setSummary(REGISTERED);
        HistoryDao history = new HistoryDao(app);
        history.open();
        history.insertRecord(sms);

        home = ToolScreens.launch();
        SingleFragmentActivity menu = ToolScreens.openDrawerLink(home, R.string.menu_vas_menu);
        ToolScreens.tap((RippleView) menu.findViewById(R.id.ripple_check_vas_auto));
        // The scan reads the history in the background while its 2 s animation runs, and counts what
        // its list holds when the animation ends. Its read would queue behind the background loads
        // queued before it (the home's), so those are let through first; and the scan's frames wait
        // while the history is read (Robolectric otherwise draws an animation through at once), after
        // which the animation is run to its end.
        AtomicBoolean queuedBefore = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> queuedBefore.set(true));
        AppHost.await(queuedBefore::get);
        ShadowChoreographer.setPaused(true);
        SingleFragmentActivity scan = AppHost.next(menu, SingleFragmentActivity.class);
        AppHost.await(() -> ((ListView) scan.findViewById(R.id.historyList)).getAdapter() != null);
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Phát hiện 1 dịch vụ có thể bạn đang phải trả tiền!",
                ((TextView) scan.findViewById(R.id.message)).getText().toString());
        ListView found = scan.findViewById(R.id.historyList);
        shadowOf(found).performItemClick(0);
        SingleFragmentActivity messages = AppHost.next(scan, SingleFragmentActivity.class);
        ListView rows = messages.findViewById(R.id.historyList);
        assertEquals(2, rows.getAdapter().getCount());    // the service's intro, then its one message
        assertEquals(REGISTERED, ((AppUsageInfo) rows.getAdapter().getItem(1)).getSummary());

        SingleFragmentActivity services = ToolScreens.openDrawerLink(home, R.string.menu_service_list);
        ListView list = services.findViewById(R.id.historyList);
        AppHost.await(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(1);
        SingleFragmentActivity detail = AppHost.next(services, SingleFragmentActivity.class);
        assertEquals("Imuzik", ((TextView) detail.findViewById(R.id.name)).getText().toString());
    }

    /** A registration SMS arriving brings up the service overlay; its detail opens the home's scan. */
    @Test
    public void registrationSmsShowsOverlay() throws Exception {
        Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
        received.putExtra("pdus", new Object[]{pdu("1221", "Da dang ky thanh cong DV nhac cho 1000d/ngay")});
        received.putExtra("format", "3gpp");
        app.sendBroadcast(received);
        AppHost.await(() -> lastWindow().findViewById(R.id.number) != null);

        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View overlay = windows.get(windows.size() - 1);
        assertEquals("Bạn vừa đăng ký sử dụng dịch vụ từ 1221", ((TextView) overlay.findViewById(R.id.number)).getText().toString());
        assertEquals(" Giá: 1000d/ngay ", ((TextView) overlay.findViewById(R.id.cost)).getText().toString());
        overlay.findViewById(R.id.detail).performClick();
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra("scan_service", false));
    }

    /** Dual SIM: both SIMs need a package before going on to the home screen. */
    @Test
    public void simSelectNeedsBothPackages() throws Exception {
        home = ToolScreens.launch();
        SingleFragmentActivity sims = ToolScreens.openDrawerLink(home, R.string.menu_sim_select);
        ApplicationController.getInstance().getUserInfo().setPackageId(-1);
        ApplicationController.getInstance().getUserInfo().setAccountType(-1);
        sims.findViewById(R.id.btn_next).performClick();
        assertEquals("Vui lòng chọn gói cước cho SIM 1", ShadowToast.getTextOfLatestToast());

        sims.findViewById(R.id.sim2).performClick();
        Intent choose = shadowOf(sims).getNextStartedActivityForResult().intent;
        assertEquals(PackageSelectFragment.class.getName(), choose.getStringExtra("fragment"));
        assertEquals("2", choose.getStringExtra("sim"));
        // The package choice for each SIM, as PackageSelectFragment stores it.
        ApplicationController.getInstance().getUserInfo().setPackageId(1);
        ApplicationController.getInstance().getUserInfo().setAccountType(11);
        ApplicationController.getInstance().getUserInfo().setAccountAlias("MobiCard");
        shadowOf(sims).receiveResult(choose, Activity.RESULT_OK, null);
        assertTrue(((TextView) sims.findViewById(R.id.sim2)).getText().toString().endsWith("MobiCard"));
        sims.findViewById(R.id.btn_next).performClick();
        assertEquals(MainActivity2.class.getName(), shadowOf(sims).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sims.isFinishing());
    }

    /** The carrier's service pages open in the web view with their titles. */
    @Test
    public void servicePagesOpenInWebView() throws Exception {
        home = ToolScreens.launch();
        SingleFragmentActivity vasList = ToolScreens.openDrawerLink(home, R.string.menu_vas_list);
        assertEquals("http://vietteltelecom.vn/mobile.php/danh-sach-vas",
                shadowOf((android.webkit.WebView) vasList.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Dịch vụ nào mất tiền?", vasList.getTitle().toString());
        // Its own page client: a finished page gets no BackToApp script, which the base client injects.
        android.webkit.WebView web = vasList.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals("http://vietteltelecom.vn/mobile.php/danh-sach-vas", shadowOf(web).getLastLoadedUrl());
        SingleFragmentActivity smsWeb = ToolScreens.openDrawerLink(home, R.string.menu_sms_web);
        assertEquals("http://www.vietteltelecom.vn/mobile.php/gui-tin-nhan",
                shadowOf((android.webkit.WebView) smsWeb.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Tin nhắn miễn phí", smsWeb.getTitle().toString());
    }

    /** The window added last: the overlay a received SMS brings up. */
    private View lastWindow() {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return windows.get(windows.size() - 1);
    }

    /** A received SMS as the modem hands it over: a GSM SMS-DELIVER PDU, text in UCS-2. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                       // no SMSC address
        pdu.write(0x04);                       // SMS-DELIVER, no more messages
        pdu.write(from.length());
        pdu.write(0x81);                       // unknown numbering plan
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);                       // protocol id
        pdu.write(0x08);                       // UCS-2
        pdu.write(new byte[]{0x52, 0x10, 0x11, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }
}
