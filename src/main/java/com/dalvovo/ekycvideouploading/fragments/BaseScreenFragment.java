/*
 * Base class for the flow's screens: it wires an optional toolbar close button and handles ending
 * the session. Subclasses supply whether the button is visible, plus a step name and sub-step
 * name. Closing asks for confirmation, while quitWithAlert forces an exit after a message. Both
 * paths log the quit step to the server, finish the activity and report EXITED or ERROR to
 * EkycModuleManager.callbackListener when one is registered.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dalvovo.ekycvideouploading.CallbackValue;
import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.AppNetworkResponse;
import com.dalvovo.ekycvideouploading.networks.ErrorHandler;
import com.dalvovo.ekycvideouploading.networks.RequestManager;
import com.dalvovo.ekycvideouploading.networks.RequestQueueManager;
import com.dalvovo.ekycvideouploading.volley.Request;
import com.dalvovo.ekycvideouploading.volley.error.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseScreenFragment extends Fragment {
  private ImageButton closeBtn;

  public abstract boolean isShowCloseButton();

  public abstract String getStepName();

  public abstract String getSubStepName();

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    closeBtn = view.findViewById(R.id.toolbarCloseBtn);
    // Layouts without a toolbarCloseBtn view skip all wiring; subclasses must call this super
    // method for the button to work.
    if (closeBtn == null)
      return;

    if (!isShowCloseButton()) {
      // INVISIBLE keeps the button's space in the toolbar, so the layout does not shift.
      closeBtn.setVisibility(View.INVISIBLE);
    }

    // The step names are read when the button is clicked, not when it is wired.
    closeBtn.setOnClickListener(v -> onPressClose(getStepName(), getSubStepName()));
  }

  public void onPressClose(String step, String subStep){
    String msg = "On Press Close EkycActivity, " + step + ", " + (subStep == null ? "null" : subStep);
    // The dialog cannot be dismissed by tapping outside it or pressing Back, so the user must
    // choose; Stay does nothing and leaves the screen as it is.
    new AlertDialog.Builder(getContext())
      .setTitle(R.string.notification)
      .setMessage(R.string.confirm_quit)
      .setPositiveButton(R.string.quit, (dialog, which) -> {
        // The quit request is queued before finish(), and the host is told EXITED only if a
        // listener is registered.
        logQuitStep(step, subStep);
        getActivity().finish();
        EkycModuleManager.CallbackListener callbackListener = EkycModuleManager.callbackListener;
        if (callbackListener != null) {
          callbackListener.onCallback(CallbackValue.EXITED);
        }
      })
      .setNegativeButton(R.string.stay, (dialog, which) -> {
      })
      .setCancelable(false)
      .create()
      .show();
  }

  /**
   * Has only an OK button and cannot be cancelled, so it always ends the activity and reports
   * ERROR to the host.
   */
  public void quitWithAlert(int msgId){
    new AlertDialog.Builder(getContext())
      .setTitle(R.string.notification)
      .setMessage(msgId)
      .setPositiveButton(R.string.ok, (dialog, which) -> {
        logQuitStep(getStepName(), getSubStepName());
        getActivity().finish();
        EkycModuleManager.CallbackListener callbackListener = EkycModuleManager.callbackListener;
        if (callbackListener != null) {
          callbackListener.onCallback(CallbackValue.ERROR);
        }
      })
      .setCancelable(false)
      .create()
      .show();
  }

  public void logQuitStep(String step, String subStep){
      Map<String, String> params = new HashMap<>();
      // A non-null sub-step takes precedence; for example, the back ID card screens pass "ID_CARD"
      // and null, so the value comes from LOGGING_STEP.get("ID_CARD").
      String quitStepValue = subStep != null ? Constants.LOGGING_STEP.get(subStep) : Constants.LOGGING_STEP.get(step);
      String logInfo = "quitstep: " + quitStepValue;
      params.put("quitStep", quitStepValue);

      // Method 1 is POST in Volley's numbering; the request sends the quitStep parameter, and its
      // success response is not acted on.
      final Request logQuitStepRequest = RequestManager.createRequest(getContext(), 1,
              "/api/partner/lv1/sdk/v1/session/quit", params, response -> {
                  String resData = "logQuitStepRequest response: " + response.toString();
              }, new ErrorHandler(getContext()) {

          // Overrides the handler's error entry point. It returns early when there is no HTTP
          // response and otherwise decodes the body as UTF-8 JSON, catching encoding and parse
          // failures so that neither exception escapes the callback.
          @Override
          public void onErrorResponse(VolleyError error) {
              if (error == null || error.networkResponse == null) {
                  return;
              }

              String body;
              JsonElement json;
              AppNetworkResponse errorResp;

              try
              {
                  body = new String(error.networkResponse.data, "UTF-8");
                  JsonParser parser = new JsonParser();
                  json = parser.parse(body);
                  Gson gson = new Gson();
                  errorResp = gson.fromJson(json, AppNetworkResponse.class);

              } catch (UnsupportedEncodingException | JsonParseException exc1) {
                  exc1.printStackTrace();
                  String errorInfo = "onErrorResponse: " + exc1.toString();
              }
          }
      });

      logQuitStepRequest.setShouldCache(false);
      // The request is queued on the shared queue, so it does not depend on this fragment's view
      // staying alive after the activity finishes.
      RequestQueueManager.getInstance(this.getContext()).add(logQuitStepRequest);
  }
}
