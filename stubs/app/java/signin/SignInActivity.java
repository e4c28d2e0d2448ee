// Stand-in for the app's sign-in service: a small dialog-styled screen that asks for a user name,
// which the API stand-in signs in (creating the user when new). It finishes once signed in, so the
// screen under it resumes; Cancel returns without signing in.
package signin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;

import app.CustomApp;
import cz.msebera.android.httpclient.Header;
import pojo.UserModel;
import utils.ApiClient;
import utils.AppUtils;
import utils.JsonParser;
import utils.LanguagePrefs;

/**
 * Builds its dialog layout in code; OK trims the name and rejects an empty one with a toast before
 * sending the login request. A successful response is parsed into a user, saved to the app prefs
 * and announced with a UserChangedEvent before finishing, while a failed request or unparsable
 * response only shows a toast and keeps the screen open.
 */
public class SignInActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in");
        final EditText input = new EditText(this);
        input.setId(android.R.id.edit);
        input.setHint("User name");
        input.setSingleLine();
        Button cancel = button(android.R.id.button2, "Cancel");
        Button ok = button(android.R.id.button1, "OK");
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.END);
        buttons.addView(cancel);
        buttons.addView(ok);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = AppUtils.dpToPx(16, this);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(input);
        layout.addView(buttons);
        setContentView(layout);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = input.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    AppUtils.toast(SignInActivity.this, "Enter a user name");
                    return;
                }
                signIn(name);
            }
        });
    }

    private Button button(int id, String text) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        return button;
    }

    private void signIn(String name) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        ApiClient.get(ApiClient.url("login"), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                AppUtils.toast(SignInActivity.this, "Sign in failed");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    UserModel user = JsonParser.parseUser(new JSONObject(response.trim()));
                    CustomApp.getInstance().getPrefs().setUser(user);
                    LanguagePrefs.post(new LanguagePrefs.UserChangedEvent(user));
                    AppUtils.toast(SignInActivity.this, "Signed in as " + user.name);
                    finish();
                } catch (Exception e) {
                    AppUtils.toast(SignInActivity.this, "Sign in failed");
                }
            }
        });
    }
}
