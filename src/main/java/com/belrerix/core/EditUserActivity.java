package com.belrerix.core;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.like.video.status.funny.video.R;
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
 * Edits the signed-in user's name and picture address on the API, stores the answer as the
 * current user and tells the screens (UserChangedEvent).
 */
public class EditUserActivity extends BaseAct {

    public EditText nameEdit, imageEdit;
    public Button saveButton;
    public UserModel user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);
        nameEdit = findView(R.id.edtNameEditUser);
        imageEdit = findView(R.id.edtImageEditUser);
        saveButton = findView(R.id.btnSaveEditUser);

        user = AppUtils.getUser();
        if (user == null) {
            finish();
            return;
        }
        nameEdit.setText(user.name);
        imageEdit.setText(user.imageUrl);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUser();
            }
        });
    }

    public void saveUser() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameEdit.setError("Enter your name");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("user", String.valueOf(user.id));
        params.put("key", user.key);
        params.put("name", name);
        // An empty address is not sent, so the picture stays as it is.
        String image = imageEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(image)) {
            params.put("image", image);
        }
        saveButton.setEnabled(false);
        ApiClient.post(ApiClient.url("edit_user"), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                saveButton.setEnabled(true);
                AppUtils.toast(EditUserActivity.this, "Could not save, try again");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    UserModel updated = JsonParser.parseUser(new JSONObject(response.trim()));
                    if (updated.key == null) {
                        updated.key = user.key;
                    }
                    CustomApp.getInstance().getPrefs().setUser(updated);
                    LanguagePrefs.post(new LanguagePrefs.UserChangedEvent(updated));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    saveButton.setEnabled(true);
                    AppUtils.toast(EditUserActivity.this, "Could not save, try again");
                }
            }
        });
    }
}
