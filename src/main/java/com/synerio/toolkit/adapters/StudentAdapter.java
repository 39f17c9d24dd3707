/*
 * Shows students as rows with a round picture and a name, with one student highlighted by matching
 * its documentId against selectedId. The highlighted row gets a bold name and a picture at full
 * size, and every other row is drawn at 80 percent scale. setSelectedId moves the highlight and
 * redraws all rows. Row taps go to the click listener set at inflation, and getStudent maps the
 * tapped position to its student.
 */
package com.synerio.toolkit.adapters;

import android.content.Context;
import android.graphics.Typeface;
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

public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.StudentViewHolder> {

    private final Context context;
    private final List<ChildModel> students;
    private final View.OnClickListener clickListener;
    /**
     * Compared with each student's documentId; a null value matches no student, so every row is
     * drawn unhighlighted.
     */
    private String selectedId;

    public StudentAdapter(Context context, List<ChildModel> students, String selectedId, View.OnClickListener clickListener) {
        this.context = context;
        this.students = students;
        this.selectedId = selectedId;
        this.clickListener = clickListener;
    }

    public ChildModel getStudent(int position) {
        return students.get(position);
    }

    @Override
    public StudentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_bram_student, parent, false);

        itemView.setOnClickListener(clickListener);

        return new StudentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(StudentViewHolder holder, int position) {
        ChildModel student = students.get(position);
        File imageFile = FileUtils.getStudentImageFile(context, student.getGUID());
        // A picture load starts only when a file exists for the student's GUID. Otherwise a
        // recycled row is reset so it does not keep another student's picture.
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
            // Clearing cancels any load still running for this view from an earlier binding, so it
            // cannot overwrite the default image set next.
            GlideRequestsFactory.getRequestsForContext(context).clear(holder.pictureView);
            holder.pictureView.setImageResource(R.drawable.empty_user);
        }
        holder.nameView.setText(student.getName());
        holder.nameView.setTypeface(null, student.documentId.equals(selectedId) ? Typeface.BOLD : Typeface.NORMAL);
        // Selected student at scale 1.0, others at 0.8 on both axes, so the chosen picture stands
        // out at its full size.
        holder.pictureContainer.setScaleX(student.documentId.equals(selectedId) ? 1.0f : 0.8f);
        holder.pictureContainer.setScaleY(student.documentId.equals(selectedId) ? 1.0f : 0.8f);
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    /**
     * Every row is redrawn because both the previous and the new highlighted rows need rebinding,
     * and their positions are not tracked.
     */
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    static class StudentViewHolder extends RecyclerView.ViewHolder {

        final View pictureContainer;
        final ImageView pictureView;
        final TextView nameView;

        StudentViewHolder(View itemView) {
            super(itemView);
            pictureContainer = itemView.findViewById(R.id.ivStudentPictureContainer);
            pictureView = (ImageView) itemView.findViewById(R.id.ivStudentPicture);
            nameView = (TextView) itemView.findViewById(R.id.tvStudentName);
        }
    }
}
