package com.renrelin.lixi;

import static com.renrelin.MoneyScreens.click;
import static com.renrelin.MoneyScreens.latestDialog;
import static com.renrelin.MoneyScreens.newDialog;
import static com.renrelin.MoneyScreens.tapRipple;
import static com.renrelin.MoneyScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.android.volley.RequestQueue;
import com.renrelin.AppHost;
import com.renrelin.ApplicationController;
import com.renrelin.MoneyScreens;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.SingleFragmentLixiActivity;
import com.renrelin.standin.MoneyApi;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Lixi from the home screen: the created and received tabs, making and sharing one, opening one. */
@RunWith(RobolectricTestRunner.class)
public class LixiTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** The lixi tabs opened from home, on the page of that index. */
    private SingleFragmentActivity tabs(int page) throws Exception {
        // The activity is opened fresh from home each call, and setCurrentItem then selects the
        // requested page.
        SingleFragmentActivity tabs = MoneyScreens.openFromHome(R.id.function_lixi, SingleFragmentActivity.class);
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(page);
        return tabs;
    }

    @Test
    public void createdTabMakesALixiAndSharesItsLink() throws Exception {
        StandInServer.Account me = MoneyScreens.wallet(server, "0912345678", "Nguyễn Văn An", 200000);
        SingleFragmentActivity tabs = tabs(0);
        // The created page's list comes from the server, so its text is awaited before the action
        // is tapped.
        AppHost.await(() -> MoneyScreens.texts(tabs).contains("Lì xì cả làng"));
        assertTrue(MoneyScreens.texts(tabs).contains("Lì xì cả làng"));
        // The first child page's action ripple opens the create screen.
        tapRipple(((ViewPager) tabs.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.action));

        SingleFragmentLixiActivity create = MoneyScreens.next(tabs, SingleFragmentLixiActivity.class);
        // The name field is prefilled with the wallet holder's name.
        assertEquals("Nguyễn Văn An", text(create, R.id.edt_name));
        ((EditText) create.findViewById(R.id.edt_amout)).setText("68000");
        ((EditText) create.findViewById(R.id.edt_wish)).setText("An khang thịnh vượng");
        Dialog earlier = latestDialog();
        tapRipple(create.findViewById(R.id.action));
        AppHost.await(() -> newDialog(earlier));
        MaterialDialog done = (MaterialDialog) latestDialog();
        assertEquals("Tạo lì xì thành công", done.getTitleView().getText().toString());
        click(done.getActionButton(DialogAction.POSITIVE));

        // The server appends lixis, so the last one stored is the one just made.
        MoneyApi.Lixi lixi = MoneyApi.of(server).lixis.get(MoneyApi.of(server).lixis.size() - 1);
        // Confirming the success dialog starts a share chooser. The wrapped intent's EXTRA_TEXT is
        // the link built from the account id and the lixi token.
        Intent chooser = shadowOf(create).getNextStartedActivity();
        assertEquals("https://app.example/lixi/" + me.id + "/" + lixi.token,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("An khang thịnh vượng", lixi.content);
        // The amount leaves the wallet: 200000 − 68000 = 132000.
        assertEquals(200000 - 68000, me.balance);
    }

    @Test
    public void receivedTabOpensASharedLinkAndTheAmountGoesToTheWallet() throws Exception {
        StandInServer.Account friend = MoneyScreens.otherWallet(server, "0987654321", "Trần Thị Bình", 100000);
        MoneyApi.Lixi lixi = MoneyApi.of(server).lixi(friend, "PERSONAL", "Chị Bình", "Vạn sự như ý", 50000, 2);
        StandInServer.Account me = MoneyScreens.wallet(server, "0912345678", "Nguyễn Văn An", 0);
        SingleFragmentActivity tabs = tabs(1);
        tapRipple(((ViewPager) tabs.findViewById(R.id.viewpager)).getChildAt(1).findViewById(R.id.action));
        Dialog linkDialog = latestDialog();
        ((EditText) linkDialog.findViewById(R.id.edt_phone_number)).setText("https://app.example/lixi/" + friend.id + "/" + lixi.token);
        click(linkDialog.findViewById(R.id.tv_login));

        OpenAndViewLixi view = MoneyScreens.next(tabs, OpenAndViewLixi.class);
        AppHost.await(() -> text(view, R.id.txt_user_name).equals("Chị Bình"));
        assertEquals("Chị Bình", text(view, R.id.txt_user_name));
        // The amount is shown without a thousands separator.
        assertEquals("50000đ", text(view, R.id.txt_amount));
        click(view.findViewById(R.id.v_lixi));
        // the reply opens the lixi: its flap moves down, hiding the top
        AppHost.await(() -> view.findViewById(R.id.v_top).getVisibility() == View.INVISIBLE);
        // The balance goes from 0 to 50000 once the lixi is opened, and the opener list records
        // this account's id.
        assertEquals(50000, me.balance);
        assertEquals(server.account("0912345678").id, (int) lixi.openers.get(0));

        // opened now: a second tap only moves the flap, it does not open it again
        click(view.findViewById(R.id.v_lixi));
        AppHost.await(() -> view.findViewById(R.id.v_top).getVisibility() == View.VISIBLE);
        assertEquals(50000, me.balance);
        // The second tap leaves both the balance and the single opener unchanged.
        assertEquals(1, lixi.openers.size());
    }

    @Test
    public void receivedTabOpensALinkWhoseUserIsNotANumberWithoutARequest() throws Exception {
        MoneyScreens.wallet(server, "0912345678", "Nguyễn Văn An", 0);
        SingleFragmentActivity tabs = tabs(1);
        List<String> sent = new ArrayList<>();
        // The listener is added after the tabs are open, so it records only requests caused by
        // submitting the link.
        ApplicationController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent.add(request.getUrl());
        });
        tapRipple(((ViewPager) tabs.findViewById(R.id.viewpager)).getChildAt(1).findViewById(R.id.action));
        Dialog linkDialog = latestDialog();
        ((EditText) linkDialog.findViewById(R.id.edt_phone_number)).setText("https://app.example/lixi/abc/xyz");
        click(linkDialog.findViewById(R.id.tv_login));

        OpenAndViewLixi view = MoneyScreens.next(tabs, OpenAndViewLixi.class);
        // The open screen still starts and stays open, yet no lixi/get-info request is queued.
        assertFalse(view.isFinishing());
        assertTrue(sent.toString(), sent.stream().noneMatch(url -> url.contains("lixi/get-info")));
    }

    /** The create screen, opened from the created tab once its list (and the lixi config with it) has come. */
    private SingleFragmentLixiActivity createScreen() throws Exception {
        SingleFragmentActivity tabs = tabs(0);
        // The created list has to arrive first, because the lixi config comes with it.
        AppHost.await(() -> MoneyScreens.texts(tabs).contains("Lì xì cả làng"));
        tapRipple(((ViewPager) tabs.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.action));
        return MoneyScreens.next(tabs, SingleFragmentLixiActivity.class);
    }

    @Test
    public void createRefusesAnAmountThatIsNotAWholeNumber() throws Exception {
        StandInServer.Account me = MoneyScreens.wallet(server, "0912345678", "Nguyễn Văn An", 200000);
        SingleFragmentLixiActivity create = createScreen();
        List<String> sent = new ArrayList<>();
        ApplicationController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent.add(request.getUrl());
        });
        ((EditText) create.findViewById(R.id.edt_amout)).setText("50.000");
        ((EditText) create.findViewById(R.id.edt_wish)).setText("An khang thịnh vượng");
        tapRipple(create.findViewById(R.id.action));
        // The refusal surfaces only as a toast, so the latest toast text is awaited.
        AppHost.await(() -> "Số tiền lì xì không hợp lệ !".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Số tiền lì xì không hợp lệ !", ShadowToast.getTextOfLatestToast());
        assertTrue(sent.toString(), sent.stream().noneMatch(url -> url.contains("lixi/create")));
        // No PERSONAL lixi is stored, and the balance stays at 200000.
        assertTrue(MoneyApi.of(server).lixis.stream().noneMatch(lixi -> lixi.type.equals("PERSONAL")));
        assertEquals(200000, me.balance);
    }

    @Test
    public void amountSuggestionRowsShowTheFilteredItems() throws Exception {
        MoneyScreens.wallet(server, "0912345678", "Nguyễn Văn An", 200000);
        AutoCompleteTextView amount = createScreen().findViewById(R.id.edt_amout);
        ArrayAdapter<?> suggestions = (ArrayAdapter<?>) amount.getAdapter();
        // Unfiltered, the first suggestion is 68000.
        assertEquals("68000", suggestions.getItem(0).toString());
        int all = suggestions.getCount();
        // The adapter filter runs asynchronously, so the test waits until the count changes from
        // the unfiltered total.
        suggestions.getFilter().filter("79");
        AppHost.await(() -> suggestions.getCount() != all);
        assertEquals("79000", suggestions.getItem(0).toString());
        View row = suggestions.getView(0, null, null);
        // The row shows the value followed by its label.
        assertEquals("79000 - Thần tài", ((TextView) row.findViewById(R.id.value)).getText().toString());
    }
}
