/*
 * Signs the user in with an email or mobile number and password, or through Google, Facebook or
 * Twitter, and sends every path through loginRequest. loginRequest posts the identifier, the
 * device's FCM token and its Android ID. On a "success" status it saves the returned profile with
 * SessionManager and opens MainActivity. Social paths pass the provider's email, the provider name
 * as the password and "social" as the type, so they reach the isAuthenticated endpoint. fcm_Token
 * is filled asynchronously by displayFireBaseRegId, so a login sent before that listener runs
 * carries an empty token. onActivityResult hands each result to Facebook first, then to Google for
 * request code 7 or to the Twitter button for any other code.
 */
package lorrinex.shuttle.services

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.twitter.sdk.android.core.identity.TwitterLoginButton
import com.twitter.sdk.android.core.models.User

import java.util.Arrays

import lorrinex.shuttle.services.services.Custom_Toast_Message
import lorrinex.shuttle.services.services.ProgressDialogFactory
import lorrinex.shuttle.services.services.ServiceBaseAPI
import lorrinex.shuttle.services.services.SessionManager

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * Implements OnConnectionFailedListener because enableAutoManage in onCreate takes this activity
 * as the listener for Google API connection failures.
 */
class LoginActivity : AppCompatActivity(), GoogleApiClient.OnConnectionFailedListener {

    /*Twitter*/
    val TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY"
    val TWITTER_CONSUMER_SECRET ="YOUR_TWITTER_CONSUMER_SECRET"
    private var client: TwitterAuthClient?=null
    /*Google*/
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Request code that onActivityResult compares against to tell Google sign-in results apart
     * from Facebook and Twitter ones.
     */
    private val RC_SIGN_IN = 7
    /*Facebook*/
    private  var callbackManager: CallbackManager?=null

    private val TAG = LoginActivity::class.java.simpleName
    /**
     * Holds the email from the most recent sign-in source. The Twitter, Facebook and Google
     * callbacks set it before calling loginRequest, and onStart may fill it from a cached Google
     * account.
     */
    var email : String = ""
    /**
     * Starts empty and is replaced when displayFireBaseRegId's listener completes. Each
     * loginRequest call reads whatever value it holds at that moment.
     */
    var fcm_Token : String = ""


    /**
     * Wraps the base context with Calligraphy so its font handling applies to the views this
     * activity inflates.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    /**
     * Called by the auto-managed GoogleApiClient when it cannot connect. It only logs, so Google
     * sign-in taps then do nothing visible.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult)
    }
    /**
     * Twitter is initialized before setContentView because the layout contains a
     * TwitterLoginButton, which uses the Twitter kit as soon as it is constructed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /*twitter*/

        val authConfig = TwitterAuthConfig(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET)
        // Builds the Twitter config with debug logging at DEBUG level and the consumer key pair
        // above.
        Twitter.initialize(TwitterConfig.Builder(this)
                .logger(DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(authConfig)
                .debug(true)
                .build())

        /*twitter*/

        setContentView(R.layout.activity_login)



        /* Register Activity*/
        val Register = findViewById<TextView>(R.id.Register)
        Register?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {


                // finish() removes the login screen, so pressing back from registration does not
                // return here.
                val intent = Intent(applicationContext, RegisterActivity::class.java)
                startActivity(intent)
                finish()

            }
        })
        /* Register Activity*/

        /* login Request*/
        val login_btn = findViewById<Button>(R.id.login_btn)
        login_btn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Validates the form fields and, if they pass, sends a phone or email login.
                submit();

            }
        })
        /* login Request*/



        /*  forgot pass*/
        val forgotPassword = findViewById<TextView>(R.id.forgotPassword);
        forgotPassword?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Opens the non-cancelable forgot-password dialog.
                forgotPasswordPopup();
            }
        });
        /* forgot pass*/



        /*Google Login*/
        findViewById<ImageView>(R.id.googleSignIn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    // Signs out of Google first so the account chooser appears again. googleSignIn
                    // runs without waiting for the sign-out result, and any exception here is
                    // swallowed, so no sign-in screen opens.
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                            object : ResultCallback<Status> {
                                override fun onResult(status: Status) {
                                    Log.e("CA","CA")
                                }
                            });
                    googleSignIn()

                }catch (e: Exception){
                }
            }
        })
        // Requests the email scope. handleSignInResult only sends a login when the account carries
        // an email.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build()
        /*Google Login*/



        /*Facebook*/
        FacebookSdk.sdkInitialize(this)
        // Must be created in onCreate because onActivityResult dereferences callbackManager with
        // !! for every result.
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager,
                object : FacebookCallback<LoginResult> {
                    // On success the access token goes to graphLoginRequest to fetch the email.
                    // Cancel and error only log, leaving the user on this screen.
                    override fun onSuccess(loginResult: LoginResult) {
                        Log.e("_____letsSee", "Facebook token: " + loginResult.accessToken)
                        graphLoginRequest(loginResult.accessToken)

                    }

                    override fun onCancel() {
                        Log.d("_____letsSee", "Facebook onCancel.")

                    }

                    override fun onError(error: FacebookException) {
                        Log.d("_____letsSee", "Facebook onError.")

                    }
                })

        findViewById<ImageView>(R.id.fbSignIn).setOnClickListener {
            // Asks for public_profile and email. graphLoginRequest reads the "email" field that
            // this permission exposes.
            LoginManager.getInstance().logInWithReadPermissions(this@LoginActivity, Arrays.asList("public_profile", "email"))
        }
        /*Facebook*/

        /*twitter*/

        client = TwitterAuthClient()
        val loginButton = findViewById<TwitterLoginButton>(R.id.twitter_login_button)
        // After Twitter authorization, verifyCredentials is called with its last flag set to true
        // so the returned User includes an email. That email is then used for a "twitter" social
        // login.
        loginButton.callback = object : com.twitter.sdk.android.core.Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>) {

                val session = result.data
                val twitterApiClient = TwitterCore.getInstance().getApiClient(session)
                val call = twitterApiClient.accountService.verifyCredentials(true, true, true)
                call.enqueue(object : Callback<User>() {
                    override fun success(userResult: Result<User>) {
                        try {
                            val ProfileUrl = userResult.data.profileImageUrl
                            val userName = userResult.data.name


                            System.out.println("--------*************************---------" + userResult.data)

                            // data.email is a Java value assigned to a non-null String. If Twitter
                            // returns no email, this throws and the catch below stops the login.
                            this@LoginActivity.email = userResult.data.email
                            Log.i("TwitterName, Profile, Email", "$userName, $ProfileUrl, $email")

                            loginRequest(this@LoginActivity, email,"twitter","social",fcm_Token)


                            /*twitter name*/
                              val nameArray = userName.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                              if (nameArray.size > 1) {
                                  val firstName = nameArray[0]
                                  val lastName = nameArray[1]
                              } else {
                                  val firstName = nameArray[0]
                              }

                        }catch (e: Exception){
                            e.printStackTrace()
                        }

                    }

                    override fun failure(exception: TwitterException) {

                    }


                })

            }

            override fun failure(exception: TwitterException) {

            }
        }
        // Forwards taps on the Twitter image to the TwitterLoginButton. That button starts
        // authorization, and its result returns through onActivityResult.
        findViewById<ImageView>(R.id.twitterSignIn).setOnClickListener{
            val twitterButton = findViewById<TwitterLoginButton>(R.id.twitter_login_button)
            twitterButton.performClick()


        }

        // Starts the FCM token fetch early so fcm_Token is likely set before the user taps a login
        // button.
        displayFireBaseRegId()


    }

    override fun onResume() {
        super.onResume()
        // Fetches the token again on every resume, overwriting fcm_Token with the latest result.
        displayFireBaseRegId()
    }

    /*FCM Token*/
    private fun displayFireBaseRegId() {
        try {
            val mFirebaseMessaging = FirebaseMessaging.getInstance()
            // Turns on FCM auto-init so a registration token is generated for this install.
            mFirebaseMessaging.isAutoInitEnabled = true


            val mFirebaseInstanceId = FirebaseInstanceId.getInstance()
            // The token arrives asynchronously. A null token is stored as the text "null" because
            // of the string template, and a failed task leaves fcm_Token unchanged.
            mFirebaseInstanceId.instanceId
                    .addOnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            Log.w(TAG, "getInstanceId failed", task.exception)
                            return@addOnCompleteListener
                        }

                        // Get new Instance ID token
                        val token = task.result?.token
                        fcm_Token = "$token"
                        Log.d("_____FCM Token:: ", "$token")

                    }
        }
        catch (e : Exception)
        {

        }

    }
    /*FCM Token*/

    /*Facebook*/
    private fun graphLoginRequest(currentAccessToken: AccessToken) {
        // Requests the signed-in user's profile. If the response has no "email" field, getString
        // throws JSONException and no login request is sent.
        val request = GraphRequest.newMeRequest(
                currentAccessToken
        ) { jsonObject, graphResponse ->

            Log.d("_____letsSee  ", jsonObject.toString())

            this@LoginActivity.email = jsonObject.getString("email")
            loginRequest(this@LoginActivity,email,"facebook","social",fcm_Token)

        }

        val parameters = Bundle()
        // Several fields are requested, but only email is read in the callback above.
        parameters.putString("fields", "id,name,link,email,gender,last_name,first_name,locale,timezone,updated_time,verified")
        request.parameters = parameters
        request.executeAsync()

    }

    /*Facebook*/






    /*google*/


    override fun onStart() {
        // Reads a cached Google account on every start and copies its email into this.email when
        // it is non-empty. No login request is sent from here.
        super.onStart()
        val lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(this)
        if (lastSignedInAccount != null) {
            if(lastSignedInAccount.displayName != null){
                Log.e(TAG,"____display nameOS: "+ lastSignedInAccount.displayName)
                val displayName = lastSignedInAccount.displayName
                val email = lastSignedInAccount.email
                if (!email.isNullOrEmpty()) {
                    this.email = email


                }
                Log.e(TAG,"_____NameOS: $displayName, emailOS: ${this.email}, ImageOS: personPhotoUrl")
            }
        }
    }


    private fun googleSignIn() {
        // The sign-in result comes back in onActivityResult under RC_SIGN_IN.
        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    private fun handleSignInResult(result: GoogleSignInResult) {
        Log.d(TAG,"_____handleSignInResult:" + result.isSuccess + "\t"+result.status.statusCode)
        // Only a successful result with a non-empty email triggers a "gmail" social login. acct!!
        // and displayName!! throw if either is null.
        if (result.isSuccess) {
            val acct = result.signInAccount

            Log.e(TAG,"_____display name: " + acct!!.displayName!!)

            val email = acct.email
            if (!email.isNullOrEmpty() ) {
                this.email = email
                loginRequest(this@LoginActivity,this.email,"gmail","social",fcm_Token)

            }





        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Facebook's callback manager sees every result first and acts only on request codes it
        // owns, so Google and Twitter results pass through it.
        callbackManager!!.onActivityResult(requestCode, resultCode, data)

        super.onActivityResult(requestCode, resultCode, data)

        // Code 7 is treated as Google sign-in. Every other code goes to the Twitter button, which
        // handles its own authorization request.
        if (requestCode == RC_SIGN_IN) {

            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)

            val task = GoogleSignIn.getSignedInAccountFromIntent(data)



            handleSignInResult(result)
        } else {
            val loginButton = findViewById<TwitterLoginButton>(R.id.twitter_login_button)
            loginButton.onActivityResult(requestCode, resultCode, data)
        }
    }
    /*google*/

    private fun submit() {
        // Both values are trimmed, so input made only of spaces counts as empty and fails the
        // checks below.
        val email = findViewById<EditText>(R.id.userEmail_Mobile)?.getText().toString().trim()
        val password = findViewById<ShowHidePasswordEditText>(R.id.userPassword)?.getText().toString().trim()
        if ((email.isEmpty())) {
            Custom_Toast_Message().toastMessage(applicationContext,"Please enter valid email ID or Mobile number")
        } else if (password.isEmpty()) {
            Custom_Toast_Message().toastMessage(applicationContext, "Please enter valid password")
        } else {
            // Input that BaseActivity.isEmailInvalid rejects as an email is sent as a phone login,
            // e.g. a mobile number. Input it accepts goes to the email endpoint.
            if(BaseActivity.isEmailInvalid(email))
            {
                loginRequest(this@LoginActivity, email, password, "phone",fcm_Token)
            }
            else{
                loginRequest(this@LoginActivity, email, password, "email",fcm_Token)
            }

        }
    }


    /* forgot pass*/
    private fun forgotPasswordPopup(){

        val dialog = Dialog(this@LoginActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_forgot)
        // Non-cancelable, so the dialog closes only through the pop_title tap or a valid Continue.
        dialog.setCancelable(false)
        val login_btn = dialog.findViewById<Button>(R.id.pop_Continue)
        login_btn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                val forgot_Email = dialog.findViewById<EditText>(R.id.Forgot_Email)?.text.toString().trim()
                val forgot_Phone = dialog.findViewById<EditText>(R.id.Forgot_Phone)?.text.toString().trim()
                // Requires an email that passes BaseActivity.isEmailInvalid and a phone of exactly
                // 10 characters. Both fields must be filled before anything is sent.
                if(BaseActivity.isEmailInvalid(forgot_Email)){
                    Custom_Toast_Message().toastMessage(applicationContext,"Please enter valid email")
                }
                else if(forgot_Phone.length!=10){
                    Custom_Toast_Message().toastMessage(applicationContext,"Please enter valid phone number")
                }
                else{
                    // The request is only enqueued here, so the dialog closes at once and the
                    // server's reply appears later as a toast.
                    forgotPassword(forgot_Email,forgot_Phone)
                    dialog.cancel()
                }

            }
        })
        val cancel = dialog.findViewById<TextView>(R.id.pop_title)
        cancel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.cancel()

            }
        })
        dialog.show()


    }
    /* forgot Pass*/

    /*Forgot Password*/

    private fun forgotPassword(forgot_email: String, forgot_phone: String) {
        // The progress dialog is hidden at the end of onResponse after either toast.
        ProgressDialogFactory.showPleaseWaitProgressDialog(this@LoginActivity)

        val call =  ServiceBaseAPI.getURL().forgotPassword(forgot_email,forgot_phone)
        call.enqueue(object : retrofit2.Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                Log.d("____response ::", " " + Gson().toJson(responseObject.body()))
                if (responseObject.isSuccessful) {

                    // The Gson body is re-serialized into org.json so the server's "message" can
                    // be read and shown.
                    val responseJSON = JSONObject(Gson().toJson(responseObject.body()))
                    Custom_Toast_Message().toastMessage(applicationContext, responseJSON.getString("message"))



                } else {
                    Custom_Toast_Message().toastMessage(applicationContext, getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>?, t: Throwable) {
                // Network or conversion failures go to BaseActivity.onFailureFunction with the
                // throwable's text.
                BaseActivity.onFailureFunction(applicationContext, t.toString())
            }
        })
    }
    /*Forgot Password*/



    fun loginRequest(myContext: Context, email: String, password: String, type: String,fcm_token: String) {





        // Social callbacks reach this method from Twitter, Facebook and Google, and the form
        // reaches it from submit. The progress dialog opened here is hidden at the end of
        // onResponse.
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        Log.d("##########","********************************************************************************8")

        // The device's ANDROID_ID is sent with every login as its device identifier.
        var android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID)



        // "phone" uses loginPhone and "email" uses loginEmail. Any other type, which is "social"
        // from the provider callbacks, uses isAuthenticated with the provider name in the password
        // position.
        val call = when(type) {
            "phone" -> {
                Log.d("##########","***"+ email+"*********"+"********"+fcm_token+"*********"+android_id+"*******222222222222222")
                ServiceBaseAPI.getURL().loginPhone(email,password,"android",fcm_token,android_id)
            }
            "email" ->{
                Log.d("##########","***"+ email+"*********"+"********"+fcm_token+"*********"+android_id+"*******333333333333333333")
                ServiceBaseAPI.getURL().loginEmail(email,password,"android",fcm_token,android_id)
            } else-> {
                Log.d("##########","***"+ email+"*********"+"********"+fcm_token+"*********"+android_id+"*******4444444444444444444444444")
                ServiceBaseAPI.getURL().isAuthenticated(email, password,"android",fcm_token,android_id)
            }
        }
        // request() builds the outgoing request without sending it, so its URL can be logged
        // before enqueue.
        Log.d("____URL "+type+" ::", " " + call.request().url())
        Log.d("____deviceId"+type+" ::", android_id)
        Log.d("____fcm_token ::", fcm_token)
        call.enqueue(object : retrofit2.Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))
                    val responseJSON = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", "$responseJSON")
                    // A 2xx response can still report a failure. Only status "success" leads to
                    // the data object, and any other status shows the server's message.
                    if (responseJSON.getString("status") == "success") {
                        val sessionData = responseJSON.getJSONObject("data")
                        /*Save Session*/
                        val session = SessionManager(myContext)
                        try {
                            // The password argument is stored in the session, so social logins
                            // save the provider name there.
                            session.createLoginSession(sessionData.getString("email"),
                                    password,
                                    sessionData.getString("name"),
                                    sessionData.getString("idproof"),
                                    sessionData.getString("mobile"),
                                    sessionData.getString("gender"),
                                    sessionData.getString("token"))



                        } catch (e: Exception) {

                        }
                        // finish() drops the login screen so back from MainActivity does not
                        // return to it.
                        val intent = Intent(myContext, MainActivity::class.java) /*Directly Switch to MainActivity*/
                        startActivity(intent)
                        finish()
                    } else {
                        Custom_Toast_Message().toastMessage(myContext, responseJSON.getString("message"))
                    }
                } else {
                    // Non-2xx responses show the generic connection-problem string instead of a
                    // server message.
                    Custom_Toast_Message().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>?, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }






}
