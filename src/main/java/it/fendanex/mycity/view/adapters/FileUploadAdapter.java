/*
 * Lists picked attachment URIs, one row each with a display name resolved by NavigationManager and
 * a remove icon. setFiles replaces the whole list and redraws every row. Tapping a row's icon
 * reports its position and URI to the listener's onFileDeleted, and the adapter does not change
 * its own list.
 */
package it.fendanex.mycity.view.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.util.NavigationManager;

import java.util.ArrayList;
import java.util.List;

public class FileUploadAdapter extends RecyclerView.Adapter<FileUploadAdapter.FileVH>
{
    /**
     * Starts empty so getItemCount works before setFiles is called; setFiles stores the list it
     * receives, so that list must not be null.
     */
    private List<Uri> files = new ArrayList<>();
    private MyCityActivity myCityActivity;
    private OnFileActionListener listener;

    public interface OnFileActionListener {
        void onFileSelected(int position, Uri file);
        void onFileDeleted(int position, Uri file);
    }


    /**
     * Constructor
     */
    public FileUploadAdapter(MyCityActivity myCityActivity, OnFileActionListener listener)
    {
        this.myCityActivity = myCityActivity;
        this.listener = listener;
    }


    @Override public FileVH onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_attachments_upload, parent, false);
        return new FileVH(view);
    }

    @Override public void onBindViewHolder(FileVH holder, int position) {

        holder.buildLayout(position, files.get(position));
    }

    @Override public int getItemCount() { return files.size();  }

    public void setFiles(List<Uri> files) {

        this.files = files;
        // A full refresh rebinds every row, which renews the positions captured by the remove
        // listeners.
        notifyDataSetChanged();
    }


    /**
     * Creates and inflates item view for a file.
     */
    class FileVH extends RecyclerView.ViewHolder
    {
        // Layout elements
        private View view;
        ImageView image;
        TextView title;

        /**
         * Constructor
         */
        public FileVH(View itemView) {
            super(itemView);

            view = itemView;

            // bind layout views
            image = view.findViewById(R.id.item_attachment_upload_remove);
            title = view.findViewById(R.id.item_attachment_upload_file_name);
        }

        /**
         * Builds File cell
         */
        public void buildLayout(int filePos, Uri file) {

            ///////////////////
            // Layout Rendering
            ///////////////////
            title.setText(NavigationManager.getFileName(myCityActivity, file));
            // Captures the position from the last bind, which the full refresh in setFiles keeps
            // current.
            image.setOnClickListener( v -> listener.onFileDeleted(filePos, file) );
        }

    }

}
