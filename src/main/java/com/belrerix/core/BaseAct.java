package com.belrerix.core;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class BaseAct extends AppCompatActivity {

    public <T extends View> T findView(int id) {
        return findViewById(id);
    }
}
