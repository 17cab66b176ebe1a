/*
 * Runs the sign-in screen, where a user logs in through Facebook or Google, and decides where to
 * go next from the Origin passed in the launch intent. Each provider's callback copies the profile
 * fields into a UserLoginData, sends analytics events, and hands the data to saveUserLogin.
 * saveUserLogin stores the data locally, sends it to the API and to Appboy, then either prompts
 * for a rut value (when the stored country code is "cl") or calls onFinish. mOrigin is set once in
 * onCreate through handleExtras, and later steps read it to pick onboarding events and the exit
 * route. Google results come back through onActivityResult by request code, and other results go
 * to the Facebook callback manager once a button press has created one.
 */
package es.galrobex.android.presentation.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.appboy.Appboy;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.snackbar.Snackbar;

import es.galrobex.android.R;
import es.galrobex.android.data.api.ApiClient;
import es.galrobex.android.data.jsonmodel.UserLoggedIn;
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;
import es.galrobex.android.data.persistence.sharedPreferences.UserUtilOld;
import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.domain.entities.UserLoginData;
import es.galrobex.android.presentation.navigation.Navigator;
import es.galrobex.android.presentation.ui.base.BaseModalActivity;
import es.galrobex.android.presentation.ui.home_screen.HomeActivity;
import es.galrobex.android.presentation.utils.ConfigurationUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnConnectionFailedListener because initGoogleLogin passes this activity as the
 * listener to enableAutoManage.
 */
public class LoginActivity extends BaseModalActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Intent extra key holding a Serializable Origin; when the extra is absent, mOrigin stays
     * null.
     */
    public static final String EXTRA_ORIGIN = "origin";

    /**
     * Request code for the Google sign-in intent; onActivityResult uses it to tell Google results
     * from Facebook ones.
     */
    private static final int GOOGLE_LOGIN_CODE = 9001;
    /**
     * Tags passed to sendExitEvent to name the provider that ended onboarding.
     */
    private static final String LOGIN_FACEBOOK = "facebook";
    private static final String LOGIN_GOOGLE = "google";

    @BindView(R.id.toolbar) public Toolbar mToolbar;
    @BindView(R.id.skip_button) public View mSkipButton;
    @BindView(R.id.logo) public ImageView mLogo;
    /**
     * Created anew on each Facebook button press; onActivityResult forwards non-Google results to
     * it only once it exists.
     */
    private CallbackManager mCallbackManager;
    /**
     * Built with enableAutoManage, which ties its connection to this activity; used to create the
     * Google sign-in intent.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Where the screen was launched from; it decides the onboarding analytics, the visibility of
     * the skip button, logo and toolbar, and whether finishing opens HomeActivity or goes back.
     */
    private Origin mOrigin;

    //region ACTIVITY IMPLEMENTATION


    public static void forwardFacebookResult(LoginActivity activity, LoginResult loginResult) {
        // Static bridge used by the Facebook callback to reach the private facebookLogin of the
        // given activity.
        activity.facebookLogin(loginResult);
    }

    /**
     * The origin is stored as a Serializable extra and read back in handleExtras.
     */
    public static Intent buildIntent(@NonNull Context context, Origin origin)
    {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_ORIGIN, origin);

        return intent;
    }

    /**
     * Asks the Graph API for the current user's fields asynchronously; the profile is captured
     * before the request runs, and the callback passes both the JSON and that profile to
     * handleFacebookLogged.
     */
    private void facebookLogin(LoginResult loginResult)
    {
        final Profile fbprofile = Profile.getCurrentProfile();
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                (object, response) -> handleFacebookLogged(object, fbprofile));

        Bundle parameters = new Bundle();
        // handleFacebookLogged reads name, first_name, email, locale and verified from the result
        // of this field list.
        parameters.putString("fields", "first_name,name,email,gender,age_range,locale,verified");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * With WELCOME the screen shows the skip button and hides the logo and toolbar; other origins
     * keep the layout as inflated. No extra leaves mOrigin null and sends no entry event.
     */
    private void handleExtras() {

        Bundle extras = getIntent().getExtras();
        if(extras!= null && extras.containsKey(EXTRA_ORIGIN)){
            mOrigin = (Origin) extras.getSerializable(EXTRA_ORIGIN);
            if(mOrigin == Origin.WELCOME){
                mSkipButton.setVisibility(View.VISIBLE);
                mLogo.setVisibility(View.GONE);
                mToolbar.setVisibility(View.INVISIBLE);
                Event.sendInternal(this, "onboarding_enter_login", "onboarding");
            } else{
                Event.sendInternal(this, "enter_login_screen", "login");
            }
        }
    }

    /**
     * A null object, or an empty name or email, counts as failure and shows the error snackbar.
     * optString returns an empty string for a missing key, so the emptiness check also covers
     * absent fields.
     */
    private void handleFacebookLogged(JSONObject object, Profile fbprofile)
    {
        if (object != null) {
            if(mOrigin == Origin.WELCOME){
                Event.sendInternal(getApplicationContext(), "onboarding_login_facebook_success", "onboarding");
            }

            String udid = ConfigurationUtil.getUdid(this);
            // Without a current profile, the provider id and the photo both stay null.
            String mProviderId = fbprofile != null ? fbprofile.getId() : null;
            String fullname = object.optString("name");
            String first_name = object.optString("first_name");
            String email = object.optString("email");
            String locale = object.optString("locale");
            String verified = object.optString("verified");

            if (!email.isEmpty() && !fullname.isEmpty()) {

                Uri photoUrl = fbprofile != null ? fbprofile.getProfilePictureUri(240, 240) : null;
                String picture = (photoUrl != null) ? photoUrl.toString() : null;

                UserLoginData userLoginData = new UserLoginData();
                userLoginData.setUdid(udid);
                userLoginData.setEmail(email);
                userLoginData.setFullName(fullname);
                userLoginData.setFirstName(first_name);
                userLoginData.setPhoto(picture);
                userLoginData.setProviderId(mProviderId);
                userLoginData.setLocale(locale);
                userLoginData.setVerified(verified);

                // For WELCOME, the end of onboarding is logged before the login event and the
                // save.
                if(mOrigin == Origin.WELCOME) {
                    sendExitEvent(LOGIN_FACEBOOK);
                }

                ArrayList<String> list = new ArrayList<>();
                list.add("facebook");
                // The login event is tagged with the provider and the origin name, e.g. [facebook,
                // WELCOME].
                list.add(mOrigin.toString());

                Event.sendInternal(this, "login", "login", list);

                saveUserLogin(userLoginData);
            } else {
                if(mOrigin == Origin.WELCOME) {
                    Event.sendInternal(getApplicationContext(), "onboarding_login_facebook_failed", "onboarding");
                }
                showError();
            }
        } else {
            if(mOrigin == Origin.WELCOME) {
                Event.sendInternal(getApplicationContext(), "onboarding_login_facebook_failed", "onboarding");
            }
            showError();
        }
    }

    /**
     * Success needs only a given name or a display name, so a null email still proceeds. Unlike
     * the Facebook path, a missing photo becomes an empty string, and no provider id, locale or
     * verified flag is set.
     */
    private void handleGoogleLogged(GoogleSignInAccount acct)
    {
        String udid = ConfigurationUtil.getUdid(this);
        String fullname = acct.getDisplayName();
        String first_name = acct.getGivenName();
        String email = acct.getEmail();
        if(first_name != null || fullname != null) {
            Uri uri = acct.getPhotoUrl();
            String picture = (uri != null) ? uri.toString() : "";
            UserLoginData userLoginData = new UserLoginData();

            userLoginData.setUdid(udid);
            userLoginData.setFullName(fullname);
            userLoginData.setFirstName(first_name);
            userLoginData.setEmail(email);
            userLoginData.setPhoto(picture);

            if(mOrigin == Origin.WELCOME) {
                sendExitEvent(LOGIN_GOOGLE);
            }

            ArrayList<String> list = new ArrayList<>();
            list.add("google");
            list.add(mOrigin.toString());

            Event.sendInternal(this, "login", "login", list);

            saveUserLogin(userLoginData);
            // This success event is sent after saveUserLogin, which may already have started
            // HomeActivity, gone back or opened the rut dialog.
            if(mOrigin == Origin.WELCOME) {
                Event.sendInternal(getApplicationContext(), "onboarding_login_google_success", "onboarding");
            }
        } else{
            if(mOrigin == Origin.WELCOME) {
                Event.sendInternal(getApplicationContext(), "onboarding_login_google_failed", "onboarding");
            }
            showError();
        }
    }

    /**
     * Requests the email on top of the default sign-in options; enableAutoManage registers this
     * activity as the failure listener.
     */
    private void initGoogleLogin()
    {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Uses the toolbar as the action bar, with a close icon as the up button; onSupportNavigateUp
     * turns a tap on it into a back press.
     */
    private void initToolbar()
    {
        mToolbar.setNavigationIcon(R.drawable.ico_close_black);
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * BANNER and WELCOME open HomeActivity and finish this screen; any other origin, including
     * null, goes back.
     */
    private void onFinish() {
        if(mOrigin==Origin.BANNER || mOrigin==Origin.WELCOME) {
            Intent intent = HomeActivity.buildIntent(this);
            startActivity(intent);
            finish();
        } else{
            onBackPressed();
        }
    }

    /**
     * The real data is saved locally first. Unless custom content is activated, name, email and
     * photo are then replaced with fixed placeholders, and that same object goes to the API and to
     * Appboy. For country code "cl" the rut dialog shows and finishing waits for its buttons;
     * isFinishing keeps the dialog off an activity that is already closing.
     */
    private void saveUserLogin(final UserLoginData data)
    {
        UserUtilOld.saveUserData(this, data);

        if(!ConfigurationUtil.isCustomContentActivated(this)) {
            data.setEmail("anonymized_email");
            data.setFullName("anonymized_full_name");
            data.setFirstName("anonymized_first_name");
            data.setPhoto("anonymized_image");
        }

        sendUserLoginCall(data);
        sendAppboyData(data);

        if(CountryUtil.getCountryCode(this).equals("cl") && !isFinishing()) {
            showRutPopup();
        } else {
            onFinish();
        }
    }

    private void sendAppboyData(final UserLoginData data)
    {
        // Copies first name, email and photo, which may be placeholders by now, onto the current
        // Appboy user.
        Appboy.getInstance(this).getCurrentUser().setFirstName(data.getFirstName());
        Appboy.getInstance(this).getCurrentUser().setEmail(data.getEmail());
        Appboy.getInstance(this).getCurrentUser().setAvatarImageUrl(data.getPhoto());
    }

    /**
     * Logs the end of onboarding with the provider or "skip" tag, plus the seconds from
     * getElapsedSeconds as text.
     */
    private void sendExitEvent(String socialMedia){
        ArrayList<String> tags = new ArrayList<>();
        tags.add(socialMedia);
        Bundle bundle = new Bundle();
        bundle.putString("time_elapsed", String.valueOf(getElapsedSeconds()));
        Event.sendInternal(this, "end_onboarding", "onboarding", tags, bundle);
    }

    /**
     * Posts the login data asynchronously; navigation does not wait for it, since saveUserLogin
     * moves on right after enqueueing.
     */
    private void sendUserLoginCall(UserLoginData userLoginData)
    {
        Call<UserLoggedIn> call = ApiClient.getApi().loginUser(userLoginData);
        call.enqueue(new Callback<UserLoggedIn>() {

            @Override
            public void onResponse(@NonNull Call<UserLoggedIn> call, @NonNull Response<UserLoggedIn> response) {
                UserLoggedIn userLoggedIn = response.body();
            }

            @Override
            public void onFailure(@NonNull Call<UserLoggedIn> call, @NonNull Throwable t) {

            }
        });
    }

    private void showError()
    {
        Snackbar.make(mToolbar, R.string.login_error, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Non-cancelable dialog with one text field. Save stores the text through UserUtilOld.setRut
     * and Cancel stores nothing, but both buttons then call onFinish, so the login always
     * completes. The soft keyboard opens with the dialog.
     */
    private void showRutPopup()
    {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        EditText editText = new EditText(this);
        LinearLayout.LayoutParams lparams = new
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Margins in pixels: left, top, right, bottom.
        lparams.setMargins(50,50,50,20);
        linearLayout.addView(editText, lparams);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.rut);
        builder.setCancelable(false);
        builder.setView(linearLayout);
        builder.setPositiveButton(R.string.login_profile_save_button, (dialogInterface, i) -> {
            UserUtilOld.setRut(LoginActivity.this, editText.getText().toString());
            dialogInterface.dismiss();
            onFinish();
        });
        builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            onFinish();
        });

        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }
    //endregion

    //region OVERRIDDEN METHODS


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {}

    /**
     * A missing Google account, as on cancel or failure, shows the error and, for WELCOME, logs
     * the failure. Any other request code goes to the Facebook callback manager if a Facebook
     * login has been started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GOOGLE_LOGIN_CODE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) handleGoogleLogged(acct);
            else {
                showError();
                if(mOrigin == Origin.WELCOME) {
                    Event.sendInternal(getApplicationContext(), "onboarding_login_google_failed", "onboarding");
                }
            }
        } else {
            if(mCallbackManager != null) mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Order matters: views must be bound before initToolbar and handleExtras touch them, and
     * handleExtras must set mOrigin before the origin check picks the transition.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        initToolbar();
        handleExtras();
        if (mOrigin == Origin.BANNER || mOrigin == Origin.WELCOME) {
            Navigator.setAnimation(this, Navigator.ActivityTransitionEnum.RIGHT);
        }
        initGoogleLogin();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    //endregion

    //region BUTTON HANDLERS

    @OnClick(R.id.facebook_button) public void onFacebookClick()
    {
        if(mOrigin == Origin.WELCOME) {
            Event.sendInternal(getApplicationContext(), "onboarding_click_facebook", "onboarding");
        }

        // A new manager on each press; onActivityResult forwards results to the latest one.
        mCallbackManager = CallbackManager.Factory.create();

        LoginManager loginManager = LoginManager.getInstance();
        // Clears any current Facebook session before asking for a new login.
        loginManager.logOut();
        loginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult) {
                forwardFacebookResult(LoginActivity.this, loginResult);
            }

            @Override public void onCancel() {}
            @Override public void onError(FacebookException exception) {}
        });

        // Asks for public_profile and email; the result reaches mCallbackManager through
        // onActivityResult and then onSuccess. The cancel and error callbacks do nothing.
        loginManager.logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
    }


    /**
     * Opens the Google account picker; the result returns to onActivityResult under
     * GOOGLE_LOGIN_CODE.
     */
    @OnClick(R.id.google_button) public void onGoogleClick()
    {
        if(mOrigin == Origin.WELCOME) {
            Event.sendInternal(getApplicationContext(), "onboarding_click_google", "onboarding");
        }

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, GOOGLE_LOGIN_CODE);
    }

    /**
     * Terms and privacy both open WebActivity and differ only in the EXTRA_TYPE value.
     */
    @OnClick(R.id.terms) public void onTermsClick()
    {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_TYPE, WebActivity.EXTRA_TYPE_TERMS);
        startActivity(intent);
    }

    @OnClick(R.id.privacy) public void onPrivacyClick()
    {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_TYPE, WebActivity.EXTRA_TYPE_PRIVACY);
        startActivity(intent);
    }

    /**
     * handleExtras makes this button visible for WELCOME. A tap logs the skip and goes straight to
     * HomeActivity without saving any user.
     */
    @OnClick(R.id.skip_button) public void onSkipClick(){
        Event.sendInternal(getApplicationContext(), "onboarding_login_skip_button_click", "onboarding");
        sendExitEvent("skip");
        Intent intent = HomeActivity.buildIntent(this);
        startActivity(intent);
        finish();
    }


    //endregion


    public enum Origin { WELCOME, PROFILE, BANNER}
}
