package com.dalvovo.ekycvideouploading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dalvovo.ekycvideouploading.fragments.FrontIdCardCameraFragment;
import com.dalvovo.ekycvideouploading.fragments.GuideFragment;
import com.dalvovo.ekycvideouploading.fragments.PersonalInfoFragment;
import com.dalvovo.ekycvideouploading.fragments.RecordSuccessFragment;
import com.dalvovo.ekycvideouploading.fragments.RequestFailedFragment;
import com.dalvovo.ekycvideouploading.fragments.UploadFailedFragment;
import com.dalvovo.ekycvideouploading.fragments.VerifyFailedFragment;
import com.renrelin.AppHost;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;

/** The module's failure screens and the rules behind them, each from the host's ID screen. */
@RunWith(RobolectricTestRunner.class)
public class EkycFailuresTest {
    /**
     * Set anew in each setUp, so no test sees another's accounts or sessions.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Resets the process statics and installs the content providers before starting the
        // server, so it must run before any activity is built.
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        // Cancels in-flight requests and drains queued background work before the server stops, so
        // no late reply or error from this test reaches the next one.
        AppHost.stop(server);
    }

    /**
     * Chooses the ID-card type with camera and microphone already granted, and waits until
     * EkycModuleManager.videoRecordInfo is set, which is the sign the session has started, so the
     * selfie taps that follow land on a started session.
     */
    private EkycFlow idCardRun() throws InterruptedException {
        EkycFlow flow = EkycFlow.open(server, "NGUYEN VAN AN").withCameraAllowed().choose(com.renrelin.R.id.card_cmnd, "012345678");
        AppHost.await(() -> EkycModuleManager.videoRecordInfo != null);
        return flow;
    }

    @Test
    public void darkSelfieIsRefusedUntilTheAttemptsRunOutAndTheHostHearsError() throws Exception {
        EkycFlow flow = idCardRun();
        flow.tap(R.id.start_take_photo_btn);
        // Runs for attempts 1 and 2 only; the third dark capture, after the loop, is the one that
        // exhausts the attempts.
        for (int attempt = 1; attempt < 3; attempt++) {
            // With Color.BLACK, EkycFlow.photo leaves out the lit oval, so the JPEG is black
            // throughout.
            flow.capture(EkycFlow.photo(Color.BLACK)).tap(R.id.continueBtn);
            AppHost.await(() -> flow.text(R.id.errorText).equals("Ảnh quá tối, vui lòng chụp lại"));
            // After a refusal Continue is hidden, so Retake is the only way on.
            assertEquals(View.GONE, flow.module.findViewById(R.id.continueBtn).getVisibility());
            flow.tap(R.id.retakeBtn);
        }
        // Two refused selfies leave no image stored on the session.
        assertTrue(flow.session().images.isEmpty());

        flow.capture(EkycFlow.photo(Color.BLACK)).tap(R.id.continueBtn);
        AppHost.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(flow.module.getString(R.string.err_maximum_attempts_exceeded), flow.answerDialog());
        // Waits for both fields before comparing, so neither assertion reads a half-written
        // record.
        AppHost.await(() -> flow.session().result != null && flow.session().quitStep != null);
        assertEquals("ERROR", flow.session().result);
        assertEquals("SELFIE", flow.session().quitStep);
        flow.awaitHostDialog("Quá trình định danh bị lỗi,Bạn vui lòng thực hiện lại");
    }

    @Test
    public void expiredSessionEndsTheRunWithExpired() throws Exception {
        EkycFlow flow = idCardRun();
        flow.tap(R.id.start_take_photo_btn).capture(EkycFlow.photo());
        // Set to zero after the capture and before Continue, so the expiry is met at the Continue
        // step, where the session_expire dialog is expected.
        flow.session().expiresAt = 0;

        flow.tap(R.id.continueBtn);
        AppHost.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(flow.module.getString(R.string.session_expire), flow.answerDialog());
        AppHost.await(() -> "EXPIRED".equals(flow.session().result));
        assertTrue(flow.module.isFinishing());
        flow.awaitHostDialog("Phiên xác thực đã hết hạn, Bạn vui lòng thực hiện lại");
    }

    @Test
    public void unreachableServerShowsRequestFailedAndRetrySendsAgain() throws Exception {
        EkycFlow flow = idCardRun();
        flow.tap(R.id.start_take_photo_btn).capture(EkycFlow.photo());
        // Stopped after the capture, so only the request sent by Continue fails.
        AppHost.stop(server);

        flow.tap(R.id.continueBtn).awaitScreen(RequestFailedFragment.class);
        Fragment failed = flow.screen();
        flow.tap(R.id.retry_btn);
        // The server is still down, so the retry fails again; requiring a different fragment
        // instance proves a new attempt was made rather than the old screen staying.
        AppHost.await(() -> flow.screen() instanceof RequestFailedFragment && flow.screen() != failed);

        flow.tap(R.id.go_home_btn);
        assertTrue(flow.module.isFinishing());
    }

    @Test
    public void expiredCardIsRefusedOnConfirmAndRetakeReopensTheFrontCamera() throws Exception {
        EkycFlow flow = idCardRun().selfie().idCard();

        // Same fields as the passing runs below except the dates; here the issue date is 2001
        // against 2015 there, and this run is refused as expired.
        flow.personalInfo(new int[]{1980, 1, 10}, "12 LE LOI HA NOI", new int[]{2001, 6, 1}, "CA HA NOI")
                .awaitScreen(VerifyFailedFragment.class);
        assertEquals("Giấy tờ đã hết hạn", flow.text(R.id.errorMessageText));
        // The refused info is not stored on the session.
        assertEquals(null, flow.session().confirmedInfo);

        flow.tap(R.id.retakeBtn);
        assertTrue(flow.screen() instanceof FrontIdCardCameraFragment);
    }

    @Test
    public void accountWithAVideoInProcessIsRefusedAtSessionStart() throws Exception {
        EkycFlow flow = EkycFlow.open(server, "NGUYEN VAN AN");
        // Set before choose, so the status is already WAITING when the session starts.
        flow.account.ekyc = "WAITING";
        flow.choose(com.renrelin.R.id.card_cmnd, "012345678").awaitScreen(UploadFailedFragment.class);

        assertEquals(flow.module.getString(R.string.cif_has_approved_video), flow.text(R.id.errorMessageText));
        // Retry is hidden for this refusal, so going home is the only choice.
        assertEquals(View.GONE, flow.module.findViewById(R.id.retry_btn).getVisibility());
        flow.tap(R.id.go_home_btn);
        AppHost.await(() -> "EXITED".equals(flow.session().result));
    }

    @Test
    public void lostConnectionDuringTheUploadOffersARetry() throws Exception {
        EkycFlow flow = idCardRun().selfie().idCard()
                .personalInfo(new int[]{1990, 5, 17}, "12 LE LOI HA NOI", new int[]{2015, 3, 2}, "CA HA NOI")
                .awaitScreen(GuideFragment.class)
                .recordVideo(new byte[50_000]).awaitScreen(RecordSuccessFragment.class);
        // Stopped only after the record-success screen, so the recording succeeds and only the
        // send fails.
        AppHost.stop(server);

        flow.tap(R.id.send_video_btn).awaitScreen(UploadFailedFragment.class);
        assertEquals(flow.module.getString(R.string.upload_failed_message), flow.text(R.id.errorMessageText));
        // Unlike the WAITING refusal above, this failure offers Retry.
        assertEquals(View.VISIBLE, flow.module.findViewById(R.id.retry_btn).getVisibility());
    }

    @Test
    public void uploadRefusedWithAnotherCodeShowsTheFailureScreen() throws Exception {
        EkycFlow flow = idCardRun().selfie().idCard()
                .personalInfo(new int[]{1990, 5, 17}, "12 LE LOI HA NOI", new int[]{2015, 3, 2}, "CA HA NOI")
                .awaitScreen(GuideFragment.class)
                .recordVideo(new byte[0]).awaitScreen(RecordSuccessFragment.class);

        // an empty video is refused with invalid-param
        flow.tap(R.id.send_video_btn).awaitScreen(UploadFailedFragment.class);
        // Nothing is stored as the session's video after the refused send.
        assertEquals(null, flow.session().video);
    }
}
