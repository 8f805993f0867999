/*
 * Binds a list of AgentInfo records to rows inflated from R.layout.agent_list, showing each
 * agent's name and id. getView reuses recycled rows through a ViewHolder kept in the row's tag.
 * When a click listener was supplied, getView attaches that one listener to every row's layout and
 * tags the layout with the agent id, so the listener can tell which row was tapped.
 */
package com.melviro.yespp.List.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.melviro.yespp.List.model.AgentInfo;
import com.melviro.yespp.R;

import java.util.List;

public class AgentAdapter extends ArrayAdapter<AgentInfo> {

    static String[] IMAGE_URLS = null;
    private DisplayImageOptions options;
    private Activity activity;
    private LayoutInflater inflater;

    private View.OnClickListener mOnClickListener = null;

    /**
     * The activity backs both the ArrayAdapter and the LayoutInflater that getView obtains. The
     * listener may be null, in which case rows get no click handler.
     */
    public AgentAdapter(AppCompatActivity activity, int viewId, List<AgentInfo> agents, Context context, View.OnClickListener listener) {
        super(activity, viewId, agents);
        this.activity = activity;
        this.mOnClickListener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        // A null view means no recycled row is available, so a new one is inflated and its holder
        // is stored in its tag. Otherwise the holder from an earlier call is reused, which skips
        // the findViewById lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.agent_list, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        AgentInfo agent = getItem(position);

        holder.AgentName.setText(agent.getAgentname());
        holder.AgentId.setText(agent.getAgentid());

        if (mOnClickListener != null) {
            // The id is stored under the R.string.msg_tag_contents_seq key so the shared listener
            // can read it back from the clicked view.
            holder.prod_list_layout.setTag(R.string.msg_tag_contents_seq, agent.getAgentid());
            holder.prod_list_layout.setOnClickListener(mOnClickListener);
        }

        return view;
    }

    static class ViewHolder {
        private TextView AgentName;
        private TextView AgentId;
        private LinearLayout prod_list_layout;

        public ViewHolder(View v) {
            AgentName = (TextView) v.findViewById(R.id.mText);
            AgentId = (TextView) v.findViewById(R.id.mDate);
            prod_list_layout = (LinearLayout) v.findViewById(R.id.prod_list_layout);
        }
    }
}
