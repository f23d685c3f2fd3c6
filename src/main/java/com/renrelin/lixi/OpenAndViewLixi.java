/*
 * Shows one lixi on a full-screen envelope screen reached by a link, taken from the "link" extra
 * or else the intent's data URI. onCreate parses the sender id and token out of the link and calls
 * loadLixiDetail, which fills the texts, the avatar and three theme images and stores the lixi. A
 * tap on the envelope is routed through that stored lixi. If none is loaded yet, it retries the
 * load; an open count of 0 calls openLixi; an opened lixi addressed to the current user toggles
 * the flap. playFlapAnimation keeps flapDown in step with the flap and blocks taps while it moves.
 */
package com.renrelin.lixi;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.renrelin.R;
import com.renrelin.UserInfoStore;
import com.renrelin.activity.BaseActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenAndViewLixi  extends BaseActivity {
    ImageView topImage;
    ImageView midImage;
    ImageView botImage;
    TextView userNameText;
    TextView nameContent;
    TextView amountText;
    TextView contentText;

    ImageView avatar;
    ImageView avatarContent;

    /**
     * Null until a detail or open request succeeds; the tap handler uses null to mean "load
     * again".
     */
    Lixi lixi;

    /**
     * fromUserId and token come from the link and identify the lixi in both requests; they stay 0
     * and null when the link does not match.
     */
    int fromUserId;
    String token;
    View lixiView;
    View topView;

    /**
     * Changes only when an animation ends, so it tells playFlapAnimation which direction to play
     * next.
     */
    boolean flapDown = true;  //True: đang đóng nắp , False : đang mở nắp

    boolean unopened;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.lixi_detail_activity);
        ImageView bg = (ImageView) findViewById(R.id.img_bg);
        avatar = (ImageView) findViewById(R.id.img_avatar);
        avatarContent = (ImageView) findViewById(R.id.img_avatar_content);

        topImage = (ImageView) findViewById(R.id.img_top);
        midImage = (ImageView) findViewById(R.id.img_mid);
        botImage = (ImageView) findViewById(R.id.img_bot);

        lixiView = findViewById(R.id.v_lixi);
        topView = findViewById(R.id.v_top);
        // For example, an opened lixi with toUser 7 does nothing when the current user is 9, while
        // an open count of 0 calls openLixi whoever is signed in.
        lixiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(OpenAndViewLixi.this.lixi != null){
                    int currentUserId = UserInfoStore.loadUser(OpenAndViewLixi.this).getUserId();
                    if(OpenAndViewLixi.this.lixi.getOpenCount() == 0){
                        openLixi();
                        return;
                    }
                    if(OpenAndViewLixi.this.lixi.getToUser() == currentUserId && OpenAndViewLixi.this.lixi.getOpenCount() > 0){  //Người nhận là chính mình
                        playFlapAnimation();
                    }

                }else{
                    loadLixiDetail(false);
                }
            }
        });
        userNameText = (TextView)findViewById(R.id.txt_user_name);
        nameContent = (TextView)findViewById(R.id.txt_name_content);
        amountText = (TextView)findViewById(R.id.txt_amount);
        contentText = (TextView) findViewById(R.id.txt_content);

        // The same asset font is applied to all four text views.
        Typeface typeface = Typeface.createFromAsset(getAssets(),"Pacifico-Regular.ttf");
        userNameText.setTypeface(typeface);
        nameContent.setTypeface(typeface);
        amountText.setTypeface(typeface);
        contentText.setTypeface(typeface);

        Intent intent = getIntent();
        String url;
        // A "link" extra takes precedence over the data URI.
        if(intent.getExtras() != null && intent.getExtras().getString("link") != null){
            url = intent.getExtras().getString("link");
        }else{
            Uri data = intent.getData();
            url = data.toString();
        }
        // matches() needs the whole string to fit the pattern. ".../lixi/42/abc" gives fromUserId
        // 42 and token "abc". A link that doesn't match, or whose user part is not a number, leaves
        // fromUserId at 0 and token null, and sends no request.
        Pattern pattern = Pattern.compile("https://app\\.example/lixi/(.+)/(.+)");
        Matcher matcher = pattern.matcher(url);
        if(matcher.matches()){
            String fromUser = matcher.group(1);
            try {
                this.fromUserId = Integer.parseInt(fromUser);
            } catch (NumberFormatException e) {
                return;
            }
            this.token = matcher.group(2);
            loadLixiDetail(false);
        }

    }

    /**
     * Asks the server to open the lixi. On status 1 it refills the texts and avatar from the
     * reply's nested data object, using the heart icon when the avatar is empty. The theme images
     * are not reloaded here; they come from loadLixiDetail.
     */
    private void openLixi() {
        ApiService.openLixi(this, this.token, this.fromUserId, new JsonCallback() {
            @Override
            public void onClose() {

            }

            @Override
            public boolean handleResult(JSONObject result) {
                // checkSession sees every reply before its status is read.
                ApiService.checkSession(OpenAndViewLixi.this, result);
                try {
                    int status = result.getInt("status");
                    if(status == 1){
                        JSONObject data = result.getJSONObject("data").getJSONObject("data");
                        final Lixi _lixi = new Lixi(data);
                        if(_lixi.avatar.length() > 0){
                            Picasso.get().load(_lixi.avatar).into(avatar);
                            Picasso.get().load(_lixi.avatar).into(avatarContent);
                        }else{
                            avatar.setImageResource(R.mipmap.ic_heart);
                            avatarContent.setImageResource(R.mipmap.ic_heart);
                        }
                        userNameText.setText(_lixi.getDisplayName());
                        nameContent.setText(_lixi.getDisplayName());
                        contentText.setText(_lixi.getContent());
                        // An amount of 0 puts the wish in the amount slot; otherwise, for example,
                        // 50000 is shown as "50000đ".
                        if(_lixi.getAmount() == 0){
                            amountText.setText(""+_lixi.getWish());
                        }else{
                            amountText.setText(_lixi.getAmount() + "đ");
                        }
                        // Set to 1 so later taps skip openLixi; they toggle the flap only when
                        // toUser matches the current user.
                        _lixi.setOpenCount(1);
                        OpenAndViewLixi.this.lixi = _lixi;
                        playFlapAnimation();

                    }else{
                        String msg = result.getString("message");
                        Toast.makeText(OpenAndViewLixi.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    /**
     * Chooses the animation from flapDown: down while closed, up while open. Moving down hides the
     * top view at its start and clears flapDown at its end. Moving up sets flapDown and shows the
     * top view again at its end. Both make lixiView unclickable while they run, so a tap can't
     * start a second animation midway.
     */
    private void playFlapAnimation() {
        Animation moveUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_up);
        Animation moveDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_down);
        moveDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                lixiView.setClickable(false);
                topView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                lixiView.setClickable(true);
                flapDown = false;
            }
        });

        moveUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                lixiView.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                lixiView.setClickable(true);
                flapDown = true;
                topView.setVisibility(View.VISIBLE);
            }
        });
        if(flapDown){
            lixiView.startAnimation(moveDownAnim);
        }else {
            lixiView.startAnimation(moveUpAnim);
        }

    }

    /**
     * With autoOpen true, an unopened lixi would be opened right after loading. Both calls in this
     * class pass false, so an unopened lixi waits for a tap.
     */
    private void loadLixiDetail(final boolean autoOpen) {
        ApiService.getLixiInfo(this, this.token, this.fromUserId, new JsonCallback() {
            @Override
            public void onClose() {

            }

            @Override
            public boolean handleResult(JSONObject result) {
                ApiService.checkSession(OpenAndViewLixi.this, result);
                try {
                    int status = result.getInt("status");
                    if(status == 1){
                        JSONObject data = result.getJSONObject("data").getJSONObject("data");
                        lixi = new Lixi(data);
                        // An empty avatar falls back to the default user image here, not the heart
                        // icon that openLixi uses.
                        if(lixi.avatar.length() > 0){
                            Picasso.get().load(lixi.avatar).into(avatar);
                            Picasso.get().load(lixi.avatar).into(avatarContent);
                        }else{
                            avatar.setImageDrawable(getResources().getDrawable(R.drawable.img_user_defaul));
                            avatarContent.setImageDrawable(getResources().getDrawable(R.drawable.img_user_defaul));
                        }
                        userNameText.setText(lixi.getDisplayName());
                        nameContent.setText(lixi.getDisplayName());
                        contentText.setText(lixi.getContent());
                        if(lixi.getAmount() == 0){
                            amountText.setText(""+lixi.getWish());
                        }else{
                            amountText.setText(lixi.getAmount() + "đ");
                        }
                        if(lixi.getOpenCount() == 0){
                            OpenAndViewLixi.this.unopened = true;
                            if(autoOpen){
                                openLixi();
                            }
                        }
                        // The top, middle and bottom images all come from a folder named by the
                        // theme id.
                        String theme = "https://giftapp.example/assets/images/lixi/" + lixi.getTheme();

                        String topImageUrl = theme + "/top.png";
                        String midImageUrl = theme + "/middle.png";
                        String botImageUrl = theme + "/bottom.png";


                        Picasso.get().load(topImageUrl).into(topImage);
                        Picasso.get().load(midImageUrl).into(midImage);
                        Picasso.get().load(botImageUrl).into(botImage);

                        // An already opened lixi plays the flap animation right away, so its
                        // contents show without a tap.
                        if(lixi.getOpenCount() > 0){
                            playFlapAnimation();
                        }

                    }else{
                        String msg = result.getString("message");
                        Toast.makeText(OpenAndViewLixi.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }
}
