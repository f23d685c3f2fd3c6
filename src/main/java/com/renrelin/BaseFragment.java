package com.renrelin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.renrelin.card.LoginFragment;

public abstract class BaseFragment extends Fragment {
  /**
   * application and resources stay null until onAttach. onStart relies on application being set by
   * then.
   */
  private ApplicationController application;
  private Resources resources;
  protected Activity hostActivity;

  private String getDisplayTitle() {
    String title = getTitle();
    // Falls back to the class name, so screen tracking always receives a non-empty name.
    return TextUtils.isEmpty(title) ? getClass().getCanonicalName() : title;
  }


  /**
   * With a null context the dialog is built but never shown, and its button does nothing. When
   * dismissOnly is false the button also finishes the activity after dismissing. The color lookup
   * needs the fragment to be attached.
   */
  public f.a.a.f_2 showDialog(Context context,String message, final boolean dismissOnly) {
    final f.a.a.f_2.e_2 builder = new f.a.a.f_2.e_2(context);
    builder.e("THÔNG BÁO");
    builder.e(getActivity().getResources().getColor(R.color.colorPrimary));
    builder.a(message);
    builder.b("ĐÓNG");

    builder.a(new f.a.a.f_2.n_2() {
      @Override
      public void a(f.a.a.f_2 dialog, f.a.a.b which) {
        if (dismissOnly) {
          if (context != null)
            dialog.dismiss();
        } else if (context != null) {
          dialog.dismiss();
          finishActivity();
        }
      }
    });

    final f.a.a.f_2 dialog = builder.a();
    if (context != null)
      dialog.show();

    return dialog;
  }

  public void finishActivity() {
    Intent intent = new Intent("finish_activity");
    // Finishing depends on whatever receives the "finish_activity" action; nothing here finishes
    // the activity directly.
    d.m.a.a.a(getActivity()).a(intent);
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
    // Request code 1 is what onActivityResult receives when the card screen returns.
    startActivityForResult(intent, 1);
  }


  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    resources = context.getResources();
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
    hostActivity = null;
  }

  @Override
  public void onStart() {
    super.onStart();
    application.trackScreen(getActivity(), getDisplayTitle());
  }

  public abstract String getTitle();

  public boolean handleBack() {
    return false;
  }

  protected void goBack() {

  }
}
