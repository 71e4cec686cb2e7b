/*
 * Friend-picker list in which each row shows an avatar, a nickname and a checkbox. A letter header
 * appears only on the first row whose ide starts with a given character. A section number is
 * simply that character's code, and getView compares the current position with the section's first
 * position to decide whether to show the header. Checked state lives in a static map keyed by row
 * position, which other code reads through getIsSelected.
 */
package com.branezo.geek.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.branezo.geek.MyApplication;
import com.branezo.geek.R;
import com.branezo.geek.model.FriendsModel;
import com.github.siyamed.shapeimageview.CircularImageView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.HashMap;
import java.util.List;

/**
 * 选择队友列表：按首字母分组显示好友，每行一个复选框
 */
public class AddTeamAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    private List<FriendsModel.RootEntity.MembersEntity> data;
    /**
     * Static, so all instances share it, and the map from the most recent constructor call is the
     * one getIsSelected returns. It must be non-null before getView runs.
     */
    private static HashMap<Integer, Boolean> isSelected;

    public AddTeamAdapter(Context context, List<FriendsModel.RootEntity.MembersEntity> data, HashMap<Integer, Boolean> isSelected) {
        this.context = context;
        this.data = data;
        AddTeamAdapter.isSelected = isSelected;
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Replaces the list reference but keeps isSelected, whose keys are row positions, not members.
     */
    public void upData(List<FriendsModel.RootEntity.MembersEntity> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.add_team_item_layout, null);
            holder = new ViewHolder();
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        FriendsModel.RootEntity.MembersEntity model = data.get(position);
        x.image().bind(holder.head, model.getLogo(), MyApplication.head);
        // String concatenation turns a null nick into the text null.
        holder.name.setText("" + model.getNick());
        // 每个字母只在第一行显示
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.letter.setVisibility(View.VISIBLE);
            // The header shows the whole ide in upper case, not only its first character.
            holder.letter.setText(model.getIde().toUpperCase());
        } else {
            holder.letter.setVisibility(View.GONE);
        }
        // A missing map entry counts as unchecked. The checkbox is set on every call, so a
        // recycled row drops its old state.
        Boolean checked = isSelected.get(position);
        holder.checkBox.setChecked(checked != null && checked);
        return view;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan that returns the first row whose ide starts with the character whose code
        // equals section, or -1 when no row does. Each getView call therefore pays for one scan.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getIde().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the char value of the first character; for example, an ide starting with b gives
        // 98.
        return data.get(position).getIde().charAt(0);
    }

    public class ViewHolder {
        @ViewInject(R.id.add_item_letter)
        private TextView letter;
        @ViewInject(R.id.add_item_head)
        private CircularImageView head;
        @ViewInject(R.id.add_item_name)
        private TextView name;
        @ViewInject(R.id.add_item_checkBox)
        public CheckBox checkBox;
    }
}
