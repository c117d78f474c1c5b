/*
 * PIN screen with two modes chosen from how it was started. When no caller waits for a result and
 * a PIN has been set before, four digits are compared with the stored PASSWORD preference; a match
 * shakes and slides the dots away, then opens MainActivity. Otherwise, on first login or when
 * started for a result to change the PIN, the PIN is asked for twice. On first login a match saves
 * it and opens MainActivity, while for a caller the new PIN is returned as the result. Digit views
 * route taps to clickNum by id, and updateCircles redraws the four dots from the length of the
 * typed text.
 */
package com.elrolix.search.demoservice;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrolix.search.app.R;

public class LoginActivity extends AppCompatActivity
{

    /**
     * Stored PIN, loaded in onCreate with 0000 as the default when none is saved; clickNum
     * compares each four-digit entry in unlock mode with it.
     */
    static String PASSWORD = "";

    // we use this variable to take the digit 4 by 4, and compare with the password
    String password = "";

    // this variable is to confirm the new password
    String newPass = "";

    //used for moving the password text out to the left with animation
    TranslateAnimation anim;

    //Layouts for digits in order to detect where user has tapped
    LinearLayout linearLayout0;
    LinearLayout linearLayout1;
    LinearLayout linearLayout2;
    LinearLayout linearLayout3;
    LinearLayout linearLayout4;
    LinearLayout linearLayout5;
    LinearLayout linearLayout6;
    LinearLayout linearLayout7;
    LinearLayout linearLayout8;
    LinearLayout linearLayout9;

    // layout for password text, used for the shake animation
    LinearLayout passText;

    // title above the pin circles
    TextView loginTitle;

    // shake animation
    Animation shake;
    // image views of 4 digits
    ImageView firstDigit;
    ImageView secondDigit;
    ImageView thirdDigit;
    ImageView fourthDigit;
    //text view that show unlock
    TextView unlock;
    ImageView backSpace;

    //this flag is used for check out if the user logins for first time
    Boolean firstLogin = true;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_login );

        shake = AnimationUtils.loadAnimation( this, R.anim.shake );
        // Slides the PIN row 1000 px to the left over 500 ms and keeps it there afterwards; it
        // runs after the shake when a correct PIN is entered.
        anim = new TranslateAnimation( 0, -1000f, 0, 0 );
        anim.setDuration( 500 );
        anim.setFillAfter( true );

        unlock = findViewById( R.id.unlock_text );

        // linear layout for the password
        passText = findViewById( R.id.passText );

        // linear layouts for the digits
        linearLayout0 = findViewById( R.id.num0 );
        linearLayout1 = findViewById( R.id.num1 );
        linearLayout2 = findViewById( R.id.num2 );
        linearLayout3 = findViewById( R.id.num3 );
        linearLayout4 = findViewById( R.id.num4 );
        linearLayout5 = findViewById( R.id.num5 );
        linearLayout6 = findViewById( R.id.num6 );
        linearLayout7 = findViewById( R.id.num7 );
        linearLayout8 = findViewById( R.id.num8 );
        linearLayout9 = findViewById( R.id.num9 );

        // image views for each of the 4 digits
        firstDigit = findViewById( R.id.firstDig );
        secondDigit = findViewById( R.id.secondDig );
        thirdDigit = findViewById( R.id.thirdDig );
        fourthDigit = findViewById( R.id.fourthDig );

        // image view for back space
        backSpace = findViewById( R.id.backspace );
        backSpace.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // The guard avoids substring(0, -1) on an empty entry.
                if ( password.length() != 0 )
                    password = password.substring( 0, password.length() - 1 );

                updateCircles();
            }
        } );

        // Preference manager used to get the password from preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( this );
        // FIRSTLOGIN defaults to true, so set mode runs until a first PIN has been confirmed and
        // saved.
        PASSWORD = preferences.getString( "PASSWORD", "0000" );
        firstLogin = preferences.getBoolean( "FIRSTLOGIN", true );

        // Being started for a result means a PIN change. loginTitle is looked up only in this
        // branch and the first-login branch, which are exactly the cases where clickNum later sets
        // the confirm title.
        if ( getCallingActivity() != null )
        {
            loginTitle = findViewById( R.id.loginTextView );
            loginTitle.setText( getString( R.string.new_pin ) );
        }
        // if it is first time that user is logging in app the login text title has to change
        else if ( firstLogin )
        {
            loginTitle = findViewById( R.id.loginTextView );
            loginTitle.setText( getString( R.string.new_pin ) );
        }
    }

    @Override
    public void onBackPressed()
    {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        ActivityManager activityManager = ( ActivityManager ) getApplicationContext()
                .getSystemService( Context.ACTIVITY_SERVICE );
        // Each time the screen goes to the background, its own task is brought back to the front,
        // so switching away returns straight to the PIN screen.
        activityManager.moveTaskToFront( getTaskId(), 0 );

    }

    public void updateCircles()
    {
        // Dots fill from the left as digits are typed. clickNum clears password after a fourth
        // digit before it redraws, so the length-4 case shows four empty dots, the same as the
        // empty state.
        switch ( password.length() )
        {
            case 0:
                firstDigit.setImageDrawable( getDrawable( R.drawable.white_circle_drawable ) );
                secondDigit.setImageDrawable( getDrawable( R.drawable.white_circle_drawable ) );
                thirdDigit.setImageDrawable( getDrawable( R.drawable.white_circle_drawable ) );
                fourthDigit.setImageDrawable( getDrawable( R.drawable.white_circle_drawable ) );
                break;

            case 1:
                firstDigit.setImageDrawable( getDrawable( R.drawable.dark_circle_drawable ) );
                secondDigit.setImageDrawable( getDrawable( R.drawable.white_circle_drawable ) );
                thirdDigit.setImageDrawable( getDrawable( R.drawable.white_circle_drawable ) );
                fourthDigit.setImageDrawable( getDrawable( R.drawable.white_circle_drawable ) );
                break;

            case 2:
                firstDigit.setImageDrawable( getDrawable( R.drawable.dark_circle_drawable ) );
                secondDigit.setImageDrawable( getDrawable( R.drawable.dark_circle_drawable ) );
                thirdDigit.setImageDrawable( getDrawable( R.drawable.white_circle_drawable ) );
                fourthDigit.setImageDrawable( getDrawable( R.drawable.white_circle_drawable ) );
                break;

            case 3:
                firstDigit.setImageDrawable( getDrawable( R.drawable.dark_circle_drawable ) );
                secondDigit.setImageDrawable( getDrawable( R.drawable.dark_circle_drawable ) );
                thirdDigit.setImageDrawable( getDrawable( R.drawable.dark_circle_drawable ) );
                fourthDigit.setImageDrawable( getDrawable( R.drawable.white_circle_drawable ) );
                break;

            case 4:
                firstDigit.setImageDrawable( getDrawable( R.drawable.white_circle_drawable ) );
                secondDigit.setImageDrawable( getDrawable( R.drawable.white_circle_drawable ) );
                thirdDigit.setImageDrawable( getDrawable( R.drawable.white_circle_drawable ) );
                fourthDigit.setImageDrawable( getDrawable( R.drawable.white_circle_drawable ) );
                break;
        }

    }

    /**
     * An unknown id adds no digit, but the length checks below still run.
     */
    public void clickNum( View view )
    {
        // this switch will add the appropriate digit, depending on the view you tap.
        switch ( view.getId() )
        {

            case R.id.num0:
                password += "0";
                break;
            case R.id.num1:
                password += "1";
                break;
            case R.id.num2:
                password += "2";
                break;
            case R.id.num3:
                password += "3";
                break;
            case R.id.num4:
                password += "4";
                break;
            case R.id.num5:
                password += "5";
                break;
            case R.id.num6:
                password += "6";
                break;
            case R.id.num7:
                password += "7";
                break;
            case R.id.num8:
                password += "8";
                break;
            case R.id.num9:
                password += "9";
                break;
        }

        // Unlock mode: the screen was not started for a result and a PIN has already been set.
        if ( getCallingActivity() == null && !firstLogin )
        {
            if ( password.length() == 4 )
            {
                if ( password.equals( PASSWORD ) )
                {
                    // Removing the digit listeners stops further input while the unlock animation
                    // runs.
                    removeClickListener();
                    animPassText();

                } else
                {
                    Toast.makeText( this, getString( R.string.wrong_password ), Toast.LENGTH_SHORT ).show();
                }
                // Cleared after every four-digit attempt, right or wrong, so the next tap starts a
                // new entry.
                password = "";
            }
        } else if ( password.length() == 4 )
        {
            // Set mode. An empty newPass means this is the first entry: it is kept and the title
            // switches to confirm. A second entry must equal it to be saved or returned.
            if ( !newPass.equals( "" ) )
            {

                if ( newPass.equals( password ) )
                {

                    if ( getCallingActivity() == null )
                    {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
                        SharedPreferences.Editor editor = preferences.edit();
                        // The same editor is applied twice, and both the flag and the new PIN end
                        // up stored.
                        editor.putBoolean( "FIRSTLOGIN", false );
                        editor.apply();

                        editor.putString( "PASSWORD", newPass );
                        editor.apply();
                        Intent intent = new Intent( getApplicationContext(), MainActivity.class );
                        // MainActivity receives FIRSTLOGIN as true to mark that it was opened
                        // right after the first PIN was set.
                        intent.putExtra( "FIRSTLOGIN", true );
                        // The static accessGranted flag of PasswordActivity is set before
                        // MainActivity starts, as correctPassword does after an unlock.
                        PasswordActivity.accessGranted = true;
                        startActivity( intent );
                        finish();
                        return;
                    } else
                    {
                        Toast.makeText( getApplicationContext(), getString( R.string.password_changes_successfully ), Toast.LENGTH_SHORT ).show();
                        Intent intent = new Intent();
                        intent.putExtra( "PASSWORD", newPass );
                        // The caller reads the new PIN from the PASSWORD extra; this path writes
                        // nothing to preferences itself.
                        setResult( Activity.RESULT_OK, intent );
                    }
                } else
                {
                    Toast.makeText( this, getString( R.string.passwords_doesnt_match ), Toast.LENGTH_SHORT ).show();
                    // A mismatch cancels and closes the screen without saving; on first login
                    // there is no caller to receive the result.
                    setResult( Activity.RESULT_CANCELED );
                }
                finish();
                return;
            } else
            {
                newPass = password;
                password = "";
                loginTitle.setText( getString( R.string.confirm_pin ) );
                // The shake marks the switch from entering the new PIN to confirming it.
                passText.startAnimation( shake );
            }
        }

        updateCircles();
    }

    /**
     * Final step of unlocking, reached only from the end of the slide animation started in
     * animPassText.
     */
    private void correctPassword()
    {
        PasswordActivity.accessGranted = true;
        Intent intent = new Intent( this, MainActivity.class );
        startActivity( intent );
        finish();
    }

    public void animPassText()
    {
        // A new shake instance is loaded here, so this listener is not attached to the shared
        // shake field used by the confirm prompt.
        Animation shake = AnimationUtils.loadAnimation( this, R.anim.shake );

        shake.setAnimationListener( new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart( Animation animation )
            {

            }

            @Override
            public void onAnimationEnd( Animation animation )
            {

                // Attaching the slide's listener inside the shake's end callback makes the slide
                // start only after the shake finishes. The slide's own end then shows the unlock
                // text and opens MainActivity.
                anim.setAnimationListener( new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart( Animation animation )
                    {

                    }

                    @Override
                    public void onAnimationEnd( Animation animation )
                    {

                        unlock.setVisibility( View.VISIBLE );

                        correctPassword();

                    }

                    @Override
                    public void onAnimationRepeat( Animation animation )
                    {

                    }
                } );

                passText.startAnimation( anim );

            }

            @Override
            public void onAnimationRepeat( Animation animation )
            {

            }
        } );

        passText.startAnimation( shake );

    }

    private void removeClickListener()
    {
        linearLayout0.setOnClickListener( null );
        linearLayout1.setOnClickListener( null );
        linearLayout2.setOnClickListener( null );
        linearLayout3.setOnClickListener( null );
        linearLayout4.setOnClickListener( null );
        linearLayout5.setOnClickListener( null );
        linearLayout6.setOnClickListener( null );
        linearLayout7.setOnClickListener( null );
        linearLayout8.setOnClickListener( null );
        linearLayout9.setOnClickListener( null );
    }
}
