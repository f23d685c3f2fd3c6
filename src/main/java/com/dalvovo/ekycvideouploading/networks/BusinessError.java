/*
 * Maps the error code strings sent by the server to constants, and from those to user-facing
 * string resources. convertFromValue turns a raw code into a constant and falls back to UNKNOWN.
 * isOCRError tests a raw code against a fixed subset. getResourceMessasge gives the message
 * resource for a constant, or 0 when none is mapped. Each constant's only state is its code
 * string, fixed at declaration.
 */
package com.dalvovo.ekycvideouploading.networks;

import com.dalvovo.ekycvideouploading.R;

/**
 * <p><b>Description:</b></p> use to define business error code.
 */
public enum BusinessError {
    CIF_HAS_VIDEO_IN_PROGRESS("cif-has-video-in-process"),
    CIF_IN_USE("cif-in-use"),
    CIF_HAS_APPROVED_VIDEO("cif-has-approved-video"),
    CUSTOMER_HAS_SESSION_IN_PROCESS("lvl1-customer-has-session-in-process"),
    /**
     * Differs from CUSTOMER_ALREADY_HAS_ACCOUNT by the lvl1- prefix and the word order of its
     * code. Only that other constant has a message in getResourceMessasge.
     */
    CUSTOMER_HAS_ACCOUNT_ALREADY("lvl1-customer-has-account-already"),
    NETWORK_ERROR("network-error"),
    UNAUTHORIZED("unauthorized"),
    RATE_LIMIT_EXCEEDED("rate-limit-exceeded"),
    /**
     * Counts as an OCR error in isOCRError and also has its own busy message.
     */
    CUSTOMER_IN_USE("customer-in-use"),
    INVALID_PARAM("invalid-param"),
    INVALID_PARTNER("invalid-partner"),
    CUSTOMER_ALREADY_HAS_ACCOUNT("customer-has-account-already"),
    /**
     * Matching ignores case, so customer-cannot-do-ekyc in any casing maps here.
     */
    CUSTOMER_CANT_EKYC("customer-cannot-do-eKYC"),
    SERVICE_UNAVAILABLE("service-unavailable"),
    UNSUPPORTED_IMAGE("unsupported-image"),
    FILE_SIZE_LIMIT_EXCEED("file-size-limit-exceeded"),
    PHOTO_TOO_BLURRY("lvl1-photo-too-blurry"),
    PHOTO_HAS_GLARE("lvl1-photo-has-glare"),
    PHOTO_TOO_LIGHT("lvl1-photo-too-light"),
    PHOTO_TOO_DARK("lvl1-photo-too-dark"),
    LIVENESS_FAIL("lvl1-liveness-fail"),
    NO_FACE_SELFIE("lvl1-no-face-selfie"),
    MULTI_FACE_SELFIE("lvl1-multi-face-selfie"),
    EYE_CLOSED("lvl1-eye-closed"),
    INVALID_HEAD_POSE("lvl1-invalid-head-pose"),
    EYE_OCCLUDED("lvl1-eye-occluded"),
    FOREHEAD_OCCLUDED("lvl1-forehead-occluded"),
    MOUTH_OCCLUDED("lvl1-mouth-occluded"),
    FACE_IN_BLACK_LIST("lvl1-face-in-blacklist"),
    ID_CARD_TOO_SMALL("lvl1-id-card-too-small"),
    ID_CARD_NOT_FOUND("lvl1-id-card-not-found"),
    ID_CARD_TYPE_UNMATCHED("lvl1-id-card-type-unmatched"),
    ID_CARD_PHOTO_NOT_FOUND("lvl1-id-card-photo-not-found"),
    ID_CARD_PHOTO_MULTI_FACE("lvl1-id-card-photo-multi-face"),
    MAXIMUM_ATTEMPTS_EXCEEDED("lvl1-maximum-attempts-exceeded"),
    ID_CARD_BACK_TYPE_UNMATCH("lvl1-id-card-back-type-unmatch"),
    ID_CARD_NO_CONFIDENT_POINT_FAILED("lvl1-id-card-no-confident-point-failed"),
    FULLNAME_CONFIDENT_POINT_FAILED("lvl1-fullname-confident-point-failed"),
    DOB_CONFIDENT_POINT_FAILED("lvl1-dob-confident-point-failed"),
    EXPIRED_DATE_CONFIDENT_POINT_FAILED("lvl1-expired-date-confident-point-failed"),
    ISSUED_DATE_CONFIDENT_POINT_FAILED("lvl1-issued-date-confident-point-failed"),
    ID_CARD_NO_UNMATCHED("lvl1-id-card-no-unmatched"),
    ID_CARD_EXPIRED("lvl1-id-card-expired"),
    ID_CARD_INVALID("lvl1-id-card-invalid"),
    BIRTH_DATE_INVALID("lvl1-birth-date-invalid"),
    ISSUE_DATE_INVALID("lvl1-issue-date-invalid"),
    INVALID_FULLNAME("invalid-fullname"),
    AGE_REQUIREMENT_NOT_MEET("lvl1-age-requirement-not-meet"),
    FACE_MATCHING_FAIL("lvl1-face-matching-fail"),
    FACE_DUPLICATE("lvl1-face-duplicate"),
    FIRST_ATTEMPT_FAIL("lvl1-first-attempt-fail"),
    ID_CARD_CORNER_CUT("lvl1-id-card-corner-cut"),
    REQUIRED_FIELD_FAIL("lvl1-required-field-fail"),
    INVALID_FORMAT_FIELD("lvl1-invalid-format-field"),
    /** Any code not listed above, so that the callers' switches fall to their default. */
    UNKNOWN("");

    /**
     * The server code. convertFromValue and isOCRError compare it without regard to case.
     */
    private String value;

    BusinessError(String value) {
        this.value = value;
    }

    /**
     * Matching ignores case, so no two codes may differ only in case. Null, empty, blank or
     * unknown codes return UNKNOWN.
     */
    public static BusinessError convertFromValue(String value) {
        // The blank check trims, but the match below uses the untrimmed input, so a code with
        // surrounding spaces such as " unauthorized " gives UNKNOWN.
        if (value == null || value.trim().isEmpty())
            return UNKNOWN;
        // UNKNOWN's empty code can never match here, because blank input has already returned.
        for (BusinessError output : values()) {
            if (output.getValue().equalsIgnoreCase(value)) {
                return output;
            }
        }

        return UNKNOWN;
    }

    /**
     * Works on the raw code string rather than a constant, so no UNKNOWN fallback is involved. It
     * is true for fifteen codes: the five confident-point failures; the card number mismatch; the
     * expired and invalid card; the age requirement; the blacklist, duplicate and matching face
     * codes; the first-attempt failure; customer-in-use; and invalid-param. Case is ignored, so
     * LVL1-ID-CARD-EXPIRED is true, while null or blank is false.
     */
    public static boolean isOCRError(String errorCode) {
        if (errorCode == null || errorCode.trim().isEmpty())
            return false;

        return errorCode.equalsIgnoreCase(ID_CARD_NO_CONFIDENT_POINT_FAILED.getValue())
                || errorCode.equalsIgnoreCase(FULLNAME_CONFIDENT_POINT_FAILED.getValue())
                || errorCode.equalsIgnoreCase(DOB_CONFIDENT_POINT_FAILED.getValue())
                || errorCode.equalsIgnoreCase(EXPIRED_DATE_CONFIDENT_POINT_FAILED.getValue())
                || errorCode.equalsIgnoreCase(ISSUED_DATE_CONFIDENT_POINT_FAILED.getValue())
                || errorCode.equalsIgnoreCase(ID_CARD_NO_UNMATCHED.getValue())
                || errorCode.equalsIgnoreCase(ID_CARD_EXPIRED.getValue())
                || errorCode.equalsIgnoreCase(ID_CARD_INVALID.getValue())
                || errorCode.equalsIgnoreCase(AGE_REQUIREMENT_NOT_MEET.getValue())
                || errorCode.equalsIgnoreCase(FACE_IN_BLACK_LIST.getValue())
                || errorCode.equalsIgnoreCase(FACE_DUPLICATE.getValue())
                || errorCode.equalsIgnoreCase(FACE_MATCHING_FAIL.getValue())
                || errorCode.equalsIgnoreCase(FIRST_ATTEMPT_FAIL.getValue())
                || errorCode.equalsIgnoreCase(CUSTOMER_IN_USE.getValue())
                || errorCode.equalsIgnoreCase(INVALID_PARAM.getValue());
    }

    /**
     * Looks this constant up again by its own value. Since every value is non-null and unique, the
     * switch always gets this same constant.
     */
    public int getResourceMessasge() {
        switch (convertFromValue(value)) {
            case CUSTOMER_IN_USE:
                return R.string.err_system_busy;
            case SERVICE_UNAVAILABLE:
                return R.string.err_service_unavailable;
            case INVALID_PARTNER:
                return R.string.err_invalid_partner;
            case CUSTOMER_ALREADY_HAS_ACCOUNT:
                return R.string.err_customer_already_has_account;
            case CUSTOMER_CANT_EKYC:
            // A blacklisted face gets the same message as a customer who cannot do eKYC.
            case FACE_IN_BLACK_LIST:
                return R.string.err_customer_cant_ekyc;
            // An unsupported image is shown with the general server error text.
            case UNSUPPORTED_IMAGE:
                return R.string.server_error;
            case PHOTO_TOO_BLURRY:
                return R.string.err_photo_too_blurry;
            case PHOTO_HAS_GLARE:
                return R.string.err_photo_has_glare;
            case PHOTO_TOO_LIGHT:
                return R.string.err_photo_too_light;
            case PHOTO_TOO_DARK:
                return R.string.err_photo_too_dark;
            // These eight selfie-quality codes all share one invalid-photo message.
            case LIVENESS_FAIL:
            case NO_FACE_SELFIE:
            case MULTI_FACE_SELFIE:
            case EYE_CLOSED:
            case EYE_OCCLUDED:
            case INVALID_HEAD_POSE:
            case FOREHEAD_OCCLUDED:
            case MOUTH_OCCLUDED:
                return R.string.err_invalid_photo;
            case ID_CARD_TOO_SMALL:
                return R.string.err_id_card_too_small;
            case ID_CARD_NOT_FOUND:
                return R.string.err_id_card_not_found;
            // Everything else returns 0. That covers UNKNOWN, the network and auth codes, and the
            // OCR errors other than customer-in-use and the blacklisted face. 0 is never a valid
            // Android resource id, so it marks that no message is mapped.
            default:
                return 0;
        }
    }

    /**
     * UNKNOWN returns the empty string.
     */
    public String getValue() {
        return value;
    }
}
