package com.synerio.toolkit.customClasses;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.reactivex.disposables.CompositeDisposable;

public class BaseActivity extends AppCompatActivity {
    protected CompositeDisposable subscriptions;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before the activity uses it.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new tracker is created on every start. It is disposed on the matching stop.
        subscriptions = new CompositeDisposable();
    }

    @Override
    public void onStop() {
        super.onStop();

        subscriptions.dispose();
    }
}
