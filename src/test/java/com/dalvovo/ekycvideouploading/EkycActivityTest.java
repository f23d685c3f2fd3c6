/*
 * Drives the eKYC module from the host's ID screen under Robolectric, against a server started
 * before and stopped after each test. Through EkycFlow each test taps the module's buttons, feeds
 * captured photos or video bytes, and waits for the next screen. It then checks the views shown
 * and what the session held by the server recorded. The chained steps selfie(), idCard() and
 * personalInfo() replay earlier stages, and confirmed() bundles them, so later tests begin at the
 * video guide.
 */
package com.dalvovo.ekycvideouploading;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dalvovo.ekycvideouploading.components.CameraFeed;
import com.dalvovo.ekycvideouploading.components.OutlinedEditText;
import com.dalvovo.ekycvideouploading.fragments.BackIdCardCameraFragment;
import com.dalvovo.ekycvideouploading.fragments.FrontIdCardCameraFragment;
import com.dalvovo.ekycvideouploading.fragments.GuideFragment;
import com.dalvovo.ekycvideouploading.fragments.GuideIdCardFragment;
import com.dalvovo.ekycvideouploading.fragments.PermissionFragment;
import com.dalvovo.ekycvideouploading.fragments.PersonalInfoFragment;
import com.dalvovo.ekycvideouploading.fragments.RecordSuccessFragment;
import com.dalvovo.ekycvideouploading.fragments.SelfieCameraFragment;
import com.dalvovo.ekycvideouploading.fragments.SelfieResultFragment;
import com.dalvovo.ekycvideouploading.fragments.UploadSuccessFragment;
import com.dalvovo.ekycvideouploading.fragments.VideoRecordFragment;
import com.dalvovo.ekycvideouploading.models.IdCardType;
import com.dalvovo.ekycvideouploading.utils.Utils;
import com.github.piasy.biv.view.BigImageView;
import com.renrelin.AppHost;
import com.renrelin.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

/** The eKYC module's jobs, each from the host's ID screen. */
@RunWith(RobolectricTestRunner.class)
public class EkycActivityTest {
    /**
     * Zero-filled bytes used as the recorded video; the upload test requires the session to hold
     * exactly these bytes.
     */
    private static final byte[] VIDEO = new byte[200_000];
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps one test's session and account state out of the next.
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    @Test
    public void selfieIsAllowedTakenAndCheckedThenTheIdGuideFollows() throws Exception {
        EkycFlow flow = EkycFlow.open(server, "NGUYEN VAN AN").choose(com.renrelin.R.id.card_cmnd, "012345678");
        // Waits for the module to have its video record info before the first tap.
        AppHost.await(() -> EkycModuleManager.videoRecordInfo != null);

        flow.tap(R.id.start_take_photo_btn);
        // No withCameraAllowed() here, so the photo button leads to the permission screen before
        // the selfie camera.
        assertTrue(flow.screen() instanceof PermissionFragment);
        flow.tap(R.id.allow_access_btn).allowRequestedPermissions();
        flow.awaitScreen(SelfieCameraFragment.class);

        flow.capture(EkycFlow.photo());
        assertTrue(flow.screen() instanceof SelfieResultFragment);
        assertNotNull(((ImageView) flow.module.findViewById(R.id.selfieImg)).getDrawable());

        flow.tap(R.id.continueBtn).awaitScreen(GuideIdCardFragment.class);
        // The selfie the module wrote to disk must reach the server byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get(EkycModuleManager.ekycInfo.getSelfieFilePath())),
                flow.session().images.get("selfie"));
    }

    @Test
    public void idCardFrontAndBackAreCheckedAndTheCardIsReadBack() throws Exception {
        EkycFlow flow = EkycFlow.open(server, "NGUYEN VAN AN").withCameraAllowed()
                .choose(com.renrelin.R.id.card_cmnd, "012345678").selfie();

        flow.tap(R.id.im_ready_button);
        assertTrue(flow.screen() instanceof FrontIdCardCameraFragment);
        flow.capture(EkycFlow.photo()).tap(R.id.continueBtn).awaitScreen(BackIdCardCameraFragment.class);
        flow.capture(EkycFlow.photo()).tap(R.id.continueBtn).awaitScreen(PersonalInfoFragment.class);

        assertTrue(flow.session().images.containsKey("idCardFront"));
        assertTrue(flow.session().images.containsKey("idCardBack"));
        // The number typed on the host screen and the name given to open() come back prefilled in
        // the personal info form.
        assertEquals("012345678", fieldText(flow, R.id.gtttNumber));
        assertEquals("NGUYEN VAN AN", fieldText(flow, R.id.fullName));
        // The host's CMND reaches the module under the module's own name for it.
        assertEquals(IdCardType.CCCD, IdCardType.toValue(EkycModuleManager.ekycInfo.getIdCardType()));
        // An ID card run shows the back-side picture; the passport test expects GONE instead.
        assertEquals(View.VISIBLE, flow.module.findViewById(R.id.backIdCardImg).getVisibility());
    }

    @Test
    public void passportRunAfterAnIdCardRunTakesNoBackAndShowsNoBackPicture() throws Exception {
        EkycFlow flow = EkycFlow.open(server, "NGUYEN VAN AN").withCameraAllowed()
                .choose(com.renrelin.R.id.card_cmnd, "012345678").selfie().idCard();
        // Finishing the module and choosing again in the same flow checks that the earlier ID card
        // run leaves no back capture behind.
        flow.module.finish();

        flow.choose(com.renrelin.R.id.card_passport, "B1234567").selfie();
        // For a passport a single capture and continue lead straight to the personal info form.
        flow.tap(R.id.im_ready_button).capture(EkycFlow.photo()).tap(R.id.continueBtn).awaitScreen(PersonalInfoFragment.class);

        assertEquals("PASSPORT", flow.session().idCardType);
        assertFalse(flow.session().images.containsKey("idCardBack"));
        assertEquals("B1234567", fieldText(flow, R.id.gtttNumber));
        assertEquals(View.GONE, flow.module.findViewById(R.id.backIdCardImg).getVisibility());
    }

    @Test
    public void personalInfoIsConfirmedThenTheVideoGuideFollows() throws Exception {
        EkycFlow flow = EkycFlow.open(server, "NGUYEN VAN AN").withCameraAllowed()
                .choose(com.renrelin.R.id.card_cmnd, "012345678").selfie().idCard();

        // Dates are {year, month, day}; {1990, 5, 17} must be stored zero-padded as "1990-05-17".
        // No gender is passed, yet MALE is expected.
        flow.personalInfo(new int[]{1990, 5, 17}, "12 LE LOI HA NOI", new int[]{2015, 3, 2}, "CA HA NOI")
                .awaitScreen(GuideFragment.class);
        JSONObject confirmed = flow.session().confirmedInfo;
        assertEquals("NGUYEN VAN AN", confirmed.getString("fullname"));
        assertEquals("1990-05-17", confirmed.getString("birthDate"));
        assertEquals("MALE", confirmed.getString("gender"));
        assertEquals("12 LE LOI HA NOI", confirmed.getString("address"));
        assertEquals("2015-03-02", confirmed.getString("issueDate"));
        assertEquals("CA HA NOI", confirmed.getString("issuePlace"));
    }

    @Test
    public void videoPlaysEachStepOfTheSessionWhileRecording() throws Exception {
        EkycFlow flow = confirmed();
        flow.tap(R.id.im_ready_button).awaitScreen(VideoRecordFragment.class);
        // The camera is reported open and the looper idled for 1 s before recording begins with
        // the VIDEO bytes.
        CameraFeed.opened(flow.screen());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CameraFeed.recording(flow.screen(), VIDEO);

        // First step, PIN: after its instruction the session's code shows with a 5 s countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The code on screen is the session's pin in the form Utils.getDisplayPinCode gives.
        assertEquals(Utils.getDisplayPinCode(flow.session().pin), flow.text(R.id.pinCodeText));
        assertEquals("5", flow.text(R.id.countdownText));
        // Idling 30 s runs every remaining step timer, so recording ends and the success screen
        // can open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        flow.awaitScreen(RecordSuccessFragment.class);
        // Step times, in order, relative to the start: the PIN, then the ID card shown to the camera.
        JSONObject times = new JSONObject(flow.screen().getArguments().getString("recordStepTime"));
        // The second step of the session is expected to be ID_CARD, matching the startIdCard and
        // endIdCard keys read next.
        assertEquals("ID_CARD", flow.session().steps[1]);
        // The leading 0 also makes the loop check that startPin is not negative; each later time
        // must be no smaller than the one before.
        long[] order = {0, times.getLong("startPin"), times.getLong("endPin"), times.getLong("startIdCard"), times.getLong("endIdCard")};
        for (int i = 1; i < order.length; i++) {
            // The whole times object is the failure message, so a wrong order shows every step
            // time.
            assertTrue(times.toString(), order[i - 1] <= order[i]);
        }
    }

    @Test
    public void videoIsUploadedWithProgressAndTheHostHearsFinished() throws Exception {
        EkycFlow flow = confirmed().recordVideo(VIDEO).awaitScreen(RecordSuccessFragment.class);

        flow.module.findViewById(R.id.send_video_btn).performClick();
        // Collects each text shown in the uploading view until the upload success screen opens.
        List<String> progress = flow.textsUntil(R.id.uploadingText, UploadSuccessFragment.class);
        // The percent climbs as the body is written and stops at 99% until the server answers.
        assertTrue(progress.toString(), progress.size() > 3);
        assertEquals(flow.module.getString(R.string.uploading) + " 99%", progress.get(progress.size() - 1));
        assertArrayEquals(VIDEO, flow.session().video);
        assertTrue(flow.session().videoStepTimes.has("startPin"));
        // Once the video is accepted, the account's ekyc state is WAITING.
        assertEquals("WAITING", flow.account.ekyc);

        flow.tap(R.id.go_home_btn);
        // Go home must report FINISHED to the session, close the module and leave the host showing
        // its dialog with this text.
        AppHost.await(() -> "FINISHED".equals(flow.session().result));
        assertTrue(flow.module.isFinishing());
        flow.awaitHostDialog("Hồ sơ định danh đã được gửi. Kết quả sẽ được thông báo sau khi xét duyệt");
    }

    @Test
    public void videoGuideAsksForTheCameraAgainAndTheGrantOpensTheVideoCamera() throws Exception {
        EkycFlow flow = confirmed();
        // Revoking camera and audio after confirmed() makes the video guide ask again, though the
        // camera was allowed for the photos.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        flow.tap(R.id.im_ready_button).awaitScreen(PermissionFragment.class);
        flow.tap(R.id.allow_access_btn).allowRequestedPermissions();
        flow.awaitScreen(VideoRecordFragment.class);
    }

    @Test
    public void takenPictureOpensFullScreenAndCloses() throws Exception {
        EkycFlow flow = EkycFlow.open(server, "NGUYEN VAN AN").withCameraAllowed().choose(com.renrelin.R.id.card_cmnd, "012345678");
        AppHost.await(() -> EkycModuleManager.videoRecordInfo != null);
        flow.tap(R.id.start_take_photo_btn).capture(EkycFlow.photo());

        flow.tap(R.id.selfieImg);
        // Robolectric records started activities without launching them, so the test waits for the
        // intent and builds the viewer from it itself.
        AppHost.await(() -> shadowOf(flow.module).peekNextStartedActivity() != null);
        Intent intent = shadowOf(flow.module).getNextStartedActivity();
        assertEquals(EkycModuleManager.ekycInfo.getSelfieFilePath(), intent.getStringExtra("imagePath"));
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        BigImageView image = viewer.findViewById(R.id.imageViewer);
        AppHost.await(() -> image.getCurrentImageFile() != null);
        // The viewer must show the same file the intent named, compared byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get(intent.getStringExtra("imagePath"))), Files.readAllBytes(image.getCurrentImageFile().toPath()));

        viewer.findViewById(R.id.toolbarCloseBtn).performClick();
        assertTrue(viewer.isFinishing());
    }

    /** From the host's ID screen to the video guide, the personal data confirmed. */
    private EkycFlow confirmed() throws Exception {
        // Each chained step waits on its own screens, so the flow returned is already on the video
        // guide.
        return EkycFlow.open(server, "NGUYEN VAN AN").withCameraAllowed()
                .choose(com.renrelin.R.id.card_cmnd, "012345678").selfie().idCard()
                .personalInfo(new int[]{1990, 5, 17}, "12 LE LOI HA NOI", new int[]{2015, 3, 2}, "CA HA NOI")
                .awaitScreen(GuideFragment.class);
    }

    /**
     * OutlinedEditText.getText here yields a String, so the field is compared directly with the
     * expected text.
     */
    private static String fieldText(EkycFlow flow, int field) {
        return ((OutlinedEditText) flow.module.findViewById(field)).getText();
    }
}
