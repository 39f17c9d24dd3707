package com.synerio.toolkit.customClasses;

import androidx.fragment.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;

public class BaseFragment extends Fragment {
    protected CompositeDisposable subscriptions;

    @Override
    public void onStart() {
        super.onStart();

        // A new tracker is created on every start, paired with dispose() in onStop.
        subscriptions = new CompositeDisposable();
    }

    @Override
    public void onStop() {
        super.onStop();

        subscriptions.dispose();
    }
}
