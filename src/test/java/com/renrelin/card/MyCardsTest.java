/*
 * Tests the card history screen opened from a TOPUP_CARD push. Each test buys cards through
 * TopupHost.buy and waits until they have come, then reads the list rows; row 0 holds the request
 * bought last. The tests check waiting and done states, and the read or unread colour of a code.
 * They also dial a code for this phone or for a contact served by DeviceBook, and run the copy,
 * share, mail, mark-unread and delete actions. row, codeColor, openCardList and dialPickedContact
 * wrap the lookups the tests repeat.
 */
package com.renrelin.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renrelin.AppHost;
import com.renrelin.ApplicationController;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.User;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** My cards (CardRequestHistoryFragment), opened by the card push: request states and card actions. */
@RunWith(RobolectricTestRunner.class)
public class MyCardsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    private static SingleFragmentActivity openFromPush() throws Exception {
        // Taps a TOPUP_CARD push, which opens a SingleFragmentActivity holding the card history.
        return TopupHost.tapPush(SingleFragmentActivity.class, "type", "TOPUP_CARD", "message", "Thẻ cào của bạn đã sẵn sàng");
    }

    private static View row(SingleFragmentActivity myCards, int position) {
        // Returns the laid-out child, or null while it is not drawn yet, which the awaits below
        // rely on.
        return ((ListView) myCards.findViewById(R.id.listView)).getChildAt(position);
    }

    private static int codeColor(View row) {
        // The code's text colour shows whether a card is read: colorAccent before it is opened and
        // material_grey_600 after.
        return ((TextView) row.findViewById(R.id.code)).getCurrentTextColor();
    }

    @Test
    public void listShowsWaitingAndDoneRequestsWithUnreadCards() throws Exception {
        TopupHost.walletUser(server, 100_000);
        AppHost.await(TopupHost.buy("VTT", 50_000)::came);
        AppHost.await(TopupHost.buy("VNP", 100_000)::came);
        SingleFragmentActivity myCards = openFromPush();
        // Row 0 is the VNP request, still waiting; row 1 is the VTT request, done once it shows
        // "Xem thẻ".
        AppHost.await(() -> AppHost.visibleTexts(row(myCards, 1)).contains("Xem thẻ"));

        List<String> waiting = AppHost.visibleTexts(row(myCards, 0));
        assertTrue(waiting.toString(), waiting.contains("Thẻ: Vina") && waiting.contains("Đang chờ xử lý"));
        List<String> done = AppHost.visibleTexts(row(myCards, 1));
        assertTrue(done.toString(), done.contains("Thẻ: Viettel") && done.contains("Xem thẻ"));
        // A done row shows "Mã thẻ: " followed by exactly 13 digits.
        assertTrue(done.toString(), ((TextView) row(myCards, 1).findViewById(R.id.code)).getText().toString().matches("Mã thẻ: \\d{13}"));
        assertEquals(myCards.getResources().getColor(R.color.colorAccent), codeColor(row(myCards, 1)));

        // Opening the row reads the card, so its code turns grey; the test waits for that redraw.
        row(myCards, 1).performClick();
        AppHost.await(() -> codeColor(row(myCards, 1)) == myCards.getResources().getColor(R.color.material_grey_600));
        assertEquals(myCards.getResources().getColor(R.color.material_grey_600), codeColor(row(myCards, 1)));
    }

    /** The other-number dialog of a card (one in a list, or a single one): a picked contact, then "Tiếp tục". */
    private static String dialPickedContact(SingleFragmentActivity myCards, CardPopupMenu card) {
        // Opens the other-number dialog from the card's menu; pick_contact must start an
        // ACTION_PICK for a result.
        card.getMenu().performIdentifierAction(R.id.action_topup_with_number, 0);
        MaterialDialog other = (MaterialDialog) ShadowDialog.getLatestDialog();
        other.findViewById(R.id.pick_contact).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(myCards).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the pick with DeviceBook's contact URI; the expected dial strings show its "+84
        // 912 345 678" dialled as 0912345678.
        shadowOf(myCards).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(DeviceBook.contact()));
        other.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button starts the dial; its data string is returned for the caller to
        // compare.
        return shadowOf(myCards).getNextStartedActivity().getDataString();
    }

    /** The card list of a row with several cards, once its cards have come. */
    private static AlertDialog openCardList(SingleFragmentActivity myCards, int position) throws Exception {
        row(myCards, position).performClick();
        // Waits for an AlertDialog whose list has a third child laid out, since position 2 is read
        // and clicked.
        AppHost.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).getChildAt(2) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * A card's top-up actions: its code dialled for this phone (and nothing more), or for a number picked
     * from the contacts, which reaches the card opened last whether it is a single card or one in a list.
     */
    @Test
    public void cardTopupDialsTheCodeForThisPhoneOrAPickedContact() throws Exception {
        TopupHost.walletUser(server, 200_000);
        // Registers DeviceBook before the screen reads contacts or the call log.
        DeviceBook.install();
        AppHost.await(TopupHost.buy("VTT", 50_000)::came);
        // The third argument asks for two VMS cards, so row 0 opens a list, while row 1 is the
        // single VTT card.
        AppHost.await(TopupHost.buy("VMS", 20_000, 2)::came);
        SingleFragmentActivity myCards = openFromPush();
        AppHost.await(() -> AppHost.visibleTexts(row(myCards, 1)).contains("Xem thẻ"));
        CardRequestHistoryFragment screen = TopupHost.fragment(myCards, CardRequestHistoryFragment.class);
        // Strips every non-digit from the code row to get the bare code.
        String code = ((TextView) row(myCards, 1).findViewById(R.id.code)).getText().toString().replaceAll("\\D", "");
        row(myCards, 1).performClick();
        // popup is set after the click, so the test waits for it before using its menu.
        AppHost.await(() -> screen.popup != null);

        screen.popup.getMenu().performIdentifierAction(R.id.action_topup, 0);
        Intent dial = shadowOf(myCards).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // For this phone the code is dialled as *100*code#, with # encoded as %23.
        assertEquals("tel:*100*" + code + "%23", dial.getDataString());
        // The network must be supported here, so no toast says otherwise.
        assertFalse(ShadowToast.showedToast("Nhà mạng chưa hỗ trợ chức năng này"));
        screen.popup.getMenu().performIdentifierAction(R.id.action_copy_code, 0);

        AlertDialog list = openCardList(myCards, 0);
        ListView cards = list.findViewById(R.id.listview);
        String listed = ((CardInfo2) cards.getItemAtPosition(2)).getCode();
        cards.performItemClick(cards.getChildAt(2), 2, 2);
        // A card from the list, dialled for the picked contact, becomes *103*number*code#.
        assertEquals("tel:*103*0912345678*" + listed + "%23", dialPickedContact(myCards, screen.dialog.detailDialog));
        list.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // After the list is closed and opened again, a click on the single card must make the
        // popup the target of the other-number dial.
        openCardList(myCards, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        row(myCards, 1).performClick();
        assertEquals("tel:*103*0912345678*" + code + "%23", dialPickedContact(myCards, screen.popup));
    }

    @Test
    public void cardActionsCopyShareMailMarkUnreadAndDelete() throws Exception {
        TopupHost.walletUser(server, 500_000);
        User user = ApplicationController.getInstance().getAccount();
        // The mail action's toast names this address.
        user.setAddress(TopupHost.EMAIL);
        AppHost.await(TopupHost.buy("VTT", 20_000)::came);
        AppHost.await(TopupHost.buy("VMS", 50_000)::came);
        SingleFragmentActivity myCards = openFromPush();
        AppHost.await(() -> row(myCards, 1) != null);
        CardRequestHistoryFragment screen = TopupHost.fragment(myCards, CardRequestHistoryFragment.class);
        // The serial text includes the "Serial: " prefix, while the clipboard is expected to hold
        // it without.
        String serial = ((TextView) row(myCards, 0).findViewById(R.id.serial)).getText().toString();
        row(myCards, 0).performClick();
        // Waits both for the popup and for the opened card's code to turn grey.
        AppHost.await(() -> screen.popup != null
                && codeColor(row(myCards, 0)) == myCards.getResources().getColor(R.color.material_grey_600));

        screen.popup.getMenu().performIdentifierAction(R.id.action_copy_seri, 0);
        ClipboardManager clipboard = (ClipboardManager) myCards.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(serial, "Serial: " + clipboard.getPrimaryClip().getItemAt(0).getText());
        screen.popup.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent share = shadowOf(myCards).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share opens a chooser whose wrapped intent's text ends with the serial line.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(serial));

        screen.popup.getMenu().performIdentifierAction(R.id.action_sent_to_mail, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the mail dialog leads to a toast that names the address.
        AppHost.await(() -> ("Mã thẻ đã được gửi vào email " + TopupHost.EMAIL).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Mã thẻ đã được gửi vào email " + TopupHost.EMAIL, ShadowToast.getTextOfLatestToast());

        screen.popup.getMenu().performIdentifierAction(R.id.action_mark_unread, 0);
        // Mark unread brings the code colour back to colorAccent.
        AppHost.await(() -> codeColor(row(myCards, 0)) == myCards.getResources().getColor(R.color.colorAccent));
        assertEquals(myCards.getResources().getColor(R.color.colorAccent), codeColor(row(myCards, 0)));

        // Delete asks for confirmation; afterwards the VMS row is gone and the Viettel row moves
        // up to position 0.
        screen.popup.getMenu().performIdentifierAction(R.id.action_delete, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.await(() -> ((ListView) myCards.findViewById(R.id.listView)).getCount() == 1
                && AppHost.visibleTexts(row(myCards, 0)).contains("Thẻ: Viettel"));
        ListView list = myCards.findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        assertTrue(AppHost.visibleTexts(row(myCards, 0)).contains("Thẻ: Viettel"));
    }
}
