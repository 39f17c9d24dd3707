/*
 * Shows the caller's children as rows with a round picture, a name, a photo button and a delete
 * button. One entry may be a placeholder for adding a new student; it shows only an icon and its
 * name. Pictures are loaded from a per-GUID file on disk. Photo and delete taps go to a
 * ChildActionListener, and whole-row taps go to a separate click listener attached at inflation.
 * Both button handlers resolve the child from the holder's current adapter position when tapped.
 */
package com.synerio.toolkit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synerio.toolkit.FileUtils;
import com.synerio.toolkit.R;
import com.synerio.toolkit.helpers.GlideRequestsFactory;
import com.synerio.toolkit.models.ChildModel;

import java.io.File;
import java.util.List;

public class ChildAdapter extends RecyclerView.Adapter<ChildAdapter.ChildViewHolder> {

    private final Context context;
    /**
     * Held by reference from the caller; getChild and the button handlers read entries from it by
     * position.
     */
    private final List<ChildModel> children;
    private final View.OnClickListener clickListener;
    /**
     * Receives the GUID for photo picks and the documentId for deletes.
     */
    private final ChildActionListener listener;

    public ChildAdapter(Context context, List<ChildModel> children, View.OnClickListener clickListener,
            ChildActionListener listener) {
        this.context = context;
        this.children = children;
        this.clickListener = clickListener;
        this.listener = listener;
    }

    public ChildModel getChild(int position) {
        return children.get(position);
    }

    @Override
    public ChildAdapter.ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_student, parent, false);

        itemView.setOnClickListener(clickListener);

        return new ChildViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ChildViewHolder holder, int position) {
        // The placeholder row and a real child row are mirror images: the new-student icon shows
        // only on the placeholder, and the picture, photo button and delete button show only on
        // real children.
        holder.newStudentIcon.setVisibility(children.get(position).isPlaceholderForNewStudent() ?
                View.VISIBLE : View.GONE);
        holder.pictureView.setVisibility(children.get(position).isPlaceholderForNewStudent() ?
                View.GONE : View.VISIBLE);
        if (!children.get(position).isPlaceholderForNewStudent()) {
            // The picture file is located from the child's GUID; no load is attempted for the
            // placeholder.
            File imageFile = FileUtils.getStudentImageFile(context, children.get(position).getGUID());
            // The signature is keyed on the file's modification time, so a photo replaced at the
            // same path produces a new Glide cache key and is loaded afresh instead of coming from
            // cache.
            if (imageFile.exists())
                GlideRequestsFactory.getRequestsForContext(context)
                        .loadFile(imageFile)
                        .signature(new com.bumptech.glide.signature.ObjectKey(imageFile.lastModified()))
                        .placeholder(R.drawable.empty_user)
                        .error(R.drawable.empty_user)
                        .circleCrop()
                        .dontAnimate()
                        .into(holder.pictureView);
            else {
                // Clearing first stops a load still pending from this row's earlier binding from
                // landing after the default image is set.
                GlideRequestsFactory.getRequestsForContext(context).clear(holder.pictureView);
                holder.pictureView.setImageResource(R.drawable.empty_user);
            }
        }
        holder.nameView.setText(children.get(position).getName());
        holder.selectPhotoButton.setVisibility(children.get(position).isPlaceholderForNewStudent() ?
                View.GONE : View.VISIBLE);
        // The button handlers are set on every bind, so the holder always carries a handler that
        // reads the row's position at tap time.
        holder.selectPhotoButton.setOnClickListener(view -> onSelectPhotoClicked(holder, view));
        holder.deleteButton.setVisibility(children.get(position).isPlaceholderForNewStudent() ?
                View.GONE : View.VISIBLE);
        holder.deleteButton.setOnClickListener(view -> onDeleteClicked(holder, view));
    }

    @Override
    public int getItemCount() {
        return children.size();
    }

    private void onSelectPhotoClicked(ChildViewHolder childViewHolder, View view) {
        // The child is resolved at tap time, and only its GUID is passed on, which is the same key
        // used to find its picture file.
        listener.onSelectPhoto(children.get(childViewHolder.getAdapterPosition()).getGUID());
    }

    private void onDeleteClicked(ChildViewHolder childViewHolder, View view) {
        // The position is read at tap time, so the current child at that row is the one deleted;
        // a row already on its way out has none.
        if (childViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
        listener.onDeleteStudent(children.get(childViewHolder.getAdapterPosition()).documentId);
    }

    /**
     * Implemented by the screen hosting the list; the adapter calls it but changes no data itself.
     */
    public interface ChildActionListener {

        void onSelectPhoto(String guid);

        /**
         * Receives the child's documentId, not its GUID, so the host deletes by document identity.
         */
        void onDeleteStudent(String documentId);
    }

    static class ChildViewHolder extends RecyclerView.ViewHolder {

        final ImageView newStudentIcon;
        final ImageView pictureView;
        final TextView nameView;
        final ImageView selectPhotoButton;
        final ImageView deleteButton;

        ChildViewHolder(View itemView) {
            super(itemView);

            newStudentIcon = (ImageView) itemView.findViewById(R.id.ivNewStudent);
            pictureView = (ImageView) itemView.findViewById(R.id.ivStudentPicture);
            nameView = (TextView) itemView.findViewById(R.id.tvStudentName);
            selectPhotoButton = (ImageView) itemView.findViewById(R.id.ibSelectPhoto);
            deleteButton = (ImageView) itemView.findViewById(R.id.ibDeleteStudent);
        }
    }
}
