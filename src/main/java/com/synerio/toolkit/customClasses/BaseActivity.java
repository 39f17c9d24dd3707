package com.synerio.toolkit.customClasses;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import h.c.f.a;

public class BaseActivity extends AppCompatActivity {
    protected a lifecycleTracker;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before the activity uses it.
        super.attachBaseContext(h.a.a.a.g_2.b(base));
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new tracker is created on every start. Its b() is called on the matching stop.
        lifecycleTracker = new a();
    }

    @Override
    public void onStop() {
        super.onStop();

        lifecycleTracker.b();
    }
}
