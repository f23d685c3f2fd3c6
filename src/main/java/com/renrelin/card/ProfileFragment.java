/*
 * Shows the signed-in account's profile from ApplicationController and links to screens that edit
 * it. onCreateView inflates the layout, reads the arguments, finds the views and binds them.
 * onResume binds again, so values changed in screens opened from here appear on return; on first
 * display, binding runs twice. Each navigation starts SingleFragmentActivity with the fragment
 * class name in the "fragment" extra. The options menu comes from menu_edit, and selecting any
 * item opens the update-profile screen.
 */
package com.renrelin.card;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.User;
import com.renrelin.twostep.TwoStepFragment;
import com.renrelin.utils.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;
import jp.wasabeef.picasso.transformations.BlurTransformation;

public class ProfileFragment extends BaseFragment {

    View rootView;
    /**
     * Set from the from_deposit argument; when true, binding moves focus to the phone view.
     */
    boolean fromDeposit = false;

    LinearLayout provinceLayout;

    ImageView backgroundImage;
    CircleImageView avatarImage;
    TextView twoStepText;
    TextView phoneText;
    TextView nameText;
    TextView userIdText;
    TextView changePasswordText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        getActivity().getMenuInflater().inflate(R.menu.menu_edit, menu);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.profile_layout_v2, container, false);

        // With no arguments, fromDeposit stays false.
        if (getArguments() != null) {
            boolean next = getArguments().getBoolean("next_step", false);
            fromDeposit = getArguments().getBoolean("from_deposit", false);
            boolean isResetPassword = getArguments().getBoolean("reset_pass", false);
            if (getArguments().containsKey("fragment")){
                String innerFragment = getArguments().getString("fragment");
            }
        }

        backgroundImage = (ImageView) rootView.findViewById(R.id.img_bg);
        avatarImage = (CircleImageView) rootView.findViewById(R.id.img_avatar);
        provinceLayout = (LinearLayout) rootView.findViewById(R.id.ll_province);
        twoStepText = (TextView) rootView.findViewById(R.id.txt_2step);
        TextView provinceText = (TextView) rootView.findViewById(R.id.txt_province);
        phoneText = (TextView) rootView.findViewById(R.id.txt_phone);
        nameText = (TextView) rootView.findViewById(R.id.name);
        userIdText = (TextView) rootView.findViewById(R.id.id);
        changePasswordText = (TextView) rootView.findViewById(R.id.txt_change_pass);

        bindProfile();

        return rootView;
    }

    private void bindProfile() {
        String userId = "Mã người dùng: " + ApplicationController.getInstance().getAccount().getUserId();
        userIdText.setText(userId);

        // With a non-empty access token, both images load from the graph picture URL, and the
        // background also gets a blur (radius 30). Otherwise only the avatar is set to the
        // default image and the background keeps its previous content.
        if (ApplicationController.getInstance().getAccount().getAccessToken() != null
                && ApplicationController.getInstance().getAccount().getAccessToken().length() > 0) {
            final String url = "https://graph.facebook.com/" + ApplicationController.getInstance().getAccount().getAccessToken() + "/picture?width=200&height=200";

            // The blur applies only to the background; the avatar shows the default drawable while
            // its image loads.
            Picasso.get().load(url).transform(new BlurTransformation(getActivity(), 30)).noFade().into(backgroundImage);
            Picasso.get().load(url).placeholder(getActivity().getResources().getDrawable(R.drawable.img_user_defaul)).noFade().into(avatarImage);
        } else {
            avatarImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_user_defaul));
        }
        if (fromDeposit) {
            phoneText.requestFocus();
        }

        ApplicationController.getInstance().getAccount();
        // Listeners are set again on each bind, and each new one replaces the previous one, so
        // repeated binds never stack handlers.
        twoStepText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("fragment", TwoStepFragment.class.getName());
                startActivity(intent);
            }
        });

        changePasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("fragment", ChangePasswordFragment.class.getName());
                startActivity(intent);
            }
        });

        // A null value leaves whatever text the view already had.
        if (ApplicationController.getInstance().getAccount().getNationality() != null) {
            phoneText.setText(ApplicationController.getInstance().getAccount().getNationality());
        }

        // The name view shows the account's email value.
        nameText.setText(ApplicationController.getInstance().getAccount().getEmail());

        provinceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User user = ApplicationController.getInstance().getAccount();
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("fragment", RegisterAddressFragment.class.getName());
                // The account object goes along as the user extra, so User must be Parcelable or
                // Serializable for this call to compile.
                intent.putExtra("user", user);
                startActivityForResult(intent, 9999);
            }
        });

        // Touches on the root view hide the soft keyboard through AppUtils.
        AppUtils.attachHideKeyboardOnTouch(rootView, getActivity());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The item id is not checked: every option item opens UpdateProfileFragment, and the value
        // from super is returned.
        Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
        intent.putExtra("fragment", UpdateProfileFragment.class.getName());
        startActivity(intent);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTitle() {
        return "Cá Nhân";
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        // Rebinding here shows changes made in the edit screens opened from this fragment.
        bindProfile();
    }
}
