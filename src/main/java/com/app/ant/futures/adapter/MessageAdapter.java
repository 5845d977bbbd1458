/*
 * List adapter that reads messages from the MessagesPresenter on every call instead of keeping its
 * own copy, so the count, items and rows always follow the presenter's current list. Rows show the
 * title and date, dark for unread messages and grey for all others.
 */
package com.app.ant.futures.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.ant.futures.R;
import com.app.ant.futures.presenter.MessagesPresenter;
import com.app.model.protocol.bean.Message;

public class MessageAdapter extends BaseAdapter {
    private Context context;
    private MessagesPresenter dataSource;

    public MessageAdapter(Context c, MessagesPresenter dataSource) {
        this.context = c;
        this.dataSource = dataSource;
    }

    @Override
    public int getCount() {
        return dataSource.getMessages().size();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.getMessages().get(position);
    }

    @Override
    public long getItemId(int position) {
        Message message = dataSource.getMessages().get(position);
        // The id string is parsed as a long, so a non-numeric id throws NumberFormatException.
        return Long.parseLong(message.getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Message message = dataSource.getMessages().get(position);
        ViewHolder viewHolder = null;
        // A new row is inflated only when there is no view to recycle. Its ViewHolder is stored in
        // the tag so that recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message_center_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.titleView.setText(message.getTitle());
        viewHolder.dateView.setText(message.getCreated_at_text());
        if(message.getRead_status() == 0){//0 未读
            viewHolder.titleView.setTextColor(Color.parseColor("#333333"));
            viewHolder.dateView.setTextColor(Color.parseColor("#333333"));
        }else{
            viewHolder.titleView.setTextColor(Color.parseColor("#999999"));
            viewHolder.dateView.setTextColor(Color.parseColor("#999999"));
        }
        return convertView;
    }

    /**
     * Caches the two text views of one row.
     */
    class ViewHolder {
        public TextView titleView;
        public TextView dateView;

        public ViewHolder(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.txt_item_message_title);
            dateView = (TextView) itemView.findViewById(R.id.txt_message_date_title);
        }
    }

}
