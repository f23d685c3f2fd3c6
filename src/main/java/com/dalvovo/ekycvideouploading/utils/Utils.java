/*
 * Static helpers for the eKYC screens: formatting PIN and query strings, and cropping camera
 * captures to the frame drawn on screen. The crop functions first make the JPEG bytes upright with
 * rotateBitmap. Then they map frame positions, given in dp and scaled against a 375 by 812 design,
 * into image pixels. Other helpers convert dp to pixels, check connectivity, hide the keyboard and
 * open the failure screen. showLoading and hideLoading share the static loadingDialog, so one
 * loading dialog serves every screen, and showErrorDialog shows a modal alert.
 */
package com.dalvovo.ekycvideouploading.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.components.AppCamera;
import com.dalvovo.ekycvideouploading.fragments.VerifyFailedFragment;
import com.dalvovo.ekycvideouploading.models.AppNetworkResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Utils {

    /**
     * Returns a new array with array1's elements followed by array2's; e.g. [a, b] and [c] give
     * [a, b, c].
     */
    public static Object[] concatArray(Object[] array1, Object[] array2) {
        List<Object> allElements = new ArrayList<>(array1.length + array2.length);
        Collections.addAll(allElements, array1);
        Collections.addAll(allElements, array2);
        return allElements.toArray();
    }

    /**
     * Inserts a dash between characters; e.g. "1234" splits to ["1","2","3","4"], the first three
     * get "-" appended, giving "1-2-3-4", and "" gives "".
     */
    public static String getDisplayPinCode(String text) {
        String[] textArray = text.split("");

        StringBuilder pinCodeText = new StringBuilder();
        for(int i = 0; i < textArray.length; i++) {
            String character = textArray[i];
            // Skips the empty element that split("") can produce at the start on some runtimes.
            if (character == null || character.isEmpty())
                continue;

            if (i < textArray.length - 1) {
                pinCodeText.append(character + "-");
            } else {
                pinCodeText.append(character);
            }
        }
        return pinCodeText.toString();
    }

    /**
     * Joins pairs as key=value separated by "&", in keySet order, with no encoding; an empty map
     * gives "".
     */
    public static String getEncodedParamString(Map<String, String> params) {
        StringBuilder encodedParams = new StringBuilder();
        int index = 0;
        int size = params.size();
        for (String key : params.keySet()) {
            // Comparing the running index with size - 1 keeps "&" off the last pair.
            if (index < size - 1) {
                encodedParams.append(key + "=" + params.get(key) + "&");
            } else {
                encodedParams.append(key + "=" + params.get(key));
            }
            index++;
        }
        return encodedParams.toString();
    }

    /**
     * The crop treats the captured image as spanning the full screen width from the top of the
     * screen, so a dp position times scaleRatio is an image pixel; e.g. a 360 dp wide screen and a
     * 1080 px image give scaleRatio 3.
     */
    public static AppCamera.CroppingImageFunction getSelfieCropFunction(Context context) {
        return bytesImage -> {
            // bytesImage must decode, because the result of rotateBitmap is used without a null
            // check.
            Bitmap originalSelfieImage = rotateBitmap(bytesImage);
            Resources resource = context.getResources();
            DisplayMetrics display = resource.getDisplayMetrics();
            double dpWidth = (double) display.widthPixels / display.density;

            double selfieFrameTop = Constants.TOOLBAR_HEIGHT + scaleByHeight(Constants.SELFIE_FRAME_TOP, context);
            double selfieOvalWidth = scaleByHeight(Constants.SELFIE_OVAL_WIDTH, context);
            double scaleRatio = originalSelfieImage.getWidth() / dpWidth;

            double cropOvalWidth = selfieOvalWidth * scaleRatio;
            // The height keeps the oval's design aspect of SELFIE_OVAL_HEIGHT to
            // SELFIE_OVAL_WIDTH.
            double cropOvalHeight = cropOvalWidth * Constants.SELFIE_OVAL_HEIGHT / Constants.SELFIE_OVAL_WIDTH;
            // Centres the crop horizontally; e.g. a 1080 px image and a 600 px crop give a left
            // edge of 240.
            double cropLeft = (originalSelfieImage.getWidth() - cropOvalWidth) / 2;
            double cropTop = selfieFrameTop * scaleRatio;

            // Bitmap.createBitmap throws IllegalArgumentException if the floored rectangle reaches
            // past the image edges.
            Bitmap croppedSelfieImage = Bitmap.createBitmap(originalSelfieImage, (int) Math.floor(cropLeft), (int) Math.floor(cropTop), (int) Math.floor(cropOvalWidth), (int) Math.floor(cropOvalHeight));
            // A crop whose floored height is at most OUTPUT_IMAGE_WIDTH is returned at its own
            // size.
            if (Math.floor(cropOvalHeight) <= Constants.OUTPUT_IMAGE_WIDTH)
                return croppedSelfieImage;

            // Double division keeps the proportion; e.g. a 600 by 800 crop with an output width of
            // 480 gives a height of floor(480 / 600 * 800) = 640.
            Bitmap scaledSelfieImage = Bitmap.createScaledBitmap(croppedSelfieImage, Constants.OUTPUT_IMAGE_WIDTH, (int) Math.floor((Constants.OUTPUT_IMAGE_WIDTH / cropOvalWidth) * cropOvalHeight), true);
            return scaledSelfieImage;
        };
    }

    /**
     * Crops the card frame: it spans the screen width minus 32 dp, its height follows the ID card
     * base aspect, and the crop is then stretched to the fixed output size.
     */
    public static AppCamera.CroppingImageFunction getIdCardCropFunction(Context context) {
        return bytesImage -> {
            Bitmap originalSelfieImage = rotateBitmap(bytesImage);
            Resources resource = context.getResources();
            DisplayMetrics display = resource.getDisplayMetrics();
            double dpWidth = (double) display.widthPixels / display.density;

            double idCardFrameTop = Constants.TOOLBAR_HEIGHT + scaleByHeight(Constants.ID_CARD_FRAME_TOP, context);
            double scaleRatio = originalSelfieImage.getWidth() / dpWidth;

            // e.g. a 360 dp screen at scaleRatio 3 gives (360 - 32) * 3 = 984 px.
            double cropWidth = (dpWidth - 32) * scaleRatio;
            double cropHeight = cropWidth * Constants.ID_CARD_BASE_HEIGHT / Constants.ID_CARD_BASE_WIDTH;
            double cropLeft = (originalSelfieImage.getWidth() - cropWidth) / 2;
            double cropTop = idCardFrameTop * scaleRatio;

            Bitmap croppedIdCardImage = Bitmap.createBitmap(originalSelfieImage, (int) Math.floor(cropLeft), (int) Math.floor(cropTop), (int) Math.floor(cropWidth), (int) Math.floor(cropHeight));
            Bitmap scaledSelfieImage = Bitmap.createScaledBitmap(croppedIdCardImage, Constants.OUTPUT_ID_CARD_IMAGE_WIDTH, Constants.OUTPUT_ID_CARD_IMAGE_HEIGHT, true);
            return scaledSelfieImage;
        };
    }

    /**
     * Same frame position as the ID card, using ID_CARD_FRAME_TOP, but with the passport aspect
     * ratio and output size.
     */
    public static AppCamera.CroppingImageFunction getPassportCropFunction(Context context) {
        return bytesImage -> {
            Bitmap originalSelfieImage = rotateBitmap(bytesImage);
            Resources resource = context.getResources();
            DisplayMetrics display = resource.getDisplayMetrics();
            double dpWidth = (double) display.widthPixels / display.density;

            double idCardFrameTop = Constants.TOOLBAR_HEIGHT + scaleByHeight(Constants.ID_CARD_FRAME_TOP, context);
            double scaleRatio = originalSelfieImage.getWidth() / dpWidth;

            double cropWidth = (dpWidth - 32) * scaleRatio;
            double cropHeight = cropWidth * Constants.PASSPORT_BASE_HEIGHT / Constants.PASSPORT_BASE_WIDTH;
            double cropLeft = (originalSelfieImage.getWidth() - cropWidth) / 2;
            double cropTop = idCardFrameTop * scaleRatio;

            Bitmap croppedIdCardImage = Bitmap.createBitmap(originalSelfieImage, (int) Math.floor(cropLeft), (int) Math.floor(cropTop), (int) Math.floor(cropWidth), (int) Math.floor(cropHeight));
            Bitmap scaledSelfieImage = Bitmap.createScaledBitmap(croppedIdCardImage, Constants.OUTPUT_PASSPORT_IMAGE_WIDTH, Constants.OUTPUT_PASSPORT_IMAGE_HEIGHT, true);
            return scaledSelfieImage;
        };
    }

    /**
     * Decodes the JPEG and reads its EXIF orientation from the same bytes, then returns an upright
     * bitmap. Orientation 1, a missing tag (read as 0) or an unknown value returns the decoded
     * bitmap unchanged. OutOfMemoryError or IOException returns null.
     */
    public static Bitmap rotateBitmap(byte[] src) {
        Matrix matrix = new Matrix();
        Bitmap bitmap;

        try {
            bitmap = BitmapFactory.decodeByteArray(src, 0, src.length, null);
            ByteArrayInputStream bis = new ByteArrayInputStream(src);
            ExifInterface exif = new ExifInterface(bis);
            int orientation = exif.getAttributeInt("Orientation", 0);

            // EXIF orientation values
            switch (orientation) {
                case 1: // normal
                    return bitmap;
                case 6: // rotated 90
                    matrix.setRotate(90);
                    break;
                case 3: // rotated 180
                    matrix.setRotate(180);
                    break;
                case 8: // rotated 270
                    matrix.setRotate(-90);
                    break;
                case 2: // flipped horizontally
                    matrix.setScale(-1, 1);
                    break;
                case 4: // flipped vertically
                    matrix.setRotate(180);
                    // Rotating 180 and then mirroring horizontally leaves a vertical flip.
                    matrix.postScale(-1, 1);
                    break;
                case 5: // transposed
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case 7: // transversed
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                default:
                    return bitmap;
            }
            // Filtering is on so rotated pixels are interpolated.
            Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The decoded bitmap is recycled only once a new one has been made from it, so the
            // caller owns just the result.
            bitmap.recycle();
            return resultBitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // densityDpi / 160 is the density factor; e.g. at 480 dpi the factor is 3, so 10 dp
        // becomes 30 px.
        float px = dp * (displayMetrics.densityDpi / 160.0f);
        return px;
    }

    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Inverse of convertDpToPixel; e.g. 30 px at 480 dpi is 10 dp.
        float dp = px / (displayMetrics.densityDpi / 160.0f);
        return dp;
    }

    public static byte[] imageToByte(Bitmap imageBitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Compresses at JPEG quality 100, so the bytes keep the most detail at the cost of size.
        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return byteArray;
    }

    public static Uri getUriForResource(int resourceId) {
        // Builds a Fresco resource URI, so a drawable can be loaded through the same path as other
        // image URIs.
        return ImageRequestBuilder.newBuilderWithResourceId(resourceId).build().getSourceUri();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network means no default network, and it is reported as not connected.
        if (conMgr.getActiveNetworkInfo() == null || !conMgr.getActiveNetworkInfo().isConnected()){
            return false;
        }
        return true;
    }

    public static boolean isContainSpecialCharacter(String text) {
        // True when any character is not an ASCII letter, digit or whitespace; e.g. "abc 12" gives
        // false, "a-b" gives true, and accented letters count as special.
        return text.matches(".*[^a-zA-Z0-9\\s].*");
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view must be attached to a window to supply a token for hiding the keyboard.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Replaces the content of R.id.fragmentContainer with VerifyFailedFragment, passing errorCode,
     * errorMessage and stepName in its arguments. The transaction is not added to the back stack,
     * and commit runs it asynchronously.
     */
    public static void goToVerifyFailed(FragmentManager manager, AppNetworkResponse response, String stepName) {
        Fragment fragment = new VerifyFailedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("errorCode", response.getErrorCode());
        bundle.putString("errorMessage", response.getErrorMessage());
        bundle.putString("stepName", stepName);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragmentContainer, fragment);
        transaction.commit();
    }

    public static double scaleByWidth(double measureByDp, Context context) {
        Resources resource = context.getResources();
        DisplayMetrics display = resource.getDisplayMetrics();
        float width = display.widthPixels / display.density;
        float ratio = width / 375f;
        return measureByDp * ratio;
    }
    public static double scaleByHeight(double measureByDp, Context context) {
        Resources resource = context.getResources();
        DisplayMetrics display = resource.getDisplayMetrics();
        float height = display.heightPixels / display.density;
        float ratio = height / 812f;
        return measureByDp * ratio;
    }

    /**
     * Only one loading dialog exists at a time. A second showLoading while it is set does nothing,
     * unless the screen that owns it has been destroyed.
     */
    static ProgressDialog loadingDialog = null;

    /**
     * A dialog created from a non-Activity context has no owner, so later calls return early until
     * hideLoading clears it.
     */
    public static void showLoading(Context context) {
        if (loadingDialog != null) {
            Activity owner = loadingDialog.getOwnerActivity();
            if (owner == null || !owner.isDestroyed()) return;
            loadingDialog = null;
        }
        loadingDialog = new ProgressDialog(context, R.style.DialogTheme);
        // Setting the owner lets a later call see that this screen was destroyed and replace the
        // dialog.
        if (context instanceof Activity) loadingDialog.setOwnerActivity((Activity) context);
        loadingDialog.setMessage(context.getResources().getString(R.string.loading));
        loadingDialog.setIndeterminate(false);
        // Not cancelable, so only hideLoading removes it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static void hideLoading() {
        // With no dialog set this returns at once, so calling it twice does nothing the second
        // time.
        if (loadingDialog == null) return;
        loadingDialog.dismiss();
        loadingDialog.hide();
        // Clearing the field lets the next showLoading create a new dialog.
        loadingDialog = null;
    }

    /**
     * Run by showErrorDialog after its Close button has finished the Activity.
     */
    public interface Callback {
        void onCallback();
    }

    /**
     * Shows a modal alert whose Close button finishes an Activity context and then runs callback.
     * For any other context the button only dismisses the alert, and callback is not run.
     */
    public static void showErrorDialog(Context context, String message, final Callback callback) {
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.notification)
                .setMessage(message)
                .setPositiveButton(R.string.close, (dialogInterface, i) -> {
                    if (context instanceof Activity) {
                        ((Activity)context).finish();
                        if (callback != null)
                            callback.onCallback();
                    }
                })
                .create();
        // Back presses and outside touches can't dismiss it, so Close is the only way out.
        dialog.setCancelable(false);
        dialog.show();
    }

}
