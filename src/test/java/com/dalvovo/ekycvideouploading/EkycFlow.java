package com.dalvovo.ekycvideouploading;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalvovo.ekycvideouploading.components.CameraFeed;
import com.dalvovo.ekycvideouploading.fragments.BackIdCardCameraFragment;
import com.dalvovo.ekycvideouploading.fragments.GuideIdCardFragment;
import com.dalvovo.ekycvideouploading.fragments.PersonalInfoFragment;
import com.dalvovo.ekycvideouploading.fragments.VideoRecordFragment;
import com.renrelin.AppHost;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.ekyc.EkycFragment;
import com.renrelin.standin.EkycApi;
import com.renrelin.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Drives the eKYC flow the way the person does, for the tests: the host's ID screen opened with
 * the intent BalanceFragment's banner builds, the module the host starts, taps on the real views,
 * the camera's output handed to the screens' AppCamera (CameraFeed), dialogs answered through
 * their buttons. The instruction sounds last one second each.
 */
public class EkycFlow {
    public final StandInServer server;
    public final StandInServer.Account account;
    public final SingleFragmentActivity host;
    public EkycActivity module;

    private EkycFlow(StandInServer server, StandInServer.Account account, SingleFragmentActivity host) {
        this.server = server;
        this.account = account;
        this.host = host;
    }

    /** A logged-in account, not identified yet, whose name the ID card carries, on the host's ID screen. */
    public static EkycFlow open(StandInServer server, String name) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        StandInServer.Account account = AppHost.loggedIn(server, "0912000111", "secret1", 0);
        account.name = name;
        account.ekyc = "NONE";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class);
        intent.putExtra("fragment", EkycFragment.class.getName());
        return new EkycFlow(server, account, Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get());
    }

    /** The person has allowed the camera and the microphone earlier. */
    public EkycFlow withCameraAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        return this;
    }

    /** The system's permission dialog for the module's last request is answered with Allow. */
    public EkycFlow allowRequestedPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(module).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Types the ID number, taps the card of its type and opens the module the host starts. */
    public EkycFlow choose(int cardId, String number) throws InterruptedException {
        ((EditText) host.findViewById(com.renrelin.R.id.txtGTTT)).setText(number);
        host.findViewById(cardId).performClick();
        module = AppHost.next(host, EkycActivity.class);
        return this;
    }

    /** Runs main-thread work one message at a time until the screen is next; returns each text the view showed. */
    public List<String> textsUntil(int textId, Class<? extends Fragment> next) throws InterruptedException {
        List<String> shown = new ArrayList<>();
        long end = System.currentTimeMillis() + 20000;
        while (!next.isInstance(screen())) {
            if (System.currentTimeMillis() > end) throw new AssertionError("expected " + next.getSimpleName() + ", on " + screen());
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
                TextView view = module.findViewById(textId);
                if (view != null && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(view.getText().toString()))) {
                    shown.add(view.getText().toString());
                }
            }
        }
        return shown;
    }

    public EkycFlow awaitScreen(Class<? extends Fragment> screen) throws InterruptedException {
        AppHost.await(() -> screen.isInstance(screen()));
        if (!screen.isInstance(screen())) throw new AssertionError("expected " + screen.getSimpleName() + ", on " + screen());
        return this;
    }

    public EkycApi.Session session() {
        return EkycApi.of(server).sessionOf(account);
    }

    public Fragment screen() {
        return module.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    public EkycFlow tap(int id) {
        module.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    public String text(int id) {
        return ((TextView) module.findViewById(id)).getText().toString();
    }

    /** Presses the shutter; the camera delivers this JPEG. */
    public EkycFlow capture(byte[] jpeg) {
        tap(R.id.takePhotoImg);
        CameraFeed.photo(screen(), jpeg);
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Once the session has started: selfie guide, camera, result screen's Continue. */
    public EkycFlow selfie() throws InterruptedException {
        AppHost.await(() -> EkycModuleManager.videoRecordInfo != null);
        tap(R.id.start_take_photo_btn);
        capture(photo());
        tap(R.id.continueBtn);
        return awaitScreen(GuideIdCardFragment.class);
    }

    /** ID guide, then front (and back, except a passport): each captured and sent on. */
    public EkycFlow idCard() throws InterruptedException {
        tap(R.id.im_ready_button);
        capture(photo());
        tap(R.id.continueBtn);
        if (!"PASSPORT".equals(session().idCardType)) {
            awaitScreen(BackIdCardCameraFragment.class);
            capture(photo());
            tap(R.id.continueBtn);
        }
        return awaitScreen(PersonalInfoFragment.class);
    }

    /** Fills what the card did not give (dates picked in the pickers), then Confirm. */
    public EkycFlow personalInfo(int[] birth, String address, int[] issue, String place) {
        pickDate(R.id.dob, birth);
        ((EditText) module.findViewById(R.id.address).findViewById(R.id.valueEditText)).setText(address);
        module.findViewById(R.id.radio_male).performClick();
        pickDate(R.id.dateOfIssue, issue);
        ((EditText) module.findViewById(R.id.placeOfIssue).findViewById(R.id.valueEditText)).setText(place);
        return tap(R.id.confirmBtn);
    }

    private void pickDate(int field, int[] yearMonthDay) {
        module.findViewById(field).findViewById(R.id.datePicker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(yearMonthDay[0], yearMonthDay[1] - 1, yearMonthDay[2]);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Video guide, the camera opens and records what it would write; every step is played out. */
    public EkycFlow recordVideo(byte[] video) throws Exception {
        tap(R.id.im_ready_button);
        awaitScreen(VideoRecordFragment.class);
        CameraFeed.opened(screen());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CameraFeed.recording(screen(), video);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        return this;
    }

    /** Answers the latest dialog of the module with its positive button; returns its message. */
    public String answerDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Waits for the host's dialog (MaterialDialog) that tells the person the outcome. */
    public void awaitHostDialog(String message) throws InterruptedException {
        AppHost.await(() -> message.equals(hostDialog()));
        if (!message.equals(hostDialog())) throw new AssertionError("expected the host to say " + message + ", it says " + hostDialog());
    }

    private String hostDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog ? ((MaterialDialog) dialog).getContentView().getText().toString() : null;
    }

    /** A camera-sized portrait JPEG of a lit scene. */
    public static byte[] photo() {
        return photo(Color.GRAY);
    }

    /** A camera-sized portrait JPEG of this background colour. */
    public static byte[] photo(Color background) {
        BufferedImage image = new BufferedImage(1152, 2048, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(background);
        graphics.fillRect(0, 0, 1152, 2048);
        if (background != Color.BLACK) {
            graphics.setColor(Color.ORANGE);
            graphics.fillOval(300, 400, 550, 800);
        }
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
