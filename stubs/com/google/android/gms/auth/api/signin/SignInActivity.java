// Stand-in for Play services' Google sign-in screen, opened by GoogleSignInClient.getSignInIntent;
// not Google's code.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The user types an e-mail address and taps "Sign in": that address becomes the signed-in account,
 * granted the scopes in the intent, and the screen returns RESULT_OK with it. Back returns
 * RESULT_CANCELED (the Activity default).
 */
public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText email = new EditText(this);
        email.setHint("E-mail address");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn(email.getText().toString().trim());
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(email);
        layout.addView(signIn);
        setContentView(layout);
    }

    private void signIn(String email) {
        if (email.isEmpty()) {
            return;
        }
        ArrayList<String> scopes = getIntent().getStringArrayListExtra(GoogleSignIn.SCOPES);
        GoogleSignIn.store(this).edit().putString(GoogleSignIn.EMAIL, email)
                .putStringSet(GoogleSignIn.SCOPES, new HashSet<>(scopes)).commit();
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EMAIL, email)
                .putStringArrayListExtra(GoogleSignIn.SCOPES, scopes));
        finish();
    }
}
