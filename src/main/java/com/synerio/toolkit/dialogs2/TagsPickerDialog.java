package com.synerio.toolkit.dialogs2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.R;
import com.synerio.toolkit.models.PrizeTagsModel;
import com.synerio.toolkit.models.TagModel;
import com.synerio.toolkit.adapters.SelectableAdapter;

import java.util.ArrayList;
import java.util.List;

/* A Dialog fragment used for picking tag filters for the GrannyFragment
*  Returns data via onActivityResult of the target fragment.
*  The target request code will be used for the callback
* */
public class TagsPickerDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener{
    private static final String TAG = TagsPickerDialog.class.getSimpleName();
    private ArrayList<String> selectedPrivateGuids;
    private ArrayList<String> selectedPublicIds;
    private RecyclerView privateTagsView;
    private RecyclerView publicTagsView;
    private SelectableAdapter<String> privateAdapter;
    private SelectableAdapter<String> publicAdapter;
    private CheckBox allCheckBox;


    /**
     * The "all" box is checked exactly when both the private and public selections are empty. Call
     * this after every change to either list so the box stays in step.
     */
    private void updateAllCheckBox(){
        if (selectedPrivateGuids.size() ==0 && selectedPublicIds.size() ==0)
            allCheckBox.setChecked(true);
        else
            allCheckBox.setChecked(false);
    }





    /**
     * Sends both lists back to the target fragment with RESULT_OK, under the same keys newInstance
     * uses. A target must have been set with setTargetFragment. Cancel has no listener, so
     * cancelling sends nothing and the caller's lists stay as they were.
     */
    private void onConfirm(DialogInterface dialog, int whichButton){
        Intent data = new Intent();

        // Pack specific values here
        data.putExtra("SELECTED_TAGS_PRIVATE_GUIDS", selectedPrivateGuids);
        data.putExtra("SELECTED_TAGS_PUBLIC_IDS", selectedPublicIds);

        // Fire off intent back to target fragment
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
    }
    /**
     * Toggles the tapped row and keeps selectedPrivateGuids in step with the adapter.
     */
    private void onPrivateTagClicked(View v){
        int pos = privateTagsView.getChildAdapterPosition(v);
        Log.d(TAG, "onClick: " + pos);

        privateAdapter.setSelected(pos, !privateAdapter.isSelected(pos)); // toggle
        // Removing before the conditional add means a selected item is held once and a deselected
        // one is dropped, whichever state the list was in.
        selectedPrivateGuids.remove(privateAdapter.getItem(pos));
        if (privateAdapter.isSelected(pos))
            selectedPrivateGuids.add(privateAdapter.getItem(pos));
        updateAllCheckBox();
    }
    /**
     * Same toggle as for private tags, applied to the public ids.
     */
    private void onPublicTagClicked(View v){
        int pos = publicTagsView.getChildAdapterPosition(v);
        Log.d(TAG, "onClick: " + pos);
        publicAdapter.setSelected(pos, !publicAdapter.isSelected(pos)); // toggle
        selectedPublicIds.remove(publicAdapter.getItem(pos));
        if (publicAdapter.isSelected(pos))
            selectedPublicIds.add(publicAdapter.getItem(pos));
        updateAllCheckBox();
    }


    /**
     * Create a new instance, providing the selected tag lists
     * as arguments.
     */
    public static TagsPickerDialog newInstance(ArrayList<String> publicIds, ArrayList<String> privateGuids ) {
        TagsPickerDialog f = new TagsPickerDialog();

        // Supply input arguments as an arguments Bundle.
        Bundle args = new Bundle();

        // Pack specific values here
        args.putStringArrayList("SELECTED_TAGS_PRIVATE_GUIDS", privateGuids);
        args.putStringArrayList("SELECTED_TAGS_PUBLIC_IDS", publicIds);

        f.setArguments(args);

        return f;
    }

    /**
     * One row per PaxisApplication.prizeTags entry, showing its name. A row is preselected when
     * its GUID is in selectedPrivateGuids. Each call builds a fresh adapter, which is how rows are
     * reset after the lists are cleared.
     */
    private void setupPrivateTags(){
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        privateTagsView.setLayoutManager(layoutManager);

        List<SelectableAdapter.SelectableItem<String>> dataSet = new ArrayList<>();
        for (PrizeTagsModel tag : PaxisApplication.prizeTags){
            dataSet.add(new SelectableAdapter.SelectableItem<>(tag.getName(), selectedPrivateGuids.contains(tag.getGUID()),tag.getGUID()));
        }

        this.privateAdapter = new SelectableAdapter<>(dataSet, v -> onPrivateTagClicked(v));

        privateTagsView.setAdapter(privateAdapter);
    }
    /**
     * One row per PaxisApplication.tags entry, named in the current language. A row is preselected
     * when its id is in selectedPublicIds.
     */
    private void setupPublicTags(){
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        publicTagsView.setLayoutManager(layoutManager);
        List<SelectableAdapter.SelectableItem<String>> dataSet = new ArrayList<>();
        for (TagModel tag : PaxisApplication.tags){
            dataSet.add(new SelectableAdapter.SelectableItem<>(tag.getTagName(PaxisApplication.getLanguage()), selectedPublicIds.contains(tag.getTagID()),tag.getTagID()));
        }
        this.publicAdapter = new SelectableAdapter<>(dataSet, v -> onPublicTagClicked(v));

        publicTagsView.setAdapter(publicAdapter);

    }
    /**
     * Create your dialog along with its callbacks here. For more on using this
     * method to create a dialog, read the Creating a Dialog developer guide.
     *
     * @param savedInstanceState Bundle
     * @return A new Dialog instance to be displayed by the Activity
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create an instance of the Dialog with the input
        final View v = getActivity().getLayoutInflater().inflate(R.layout.dialogfragment_tagspicker, null);
        this.privateTagsView = v.findViewById(R.id.rvTagsPrivate);
        this.publicTagsView = v.findViewById(R.id.rvTagsPublic);
        this.allCheckBox = v.findViewById(R.id.cbAll);
        // The box is set before the listener is attached, so this does not fire onCheckedChanged
        // and clear the incoming selection. The updateAllCheckBox call below then unchecks it if
        // anything was preselected.
        allCheckBox.setChecked(true);
        allCheckBox.setOnCheckedChangeListener(this);
        setupPrivateTags();
        setupPublicTags();
        updateAllCheckBox();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                .setView(v)
                .setTitle(R.string.granny_SelectFilters_Title)
                .setPositiveButton(R.string.dialog_OK,(dialog, whichButton) -> onConfirm(dialog, whichButton))
                .setNegativeButton(R.string.dialog_Cancel,null);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Checking "all" clears both selections and rebuilds both lists, so every row shows
     * unselected. Unchecking by hand does not stick: updateAllCheckBox checks it again while both
     * lists are empty. The box can only be left unchecked by picking a tag.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked){
            this.selectedPrivateGuids = new ArrayList<>();
            this.selectedPublicIds = new ArrayList<>();
            setupPrivateTags();
            setupPublicTags();
        }
        updateAllCheckBox();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get arguments passed in as input
        Bundle inputArgs = this.getArguments();
        // Only instances made by newInstance carry these arguments. Copies, so that a cancelled
        // pick leaves the caller's lists as they were.
        this.selectedPrivateGuids = new ArrayList<>(inputArgs.getStringArrayList("SELECTED_TAGS_PRIVATE_GUIDS"));
        this.selectedPublicIds = new ArrayList<>(inputArgs.getStringArrayList("SELECTED_TAGS_PUBLIC_IDS"));

    }
}
