/*
 * Binds each preset in the shared Systemutils.equalizerLists to one row, reading the list and the
 * selected index on every bind, so rows change only after the adapter is notified. A tap on a row
 * reaches the registered listener as that row's adapter position.
 */
package com.zallalor.timber.Equlizer2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallalor.timber.Equlizer2.utils.Systemutils;
import com.zallalor.timber.R;

/**
 * Lists the presets in Systemutils.equalizerLists; the row at Systemutils.mCurEqposition is drawn
 * in the highlight colour, the others in white.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private Context mContext;
    private OnItemClickListener mListener;

    public RecyclerAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent still
        // supplies the layout params.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_eq_preset, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(Systemutils.equalizerLists.get(position).getName());
        // Both branches set a colour because recycled holders keep the colour of the row they
        // showed before.
        holder.name.setTextColor(position == Systemutils.mCurEqposition ? Color.parseColor("#36dcff") : Color.WHITE);
    }

    @Override
    public int getItemCount() {
        return Systemutils.equalizerLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;

        public ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.eq_preset_name);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // This may be RecyclerView.NO_POSITION (-1) when the row has been removed but
                // layout has not yet run.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
