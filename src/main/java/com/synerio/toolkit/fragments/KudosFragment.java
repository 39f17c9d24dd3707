/*
 * Collects a kudos card's recipient, message, sender and date, sends them with the app locale to
 * KudosClient, and on success writes the returned body to the cache as a JPEG and opens
 * KudosShareActivity. Views are looked up in onViewCreated, which must run before any click, menu
 * or text callback, because those callbacks read the view fields. The host activity must implement
 * ResultCallback. It is told DrawerState.Kudos whenever the user edits a field or opens the date
 * picker, and DrawerState.None once a complete card is sent. A help overlay shown on the first
 * visit and shortcuts to a video and a recipe card share the same layout.
 */
package com.synerio.toolkit.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.synerio.toolkit.FileUtils;
import com.synerio.toolkit.MainActivity;
import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.R;
import com.synerio.toolkit.ResultCallback;
import com.synerio.toolkit.api.KudosCallback;
import com.synerio.toolkit.api.KudosClient;
import com.synerio.toolkit.auth.AnalyticsTracker;
import com.synerio.toolkit.ui.activities.KudosShareActivity;
import com.synerio.toolkit.ui.activities.PlayVideoActivity;
import com.synerio.toolkit.ui.activities.RecipeCardActivity;

import okhttp3.ResponseBody;

import java.util.Calendar;
import java.util.Date;

public class KudosFragment extends Fragment implements View.OnClickListener, TextWatcher {
    private final static String TAG = KudosFragment.class.getSimpleName();
    /**
     * Set in onAttach from the host and cleared in onDetach; the text watchers and click handlers
     * call it, so they assume the fragment is attached.
     */
    private ResultCallback callback;
    /**
     * Backs the date shown in dateView; set to the current moment in onViewCreated and replaced by
     * each picker choice, which keeps its time of day.
     */
    private Date selectedDate;
    private TextView dateView;
    private TextView recipientView;
    private ProgressBar progressBar;
    private TextView senderView;
    private TextView messageView;

    public KudosFragment() {
    }

    private void sendKudos(String recipient, String message, String sender, String date) {
        // Progress is shown before the request starts; each of the three callbacks hides it again,
        // but only while the fragment is still added.
        showProgress(true);

        KudosClient.getInstance().generateKudos(recipient, message, sender, date, PaxisApplication.getLocaleString(), new KudosCallback() {
            @Override
            public void onNoConnectivity() {
                // The answer may come after the user has left this screen.
                if (isAdded()) {
                    showProgress(false);
                    Toast.makeText(getActivity(), R.string.service_noConnection, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(ResponseBody response) {
                if (isAdded()) {
                    // The card is written to the cache under a fixed file name before the share
                    // screen is started.
                    FileUtils.downloadToCache(getActivity(), response, "kudos_card.jpeg");
                    showProgress(false);
                    Intent intent = KudosShareActivity.newIntent(KudosFragment.this.getActivity());
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure() {
                if (isAdded()) {
                    showProgress(false);
                    Toast.makeText(getActivity(), R.string.service_failure, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The calendar comes from showDatePicker already holding selectedDate, so only year, month and
     * day change: if selectedDate was 14:30 on one day, picking another day gives that day at
     * 14:30. Months are zero-based, as DatePicker delivers them and Calendar.MONTH expects them.
     */
    private void onDateSet(Calendar calendar, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        selectedDate = calendar.getTime();

        // The label uses the device's long date format; shareKudos later sends this label text,
        // not selectedDate itself.
        dateView.setText(DateFormat.getLongDateFormat(getActivity()).format(selectedDate));
    }

    public static KudosFragment newInstance() {
        KudosFragment kudosFragment = new KudosFragment();
        return kudosFragment;
    }

    private void showDatePicker() {
        // Opens the dialog at selectedDate, which onViewCreated must already have set; the
        // listener reuses this same Calendar instance.
        Calendar c = Calendar.getInstance();
        c.setTime(selectedDate);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, year, monthOfYear, dayOfMonth) -> {
            onDateSet(c, datePicker, year, monthOfYear, dayOfMonth);
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    private void showHelpOnFirstVisit() {
        // The flag defaults to true, so help appears on the first view creation and is then
        // switched off for later visits.
        if (PreferenceStore.getInstance().getDefaultBoolean("HELP_KUDOS_FIRST_VISIT", true)) {
            showHelp();
            PreferenceStore.getInstance().putDefaultBoolean("HELP_KUDOS_FIRST_VISIT", false);
        }
    }

    private void showHelp() {
        AnalyticsTracker.getInstance().logEvent("Help", "Kudos");
        // getView() returns the inflated layout here because this runs from onViewCreated or from
        // the menu; tapping the dim layer hides both it and the text, and the listener is set
        // again on every call.
        final View v = getView();
        final View helpLayer = v.findViewById(R.id.helpLayer);
        final View helpText = v.findViewById(R.id.help_text);

        helpLayer.setVisibility(View.VISIBLE);
        helpText.setVisibility(View.VISIBLE);
        helpLayer.setOnClickListener((view) -> {
            helpLayer.setVisibility(View.GONE);
            helpText.setVisibility(View.GONE);
        });
    }

    private void showProgress(final boolean show) {
        // Visibility is set at once so the bar appears or disappears immediately, then alpha fades
        // over the system short animation time; the end listener sets the same visibility again
        // once the fade finishes.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        progressBar.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void shareKudos() {
        String recipient = recipientView.getText().toString();
        String message = messageView.getText().toString();
        String sender = senderView.getText().toString();
        String date = dateView.getText().toString();

        // Every field must contain at least one character, with no trimming, so a single space
        // counts; otherwise the kudos_fillAll toast shows and nothing is sent.
        if (recipient.length() > 0 && message.length() > 0 && sender.length() > 0 && date.length() > 0) {
            sendKudos(recipient, message, sender, date);
            // The host is told DrawerState.None right after the request starts, without waiting
            // for its answer.
            callback.onResult(MainActivity.DrawerState.None);
        } else {
            Toast.makeText(getActivity(), R.string.kudos_fillAll, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails at once if the host cannot receive DrawerState results.
        if (context instanceof ResultCallback) {
            callback = (ResultCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ResultCallback");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date:
                showDatePicker();
                // Opening the picker reports DrawerState.Kudos, the same as editing a text field.
                callback.onResult(MainActivity.DrawerState.Kudos);
                break;
            case R.id.btnVideo:
                startActivity(PlayVideoActivity.createIntent(getActivity(), getString(R.string.video_Kudos)));
                break;
            case R.id.btnRecipe:
                startActivity(RecipeCardActivity.newIntent(getActivity(), getString(R.string.recipeCard_Kudos)));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Both the share and the help actions are added; onOptionsItemSelected routes them to
        // shareKudos and showHelp.
        inflater.inflate(R.menu.menu_share, menu);
        inflater.inflate(R.menu.menu_help, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_kudos, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to the detached host.
        callback = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_help) {
            showHelp();
            Log.d(TAG, "onOptionsItemSelected: Help");
            return true;
        } else if (id == R.id.action_share) {
            shareKudos();
            Log.d(TAG, "onOptionsItemSelected: Share Kudos");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on every character change in the recipient, message or sender field.
        callback.onResult(MainActivity.DrawerState.Kudos);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        progressBar = v.findViewById(R.id.progress);
        recipientView = v.findViewById(R.id.to);
        dateView = v.findViewById(R.id.date);
        messageView = v.findViewById(R.id.text);
        senderView = v.findViewById(R.id.from);

        dateView.setOnClickListener(this);
        v.findViewById(R.id.btnRecipe).setOnClickListener(this);
        v.findViewById(R.id.btnVideo).setOnClickListener(this);

        showHelpOnFirstVisit();

        // Seeds the date with the current moment so showDatePicker has a starting point.
        selectedDate = new Date();
        dateView.setText(DateFormat.getLongDateFormat(getActivity()).format(selectedDate));
        senderView.setText(PaxisApplication.currentUser.getDisplayName());
        // Watchers are attached after the sender text is filled in, so that programmatic fill does
        // not report DrawerState.Kudos to the host.
        recipientView.addTextChangedListener(this);
        messageView.addTextChangedListener(this);
        senderView.addTextChangedListener(this);
    }
}
