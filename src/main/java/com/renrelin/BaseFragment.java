/*
 * Base for the app's fragments: onAttach caches the resources, the ApplicationController and the
 * host activity, and onStart then reports the screen to that controller under the fragment's
 * title, or its class name when the title is empty. Subclasses must supply getTitle and may
 * override handleBack and goBack. finishActivity closes the host with a local "finish_activity"
 * broadcast, which both the info dialog and subclasses can use. openCardFragment starts the login
 * screen inside a SingleFragmentActivity.
 */
package com.renrelin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.renrelin.card.LoginFragment;

public abstract class BaseFragment extends Fragment {
  private ApplicationController application;
  private Resources resources;
  protected Activity hostActivity;

  /**
   * A null or empty title falls back to the canonical class name, so untitled screens are still
   * told apart by class in tracking.
   */
  private String getDisplayTitle() {
    String title = getTitle();
    return TextUtils.isEmpty(title) ? getClass().getCanonicalName() : title;
  }


  /**
   * With a null context the dialog is built but never shown, and its button does nothing. When
   * dismissOnly is false the button also finishes the activity after dismissing. A null context
   * builds the dialog on the application context.
   */
  public MaterialDialog showDialog(Context context,String message, final boolean dismissOnly) {
    final Context builderContext = context != null ? context : ApplicationController.getInstance();
    final MaterialDialog.Builder builder = new MaterialDialog.Builder(builderContext);
    builder.title("THÔNG BÁO");
    builder.titleColor(builderContext.getResources().getColor(R.color.colorPrimary));
    builder.content(message);
    builder.negativeText("ĐÓNG");

    builder.onNegative(new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(MaterialDialog dialog, DialogAction which) {
        if (dismissOnly) {
          if (context != null)
            dialog.dismiss();
        } else if (context != null) {
          dialog.dismiss();
          finishActivity();
        }
      }
    });

    final MaterialDialog dialog = builder.build();
    if (context != null)
      dialog.show();

    return dialog;
  }

  public void finishActivity() {
    Intent intent = new Intent("finish_activity");
    // Only receivers registered on the local broadcast manager for the exact "finish_activity"
    // action get this; when none is registered nothing happens.
    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
  }

  public ApplicationController getApplicationController() {
    return application;
  }

  public Resources getAppResources()
  {
    return resources;
  }

  public void openCardFragment()
  {
    Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
    intent.putExtra("fragment", LoginFragment.class.getName());
    // Request code 1 is the value a subclass's onActivityResult must match to see this screen's
    // result.
    startActivityForResult(intent, 1);
  }


  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    resources = context.getResources();
    // The cast requires the application object to be an ApplicationController; any other
    // application class throws ClassCastException here.
    application = (ApplicationController) context.getApplicationContext();
    if (context instanceof Activity) {
      this.hostActivity = (Activity) context;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so no activity reference outlives the attachment; hostActivity is null before
    // onAttach and after this point.
    hostActivity = null;
  }

  @Override
  public void onStart() {
    super.onStart();
    // onAttach runs before onStart in the fragment lifecycle, so application is already set here.
    application.trackScreen(getActivity(), getDisplayTitle());
  }

  public abstract String getTitle();

  /**
   * By default the fragment does not take the back press; a subclass returns true when it has its
   * own back step, which goBack performs.
   */
  public boolean handleBack() {
    return false;
  }

  protected void goBack() {

  }
}
