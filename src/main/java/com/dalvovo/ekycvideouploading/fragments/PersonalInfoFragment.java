/*
 * Lets the person review and correct the details read from their identity document, then confirms
 * them with the server. onViewCreated binds the views, sizes the document thumbnails, shows the
 * captured selfie and document images, and prefills the form from EkycModuleManager.idCardInfo.
 * handleConfirm validates the form, copies the edited values back into that shared object and
 * posts them. A 200 response moves on to GuideFragment; business errors land on the matching field
 * or a verify-failed screen; connection failures open RequestFailedFragment.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.ImageViewerActivity;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.components.OutlinedDatePicker;
import com.dalvovo.ekycvideouploading.components.OutlinedEditText;
import com.dalvovo.ekycvideouploading.models.AppNetworkResponse;
import com.dalvovo.ekycvideouploading.models.Gender;
import com.dalvovo.ekycvideouploading.models.IdCardType;
import com.dalvovo.ekycvideouploading.models.RequestName;
import com.dalvovo.ekycvideouploading.networks.BusinessError;
import com.dalvovo.ekycvideouploading.networks.ErrorHandler;
import com.dalvovo.ekycvideouploading.networks.RequestManager;
import com.dalvovo.ekycvideouploading.networks.RequestQueueManager;
import com.dalvovo.ekycvideouploading.utils.Utils;
import com.dalvovo.ekycvideouploading.volley.Request;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PersonalInfoFragment extends BaseScreenFragment {
    /**
     * Document number field; it is shown filled but disabled and is never sent in the confirm
     * request.
     */
    private OutlinedEditText gtttNumberField;
    private OutlinedEditText fullnameField;
    private OutlinedDatePicker birthDateField;
    private OutlinedEditText addressField;
    private RadioGroup genderRadioGroup;
    private RadioButton maleRadioButton;
    private RadioButton femaleRadioButton;
    private OutlinedDatePicker dateOfIssueField;
    private OutlinedEditText placeOfIssueField;
    private TextView errorText;
    private TextView errGenderText;
    private Button confirmBtn;
    private SimpleDraweeView selfieImg;
    private SimpleDraweeView frontIdCardImg;
    private SimpleDraweeView backIdCardImg;

    /**
     * Resets every message that isValid or the error handler can set, so only errors from the
     * current attempt stay visible.
     */
    private void clearAllError() {
        fullnameField.setError(null);
        birthDateField.setError(null);
        addressField.setError(null);
        dateOfIssueField.setError(null);
        placeOfIssueField.setError(null);
        errorText.setVisibility(View.GONE);
        errorText.setText("");
        errGenderText.setVisibility(View.GONE);
        errGenderText.setText("");
    }

    /**
     * Unfocuses only the three text fields that take typing; it is called when a gender is picked.
     */
    private void clearAllFocus() {
        fullnameField.clearFocus();
        addressField.clearFocus();
        placeOfIssueField.clearFocus();
    }


    /**
     * Needs every view field bound, so it runs at the end of onViewCreated. Toggling a radio
     * button fires the group listener, which touches errGenderText.
     */
    private void fillData() {
        gtttNumberField.setText(EkycModuleManager.idCardInfo.getIdCardNo());
        fullnameField.setText(EkycModuleManager.idCardInfo.getFullname());
        birthDateField.setText(EkycModuleManager.idCardInfo.getBirthDate());
        addressField.setText(EkycModuleManager.idCardInfo.getAddress());
        dateOfIssueField.setText(EkycModuleManager.idCardInfo.getIssueDate());
        placeOfIssueField.setText(EkycModuleManager.idCardInfo.getIssuePlace());
        String gender = EkycModuleManager.idCardInfo.getGender();
        // Gender is matched against the enum names ignoring case. Null or any other value leaves
        // both buttons unchecked, and isValid then asks for a gender.
        if (gender != null && gender.equalsIgnoreCase(Gender.MALE.toString())) {
            maleRadioButton.toggle();
        } else if (gender != null && gender.equalsIgnoreCase(Gender.FEMALE.toString())) {
            femaleRadioButton.toggle();
        }
    }

    /**
     * Runs on the button tap, and also directly from onViewCreated for a retry. Nothing is sent
     * when validation fails; by then the first failing field already holds its message.
     */
    private void handleConfirm() {
        this.clearAllError();

        if (!this.isValid())
            return;

        // Gender is recomputed here from the radio buttons, as in isValid, which has already ruled
        // out null.
        String gender = null;
        if (maleRadioButton.isChecked()) {
            gender = Gender.MALE.toString();
        } else if (femaleRadioButton.isChecked()) {
            gender = Gender.FEMALE.toString();
        }

        // Both dates go out through getFormattedDate, not the raw text shown in the pickers.
        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("fullname", fullnameField.getText());
        jsonParams.put("birthDate", birthDateField.getFormattedDate());
        jsonParams.put("gender", gender);
        jsonParams.put("address", addressField.getText());
        jsonParams.put("issueDate", dateOfIssueField.getFormattedDate());
        jsonParams.put("issuePlace", placeOfIssueField.getText());

        // The shared info is updated before the request is sent, so it keeps the edited values
        // even if the server rejects them or the call fails.
        EkycModuleManager.idCardInfo.setFullname(fullnameField.getText());
        EkycModuleManager.idCardInfo.setGender(gender);
        EkycModuleManager.idCardInfo.setAddress(addressField.getText());
        EkycModuleManager.idCardInfo.setBirthDate(birthDateField.getFormattedDate());
        EkycModuleManager.idCardInfo.setIssueDate(dateOfIssueField.getFormattedDate());
        EkycModuleManager.idCardInfo.setIssuePlace(placeOfIssueField.getText());

        // Method 1 is POST
        Request confirmRequest = RequestManager.createRequest(getContext(),
                1,
                "/api/partner/lv1/sdk/v1/session/confirm/info",
                jsonParams,
                (reponseBody) -> {
                    String responseLog = "Reponse: " + reponseBody.toString();
                    Utils.hideLoading();
                    String dataStr = reponseBody.toString();
                    // The response body is turned back into a string and parsed with Gson into
                    // AppNetworkResponse.
                    JsonElement jsonElement = new JsonParser().parse(dataStr);
                    AppNetworkResponse data = new Gson().fromJson(jsonElement, AppNetworkResponse.class);
                    // Only code 200 moves on. Any other code in a successful response just hides
                    // the loading indicator and leaves the form as it is.
                    if (data.getCode() == 200) {
                        Fragment nextFragment = new GuideFragment();

                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.fragmentContainer, nextFragment);
                        transaction.commit();
                    }

                },
                new ErrorHandler(getContext()) {
                    // A timeout, a network error and no connection all lead to the same failure
                    // screen.
                    @Override
                    public void onConnectionTimeout() {
                        PersonalInfoFragment.this.navigateToNetworkError();
                    }

                    @Override
                    public void onError(AppNetworkResponse data) {
                        // Each business error code is compared ignoring case, and the first match
                        // picks the reaction.
                        if (data.getErrorCode().equalsIgnoreCase(BusinessError.INVALID_FULLNAME.getValue())) {
                            fullnameField.setError(PersonalInfoFragment.this.getResources().getString(R.string.err_invalid_fullname));
                        } else if (data.getErrorCode().equalsIgnoreCase(BusinessError.BIRTH_DATE_INVALID.getValue())) {
                            // Birth date and expired document errors cannot be corrected on this
                            // form. They open the verify-failed screen, tagged with this step's
                            // name "CONFIRM_INFO".
                            Utils.goToVerifyFailed(PersonalInfoFragment.this.getFragmentManager(), data, PersonalInfoFragment.this.getStepName());
                        } else if (data.getErrorCode().equalsIgnoreCase(BusinessError.ISSUE_DATE_INVALID.getValue())) {
                            dateOfIssueField.setError(PersonalInfoFragment.this.getContext().getResources().getString(R.string.err_invalid_issued_date));
                        } else if (data.getErrorCode().equalsIgnoreCase(BusinessError.ID_CARD_EXPIRED.getValue())) {
                            Utils.goToVerifyFailed(PersonalInfoFragment.this.getFragmentManager(), data, PersonalInfoFragment.this.getStepName());
                        } else if (data.getErrorCode().equalsIgnoreCase(BusinessError.INVALID_PARAM.getValue())) {
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(R.string.invalid_param);
                        } else {
                            // Falls back to the generic server error text when the response
                            // carries no message or an empty one.
                            final String errMsg = (data.getErrorMessage() != null && !data.getErrorMessage().isEmpty()) ? data.getErrorMessage() : PersonalInfoFragment.this.getContext().getResources().getString(R.string.server_error);
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(errMsg);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        PersonalInfoFragment.this.navigateToNetworkError();
                    }

                    @Override
                    public void onNoConnection() {
                        PersonalInfoFragment.this.navigateToNetworkError();
                    }
                });
        confirmRequest.setShouldCache(false);
        RequestQueueManager.getInstance(getContext()).add(confirmRequest);
        // Loading is shown after the request is queued; the success callback hides it.
        Utils.showLoading(getContext());
    }


    /**
     * Checks run in a fixed order and stop at the first failure, so at most one message appears
     * per attempt. The gender check sits inside the address chain and is reached only once the
     * address is non-empty. Example: with an empty address and no gender chosen, only the address
     * error shows.
     */
    private boolean isValid() {
        // Captured once; both date checks compare against this moment.
        Date currDate = Calendar.getInstance().getTime();

        String gender = null;
        if (maleRadioButton.isChecked()) {
            gender = Gender.MALE.toString();
        } else if (femaleRadioButton.isChecked()) {
            gender = Gender.FEMALE.toString();
        }

        if (this.fullnameField.getText() == null || this.fullnameField.getText().isEmpty()) {
            this.fullnameField.setError(getResources().getString(R.string.err_fullname_required));
            return false;
        } else if (Utils.isContainSpecialCharacter(this.fullnameField.getText())) {
            this.fullnameField.setError(getResources().getString(R.string.err_invalid_fullname));
            return false;
        }

        if (this.birthDateField.getText() == null || this.birthDateField.getText().isEmpty()) {
            this.birthDateField.setError(getResources().getString(R.string.err_dob_required));
            return false;
        }

        if (this.addressField.getText() == null || this.addressField.getText().isEmpty()) {
            this.addressField.setError(getResources().getString(R.string.err_address_required));
            return false;
        } else if (gender == null){
            errGenderText.setVisibility(View.VISIBLE);
            errGenderText.setText(getResources().getString(R.string.err_gender_required));
            return false;
        } else if (Utils.isContainSpecialCharacter(this.addressField.getText())) {
            this.addressField.setError(getResources().getString(R.string.err_invalid_address));
            return false;
        }

        if (this.dateOfIssueField.getText() == null || this.dateOfIssueField.getText().isEmpty()) {
            this.dateOfIssueField.setError(getResources().getString(R.string.err_issued_date_required));
            return false;
        }

        if (this.placeOfIssueField.getText() == null || this.placeOfIssueField.getText().isEmpty()) {
            this.placeOfIssueField.setError(getResources().getString(R.string.err_issued_place_required));
            return false;
        } else if (Utils.isContainSpecialCharacter(this.placeOfIssueField.getText())) {
            this.placeOfIssueField.setError(getResources().getString(R.string.err_invalid_issued_place));
            return false;
        }

        // before() is true when the picked date lies after now, so a birth date of tomorrow fails
        // while today passes.
        if (currDate.before(this.birthDateField.getDate())) {
            this.birthDateField.setError(getContext().getResources().getString(R.string.err_invalid_dob));
            return false;
        }

        // The issue date follows the same no-future rule; the two dates are never checked against
        // each other.
        if (currDate.before(this.dateOfIssueField.getDate())) {
            this.dateOfIssueField.setError(getContext().getResources().getString(R.string.err_invalid_issued_date));
            return false;
        }

        return true;
    }

    /**
     * The "request" argument tells the failure screen which call failed, here PERSONAL_INFO.
     */
    private void navigateToNetworkError() {
        Fragment nextFragment = new RequestFailedFragment();
        Bundle args = new Bundle();
        args.putString("request", RequestName.PERSONAL_INFO.toString());
        nextFragment.setArguments(args);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragmentContainer, nextFragment);
        transaction.commit();
    }

    @Override
    public void logQuitStep(String step, String subStep) {
        super.logQuitStep(step, subStep);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(
                R.layout.ekyc_mb_personal_info_fragment,
                container, false);
        return layout;
    }

    @Override
    public void onPressClose(String step, String subStep) {
        super.onPressClose(step, subStep);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        maleRadioButton = (RadioButton) rootView.findViewById(R.id.radio_male);
        femaleRadioButton = (RadioButton) rootView.findViewById(R.id.radio_female);
        genderRadioGroup = (RadioGroup) rootView.findViewById(R.id.genderRadio);
        // Choosing a gender clears any gender error and drops focus from the text fields.
        genderRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
           this.clearAllFocus();
           errGenderText.setText("");
           errGenderText.setVisibility(View.GONE);
        });

        confirmBtn = (Button) rootView.findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(v -> handleConfirm());

        gtttNumberField = (OutlinedEditText) rootView.findViewById(R.id.gtttNumber);
        fullnameField = (OutlinedEditText) rootView.findViewById(R.id.fullName);
        birthDateField = (OutlinedDatePicker) rootView.findViewById(R.id.dob);
        addressField = (OutlinedEditText) rootView.findViewById(R.id.address);
        dateOfIssueField = (OutlinedDatePicker) rootView.findViewById(R.id.dateOfIssue);
        placeOfIssueField = (OutlinedEditText) rootView.findViewById(R.id.placeOfIssue);

        // The number and full name are read-only, but the full name is still validated and sent.
        this.gtttNumberField.setEnabled(false);
        this.fullnameField.setEnabled(false);

        errorText = (TextView) rootView.findViewById(R.id.commonErrorText);
        errGenderText = (TextView) rootView.findViewById(R.id.errGender);


        // One AllCaps filter array is shared by the three editable fields, so text entered into
        // them is upper-cased.
        InputFilter[] inputFilters = new InputFilter[1];
        inputFilters[0] = new InputFilter.AllCaps();

        this.fullnameField.setFilters(inputFilters);
        this.fullnameField.setMaxLength(Constants.MAX_LENGTH_FULL_NAME);

        this.addressField.setFilters(inputFilters);
        this.addressField.setMaxLength(Constants.MAX_LENGTH_ADDRESS);

        this.placeOfIssueField.setFilters(inputFilters);
        this.placeOfIssueField.setMaxLength(Constants.MAX_LENGTH_ISSUED_PLACE);
        selfieImg = (SimpleDraweeView) rootView.findViewById(R.id.selfieImg);
        frontIdCardImg = (SimpleDraweeView) rootView.findViewById(R.id.frontIdCardImg);
        backIdCardImg = (SimpleDraweeView) rootView.findViewById(R.id.backIdCardImg);

        String idCardType = EkycModuleManager.ekycInfo.getIdCardType();
        ViewGroup.LayoutParams frontLayoutParams = frontIdCardImg.getLayoutParams();
        ViewGroup.LayoutParams backLayoutParams = backIdCardImg.getLayoutParams();
        // Thumbnail width in dp for a height of 100dp, keeping the document's aspect ratio
        int width;
        // The type comparison ignores case, and every type other than passport uses the ID card
        // ratio. The cast truncates the width to whole dp.
        if (idCardType.equalsIgnoreCase(IdCardType.PASSPORT.toString())) {
            width = (int) (Constants.PASSPORT_BASE_WIDTH * 100.0 / Constants.PASSPORT_BASE_HEIGHT);
        } else {
            width = (int) (Constants.ID_CARD_BASE_WIDTH * 100.0 / Constants.ID_CARD_BASE_HEIGHT);
        }

        // Both thumbnails get the same 100 dp height and computed width, converted to pixels for
        // the current display.
        frontLayoutParams.height = (int) Utils.convertDpToPixel(100, getContext());
        frontLayoutParams.width = (int) Utils.convertDpToPixel(width, getContext());
        backLayoutParams.height = (int) Utils.convertDpToPixel(100, getContext());
        backLayoutParams.width = (int) Utils.convertDpToPixel(width, getContext());
        frontIdCardImg.setLayoutParams(frontLayoutParams);
        backIdCardImg.setLayoutParams(backLayoutParams);

        final String selfieFilePath = EkycModuleManager.ekycInfo.getSelfieFilePath();
        final String frontIdCardFilePath = EkycModuleManager.ekycInfo.getFrontIdCardFilePath();

        // The selfie and front images are loaded from local files through file URIs.
        Uri selfieUri = Uri.fromFile(new File(selfieFilePath));
        Uri idCardFrontUri = Uri.fromFile(new File(frontIdCardFilePath));

        selfieImg.setImageURI(selfieUri);
        frontIdCardImg.setImageURI(idCardFrontUri);
        // Tapping a thumbnail opens ImageViewerActivity with that file's path under "imagePath".
        selfieImg.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
            intent.putExtra("imagePath", selfieFilePath);
            startActivity(intent);
        });
        frontIdCardImg.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
            intent.putExtra("imagePath", frontIdCardFilePath);
            startActivity(intent);
        });

        final String backIdCardFilePath = EkycModuleManager.ekycInfo.getBackIdCardFilePath();

        // The back image is optional. Without a path, the view keeps the visibility set in its
        // layout and gets neither an image nor a click handler.
        if (backIdCardFilePath != null) {
            backIdCardImg.setVisibility(View.VISIBLE);
            Uri idCardBackUri = Uri.fromFile(new File(backIdCardFilePath));
            backIdCardImg.setImageURI(idCardBackUri);
            backIdCardImg.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
                intent.putExtra("imagePath", backIdCardFilePath);
                startActivity(intent);
            });
        }

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // getBoolean returns false when the key is absent, so a bundle without "isRetry"
            // behaves like no bundle.
            boolean isRetry = bundle.getBoolean("isRetry");

            if (isRetry) {
                // A retry prefills the form and submits it at once, through the same validation as
                // a tap.
                this.fillData();
                handleConfirm();
            } else {
                this.fillData();
            }
        } else {
            this.fillData();
        }
    }

    @Override
    public String getStepName() {
        // This step name is also passed to the verify-failed screen when the server rejects the
        // birth date or the document's validity.
        return "CONFIRM_INFO";
    }

    @Override
    public String getSubStepName() {
        return null;
    }

    @Override
    public boolean isShowCloseButton() {
        return true;
    }
}
