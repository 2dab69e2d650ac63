/*
 * Binds each note to a row of three text views: author, message and creation time. The adapter
 * holds the caller's list by reference, so it reads whatever the list contains at bind time.
 */
package com.welnelor.dbadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelor.Model.Notes;
import com.welnelor.jamfuel.R;

import java.util.ArrayList;

/**
 * The notes of one order, oldest first: who wrote each, the message and when. The list is the
 * caller's own, refilled in place before notifyDataSetChanged.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.NoteViewHolder> {

    /**
     * The same list object the caller refills; the adapter never copies it.
     */
    private ArrayList<Notes> notesList;

    /**
     * The context is not stored; only the list reference is kept.
     */
    public ChatMessageAdapter(ArrayList<Notes> notesList, Context context) {
        this.notesList = notesList;
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false);
        return new NoteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NoteViewHolder holder, int position) {
        Notes notes = notesList.get(position);
        holder.tvUser.setText(notes.getUserName());
        holder.tvMessage.setText(notes.getMessage());
        // The creation time is shown as stored, with no date formatting.
        holder.tvTime.setText(notes.getCreatedAt());
    }

    @Override
    public int getItemCount() {
        return notesList.size();
    }

    /**
     * The three views are looked up once per holder and reused on every rebind.
     */
    class NoteViewHolder extends RecyclerView.ViewHolder {
        TextView tvUser, tvMessage, tvTime;

        NoteViewHolder(View itemView) {
            super(itemView);
            tvUser = (TextView) itemView.findViewById(R.id.tv_note_user);
            tvMessage = (TextView) itemView.findViewById(R.id.tv_note_message);
            tvTime = (TextView) itemView.findViewById(R.id.tv_note_time);
        }
    }
}
