package com.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PackageDetailFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** Home → cost setup → Viettel → "custom package": the Viettel template, in edit mode. */
    private SingleFragmentActivity openCustomPackage() throws Exception {
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Waits for the home screen's month total so the setup tap lands on a loaded screen.
        AppHost.await(() -> ((TextView) home.findViewById(R.id.cost_total)).length() > 0);
        CostHost.click(home.findViewById(R.id.cost_setup_button), "Chọn gói cước");
        SingleFragmentActivity select = CostHost.open(home, SingleFragmentActivity.class);
        PackageSelectFragmentTest.pickCarrier(select, R.id.viettel);
        CostHost.click(select.getWindow().getDecorView(), "Gói cước tùy chỉnh");
        SingleFragmentActivity detail = CostHost.open(select, SingleFragmentActivity.class);
        // TÙY CHỈNH in the name field shows that the Viettel template has loaded in edit mode.
        AppHost.await(() -> "TÙY CHỈNH".equals(((TextView) detail.findViewById(R.id.name)).getText().toString()));
        return detail;
    }

    /** The sync menu reprices the whole history; waits for the progress dialog's end. */
    private void sync(Activity detail) throws Exception {
        shadowOf(detail).clickMenuItem(R.id.action_sync);
        // Read right after the menu tap, the latest dialog is the sync's progress dialog, whose
        // text turns to Xong! when repricing ends.
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        AppHost.await(() -> "Xong!".equals(progress.getContentView().getText().toString()));
    }

    @Test
    public void customPackagePricesAndOwnPromotionRepriceTheHistory() throws Exception {
        // Stored cost 0, so any cost read later comes from repricing.
        CostHost.history(1, "0987000111", 0, 600, null, 0, System.currentTimeMillis() - 60000);
        SingleFragmentActivity detail = openCustomPackage();

        ((EditText) detail.findViewById(R.id.intra_call_cost)).setText("1000");
        CostHost.ripple((RippleView) detail.findViewById(R.id.ripple_view_save));
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Confirming the save opens the progress dialog that reprices the history.
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        AppHost.await(() -> "Xong!".equals(progress.getContentView().getText().toString()));
        // 10 minutes at 1000 đ/min on-net gives 10000.
        assertEquals(10000f, PackageSelectFragmentTest.costOfRow(1), 0.01f);

        // A promotion of the person's own: on-net calls at half price, for a monthly 10,000 đ.
        ListView list = detail.findViewById(R.id.listview);
        // The list's footer holds the new promotion's name field and the add and search buttons.
        EditText promotionName = (EditText) CostHost.footer(list).findViewById(R.id.name);
        promotionName.setText("Nội mạng giảm 50%");
        CostHost.footer(list).findViewById(R.id.add_promotion).performClick();
        // Peeked so the request stays queued; its intent is kept to match the result handed back
        // below.
        Intent editorIntent = shadowOf(detail).peekNextStartedActivityForResult().intent;
        SingleFragmentActivity editor = CostHost.open(detail, SingleFragmentActivity.class);

        editor.findViewById(R.id.add_criteria).performClick();
        // The first add_criteria tap opens a chooser of criteria; this picks the on-net call
        // discount.
        CostHost.pickItem((MaterialDialog) ShadowDialog.getLatestDialog(), "Khuyến mại gọi nội mạng");
        ((RadioButton) editor.findViewById(R.id.free_call_layout).findViewById(R.id.discount)).setChecked(true);
        ((EditText) editor.findViewById(R.id.free_call_layout).findViewById(R.id.discount_percent)).setText("50");
        // The tap after a criterion's fields are filled comes before the tap whose chooser is read
        // next, as it does again before save.
        editor.findViewById(R.id.add_criteria).performClick();
        editor.findViewById(R.id.add_criteria).performClick();
        CostHost.pickItem((MaterialDialog) ShadowDialog.getLatestDialog(), "Giá tiền & Thời hạn sử dụng");
        ((RadioButton) editor.findViewById(R.id.month)).setChecked(true);
        ((EditText) editor.findViewById(R.id.amount)).setText("10000");
        editor.findViewById(R.id.add_criteria).performClick();
        editor.findViewById(R.id.save).performClick();
        // Saving finishes the editor with a result, which is then passed to the detail screen.
        assertTrue(editor.isFinishing());
        shadowOf(detail).receiveResult(editorIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // The promotion appears in the package's list at position 1.
        assertEquals("Nội mạng giảm 50%", ((com.renrelin.charge.custom.Promotion) list.getAdapter().getItem(1)).getName());
        sync(detail);
        // The 10000 of on-net calls halved gives 5000; the monthly 10,000 đ does not enter the
        // row's cost.
        assertEquals(5000f, PackageSelectFragmentTest.costOfRow(1), 0.01f);
    }

    @Test
    public void carriersPromotionFromTheListRepricesTheHistory() throws Exception {
        CostHost.history(1, "0987000111", 0, 600, null, 0, System.currentTimeMillis() - 60000);
        SingleFragmentActivity detail = openCustomPackage();
        ListView list = detail.findViewById(R.id.listview);
        // The footer's search button opens the carrier's offers for a result.
        CostHost.footer(list).findViewById(R.id.search).performClick();
        Intent listIntent = shadowOf(detail).peekNextStartedActivityForResult().intent;
        SingleFragmentActivity offers = CostHost.open(detail, SingleFragmentActivity.class);
        ListView offerList = offers.findViewById(R.id.listView);
        // Three offer entries are awaited before one is tapped.
        AppHost.await(() -> offerList.getAdapter().getCount() == 3);

        // Tapping entry 1 asks to confirm the on-net 50% offer.
        offerList.getAdapter().getView(1, null, offerList).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.getContentView().getText().toString().contains("Gọi nội mạng giảm 50%"));
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(offers.isFinishing());
        shadowOf(detail).receiveResult(listIntent, shadowOf(offers).getResultCode(), shadowOf(offers).getResultIntent());

        // Tomato's 1590 đ/min on-net, halved.
        sync(detail);
        // 600 s is 15900 at that rate; half of it is 7950.
        assertEquals(7950f, PackageSelectFragmentTest.costOfRow(1), 0.01f);
    }
}
