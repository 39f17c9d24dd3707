/*
 * Lets the user write a break (title and body) for one child and send it to the backend. onCreate
 * reads the child id, an existing break's id, its hidden flag and its text from the extras set by
 * createIntent. It finds the matching child in PaxisApplication.children. The picture and the name
 * open a picker over the same list, and showChild redraws the header for the current child. The
 * menu's save item validates the title, deletes the old break when editing, adds the new one and
 * finishes with RESULT_OK.
 */
package com.synerio.toolkit.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.synerio.toolkit.FileUtils;
import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.R;
import com.synerio.toolkit.auth.BackendRouter;
import com.synerio.toolkit.auth.EventBus;
import com.synerio.toolkit.customClasses.BaseActivity;
import com.synerio.toolkit.dialogs.AlertDialogs;
import com.synerio.toolkit.helpers.GlideRequestsFactory;
import com.synerio.toolkit.models.ChildModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddBreakActivity extends BaseActivity implements View.OnClickListener {
  private static final String TAG = AddBreakActivity.class.getSimpleName ();
  /**
   * Id of the child the screen was opened for; an edited break is deleted under this id even if
   * another child is picked later.
   */
  private String selectedChildId = "";
  /**
   * Empty means a new break; otherwise this break is deleted before its replacement is added.
   */
  private String breakId = "";
  /**
   * Passed through unchanged from the extras to addPaxBreak; no control here edits it.
   */
  private boolean hidden;
  private ChildModel child;
  private ImageView picture;
  private TextView studentName;
  private TextView title;
  private TextView body;
  private TextInputLayout titleLayout;

  @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate (savedInstanceState);
    setContentView (R.layout.activity_add_break);
    Intent i = getIntent ();
    Bundle bundle = i.getExtras ();
    selectedChildId = bundle.getString ("SELECTED_CHILD_DOCUMENT_ID");
    // The first child with a matching documentId becomes the current child shown by showChild at
    // the end of onCreate.
    for (ChildModel child : PaxisApplication.children) {
      if (child.documentId.equals (selectedChildId)) {
        this.child = child;
        break;
      }
    }
    breakId = bundle.getString ("CURRENT_BREAK_DOCUMENT_ID");
    hidden = bundle.getBoolean ("CURRENT_HIDDEN");

    picture = (ImageView) findViewById (R.id.ivStudentPicture);
    studentName = (TextView) findViewById (R.id.tvStudentName);
    title = (TextView) findViewById (R.id.title);
    body = (TextView) findViewById (R.id.body);
    titleLayout = (TextInputLayout) findViewById (R.id.tilTitle);
    TextInputLayout bodyLayout = (TextInputLayout) findViewById (R.id.tilBody);
    title.setText (bundle.getString ("CURRENT_TITLE"));
    body.setText (bundle.getString ("CURRENT_BODY"));
    picture.setOnClickListener (this);
    studentName.setOnClickListener (this);
    showChild ();
  }

  @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater ();
    inflater.inflate (R.menu.menu_cancel_save, menu);
    return super.onCreateOptionsMenu (menu);
  }

  @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId ()) {
    case R.id.action_save:
      // With an empty title nothing is saved and the activity stays open with the error shown.
      if (validateTitle ()) {
        saveBreak ();
        // No data intent is attached; RESULT_OK only tells the caller a save was issued.
        setResult (RESULT_OK, null);
        finish ();
      }
      return true;
    case R.id.action_cancel:
      setResult (RESULT_CANCELED, null);
      finish ();
      return true;
    default:
      return super.onOptionsItemSelected (item);
    }
  }

  private void saveBreak() {
    // An edited break replaces the existing one
    if (!breakId.equals ("")) {
      // The old break is removed from the child the screen opened with, and the new one is added
      // to the current child, so changing the child moves an edited break.
      BackendRouter.deletePaxBreak (selectedChildId, breakId);
    }
    BackendRouter.addPaxBreak (child.documentId, title.getText ().toString (), body.getText ().toString (), hidden, PaxisApplication.getLanguage ());
  }

  private void showConnectionError() {
    Toast.makeText (AddBreakActivity.this, R.string.service_noConnection, Toast.LENGTH_LONG).show ();
  }

  private void onChildSelected(DialogInterface dialog, int which) {
    // The picker rows follow PaxisApplication.children order, so tapping the first name gives
    // which = 0 and children.get(0).
    child = PaxisApplication.children.get (which);
    showChild ();
  }

  /**
   * An empty breakId opens the screen for a new break, and a non-empty one for replacing that
   * break; childId must match a documentId in PaxisApplication.children.
   */
  public static Intent createIntent(Context context, String childId, String title, String body, boolean hidden, String breakId) {
    Bundle bundle = new Bundle ();
    bundle.putString ("SELECTED_CHILD_DOCUMENT_ID", childId);
    bundle.putString ("CURRENT_TITLE", title);
    bundle.putString ("CURRENT_BODY", body);
    bundle.putBoolean ("CURRENT_HIDDEN", hidden);
    bundle.putString ("CURRENT_BREAK_DOCUMENT_ID", breakId);
    Intent intent = new Intent (context, AddBreakActivity.class);
    intent.putExtras (bundle);
    return intent;
  }

  private void showChildPicker() {
    List<CharSequence> children = new ArrayList<> ();
    for (ChildModel child : PaxisApplication.children) {
      children.add (child.getName ());
    }
    CharSequence[] sequences = children.toArray (new CharSequence[children.size ()]);

    AlertDialog.Builder builder = new AlertDialog.Builder (this);
    builder.setTitle (R.string.selectChildTitle);
    builder.setItems (sequences, (DialogInterface dialog, int which) -> {
      onChildSelected (dialog, which);
    });
    AlertDialog dialog = builder.create ();
    dialog.show ();
  }

  private void showChild() {
    // The picture is only loaded when an image file exists. Otherwise the view is reset, so it does
    // not keep the previously picked child's picture.
    File f = FileUtils.getStudentImageFile (this, child.getGUID ());
    if (f.exists ()) {
      // The file's modification time is part of the cache key, so a rewritten image file is loaded
      // again rather than taken from Glide's cache.
      GlideRequestsFactory
          .getRequestsForActivity (this)
          .load (f)
          .signature (new com.bumptech.glide.signature.ObjectKey (f.lastModified ()))
          .placeholder (R.drawable.empty_user)
          .error (R.drawable.empty_user)
          .circleCrop ()
          .dontAnimate ()
          .into (picture);
    } else {
      GlideRequestsFactory.getRequestsForActivity (this).clear (picture);
      picture.setImageResource (R.drawable.empty_user);
    }
    studentName.setText (child.getName ());
  }

  private boolean validateTitle() {
    // Only a zero-length title is rejected; whitespace alone passes.
    boolean hasError = title.getText ().length () == 0;
    // A null error clears the message from an earlier failed attempt.
    titleLayout.setError (hasError ? getString (R.string.breaks_errorTitle) : null);
    return !hasError;
  }

  @Override
    public void onBackPressed() {
    // Without a call to super, Back only shows the alert; the screen closes only through save or
    // cancel.
    AlertDialogs.showAlertRes (this, R.string.breaks_alert_saveOrCancel);
  }

  @Override
    public void onClick(View view) {
    Log.d (TAG, "onClick " + getResources ().getResourceEntryName (view.getId ()));
    switch (view.getId ()) {
    case R.id.ivStudentPicture:
    case R.id.tvStudentName:
      showChildPicker ();
      break;
    }
  }

  @Override
    public void onStart() {
    super.onStart ();
    // The connection-failure toast is registered on every start and the subscription is kept in
    // the base class's subscriptions.
    subscriptions.add (EventBus.getInstance ().subscribeEvent ("ON_CONNECTION_FAILURE", this::showConnectionError));
  }
}
