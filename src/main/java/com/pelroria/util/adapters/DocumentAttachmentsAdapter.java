/*
 * Shows the attachments being added to a document in a RecyclerView, each row with a type icon,
 * file name, progress spinner and remove button. An attachment's mime type doubles as its upload
 * state. "InProgress" shows the spinner and an upload icon with no remove button, and "Error"
 * shows an error icon. Any other value is treated as a finished file, whose icon is chosen from
 * its type, file extension or mime type prefix. add and remove change the list and notify
 * RecyclerView of the changed position.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.entity.Attachment;
import com.pelroria.main.R;

import java.util.ArrayList;

public class DocumentAttachmentsAdapter extends RecyclerView.Adapter<DocumentAttachmentsAdapter.SimpleViewHolder> {


    /**
     * The caller's list is changed in place by add and remove, so the caller sees the same
     * changes.
     */
    private ArrayList<Attachment> attachmentList;
    private Context context;


    public DocumentAttachmentsAdapter(ArrayList<Attachment> attachmentList, Context context) {
        this.attachmentList = attachmentList;
        this.context = context;
    }

    public void add(Attachment item, int position) {
        // -1 means append; for example, with 3 items, add(x, -1) inserts at index 3.
        position = position == -1 ? getItemCount() : position;
        attachmentList.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(int i) {
        // Indexes at or past the end are ignored; a negative index would reach ArrayList.remove
        // and throw.
        if (i < getItemCount()) {

            attachmentList.remove(i);
            notifyItemRemoved(i);


        }
    }

    public Attachment getItem(int i) {
        return attachmentList.get(i);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.document_attachment_item_layout, parent, false);
        return new SimpleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        final Attachment attachment = attachmentList.get(position);

        // Each branch below sets only the image or only the background, so both are cleared first
        // to stop a recycled holder from keeping the previous row's icon.
        holder.attachmentTypeImage.setImageDrawable(null);
        holder.attachmentTypeImage.setBackgroundDrawable(null);
        if (attachment.getMimeType().equalsIgnoreCase("InProgress")) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.removeAttachment.setVisibility(View.GONE);
            holder.attachmentTypeImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_file_upload_black_24dp));
        }

        else if(attachment.getMimeType().equalsIgnoreCase("Error")) {
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.removeAttachment.setVisibility(View.VISIBLE);
            holder.attachmentTypeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.tdelay_icon));
        }

        else {
            String fileName = attachment.getFileName();
            // File names without a dot have no extension
            int dotIndex = fileName.lastIndexOf(".");
            // The extension keeps its dot and is compared case-insensitively; for example,
            // "report.XLSX" gives ".XLSX", and "notes" gives "".
            String extension = dotIndex >= 0 ? fileName.substring(dotIndex) : "";

            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.removeAttachment.setVisibility(View.VISIBLE);
            // Checks run in order and the first match wins: the PDF type, then ppt and xls
            // extensions, then DOC/DOCX and opus types. After that, the mime type part before '/'
            // is checked, where "video/mp4" gives "video". A mime type with no '/' makes indexOf
            // return -1 and substring throw.
            if (attachment.getType().equalsIgnoreCase("PDF"))
                holder.attachmentTypeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.pdf_icon));

            else if (extension.equalsIgnoreCase(".ppt") || extension.equalsIgnoreCase(".pptx"))
                holder.attachmentTypeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ppt_icon));

            else if (extension.equalsIgnoreCase(".xls") || extension.equalsIgnoreCase(".xlsx"))
                holder.attachmentTypeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.xls_icon));
            else if (attachment.getType().equalsIgnoreCase("DOC") || attachment.getType().equalsIgnoreCase("DOCX"))
                holder.attachmentTypeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.docx));
            else if (attachment.getType().equalsIgnoreCase("opus"))
                holder.attachmentTypeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_settings_voice_black));
            else if (attachment.getMimeType().substring(0, attachment.getMimeType().indexOf('/')).equalsIgnoreCase("video"))
                holder.attachmentTypeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_video_black));
            else if (attachment.getMimeType().substring(0, attachment.getMimeType().indexOf('/')).equalsIgnoreCase("audio") && !attachment.getType().equalsIgnoreCase("opus"))
                holder.attachmentTypeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.music));
            else {
                holder.attachmentTypeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.other_file_icon));
            }
        }

        // The file name is set for every state, including in-progress and error rows.
        holder.attachmentName.setText(attachment.getFileName());

        // The listener keeps the position from bind time and removes whatever item sits at that
        // index when the button is clicked.
        holder.removeAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remove(position);
                // A full refresh follows the animated removal so that all visible rows are
                // rebound.
                notifyDataSetChanged();

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        if (attachmentList != null) {
            return attachmentList.size();
        }
        return 0;
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public ImageView attachmentTypeImage;
        public TextView attachmentName;
        public ProgressBar progressBar;
        public ImageView removeAttachment;
        public TextView showVideoSize;

        /**
         * All child views are looked up once when the holder is created, so binding only sets
         * their values.
         */
        public SimpleViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.doucment_attachment_progressbar);
            attachmentTypeImage = (ImageView) itemView.findViewById(R.id.attachment);
            attachmentName = (TextView) itemView.findViewById(R.id.document_attachment_name);
            removeAttachment = (ImageView) itemView.findViewById(R.id.delete_document_attachment);
            showVideoSize=(TextView)itemView.findViewById(R.id.show_video_size);
        }
    }
}
