/*
 * Serves as a base activity that gives its subclasses a shared local database handle, an HTTP
 * client, fonts, a progress dialog and a data refresh on resume. On resume, startUpdate copies the
 * stored user and programme state into the User and ShortProgramme singletons. Unless the
 * isLeaving flag blocks it, startUpdate then runs downloadTables, which posts the local table
 * versions to the server and replaces each table the reply contains. When the server reports an
 * update, checkRegistration runs next, and after any successful reply a user with a password has a
 * changed messaging token pushed. checkPrivateRegistration drives a two-step email-then-PIN
 * dialog, and local broadcasts on the gConData action appear as an indefinite Snackbar.
 */
package com.weltanor.gcon.csarim2019.Library;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.weltanor.gcon.csarim2019.Activities.Navigation;
import com.weltanor.gcon.csarim2019.Activities.Networking.Conversation;
import com.weltanor.gcon.csarim2019.Activities.SendFeedback;
import com.weltanor.gcon.csarim2019.Activities.search;
import com.weltanor.gcon.csarim2019.Library.Messaging.FirebaseMessagingService;
import com.weltanor.gcon.csarim2019.R;
import com.weltanor.gcon.csarim2019.Security.ShortProgramme;
import com.weltanor.gcon.csarim2019.Security.User;
import com.weltanor.gcon.csarim2019.Security.gConParams;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exposes public helpers (opendialog, createToast, navigateFromMenu, checkPrivateRegistration) and
 * two ways to start activities. Which of the two is used decides whether the next onResume of this
 * screen downloads tables.
 */
public class UpdateActivity extends AppCompatActivity {

    /**
     * Obtained through DatabaseHandler.getInstance in onCreate; every read of user, version and
     * token state and every table rewrite goes through it.
     */
    public DatabaseHandler database;
    /**
     * Static, so one asynchronous client is shared by all instances; each onCreate replaces it,
     * and the registration and token requests use it from the main thread.
     */
    public static AsyncHttpClient client;
    public Typeface fontSymbol, fontText;
    /**
     * Gate for the refresh in startUpdate: true means the last navigation came from startActivity
     * or a fresh onCreate, so the next onResume skips the download unless the app has just
     * started.
     */
    public boolean isLeaving = false;

    /**
     * Private registration dialog built once in onCreate and filled in by checkPrivateRegistration
     * each time it is needed.
     */
    Dialog dialogr;
    /**
     * Last toast from createToast, kept so the next call can cancel it.
     */
    Toast t;

    /**
     * Email address accepted by the server in the first dialog step; sent again with the PIN
     * because the dialog's input field is reused for the PIN.
     */
    String email;
    /**
     * False while the dialog asks for an email, true once the server has confirmed the address and
     * the same field expects a PIN.
     */
    Boolean toPin;

    /**
     * Blocking progress dialog shown for the whole of a table download and dismissed before any
     * activity start.
     */
    public Dialog dialog;


    /**
     * Registered only between onStart and onStop, so messages broadcast while the screen is
     * stopped are not shown here.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String info = intent.getExtras().getString("message");

            // The action extra selects what the Snackbar button opens: SendFeedback, messages, or
            // nothing for any other value.
            String action = intent.getExtras().getString("action");

            createSnackBar(info, action);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        database = DatabaseHandler.getInstance(this);
        // With loopj's constructor the arguments mean no workaround for NoHttpResponseException,
        // port 80 for HTTP and 443 for HTTPS.
        client = new AsyncHttpClient(false, 80, 443);

        // Starting true means the first onResume after creation downloads only when
        // MyApplication.justStarted is set; otherwise a newly opened screen does not refresh.
        isLeaving = true;
        toPin = false;

        dialogr = new Dialog(this);
        dialogr.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the Back key cannot close it; it closes through the Storno button or
        // a successful PIN check.
        dialogr.setCancelable(false);
        dialogr.setContentView(R.layout.private_registration_dialog);
        dialogr.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Installed as the default handler for every thread in the process, not just this screen,
        // and replaced each time any subclass is created.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, Navigation.class));

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_bar_download);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Darkens the screen behind the progress dialog so the blocked content is visibly
        // inactive.
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.setCancelable(false);

        fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

        // setStatusBarColor and setNavigationBarColor exist only from API 21, which is why the
        // version check guards them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // pro android 5.0 a vyšší
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.backgroundButtonNavigation));
            window.setNavigationBarColor(this.getResources().getColor(R.color.primary));
        }
    }

    protected void onResume() {
        try {
            // The day id is set here even when startUpdate skips the refresh, so ShortProgramme is
            // current on every resume; an SQLException skips the update but not super.onResume.
            ShortProgramme.getInstance().setidDay(database.getProgrammInfo());
            startUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.e("Isleaving", String.valueOf(isLeaving));
        super.onPause();
    }

    /**
     * Refreshes local data when isLeaving is false or the app has just started. Example: screen A
     * calls startActivityWithUpdate(B), leaving isLeaving false, so on returning to A onResume
     * passes the check and downloads; after plain startActivity, isLeaving is true and the return
     * does nothing.
     */
    public void startUpdate() throws SQLException {
        if (!isLeaving || ((MyApplication) this.getApplication()).justStarted) {

            // Copies the stored identity into the User singleton before the download, since
            // downloadTables reads the password to decide about the token push.
            User.getInstance().setId(database.getUserId());
            User.getInstance().setPassword(database.getUserPassword());

            ShortProgramme.getInstance().setidDay(database.getProgrammInfo());

            User.getInstance().setFirstStart(database.getUserFirstStart());

            // Day id 0 means no stored programme day, so hall ids are loaded only for a real day.
            if (ShortProgramme.getInstance().getIdDay() != 0)
                database.getIdHallToSingleton(ShortProgramme.getInstance().getIdDay());

            // Runs asynchronously; the call returns at once and the progress dialog stays up until
            // the download finishes.
            new downloadTables().execute();

            // justStarted stays set until a user id exists, so every resume keeps refreshing until
            // an anonymous or private registration has stored one.
            if (((MyApplication) this.getApplication()).justStarted && User.getInstance().getId() != 0) {
                ((MyApplication) this.getApplication()).justStarted = false;
            }
        }

        // Reset on every call, whether or not the refresh ran, so a later resume without a new
        // startActivity refreshes again.
        isLeaving = false;
    }

    /**
     * Every navigation through the ordinary startActivity, including the Snackbar actions and
     * navigateFromMenu, marks the screen as leaving so returning to it skips the download.
     */
    @Override
    public void startActivity(Intent intent) {

        // The progress dialog belongs to this window and is closed before another screen covers
        // it.
        if (dialog != null)
            dialog.dismiss();

        super.startActivity(intent);

        isLeaving = true;
    }

    /**
     * Same as startActivity but leaves isLeaving false, so the next onResume of this screen
     * downloads tables.
     */
    public void startActivityWithUpdate(Intent intent) {

        if (dialog != null)
            dialog.dismiss();

        super.startActivity(intent);

        isLeaving = false;
    }

    /**
     * The items goBack, showMenu and search of a screen's menu
     * @return the item was handled
     */
    public boolean navigateFromMenu(MenuItem item) {
        // Any item other than goBack, showMenu and search returns false so the caller can handle
        // it.
        int id = item.getItemId();

        if (id == R.id.goBack) {
            finish();
            return true;
        } else if (id == R.id.showMenu || id == R.id.search) {
            // CLEAR_TOP brings back an existing Navigation or search instance in the task and
            // removes the screens above it; finish then also closes this one.
            Intent intent = new Intent(this, id == R.id.showMenu ? Navigation.class : search.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }

    //Otevírání a zavírání dialogu
    public void opendialog(Boolean open) {
        if (open) {
            this.dialog.show();
        } else {
            this.dialog.dismiss();
        }
    }

    /**
     * Ensures a participant id exists: with none stored it registers the device anonymously and
     * stores the id the server returns, otherwise it loads the stored id into User. Reached from
     * downloadTables after an update and from the Storno button.
     */
    public void checkRegistration() {
        try {
            // The stored user id is read as text, and an empty string marks a device that has
            // never registered.
            String id = database.getUser();
            Log.e("PArticipant", id);
            if (id.isEmpty()) {
                Log.e("EmptyPArticipant", "true");
                // ANDROID_ID goes with the request as uid, alongside the messaging token and the
                // screen size.
                String android_id = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

                RequestParams params = new RequestParams();
                params.put("dbconnect", Settings.DB);
                params.put("token", FirebaseInstanceId.getInstance().getToken());
                params.put("newRegistration", "anonymous");
                params.put("system", "Android");

                // The model parameter carries the screen size in pixels; a 1080 by 1920 display
                // gives 1080x1920.
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;

                params.put("model", String.valueOf(width) + "x" + String.valueOf(height));
                params.put("uid", android_id);

                // Asynchronous: the method returns before the id is stored, so callers cannot rely
                // on User.getId being set right after it.
                client.post("https://api.eventapp.example/legacy/appRegistration.php", params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String res) {
                        try {
                            JSONObject json_obj = new JSONObject(res);
                            int id = json_obj.getInt("id");

                            // An anonymous user has an empty password and first-start flag 1 in
                            // both the database and the singleton; the empty password is what
                            // makes checkPrivateRegistration show its dialog.
                            database.setUser(id);
                            database.setUserPassword("");
                            database.setUserFirstStart(1);

                            User.getInstance().setId(id);
                            User.getInstance().setPassword("");
                            User.getInstance().setFirstStart(1);

                        } catch (SQLException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                        // On failure nothing is stored, so the next refresh that reports an update
                        // tries again.
                        Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();

                    }
                });
            } else {
                // The stored text is parsed into the integer id the singleton holds.
                int id_user = Integer.valueOf(database.getUser());
                User.getInstance().setId(id_user);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Kontrola privátní registrace
     * @return je uživatel registrovaný
     */
    public boolean checkPrivateRegistration() throws SQLException {
        // An empty stored password means private registration is not done; a non-empty one returns
        // true at once without touching the dialog.
        if(database.getUserPassword().isEmpty()) {
            if (!dialogr.isShowing()) {
                dialogr.show();
            }

            // Fonts, views and listeners are set up again on every call; setOnClickListener
            // replaces the previous listener, so repeated calls do not stack handlers.
            Typeface gconsymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
            Typeface ubuntu = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
            final LinearLayout buttonStorno = (LinearLayout) dialogr.findViewById(R.id.buttonStorno);
            final LinearLayout buttonSend = (LinearLayout) dialogr.findViewById(R.id.buttonSend);

            TextView stornoIcon = (TextView) dialogr.findViewById(R.id.stornoIcon);
            TextView buttonStornoText = (TextView) dialogr.findViewById(R.id.buttonStornoText);
            TextView send = (TextView) dialogr.findViewById(R.id.send);
            TextView buttonSendText = (TextView) dialogr.findViewById(R.id.buttonSendText);
            TextView networkingText = (TextView) dialogr.findViewById(R.id.networkingText);

            final LinearLayout networkingLayout = (LinearLayout) dialogr.findViewById(R.id.networkingLinear);
            final CheckBox networkingChecbox = (CheckBox) dialogr.findViewById(R.id.networkingChecbox);

            final TextView emailTitle = dialogr.findViewById(R.id.emailTitle);
            final EditText email = dialogr.findViewById(R.id.emailEdit);

            TextView title = dialogr.findViewById(R.id.activation);
            title.setTypeface(ubuntu, Typeface.BOLD);

            stornoIcon.setTypeface(gconsymbol);
            buttonStornoText.setTypeface(ubuntu);
            send.setTypeface(gconsymbol);
            buttonSendText.setTypeface(ubuntu);
            emailTitle.setTypeface(ubuntu);
            email.setTypeface(ubuntu);
            networkingText.setTypeface(ubuntu);

            Log.e("PIN", String.valueOf(toPin));

            email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // In the email step the field and title are reset to email entry and the networking
            // checkbox is hidden; in the PIN step they keep the state set when the email was
            // accepted.
            if(!toPin){
                email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                emailTitle.setText(getResources().getString(R.string.input_email));
                networkingLayout.setVisibility(View.GONE);
            }

            // Storno leaves private registration: toPin returns to the email step, and a device
            // without any user id falls back to anonymous registration.
            buttonStorno.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    toPin = false;
                    try {
                        if(database.getUser().isEmpty()){
                            checkRegistration();
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    dialogr.dismiss();
                    toPin = false;
                }
            });

            // Send works in two steps chosen by toPin: the email step asks the server whether the
            // address is registered, and the PIN step sends the address with the PIN.
            buttonSend.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if(toPin){

                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int width = size.x;
                        int height = size.y;
                        String resolution = String.valueOf(width)+"x"+String.valueOf(height);


                        // The PIN must be at least three characters; shorter input only shows the
                        // input_pin toast.
                        if(email.getText().toString().length()>2){
                            Log.e("here","yes");
                            // Posílam PIN
                            final RequestParams params = new RequestParams();
                            params.put("database", Settings.DB);
                            params.put("action", "checkEmail");
                            // The address comes from the field stored in the email step, not from
                            // the input field, which now holds the PIN.
                            params.put("email", UpdateActivity.this.email);
                            params.put("token",FirebaseInstanceId.getInstance().getToken());
                            params.put("system","Android");
                            params.put("resolution",resolution);
                            // The PIN typed into the reused field is sent as the password
                            // parameter.
                            params.put("password", email.getText().toString());
                            int networking = 0;
                            // The checkbox goes to the server as 1 or 0 and the same value is
                            // stored locally; it is copied into a final variable for the callback.
                            if(networkingChecbox.isChecked()){
                                params.put("networking","1");
                                networking = 1;
                            } else {
                                params.put("networking","0");
                            }

                            final int finalNetworking = networking;
                            client.post("https://api.eventapp.example/registration.php", params, new TextHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, final String res) {
                                    try {

                                        Log.e("PIN-Response", String.valueOf(statusCode));

                                        JSONObject json_obj = new JSONObject(res);

                                        // When access is true, the stored user is replaced with
                                        // the returned participant id and password, so any
                                        // anonymous id is discarded.
                                        if(json_obj.getBoolean("access")){
                                            database.deleteUser();
                                            database.setUser(json_obj.getInt("id_participant"));
                                            database.setUserPassword(json_obj.getString("password"));
                                            database.setUserNetworking(finalNetworking);

                                            User.getInstance().setId(json_obj.getInt("id_participant"));
                                            User.getInstance().setPassword(json_obj.getString("password"));
                                            User.getInstance().setFirstStart(1);


                                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.activated),Toast.LENGTH_SHORT).show();
                                            dialogr.dismiss();
                                            // Runs a refresh now that a password exists, which
                                            // also lets downloadTables push the messaging token.
                                            startUpdate();
                                        } else {
                                            // When access is false the dialog stays open in the
                                            // PIN step so the user can try again.
                                            createToast(getResources().getString(R.string.wrong_pin));
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                                    Log.e("Error", String.valueOf(statusCode));
                                    createToast(getResources().getString(R.string.error_network));
                                }
                            });
                        } else {

                            createToast(getResources().getString(R.string.input_pin));

                        }



                    } else {


                        // Addresses shorter than five characters are rejected locally without a
                        // request.
                        if(email.getText().toString().length()<5) {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.toast_incorrect_email),
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            // Zjišťuji, jestli je mail registrovaný

                            RequestParams params = new RequestParams();
                            params.put("database", Settings.DB);
                            params.put("action","isEmail");
                            params.put("email", email.getText().toString());

                            client.post("https://api.eventapp.example/registration.php", params, new TextHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, final String res) {
                                    Log.e("Mail-response",res);

                                    try {
                                        JSONObject json_obj = new JSONObject(res);

                                        // The dialog switches only when the server confirms the
                                        // address: the address is kept in the email field, toPin
                                        // becomes true, and the input is cleared, switched to
                                        // digits and shown with the networking choice.
                                        if (json_obj.getBoolean("isEmail")) {

                                            UpdateActivity.this.email = email.getText().toString();
                                            toPin = true;

                                            emailTitle.setText(getResources().getString(R.string.input_pin));
                                            email.setText("");
                                            email.setInputType(InputType.TYPE_CLASS_NUMBER);
                                            networkingLayout.setVisibility(View.VISIBLE);

                                            createToast(getResources().getString(R.string.toast_pin_sent));
                                        } else {
                                           createToast(getResources().getString(R.string.email_not_registrated));

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                                    Log.e("Error", String.valueOf(statusCode));
                                    createToast(getResources().getString(R.string.error_network));
                                }
                            });

                        }
                    }

                }
            });

            // Returns false while registration is pending; the outcome arrives later through the
            // dialog's callbacks, not through this return value.
            return false;
        }
        return true;
    }

    /**
     * Reports a changed messaging token to the server together with the previous one, posted to
     * the main thread because its caller runs on the download thread.
     */
    private void sendRegistrationToServer(final String token, final String old_token) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                gConParams params = new gConParams();

                params.put("database", Settings.DB);
                params.put("action", "updateToken");
                params.put("token", token);
                params.put("old",old_token);


                client.post("https://api.eventapp.example/registration.php", params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String res) {
                        try {
                            // The new token is stored only after the server accepts it; on failure
                            // the stored one stays, so the next download sees a mismatch and sends
                            // again.
                            database.setToken(token);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {

                    }
                });
            }
        });

    }

    /**
     * Zjednodušená forma createToast
     * @param msg
     */
    public void createToast(String msg){
        // Cancels the previous toast so rapid messages replace each other instead of queueing.
        if(t != null)
            t.cancel();
        t = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        t.show();
    }

    /**
     * Shows an indefinite Snackbar whose button opens the screen named by typ. The current content
     * view is first moved into a new CoordinatorLayout that becomes the content, because
     * displaySnackBarWithBottomMargin casts the Snackbar's layout params to
     * CoordinatorLayout.LayoutParams.
     */
    private void createSnackBar(String info, final String typ) {
        // The first child of android.R.id.content is the layout the screen set as its content
        // view.
        ViewGroup contentFrameLayout = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        CoordinatorLayout coordinatorLayout = new CoordinatorLayout(new ContextThemeWrapper(this, R.style.Widget_Support_CoordinatorLayout));

        ((ViewGroup) findViewById(android.R.id.content)).removeViewAt(0);
        // The view was detached just before; a view that still has a parent cannot be added to
        // another one.
        coordinatorLayout.addView(contentFrameLayout);

        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);

        coordinatorLayout.setLayoutParams(layoutParams);
        coordinatorLayout.setPadding(0, 0, 0, 0);
        // Replaces the content with the wrapper, which now holds the original layout filling the
        // screen.
        setContentView(coordinatorLayout);

        Snackbar snackbar = Snackbar.make(coordinatorLayout, info, Snackbar.LENGTH_INDEFINITE).setAction(getResources().getString(R.string.snack_view), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses this class's startActivity, so leaving through the Snackbar sets isLeaving;
                // any other typ value makes the button do nothing.
                if(typ.equals("SendFeedback")) {
                    Intent intent1 = new Intent(getApplicationContext(), SendFeedback.class);
                    startActivity(intent1);
                } else if(typ.equals("messages")){
                    Intent intent1 = new Intent(getApplicationContext(), Conversation.class);
                    startActivity(intent1);
                }
            }
        });

        // Zero margins keep the Snackbar's default position.
        displaySnackBarWithBottomMargin(snackbar, 0, 0);
    }

    /**
     * Adds leftMargin to both the left and right margins and bottomMargin to the bottom before
     * showing. Example: with leftMargin 16 and bottomMargin 48 on zero margins, the result is 16
     * left, 16 right and 48 bottom. The cast needs the Snackbar view to sit in a
     * CoordinatorLayout.
     */
    public static void displaySnackBarWithBottomMargin(Snackbar snackBar, int leftMargin, int bottomMargin) {
        View snackBarView = snackBar.getView();
        CoordinatorLayout.LayoutParams snackBarlp = (CoordinatorLayout.LayoutParams) snackBarView.getLayoutParams();
        snackBarlp.setMargins(snackBarlp.leftMargin + leftMargin, snackBarlp.topMargin, snackBarlp.rightMargin + leftMargin, snackBarlp.bottomMargin + bottomMargin);

        snackBarView.setLayoutParams(snackBarlp);
        snackBar.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listens only for local broadcasts with action gConData, which carry the message and
        // action extras.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("gConData"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onStart so the receiver is not left registered on a stopped screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Downloads changed tables: onPreExecute shows the progress dialog on the main thread,
     * doInBackground does the whole exchange, and onPostExecute hides the dialog.
     */
    private class downloadTables extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            //zobrazit dialog
            super.onPreExecute();

            opendialog(true);
        }

        @Override
        protected Boolean doInBackground(String... args) {

            final RequestParams params = new RequestParams();
            JSONObject versions = null;
            try {
                // The stored versions are sent so the server can decide what to return; the code
                // then replaces just the tables present in the reply.
                versions = database.getAllVersions();

                Log.e("Verze", versions.toString());
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("database", Settings.DB);
            params.put("versions", versions.toString());

            // A SyncHttpClient runs the request and its callbacks on this background thread, so
            // doInBackground returns, and the dialog closes, only after the response has been
            // handled.
            SyncHttpClient client = new SyncHttpClient(false, 80, 443);
            client.post("https://api.eventapp.example/tables.php", params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, final String res) {
                    try {


                        Log.e("Vše",res);

                        JSONObject json_obj = new JSONObject(res);


                        // When update is false, the table rewrite and registration check are
                        // skipped but the token check below still runs.
                        if (json_obj.getBoolean("update")) {
                            // tables and tables2 are parallel: the server key at index i fills the
                            // local table at index i, so prog_day fills day and
                            // poster_poster_participant fills poster_participant. Both arrays must
                            // keep the same length and order.
                            String[] tables = {"prog_day", "prog_day_hall", "prog_hall", "prog_presentation", "prog_presentation_participant", "prog_session", "prog_session_participant", "prog_timeline", "poster","poster_topic","institution","participant","participant_institution","poster_poster_participant"};
                            String[] tables2 = {"day", "day_hall", "hall", "presentation", "presentation_participant", "session", "session_participant", "timeline","poster","poster_topic","institution","participant","participant_institution","poster_participant"};

                            for (int i = 0; i < tables.length; i++) {
                                if (json_obj.has(tables[i])) {
                                    JSONArray tables_insert = json_obj.getJSONArray(tables[i]);
                                    // A table present in the reply is dropped and refilled
                                    // wholesale, so the reply must hold all of its rows; absent
                                    // tables stay unchanged.
                                    database.dropTable(tables2[i]);

                                    insertData(tables2[i], tables_insert.length(), tables_insert);
                                }
                            }
                            Log.e("Version",json_obj.getJSONObject("versions").toString());
                            // Versions are stored after all inserts, so a JSONException while
                            // inserting leaves the old versions and the next request asks again.
                            database.insertFastVersion(json_obj.getJSONObject("versions"));

                            // the asynchronous client needs the main looper
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    checkRegistration();
                                }
                            });
                        }

                        // The token is pushed only for privately registered users, those with a
                        // password.
                        if(!User.getInstance().getPassword().isEmpty()) {
                            String token = null;
                            try {
                                token = database.getToken();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                            final String newToken = FirebaseMessagingService.getStoredToken(getApplicationContext());
                            Log.e("TOKEN", "JE: " + newToken);
                            // A token is sent when none is stored or the stored one differs; the
                            // old value, possibly null, goes with it.
                            if (token == null) {
                                sendRegistrationToServer(newToken, token);
                            } else if (!token.equals(newToken)) {
                                sendRegistrationToServer(newToken, token);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    // A failed request only logs; doInBackground still returns true and the dialog
                    // closes.
                    Log.e("chyba", String.valueOf(statusCode));
                }
            });

            // Always true; onPostExecute only passes the value on to the superclass.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            opendialog(false);

            super.onPostExecute(success);
        }

        /**
         * Routes a local table name to its insert method, passing the row count and the rows; a
         * name not listed does nothing.
         */
        public void insertData(String table, int pole_delka, JSONArray pole) throws JSONException {
            if (table.equals("day")) {
                database.insertFastDay(pole_delka, pole);
            } else if (table.equals("day_hall")) {
                // The day_hall case also calls setHallSingleton, after the insert.
                database.insertFastDayHall(pole_delka, pole);
                database.setHallSingleton();
            } else if (table.equals("hall")) {
                database.insertFastHall(pole_delka, pole);
            } else if (table.equals("presentation")) {
                database.insertFastPresentation(pole_delka, pole);
            } else if (table.equals("presentation_participant")) {
                database.insertFastPresentationParticipants(pole_delka, pole);
            } else if (table.equals("session")) {
                database.insertFastSection(pole_delka, pole);
            } else if (table.equals("session_participant")) {
                database.insertFastSessionParticipants(pole_delka, pole);
            } else if (table.equals("timeline")) {
                database.insertFastTimeline(pole_delka, pole);
            } else if (table.equals("poster")) {
                database.insertFastPosters(pole_delka, pole);
            } else if (table.equals("poster_topic")) {
                database.insertFastPostersTopic(pole_delka,pole);
            } else if (table.equals("poster_participant")) {
                database.insertFastPostersParticipant(pole_delka, pole);
            } else if (table.equals("institution")) {
                database.insertFastInstitutions(pole_delka, pole);
            } else if (table.equals("participant")) {
                database.insertFastParticipants(pole_delka,pole);
            } else if (table.equals("participant_institution")) {
                database.insertFastParticipantInstitution(pole_delka,pole);
            }
        }

    }



}
