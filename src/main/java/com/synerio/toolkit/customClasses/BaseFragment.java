package com.synerio.toolkit.customClasses;

import androidx.fragment.app.Fragment;

import h.c.f.a;

public class BaseFragment extends Fragment {
    protected a lifecycleTracker;

    @Override
    public void onStart() {
        super.onStart();

        // A new tracker is created on every start, paired with b() in onStop.
        lifecycleTracker = new a();
    }

    @Override
    public void onStop() {
        super.onStop();

        lifecycleTracker.b();
    }
}
