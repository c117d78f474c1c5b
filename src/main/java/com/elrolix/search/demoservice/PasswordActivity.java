/*
 * Implements a four-digit PIN pad: clickNum appends digits, updateCircles shows progress, and a
 * full entry is compared with the PIN stored under "PASSWORD" (default "0000"). A match disables
 * the keys and runs a shake then slide-out animation, after which correctPassword acts. With
 * "time" and "packagename" extras it unlocks that app permanently (time 0) or for that many
 * minutes through GlobalActionBarService. Without them it grants the MainActivity session through
 * the shared accessGranted flag and MainActivity.startTimer. While paused, the activity pushes its
 * task back to the front.
 */
package com.elrolix.search.demoservice;

import android.app.ActivityManager;
import android.content.Intent;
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

import com.elrolix.search.app.App;
import com.elrolix.search.app.GlobalActionBarService;
import com.elrolix.search.app.R;

import java.util.List;

public class PasswordActivity extends AppCompatActivity {
    TextView unlock;
    /**
     * Shared session flag, read and written by MainActivity as well as set here after a correct
     * PIN.
     */
    public static Boolean accessGranted = false;
    TranslateAnimation anim;
    ImageView backSpace;
    ImageView firstDigit;
    ImageView secondDigit;
    ImageView thirdDigit;
    ImageView fourthDigit;
    LinearLayout passText;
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
    /**
     * Stored PIN, reloaded in onCreate and again in onResume, so a PIN changed while this screen
     * was paused is still honoured.
     */
    static String PASSWORD = "";
    /**
     * Digits typed so far, 0 to 3 characters between key presses, because it is reset as soon as
     * it reaches 4.
     */
    String password = "";
    /**
     * -1 means no app-unlock request; 0 means a permanent unlock; a positive value is an unlock
     * length in minutes.
     */
    int unlockTimer = -1;
    String unlockedPackageName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        unlock = findViewById(R.id.unlock_text);
        // Slides the PIN row 1000 px to the left over 500 ms; fillAfter keeps it in the moved
        // position once the animation ends.
        anim = new TranslateAnimation(0, -1000, 0, 0);
        anim.setDuration(500);
        anim.setFillAfter(true);
        linearLayout0 = findViewById(R.id.num0);
        linearLayout1 = findViewById(R.id.num1);
        linearLayout2 = findViewById(R.id.num2);
        linearLayout3 = findViewById(R.id.num3);
        linearLayout4 = findViewById(R.id.num4);
        linearLayout5 = findViewById(R.id.num5);
        linearLayout6 = findViewById(R.id.num6);
        linearLayout7 = findViewById(R.id.num7);
        linearLayout8 = findViewById(R.id.num8);
        linearLayout9 = findViewById(R.id.num9);
        firstDigit = findViewById(R.id.firstDig);
        secondDigit = findViewById(R.id.secondDig);
        thirdDigit = findViewById(R.id.thirdDig);
        fourthDigit = findViewById(R.id.fourthDig);
        passText = findViewById(R.id.passText);
        backSpace = findViewById(R.id.backspace);
        backSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backspace on an empty entry changes nothing but still redraws the circles.
                if (password.length() != 0) {
                    password = password.substring(0, password.length() - 1);
                }
                updateCircles();
            }
        });

        PASSWORD = PreferenceManager.getDefaultSharedPreferences(PasswordActivity.this).getString("PASSWORD", "0000");
        // Both extras must be present; otherwise the -1 default keeps this a session unlock.
        if (getIntent() != null && getIntent().hasExtra("time") && getIntent().hasExtra("packagename")) {
            unlockTimer = getIntent().getIntExtra("time", -1);
            unlockedPackageName = getIntent().getStringExtra("packagename");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PASSWORD = PreferenceManager.getDefaultSharedPreferences(PasswordActivity.this).getString("PASSWORD", "0000");

        if (getIntent() != null && getIntent().hasExtra("time") && getIntent().hasExtra("packagename")) {
            unlockTimer = getIntent().getIntExtra("time", -1);
            unlockedPackageName = getIntent().getStringExtra("packagename");
        }

    }

    /**
     * Going back opens the home screen rather than returning to whatever this PIN screen was
     * covering.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        // Brings this task back to the front whenever the screen is paused.
        am.moveTaskToFront(getTaskId(), 0);
    }

    /**
     * Fills the first n circles for n from 1 to 3; lengths 0 and 4 both show all four empty, since
     * clickNum clears the entry right after a fourth digit.
     */
    public void updateCircles() {
        switch (password.length()) {
            case 1:
                firstDigit.setImageDrawable(getDrawable(R.drawable.dark_circle_drawable));
                secondDigit.setImageDrawable(getDrawable(R.drawable.white_circle_drawable));
                thirdDigit.setImageDrawable(getDrawable(R.drawable.white_circle_drawable));
                fourthDigit.setImageDrawable(getDrawable(R.drawable.white_circle_drawable));
                break;
            case 2:
                firstDigit.setImageDrawable(getDrawable(R.drawable.dark_circle_drawable));
                secondDigit.setImageDrawable(getDrawable(R.drawable.dark_circle_drawable));
                thirdDigit.setImageDrawable(getDrawable(R.drawable.white_circle_drawable));
                fourthDigit.setImageDrawable(getDrawable(R.drawable.white_circle_drawable));
                break;
            case 3:
                firstDigit.setImageDrawable(getDrawable(R.drawable.dark_circle_drawable));
                secondDigit.setImageDrawable(getDrawable(R.drawable.dark_circle_drawable));
                thirdDigit.setImageDrawable(getDrawable(R.drawable.dark_circle_drawable));
                fourthDigit.setImageDrawable(getDrawable(R.drawable.white_circle_drawable));
                break;
            case 4:
                firstDigit.setImageDrawable(getDrawable(R.drawable.white_circle_drawable));
                secondDigit.setImageDrawable(getDrawable(R.drawable.white_circle_drawable));
                thirdDigit.setImageDrawable(getDrawable(R.drawable.white_circle_drawable));
                fourthDigit.setImageDrawable(getDrawable(R.drawable.white_circle_drawable));
                break;
            case 0:
                firstDigit.setImageDrawable(getDrawable(R.drawable.white_circle_drawable));
                secondDigit.setImageDrawable(getDrawable(R.drawable.white_circle_drawable));
                thirdDigit.setImageDrawable(getDrawable(R.drawable.white_circle_drawable));
                fourthDigit.setImageDrawable(getDrawable(R.drawable.white_circle_drawable));
                break;
        }
    }

    /**
     * Maps the tapped key's id to its digit, and an unknown id appends nothing. Example: with
     * stored "1234", taps 1, 2, 3, 4 match on the fourth tap; a wrong PIN shows a toast, and both
     * outcomes reset the entry.
     */
    public void clickNum(View view) {
        switch (view.getId()) {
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
        if (password.length() == 4) {
            if (password.equals(PASSWORD)) {
                // Removing the key listeners first stops further digits from being accepted while
                // the unlock animation plays.
                removeClickListener();
                animPassText();
            } else {
                Toast.makeText(this, getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
            }
            password = "";
        }
        updateCircles();
    }

    /**
     * Called only when the slide-out animation ends. Example: unlockTimer 5 gives 5 * 60 * 1000 =
     * 300000 ms for the service's unlock timer; finishAffinity then closes this task's activities.
     */
    private void correctPassword() {
        if (unlockTimer != -1) {
            if (unlockTimer == 0) {
                // Single quotes are doubled before the name is placed in the quoted where clause,
                // so "it's" becomes "it''s".
                String s = unlockedPackageName.replaceAll("'", "''");
                List<App> unlockedApp = App.find(App.class, "packagename = '" + s + "'");
                // Every stored App row matching the package is set to access 1 and saved; the
                // toast reports how many rows were changed.
                for (App app : unlockedApp) {
                    app.setAccess(1);
                    app.save();
                }
                Toast.makeText(this, unlockedApp.size() + " " + getString(R.string.app_have_been_unlocked_permenantly), Toast.LENGTH_SHORT).show();
                finishAffinity();
            } else {
                GlobalActionBarService.startUnlockTimer(unlockTimer * 60 * 1000);
                finishAffinity();
            }
        } else {
            accessGranted = true;
            // If MainActivity has passed its gates before, the session starts directly; otherwise
            // MainActivity is launched with "runForBlink", starts the timer and closes itself.
            if (MainActivity.activity != null) {
                MainActivity.startTimer();
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("runForBlink", true);
                startActivity(intent);
            }
            finish();
        }
    }

    /**
     * Chains the two animations: the shake plays first, its end starts the slide-out, and only the
     * end of the slide shows the unlock text and calls correctPassword.
     */
    public void animPassText() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        unlock.setVisibility(View.VISIBLE);
                        correctPassword();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                passText.startAnimation(anim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        passText.startAnimation(shake);
    }

    private void removeClickListener() {
        linearLayout0.setOnClickListener(null);
        linearLayout1.setOnClickListener(null);
        linearLayout2.setOnClickListener(null);
        linearLayout3.setOnClickListener(null);
        linearLayout4.setOnClickListener(null);
        linearLayout5.setOnClickListener(null);
        linearLayout6.setOnClickListener(null);
        linearLayout7.setOnClickListener(null);
        linearLayout8.setOnClickListener(null);
        linearLayout9.setOnClickListener(null);
    }
}
