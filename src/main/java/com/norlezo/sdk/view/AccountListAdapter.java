/*
 * Backs a list of saved accounts. Each row shows the account name, taken from the first key of its
 * map, and has a remove area that reports the row position to the listener set through
 * setBtnOnClickListener. Rows are recycled, with a view holder kept in each row's tag.
 */
package com.norlezo.sdk.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlezo.sdk.utils.RUtils;

import java.util.List;
import java.util.Map;

public class AccountListAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, String>> listData;
    private BtnOnClickListener btnOnClickListener;

    public AccountListAdapter(Context context, List<Map<String, String>> listData) {
        this.context = context;
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row's map; callers read listData for the data.
        return position;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        HolderView holder = null;
        if (convertView == null) {
            holder = new HolderView();
            convertView = View.inflate(context, RUtils.getLayoutId(context, "data_account_list_item"), null);
            holder.accountTv = convertView.findViewById(RUtils.getViewId(context, "data_account_tv"));
            holder.removeAccountBtn = convertView.findViewById(RUtils.getViewId(context, "data_account_remove_rl"));
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        // The listener is rebound on every call so a recycled row reports its current position,
        // not the one it was first built for. Clicks are ignored while no listener is set.
        holder.removeAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btnOnClickListener != null) {
                    btnOnClickListener.onClickListener(position);
                }
            }
        });
        Map<String, String> map = listData.get(position);
        // Uses the first key in the map's iteration order, so each map must hold the account name
        // as that key. An empty map throws here.
        holder.accountTv.setText(map.entrySet().iterator().next().getKey());
        return convertView;
    }

    public void setBtnOnClickListener(BtnOnClickListener btnOnClickListener) {
        this.btnOnClickListener = btnOnClickListener;
    }

    public interface BtnOnClickListener {
        void onClickListener(int position);
    }

    class HolderView {
        public TextView accountTv;
        public RelativeLayout removeAccountBtn;
    }

}
