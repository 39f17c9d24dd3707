/*
 * Lets the user edit a working copy of the shared PaxisApplication.prizeTags list and then send
 * the differences to the backend. The screen starts in Edit mode, and the menu switches between
 * Read and Edit. In Edit mode, Cancel recopies the shared list and Save calls commitChanges, which
 * matches the copy to the shared list by GUID and issues add, update and delete calls through
 * BackendRouter. pendingChanges counts those calls to drive the progress bar, and each
 * ON_PRIZE_TAGS event reloads the copy and lowers the count. Taps open a name dialog and right
 * swipes ask to delete, both only in Edit mode.
 */
package com.synerio.toolkit.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.R;
import com.synerio.toolkit.auth.AuthManager;
import com.synerio.toolkit.auth.BackendRouter;
import com.synerio.toolkit.auth.EventBus;
import com.synerio.toolkit.auth.FirestoreManager;
import com.synerio.toolkit.customClasses.BaseActivity;
import com.synerio.toolkit.models.PrizeTagsModel;
import com.synerio.toolkit.dialogs.AlertDialogs;
import com.synerio.toolkit.adapters.PrizeTagsAdapter;

import java.util.ArrayList;
import java.util.List;

public class PrivateTagsActivity extends BaseActivity implements View.OnClickListener {

	private enum ScreenMode {
		Read, Edit
	}

	private static final String TAG = PrivateTagsActivity.class.getSimpleName();
	private RecyclerView recyclerView;
	private ItemTouchHelper itemTouchHelper;
	private PrizeTagsAdapter adapter;
	/**
	 * Controls whether tapping, swiping, the add button and the back button do anything, and which
	 * menu onCreateOptionsMenu shows.
	 */
	private ScreenMode mode;
	/**
	 * The working copy that the dialogs and swipes change; PaxisApplication.prizeTags stays as it
	 * was until Save sends the differences.
	 */
	private List<PrizeTagsModel> tags;
	/**
	 * Backend calls still awaited after a Save; the progress bar shows only while this is above
	 * zero.
	 */
	private int pendingChanges;
	private View progressBar;
	private View addTagButton;

	/**
	 * Fills the text field with the tag's name when a tag is given. OK passes the same tag, or
	 * null for a new one, to saveTagFromDialog, and Cancel just closes the dialog.
	 */
	private void showEditDialog(PrizeTagsModel tag) {
		final View editDialogView = getLayoutInflater().inflate(R.layout.dialog_edit_prize_tag, null);
		final EditText etText = (EditText) editDialogView.findViewById(R.id.etText);
		if (tag != null) {
			etText.setText(tag.getName());
		}
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle(R.string.privateTagsEdit_Title)
				.setView(editDialogView)
				.setPositiveButton(R.string.dialog_OK, (dialogInterface, which) -> saveTagFromDialog(etText, tag, dialogInterface, which))
				.setNegativeButton(R.string.dialog_Cancel, null);
		mBuilder.create().show();
	}

	private void updateProgressVisibility() {
		// Each call lowers the count by one; a count of zero or below hides the bar, so extra
		// events with no Save pending leave it hidden.
		pendingChanges--;
		progressBar.setVisibility(pendingChanges <= 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Builds a new list of new PrizeTagsModel objects, one made from each source tag, so renaming
	 * an entry changes the new object and not the one in the source list.
	 */
	private List<PrizeTagsModel> copyTags(List<PrizeTagsModel> tags) {
		final List<PrizeTagsModel> newTags = new ArrayList<>();
		for (PrizeTagsModel tag : tags) {
			newTags.add(new PrizeTagsModel(tag));
		}
		return newTags;
	}

	private void commitChanges() {
		pendingChanges = 0;

		// Go through new tags and find which should change:
		for (PrizeTagsModel tag : tags) {
			// A tag whose GUID is not in the shared list is new; one whose name differs was
			// renamed and is updated under its documentId.
			PrizeTagsModel otherTag = PrizeTagsModel.getPrizeTagByGUID(PaxisApplication.prizeTags, tag.getGUID());
			if (otherTag == null) {
				Log.d(TAG, "commitChanges: Must add");
				pendingChanges++;
				BackendRouter.addPrizeTags(tag);
			} else if (!otherTag.getName().equals(tag.getName())) {
				Log.d(TAG, "commitChanges: Must update");
				pendingChanges++;
				BackendRouter.updatePrizeTags(tag.documentId, tag);
			}
		}

		// Go through old tags and find which should change:
		for (PrizeTagsModel tag : PaxisApplication.prizeTags) {
			// An old tag whose GUID is missing from the copy was swiped away, so it is deleted by
			// its documentId.
			PrizeTagsModel otherTag = PrizeTagsModel.getPrizeTagByGUID(tags, tag.getGUID());
			if (otherTag == null) {
				Log.d(TAG, "commitChanges: Must delete");
				pendingChanges++;
				BackendRouter.deletePrizeTags(tag.documentId);
			}
		}

		// Adds one and takes it back at once so the bar is set from the real count. With two adds
		// and one delete the count goes 3, 4, then 3, so the bar shows, and the next three
		// ON_PRIZE_TAGS events bring it to 0 and hide it. With nothing changed it goes 0, 1, 0 and
		// the bar stays hidden.
		pendingChanges++;
		updateProgressVisibility();
	}

	private void saveTagFromDialog(EditText etText, PrizeTagsModel tag, DialogInterface dialogInterface, int which) {
		// An empty name is accepted as is.
		final String name = etText.getText().toString();
		// Renames the tag in place when editing; otherwise appends a new tag built from the name
		// alone.
		if (tag != null) {
			tag.setName(name);
		} else {
			tags.add(new PrizeTagsModel(name));
		}
		adapter.setTags(tags);
	}

	/**
	 * Runs on each ON_PRIZE_TAGS event: replaces the working copy with a fresh copy of the shared
	 * list, rebuilds the rows and lowers pendingChanges by one.
	 */
	private void loadTags() {
		tags = copyTags(PaxisApplication.prizeTags);
		setupRecyclerView();
		updateProgressVisibility();
	}

	private void onEditTagClicked(View view) {
		if (mode != ScreenMode.Edit) {
			return;
		}
		// The tapped row's view gives its adapter position, which picks the tag to edit.
		final PrizeTagsModel tag = adapter.getTag(recyclerView.getChildAdapterPosition(view));
		showEditDialog(tag);
	}

	public static Intent newIntent(Context context) {
		// The extras bundle is left empty; the screen reads its data from
		// PaxisApplication.prizeTags.
		Bundle b = new Bundle();
		Intent intent = new Intent(context, PrivateTagsActivity.class);
		intent.putExtras(b);
		return intent;
	}

	/**
	 * Rebuilds the adapter and the swipe helper from the current tags; callers run it after every
	 * change of mode or list, so rows always show the working copy.
	 */
	private void setupRecyclerView() {
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new PrizeTagsAdapter(tags, view -> onEditTagClicked(view));
		recyclerView.setAdapter(adapter);

		// Allows right swipes only and no drag; getSwipeDirs returns 0 in Read mode, so rows
		// cannot be swiped there.
		ItemTouchHelper.SimpleCallback swipeToDismissCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
			@Override
			public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				if (mode == ScreenMode.Read) return 0;
				return super.getSwipeDirs(recyclerView, viewHolder);
			}

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
				return false;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
				// The swiped row is already off screen. The dialog cannot be dismissed without a
				// button, so the row is either removed from tags or drawn again.
				final int adapterPosition = viewHolder.getAdapterPosition();
				final PrizeTagsModel tag = adapter.getTag(adapterPosition);
				new AlertDialog.Builder(PrivateTagsActivity.this)
						.setTitle(R.string.privateTags_deleteTitle)
						.setMessage(R.string.privateTags_deleteMessage)
						.setPositiveButton(R.string.dialog_OK, (dialogInterface, i) -> deleteTag(tag, dialogInterface, i))
						.setNegativeButton(R.string.dialog_Cancel, (dialogInterface, i) -> onDeleteCancelled(dialogInterface, i))
						.setCancelable(false)
						.create()
						.show();
			}

			private void onDeleteCancelled(DialogInterface dialogInterface, int i) {
				// tags was not changed, so rebuilding brings the swiped-away row back.
				setupRecyclerView(); // Reload tags
			}

			private void deleteTag(PrizeTagsModel tag, DialogInterface dialogInterface, int i) {
				tags.remove(tag);
				adapter.setTags(tags);
			}
		};

		// The helper of an earlier rebuild is taken off first, so one swipe is handled once.
		if (itemTouchHelper != null) itemTouchHelper.attachToRecyclerView(null);
		itemTouchHelper = new ItemTouchHelper(swipeToDismissCallback);
		itemTouchHelper.attachToRecyclerView(recyclerView);
	}

	@Override
	public void onBackPressed() {
		// In Edit mode back does not leave; the user is told to Save or Cancel first.
		if (mode == ScreenMode.Read) {
			super.onBackPressed();
		} else {
			AlertDialogs.showAlertRes(this, R.string.breaks_alert_saveOrCancel);
		}
	}

	@Override
	public void onClick(View view) {
		Log.d(TAG, "onClick " + getResources().getResourceEntryName(view.getId()));
		switch (view.getId()) {
			case R.id.fabAddTag:
				// The add button opens a blank dialog only in Edit mode.
				if (mode == ScreenMode.Edit) {
					showEditDialog(null);
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_tags);

		// Opens straight into Edit mode, with the add button shown and Cancel and Save in the
		// menu.
		mode = ScreenMode.Edit;
		tags = copyTags(PaxisApplication.prizeTags);

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		setupRecyclerView();
		addTagButton = findViewById(R.id.fabAddTag);
		addTagButton.setOnClickListener(this);
		progressBar = findViewById(R.id.progressBar);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		switch (mode) {
			case Read:
				menuInflater.inflate(R.menu.menu_edit, menu);
				break;
			case Edit:
				menuInflater.inflate(R.menu.menu_cancel_save, menu);
				break;
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_edit:
				mode = ScreenMode.Edit;
				break;
			case R.id.action_cancel:
				// Cancel drops every edit in the working copy by copying the shared list again.
				mode = ScreenMode.Read;
				tags = copyTags(PaxisApplication.prizeTags);
				break;
			case R.id.action_save:
				mode = ScreenMode.Read;
				commitChanges();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		// After any of the three actions, the add button, the rows and the menu are all updated
		// for the new mode.
		addTagButton.setVisibility(mode == ScreenMode.Edit ? View.VISIBLE : View.GONE);
		setupRecyclerView();
		invalidateOptionsMenu();
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (AuthManager.getInstance().isUsingFirebase())
			FirestoreManager.getInstance().stopListening();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with stopListening in onPause, so backend updates arrive only while the screen is
		// in the foreground. The REST service reloads the tags after each write instead.
		if (AuthManager.getInstance().isUsingFirebase())
			FirestoreManager.getInstance().startListening();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each ON_PRIZE_TAGS event from EventBus calls loadTags while this subscription is held.
		subscriptions.add(EventBus.getInstance().subscribeEvent("ON_PRIZE_TAGS", () -> loadTags()));
	}
}
