/*
 * Runs a guided selfie-video recording. It opens the front camera, starts recording shortly after
 * the camera opens, and plays the steps from EkycModuleManager.videoRecordInfo one at a time. Each
 * step shows its guide overlay, plays a voice prompt, then runs a countdown. The beep that closes
 * the countdown either moves on to the next step or stops recording and swaps in
 * RecordSuccessFragment with the video path and the step timings. stepIndex, stepName, mediaPlayer
 * and countDownTimer carry state between these asynchronous callbacks, and closing, losing focus
 * or being paused leads to a non-cancelable dialog that ends the activity with INTERRUPTED.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvovo.ekycvideouploading.CallbackValue;
import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.components.AppCamera;
import com.dalvovo.ekycvideouploading.components.AppCameraFactory;
import com.dalvovo.ekycvideouploading.components.AutoFitTextureView;
import com.dalvovo.ekycvideouploading.models.RecordStepTime;
import com.dalvovo.ekycvideouploading.utils.Utils;

import java.util.Date;

import org.json.JSONException;

/**
 * Implements the focus listener so that losing window focus during recording goes through the same
 * close path as pressing the close button.
 */
public class VideoRecordFragment extends BaseScreenFragment implements OnWindowFocusChangeListener {
    private ConstraintLayout videoRecordConstraintLayout;
    private AutoFitTextureView mTextureView;
    private View recodingDot;
    private CountDownTimer countDownTimer;
    private ProgressBar countdownProgress;
    private TextView countdownText;
    private SimpleDraweeView ovalImage;
    private TextView pinGuideText;
    private TextView pinCodeText;
    private ConstraintLayout pinView;
    private SimpleDraweeView turnLeftRightImage;
    private View identityCardPlaceholderView;
    private SimpleDraweeView identityCardSampleImage;
    private SimpleDraweeView identityCardSmallImage;
    private View videoRecordBackdrop;
    /**
     * Created in onViewCreated; onPause, onResume and onPressClose use it without a null check, so
     * they rely on onViewCreated having run first.
     */
    AppCamera videoRecorder;

    /**
     * A single player is shared by all prompts and beeps; playAudio releases the previous one
     * before creating the next.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Index into getSteps() of the step being played; reset to 0 each time recording starts.
     */
    private int stepIndex;
    private String stepName;
    /**
     * Collects wall-clock millisecond stamps for the session and for each step's start and end;
     * they are handed on as a relative-time string.
     */
    private RecordStepTime recordStepTime = new RecordStepTime();
    /**
     * Whole seconds left in the running countdown, or -1 when no countdown is active.
     */
    private int remainCountdownTime = -1;
    /**
     * Set before any deliberate exit, so the onPause that follows does not show a second
     * interruption dialog.
     */
    private boolean isCloseIntentional = false;
    /**
     * Set once in onPause; after that, onResume returns early and the camera is not reopened.
     */
    private boolean alreadyToBackground = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
      return inflater.inflate(R.layout.ekyc_mb_video_record_fragment, container,
            false);
    }

    private void bindView(View view) {
        videoRecordConstraintLayout = view.findViewById(R.id.videoRecordConstraintLayout);
        mTextureView = view.findViewById(R.id.textureView);
        recodingDot = view.findViewById(R.id.recordingDot);
        countdownProgress = view.findViewById(R.id.countdownProgress);
        countdownText = view.findViewById(R.id.countdownText);
        ovalImage = view.findViewById(R.id.ovalImage);
        ovalImage.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_oval));
        pinGuideText = view.findViewById(R.id.pinGuideText);
        pinCodeText = view.findViewById(R.id.pinCodeText);
        pinView = view.findViewById(R.id.pinView);
        turnLeftRightImage = view.findViewById(R.id.turnLeftRightImage);
        turnLeftRightImage.setImageURI(Utils.getUriForResource(R.drawable.arrow_right_large));
        identityCardPlaceholderView = view.findViewById(R.id.identityCardPlaceholderView);
        identityCardSampleImage = view.findViewById(R.id.identityCardSampleImage);
        identityCardSampleImage.setImageURI(Utils.getUriForResource(R.drawable.cmt1));
        identityCardSmallImage = view.findViewById(R.id.identityCardSmallImage);
        identityCardSmallImage.setImageURI(Utils.getUriForResource(R.drawable.cmt2));
        videoRecordBackdrop = view.findViewById(R.id.videoRecordBackdrop);
        // Blinking recording dot: alpha goes 0 to 1 over 500 ms, then reverses forever, giving one
        // full blink per second.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        recodingDot.startAnimation(anim);
    }

    /**
     * Switches the overlays for the current stepName, matched without regard to case; playStep
     * sets stepName before calling this. A name matching none of the three cases leaves every view
     * as it was.
     */
    private void displayUIForStep() {
        if (stepName.equalsIgnoreCase("PIN")) {
            turnLeftRightImage.setVisibility(View.INVISIBLE);
            identityCardPlaceholderView.setVisibility(View.INVISIBLE);
            identityCardSampleImage.setVisibility(View.INVISIBLE);
            identityCardSmallImage.setVisibility(View.INVISIBLE);
            ovalImage.setVisibility(View.VISIBLE);
            pinView.setVisibility(View.VISIBLE);
            // The PIN digits stay hidden here; they appear only after the prompt audio finishes in
            // playStep.
            pinGuideText.setVisibility(View.VISIBLE);
        } else if (stepName.equalsIgnoreCase("TURN_HEAD")) {
            pinView.setVisibility(View.INVISIBLE);
            pinGuideText.setVisibility(View.INVISIBLE);
            pinCodeText.setVisibility(View.INVISIBLE);
            identityCardPlaceholderView.setVisibility(View.INVISIBLE);
            identityCardSampleImage.setVisibility(View.INVISIBLE);
            identityCardSmallImage.setVisibility(View.INVISIBLE);
            ovalImage.setVisibility(View.VISIBLE);
        } else if (stepName.equalsIgnoreCase("ID_CARD")) {
            pinView.setVisibility(View.INVISIBLE);
            pinGuideText.setVisibility(View.INVISIBLE);
            pinCodeText.setVisibility(View.INVISIBLE);
            ovalImage.setVisibility(View.INVISIBLE);
            turnLeftRightImage.setVisibility(View.INVISIBLE);
            // Clones the layout's current constraints, adds the card placement and applies them
            // back, so the rest of the layout is kept.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(videoRecordConstraintLayout);
            String idCardDirection = EkycModuleManager.videoRecordInfo.getIdCardPosition();
            // With "TOP", the placeholder sits 161dp below the parent's top and the small card
            // 32dp below the placeholder. Otherwise, the placeholder sits 30dp above the parent's
            // bottom and the small card 32dp above the placeholder.
            if (idCardDirection.equalsIgnoreCase("TOP")) {
                constraintSet.connect(R.id.identityCardPlaceholderView, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, (int) Utils.convertDpToPixel(161F, getContext()));
                constraintSet.connect(R.id.identityCardSmallImage, ConstraintSet.TOP, R.id.identityCardPlaceholderView, ConstraintSet.BOTTOM, (int) Utils.convertDpToPixel(32F, getContext()));
            } else {
                constraintSet.connect(R.id.identityCardPlaceholderView, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, (int) Utils.convertDpToPixel(30F, getContext()));
                constraintSet.connect(R.id.identityCardSmallImage, ConstraintSet.BOTTOM, R.id.identityCardPlaceholderView, ConstraintSet.TOP, (int) Utils.convertDpToPixel(32F, getContext()));
            }
            constraintSet.applyTo(videoRecordConstraintLayout);

            identityCardPlaceholderView.setVisibility(View.VISIBLE);
            identityCardSampleImage.setVisibility(View.VISIBLE);
            identityCardSmallImage.setVisibility(View.VISIBLE);
            // Darkens the backdrop while the prompt plays; playStep switches to the lighter
            // backdrop once the prompt ends.
            videoRecordBackdrop.setBackgroundColor(getContext().getResources().getColor(R.color.backdropDark));
        }
    }

    /**
     * Sets the music stream to 70% of its maximum, truncated to an integer; with a maximum of 15
     * this gives 10.5, which becomes 10. Flag 0 shows no volume UI.
     */
    private void increaseVolume() {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                (int)(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.7f),
                0);
    }

    private void initVideoRecoder() {
        videoRecorder = AppCameraFactory.getCamera(getActivity(), mTextureView, Constants.CAMERA_TYPE_FRONT);
        videoRecorder
            .setOnCameraOpenListener(() -> {
                // Waits 300 ms after the camera opens before starting to record; the 50 ms ticks
                // do nothing.
                new CountDownTimer(300, 50) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        videoRecorder.startRecordingVideo();
                    }
                }.start();
            })
            .setOnRecordStartListener(() -> {
                // Recording start begins the step sequence from the first step; the session stamp
                // is taken right after the first prompt starts playing.
                stepIndex = 0;
                playStep(stepIndex);
                recordStepTime.setStartSessionTime(new Date().getTime());
            })
            .setOnPauseVideoListener(() -> {
                // While the recording is paused, the countdown is cancelled and the prompt paused,
                // so no step can advance. remainCountdownTime keeps its last ticked value.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            });
    }

    /**
     * Each call replaces the current sound. The completion listener runs the caller's next action,
     * which is how prompts, countdowns and beeps chain together. The 1.0 gain is relative to the
     * stream volume set by increaseVolume.
     */
    private void playAudio(int rawId, MediaPlayer.OnCompletionListener onAudioComplationListener) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(getContext(), rawId);
        mediaPlayer.setVolume(1.0f, 1.0f);
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(onAudioComplationListener);
    }

    private void playCountdown(int countdownTime) {
        remainCountdownTime = countdownTime;
        int countdownTimeInMs = countdownTime * 1000;
        // Ticks every 100 ms. For a 5-second step, 4950 ms left rounds up to 5, 4000 becomes 4 and
        // 120 becomes 1, so the text never shows 0. playStep sets the progress bar's max to the
        // step's seconds, so progress counts whole seconds left.
        countDownTimer = new CountDownTimer(countdownTimeInMs, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // This local shadows the field, so the field is written through
                // VideoRecordFragment.this.
                int remainCountdownTime = (int)Math.ceil(millisUntilFinished / 1000.0);
                VideoRecordFragment.this.remainCountdownTime = remainCountdownTime;
                countdownText.setText(Integer.toString(remainCountdownTime));
                countdownProgress.setIndeterminate(false);
                countdownProgress.setProgress(remainCountdownTime);
            }

            @Override
            public void onFinish() {
                // The timer is done, so the reference is cleared and the -1 sentinel restored; the
                // step itself ends only when the following beep finishes.
                remainCountdownTime = -1;
                countDownTimer = null;
                countdownText.setVisibility(View.INVISIBLE);
                countdownProgress.setVisibility(View.INVISIBLE);
                playAudio(R.raw.beep, mp -> {
                // The end of the step is stamped when the beep completes, not when the countdown
                // reaches zero.
                setEndStepTime();
                // Every step in getSteps() is played in order. The beep that ends the last step
                // stops the recording and hands off.
                if (stepIndex < EkycModuleManager.videoRecordInfo.getSteps().length - 1) {
                    stepIndex++;
                    playStep(stepIndex);
                } else {
                    try {
                        // Set before stopping and replacing the fragment, because leaving this
                        // screen calls onPause, which would otherwise show the interruption
                        // dialog.
                        isCloseIntentional = true;
                        // If stopping fails, no success screen is shown; the close dialog is shown
                        // instead.
                        if (!videoRecorder.stopRecordingVideo()) {
                            onPressClose(getStepName(), getSubStepName());
                            return;
                        }
                        RecordSuccessFragment recordSuccessFragment = new RecordSuccessFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("videoPath", videoRecorder.getVideoPath());
                        // getRelativeTimeObj can throw JSONException, which is caught below; in
                        // that case no transaction is committed.
                        bundle.putString("recordStepTime", recordStepTime.getRelativeTimeObj());
                        recordSuccessFragment.setArguments(bundle);
                        // Replacing the container's fragment removes this screen, which leads to
                        // its onPause and onDestroy.
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragmentContainer, recordSuccessFragment);
                        fragmentTransaction.commit();
                    } catch (JSONException e) {
                        //TODO: handle json exception
                    }
                }
                });
            }
        }.start();
    }

    /**
     * Looks up the step by index and sets stepName for every later callback. TURN_HEAD gets a
     * 3-second countdown and every other step 5 seconds. For an unrecognized name the overlays are
     * left unchanged, no sound plays and nothing further is scheduled.
     */
    private void playStep(int stepIndex) {
        this.stepName = EkycModuleManager.videoRecordInfo.getSteps()[stepIndex];
        int stepTime = stepName.equalsIgnoreCase("TURN_HEAD") ? 3 : 5;
        int soundId = -1;
        displayUIForStep();
        if (stepName.equalsIgnoreCase("TURN_HEAD")) {
            soundId = R.raw.turn_head;
        } else if (stepName.equalsIgnoreCase("PIN")) {
            soundId = R.raw.read_code;
        } else if (stepName.equalsIgnoreCase("ID_CARD")) {
            soundId = R.raw.show_identity_card;
        }
        if (soundId == -1) return;
        int finalStepTime = stepTime;
        // Runs once the spoken prompt finishes. It stamps the step start, shows the step's cue,
        // and then starts the countdown.
        playAudio(soundId, (mp) -> {
            setStartTime();
            if (stepName.equalsIgnoreCase("PIN")) {
                pinCodeText.setVisibility(View.VISIBLE);
                pinCodeText.setText(Utils.getDisplayPinCode(EkycModuleManager.videoRecordInfo.getPin()));
            } else if (stepName.equalsIgnoreCase("ID_CARD")) {
                identityCardSampleImage.setVisibility(View.INVISIBLE);
                videoRecordBackdrop.setBackgroundColor(getContext().getResources().getColor(R.color.backdrop));
            } else if (stepName.equalsIgnoreCase("TURN_HEAD")) {
                // The arrow image points right; it is turned 180 degrees for a LEFT turn.
                if (EkycModuleManager.videoRecordInfo.getTurnHeadDirection().equalsIgnoreCase("LEFT")) {
                    turnLeftRightImage.setRotation(180);
                }
                turnLeftRightImage.setVisibility(View.VISIBLE);
            }
            countdownText.setVisibility(View.VISIBLE);
            countdownProgress.setVisibility(View.VISIBLE);
            // The max is in seconds to match the whole-second progress values set in onTick.
            countdownProgress.setMax(finalStepTime);
            playCountdown(finalStepTime);
        });
    }

    /**
     * Stamps the current step's end time; TURN_HEAD is stored as the selfie time, and other names
     * record nothing.
     */
    private void setEndStepTime() {
        long time = new Date().getTime();
        if (stepName.equalsIgnoreCase("PIN")) {
            recordStepTime.setEndPinTime(time);
        } else if (stepName.equalsIgnoreCase("TURN_HEAD")) {
            recordStepTime.setEndSelfieTime(time);
        } else if (stepName.equalsIgnoreCase("ID_CARD")) {
            recordStepTime.setEndIdCardTime(time);
        }
    }

    private void setStartTime() {
        long time = new Date().getTime();
        if (stepName.equalsIgnoreCase("PIN")) {
            recordStepTime.setStartPinTime(time);
        } else if (stepName.equalsIgnoreCase("TURN_HEAD")) {
            recordStepTime.setStartSelfieTime(time);
        } else if (stepName.equalsIgnoreCase("ID_CARD")) {
            recordStepTime.setStartIdCardTime(time);
        }
    }

    /**
     * Null until the first step has been played.
     */
    @Override
    public String getStepName() {
        return stepName;
    }

    @Override
    public String getSubStepName() {
        // This screen has no sub-steps.
        return null;
    }

    @Override
    public boolean isShowCloseButton() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindView(view);
        initVideoRecoder();
    }

    @Override
    public void onChange(boolean hasFocus) {
        // Only losing focus matters; gaining focus does nothing.
        if (!hasFocus) {
            onPressClose(getStepName(), getSubStepName());
        }
    }

    @Override
    public void onPause() {
        // Marks that the screen has gone to the background, so a later onResume will not reopen
        // the camera.
        alreadyToBackground = true;
        if (videoRecorder.isRecordingVideo()) {
            videoRecorder.pauseRecordVideo();
        }
        // The camera is closed and its background thread stopped on every pause, whether or not
        // recording was in progress.
        videoRecorder.closeCamera();
        videoRecorder.stopBackgroundThread();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // An unplanned pause, such as the app being backgrounded, ends the session through this
        // dialog. Deliberate exits set isCloseIntentional first and skip it.
        if (!isCloseIntentional) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.notification)
                    .setMessage(R.string.video_interrupted)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        // Set before finishing so the lifecycle calls that follow do not show the
                        // dialog again.
                        isCloseIntentional = true;
                        logQuitStep(getStepName(), getSubStepName());
                        getActivity().finish();
                        if (EkycModuleManager.callbackListener != null) {
                            EkycModuleManager.callbackListener.onCallback(CallbackValue.INTERRUPTED);
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume sets up the camera; after any pause, this method returns here.
        if (alreadyToBackground) {
            return;
        }
        increaseVolume();
        // The recorder's background thread starts before the camera opens. If the texture is not
        // ready yet, the recorder's own surface listener is attached to handle it.
        videoRecorder.startBackgroundThread();
        String message = String.format("textureView width: %s, textureHeight: %s",
                mTextureView.getWidth(),
                mTextureView.getHeight()
        );
        if (mTextureView.isAvailable()) {
            videoRecorder.openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            mTextureView.setSurfaceTextureListener(videoRecorder.getSurfaceTextureListener());
        }
    }

    @Override
    public void onDestroy() {
        // Releases the shared player and cancels any pending countdown, so neither callback fires
        // after the fragment is gone.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPressClose(String stepName, String subStepName) {
        String message = String.format("On Press Close VideoRecordFragment, %s, %s", stepName, (subStepName==null ? "null" : subStepName));
        // Pauses before showing the dialog, so nothing more is captured while the user reads it.
        if (videoRecorder.isRecordingVideo()) {
            videoRecorder.pauseRecordVideo();
        }
        // Set before the dialog appears, so the onPause caused by finishing the activity does not
        // show a second dialog.
        isCloseIntentional = true;
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.notification)
                .setMessage(R.string.video_interrupted)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Confirming logs the step being quit, finishes the activity, and reports
                    // INTERRUPTED to the listener when one is registered.
                    logQuitStep(stepName, subStepName);
                    getActivity().finish();
                    if (EkycModuleManager.callbackListener != null) {
                        EkycModuleManager.callbackListener.onCallback(CallbackValue.INTERRUPTED);
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }
}
