/*
 * Lets the user replace the login name and password in the "SELLS" preferences that LoginActivity
 * checks. Pressing the register button validates both fields and saves them together with the
 * "name_and_password_changed" flag, so LoginActivity stops restoring its defaults. It then starts
 * LoginActivity and finishes.
 */
package com.dalvirio.sells;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telnedex.menge.book.R;

public class RegistrationActivity extends Activity {
    SharedPreferences prefs;
    Button registerButton;
    EditText nameInput, passwordInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        prefs = getSharedPreferences("SELLS", Context.MODE_PRIVATE);
        nameInput = findViewById(R.id.txtnewname);
        passwordInput = findViewById(R.id.txtnewpassword);
        registerButton = findViewById(R.id.btnuserregister);

        registerButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String name = nameInput.getText().toString();
            String password = passwordInput.getText().toString();
            Integer password_length = password.length();
            Integer name_length = name.length();
            // A name needs at least three characters: "ab" (length 2) is rejected and "abc"
            // passes.
            if (name_length<=2) {
                Toast.makeText(getApplicationContext(), "Name too short!", Toast.LENGTH_SHORT).show();
                return;
            }

            // A password needs at least six characters, so "12345" fails and "123456" passes; the
            // name is checked first, so only one toast shows.
            if (password_length<=5) {
                Toast.makeText(getApplicationContext(), "password too short!", Toast.LENGTH_SHORT).show();
                return;
            }



            name = nameInput.getText().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("user", name);
            editor.putString("password", password);
            editor.putBoolean("name_and_password_changed", true);
            editor.apply();

            // A fresh LoginActivity is started and this screen is finished, so the new credentials
            // are read in that activity's onCreate.
            Intent intent = new Intent(RegistrationActivity.this, LoginActivity.class);
            startActivity(intent);
            RegistrationActivity.this.finish();

        }
    });
}
    }
