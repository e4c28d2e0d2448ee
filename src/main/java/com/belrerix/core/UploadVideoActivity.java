package com.belrerix.core;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.like.video.status.funny.video.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;

import java.io.InputStream;

import cz.msebera.android.httpclient.Header;
import pojo.UserModel;
import utils.ApiClient;
import utils.AppUtils;

/**
 * Uploads a chosen video with its title as the signed-in user, then closes; the video then shows
 * among the user's videos (from_tab 3).
 */
public class UploadVideoActivity extends BaseAct {

    public static final int PICK_VIDEO = 301;

    public Uri videoUri;
    public String videoName;
    public TextView videoText;
    public EditText titleEdit;
    public Button uploadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_video);
        videoText = findView(R.id.txtVideoNameUpload);
        titleEdit = findView(R.id.edtTitleUpload);
        uploadButton = findView(R.id.btnUploadVideo);
        findView(R.id.btnChooseVideoUpload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult(intent, PICK_VIDEO);
            }
        });
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            videoUri = data.getData();
            videoName = getFileName(videoUri);
            videoText.setText(videoName);
        }
    }

    /**
     * The picked file's display name, or the last part of its address when the provider has none.
     */
    public String getFileName(Uri uri) {
        String name = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        return TextUtils.isEmpty(name) ? "video.mp4" : name;
    }

    public void upload() {
        String title = titleEdit.getText().toString().trim();
        if (videoUri == null) {
            AppUtils.toast(this, "Choose a video");
            return;
        }
        if (TextUtils.isEmpty(title)) {
            titleEdit.setError("Enter a title");
            return;
        }
        UserModel user = AppUtils.getUser();
        if (user == null) {
            finish();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("user", String.valueOf(user.id));
        params.put("key", user.key);
        params.put("title", title);
        try {
            InputStream stream = getContentResolver().openInputStream(videoUri);
            params.put("video", stream, videoName);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.toast(this, "Could not read the video");
            return;
        }
        uploadButton.setEnabled(false);
        uploadButton.setText("Uploading");
        ApiClient.post(ApiClient.url("upload"), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                onUploadFailed();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    if (new JSONObject(response.trim()).getInt("code") == 200) {
                        AppUtils.toast(UploadVideoActivity.this, "Video uploaded");
                        finish();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onUploadFailed();
            }
        });
    }

    public void onUploadFailed() {
        uploadButton.setEnabled(true);
        uploadButton.setText("Upload");
        AppUtils.toast(this, "Upload failed, try again");
    }
}
