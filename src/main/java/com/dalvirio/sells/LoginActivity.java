/*
 * Gates entry to SellsActivity behind a name and password kept in the private "SELLS" preferences.
 * On each launch, onCreate records whether this is the first run, creates a random code on that
 * run, and writes the default credentials from string resources until RegistrationActivity sets
 * "name_and_password_changed". The "enableLogin" flag picks the path: when it is off, the activity
 * forwards straight to SellsActivity; when it is on, it waits for the login button, and three
 * wrong tries wipe the store. Turning the lock off and opening registration both require the
 * stored credentials to be typed into the form first.
 */
package com.dalvirio.sells;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.telnedex.menge.book.R;

import app.license.MessageManager;

import java.security.SecureRandom;

public class LoginActivity extends Activity {

    Button loginButton, createButton;
    SharedPreferences prefs;
    EditText usernameInput,passwordInput;
    /**
     * Counts wrong logins for this activity instance only; it starts at 0 again whenever the
     * activity is recreated, so the limit of three applies per visit.
     */
    int failedAttempts = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        prefs = getSharedPreferences("SELLS", Context.MODE_PRIVATE);
        usernameInput =  findViewById(R.id.txtusername);
        passwordInput =  findViewById(R.id.txtuserpassword);
        loginButton =  findViewById(R.id.btnUserLogin);
        createButton = findViewById(R.id.btncreatenew);
        SharedPreferences.Editor editor = prefs.edit();

        // isFirstCode ends up true only when the key was absent, which happens on the first launch
        // or after the store has been cleared; any later launch overwrites it with false.
        if (prefs.contains("isFirstCode"))
            editor.putBoolean("isFirstCode", false);
        else editor.putBoolean("isFirstCode", true);
        // apply() updates the in-memory preferences at once, so the getBoolean just below already
        // sees the value written here.
        editor.apply();

        // On first launch store a random 8-digit code
        if (prefs.getBoolean("isFirstCode", false)) {
           String pwd ="";
           // Each pass appends one digit from nextInt(8)+1, so every digit is 1 to 8 and the
           // result is always eight characters long.
           for (int i =1;i<=8;i++)
               pwd = pwd + (new SecureRandom().nextInt(8)+1);

            editor.putString("bulkp", pwd);
            editor.apply();

        }
        // Stays false until RegistrationActivity saves new credentials, so until then the defaults
        // below replace whatever "user" and "password" hold on every launch.
        boolean username_change = prefs.getBoolean("name_and_password_changed",false);

        if (!username_change){
            editor.putString("user", getString(R.string.sells_default_user));
            editor.putString("password", getString(R.string.sells_default_password));
            editor.apply();
        }

        editor.apply();





        // The lock defaults to off, so a store with no "enableLogin" key skips the login form.
        boolean lock = prefs.getBoolean("enableLogin",false);
        CheckBox enable_lock = findViewById(R.id.enable_login_fromLogin);
        enable_lock.setChecked(lock);
        enable_lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning protection off takes the stored name and password in the form.
                if (!isChecked && !credentialsEntered()) {
                    // Setting the box back to checked calls this listener again with isChecked
                    // true, which stores the lock as on and shows the enabled toast before the
                    // error toast below.
                    buttonView.setChecked(true);
                    MessageManager.showShortToast("Username or Password is incorrect!");
                    return;
                }
                SharedPreferences.Editor ed = prefs.edit();
                ed.putBoolean("enableLogin", isChecked);
                ed.apply();

                if (!isChecked) MessageManager.showShortToast("Now protection disabled");
                else MessageManager.showShortToast("Now protection enabled");



            }
        });
        // With the lock off, the activity hands over to SellsActivity and returns early, so the
        // button listeners below are never attached for that instance.
        if (!lock) {
            Intent intent = new Intent(LoginActivity.this, SellsActivity.class);
            startActivity(intent);
            this.finish();
            return;
        }else{

            if (!username_change) {
                editor.putString("user", getString(R.string.sells_default_user));
                editor.putString("password", getString(R.string.sells_default_password));
                editor.apply();
            }
            else
                MessageManager.showShortToast("Name or Password changed");

            // The stored name is prefilled so only the password has to be typed, and the password
            // field starts empty.
            usernameInput.setText(prefs.getString("user","").toString());
            passwordInput.setText("");
            passwordInput.setFocusable(true);
        }

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New credentials take the current ones in the form first.
                if (!credentialsEntered()) {
                    MessageManager.showShortToast("Username or Password is incorrect!");
                    return;
                }
                // RegistrationActivity saves the new credentials and then starts this activity
                // again, which reads them back in onCreate.
                Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
                startActivity(intent);
                LoginActivity.this.finish();

            }});

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                String storedname = prefs.getString("user", "");
                String storedPassword = prefs.getString("password", "");
                String enteredUsername = usernameInput.getText().toString();
                String enteredPassword = passwordInput.getText().toString();

                // Exact, case-sensitive String comparison; on a match this screen is finished, so
                // Back does not return to the form.
                if (enteredUsername.equals(storedname) && enteredPassword.equals(storedPassword))
                {
                    Intent intent = new Intent(LoginActivity.this, SellsActivity.class);
                    startActivity(intent);
                    LoginActivity.this.finish();

                    return;

                }else failedAttempts++;

                // After three failed attempts all stored data but the lock is wiped
                if(failedAttempts>=3){
                    // Removes every key in "SELLS" but the lock, so the next launch asks for the
                    // default credentials as on a first run.
                    prefs.edit().clear().putBoolean("enableLogin", true).apply();
                    // The toast shows the attempt count, 3 at this point, before the activity
                    // closes.
                    Toast.makeText(getApplicationContext(), "You attempt wrong code 3 times regiter again! " + failedAttempts, Toast.LENGTH_SHORT).show();
                    LoginActivity.this.finish();
                    return;
                }
                // Below the limit the count so far is shown, e.g. "Username or Password is
                // incorrect! 1", and the password field is emptied for the next try.
                Toast.makeText(getApplicationContext(), "Username or Password is incorrect! " + failedAttempts, Toast.LENGTH_SHORT).show();
                passwordInput.setText("");
            }


        });

    }

    /** True when the form holds the stored name and password. */
    private boolean credentialsEntered() {
        // Reads the preferences on each call, so it compares against the latest saved credentials;
        // a missing key compares as an empty string.
        return usernameInput.getText().toString().equals(prefs.getString("user", ""))
                && passwordInput.getText().toString().equals(prefs.getString("password", ""));
    }

}
