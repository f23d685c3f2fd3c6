/*
 * Holds shared settings for the eKYC flow: step ids, timeouts, file names, camera and orientation
 * codes, image and frame sizes, and text length limits. The fields not marked final can be
 * reassigned by any code at runtime, and the new value then holds for every later reader.
 * LOGGING_STEP is a public, mutable map that the static initializer fills once, when the class
 * first loads.
 */
package com.dalvovo.ekycvideouploading;

import java.util.HashMap;

public class Constants {
    /**
     * Maps each step id to the name it is logged under. TURN_HEAD and PIN both map to VIDEO, so
     * those two steps log under the same name as the video step.
     */
    public static final HashMap<String, String> LOGGING_STEP = new HashMap<String, String>();
    public static final String LOG_TAG = "EkycInnoLab";
    public static final String STEP_ID_CARD = "ID_CARD";
    public static final String STEP_SELFIE = "SELFIE";
    public static final String STEP_CONFIRM_INFO = "CONFIRM_INFO";
    public static final String STEP_VIDEO = "VIDEO";
    public static final String STEP_TURN_HEAD = "TURN_HEAD";
    public static final String STEP_PIN = "PIN";
    public static final int NUM_OF_STEP = 2;

    public static int TIMEOUT_TIME = 30000;
    /**
     * Works out to 2 × 60 × 1000 = 120000, four times TIMEOUT_TIME.
     */
    public static int TIMEOUT_UPLOAD_FILE = 2 * 60 * 1000;

    public static String VIDEO_FILENAME = "ekyc_recording";

    public static final int ORIENTATION_AUTO = 0;
    public static final int ORIENTATION_UP = 1;
    public static final int ORIENTATION_DOWN = 2;
    public static final int ORIENTATION_LEFT = 3;
    public static final int ORIENTATION_RIGHT = 4;

    public static final int LANDSCAPE_270 = 270;
    public static final int LANDSCAPE_90 = 90;

    public static final String POSITION_LEFT = "LEFT";
    public static final String POSITION_RIGHT = "RIGHT";
    public static final String POSITION_TOP = "TOP";
    public static final String POSITION_BOTTOM = "BOTTOM";

    public static final int PERMISSION_REQUEST_CODE = 1713;

    public static final int VIDEO_BIT_RATE = 2500000;
    public static final int VIDEO_FPS = 24;

    /**
     * Width over height gives about 343 / 215.37 ≈ 1.593 for an ID card and 343 / 231.89 ≈ 1.479
     * for a passport. The output sizes below keep close ratios: 1150 / 720 ≈ 1.597 and 1065 / 720
     * ≈ 1.479.
     */
    public static double ID_CARD_BASE_WIDTH = 343.0;
    public static double ID_CARD_BASE_HEIGHT = 215.37;
    public static double PASSPORT_BASE_WIDTH = 343.0;
    public static double PASSPORT_BASE_HEIGHT = 231.89;

    public static String FRONT_ID_CARD_FILE_NAME = "front_id_card";
    public static String BACK_ID_CARD_FILE_NAME = "back_id_card";
    public static String SELFIE_FILE_NAME = "selfie";

    public static String CAMERA_TYPE_FRONT = "FRONT";
    public static String CAMERA_TYPE_BACK = "BACK";

    public static int PHOTO_WIDTH = 1152;
    public static int PHOTO_HEIGHT = 2048;

    public static int SAMPLE_PHOTO_WIDTH = 1296;
    public static int OUTPUT_ID_CARD_IMAGE_WIDTH = 1150;
    public static int OUTPUT_ID_CARD_IMAGE_HEIGHT = 720;
    public static int OUTPUT_PASSPORT_IMAGE_WIDTH = 1065;
    public static int OUTPUT_PASSPORT_IMAGE_HEIGHT = 720;
    public static int OUTPUT_IMAGE_WIDTH = 720;

    /**
     * Together these give a 4:3 width-to-height ratio.
     */
    public static int BASE_RATIO_WIDTH = 4;
    public static int BASE_RATIO_HEIGHT = 3;

    public static int ID_CARD_FRAME_TOP = 80;
    public static int TOOLBAR_HEIGHT = 70;
    public static int SELFIE_FRAME_TOP = 50;

    public static double SELFIE_OVAL_WIDTH = 250.0;
    public static double SELFIE_OVAL_HEIGHT = 360.0;

    public static final int MESSAGE_UPLOADING_PROGRESS = 1;

    public static int MAX_LENGTH_FULL_NAME = 35;
    public static int MAX_LENGTH_ADDRESS = 100;
    public static int MAX_LENGTH_ISSUED_PLACE = 200;

    static {
        LOGGING_STEP.put(STEP_ID_CARD, "ID_CARD");
        LOGGING_STEP.put(STEP_SELFIE, "SELFIE");
        LOGGING_STEP.put(STEP_CONFIRM_INFO, "CONFIRM_INFO");
        LOGGING_STEP.put(STEP_VIDEO, "VIDEO");

        LOGGING_STEP.put(STEP_TURN_HEAD, "VIDEO");
        LOGGING_STEP.put(STEP_PIN, "VIDEO");

    }
}
