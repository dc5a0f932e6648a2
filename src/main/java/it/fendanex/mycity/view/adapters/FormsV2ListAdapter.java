/*
 * Backs an expandable list with a list of Info entries: there is one group per entry, group ids
 * come from each entry's id, and child lookups index into that entry's contents list. The inner
 * FormVH holder turns one Info into a row with its title, an optional abstract, a tinted icon and
 * a login label. Tapping that row opens the entry's detail screen.
 */
package it.fendanex.mycity.view.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.view.LoginLabel;

import java.util.ArrayList;
import java.util.List;

public class FormsV2ListAdapter extends BaseExpandableListAdapter {

    private MyCityActivity myCityActivity;
    /**
     * Never null after construction, because a null argument is replaced by an empty list. An
     * empty list makes getGroupCount return 0 rather than throwing.
     */
    private List<Info> formsList;
    private NavigationManager.OnInfoSelectedListener listener;

    public FormsV2ListAdapter(List<Info> formsList, MyCityActivity myCityActivity, NavigationManager.OnInfoSelectedListener listener) {
        this.formsList = formsList;
        if (formsList == null)
            this.formsList = new ArrayList<Info>();
        this.myCityActivity = myCityActivity;
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return formsList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Child views are not built, so no children are reported
        if (formsList.get(groupPosition).type.equalsIgnoreCase("MENUS"))
            formsList.get(groupPosition).contents.size();
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return formsList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Assumes the group's contents list is non-null and childPosition lies within it; an
        // out-of-range position throws IndexOutOfBoundsException from the List.
        return formsList.get(groupPosition).contents.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return formsList.get(groupPosition).id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return formsList.get(groupPosition).contents.get(childPosition).id;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holder for one form row that looks up the icon, title and abstract views once, so
     * buildLayout can fill them. As a non-static inner class it reads myCityActivity from the
     * enclosing adapter.
     */
    class FormVH extends RecyclerView.ViewHolder {

        private View view;
        ImageView icon;
        TextView title, abstractText;


        public FormVH(View itemView) {
            super(itemView);
            view = itemView;
            icon = view.findViewById(R.id.item_form_icon);
            title = view.findViewById(R.id.item_form_title);
            abstractText = view.findViewById(R.id.item_form_abstract);
        }

        public void buildLayout(final Info formInfo) {
            title.setText(formInfo.title);
            // A null or empty abstract hides the abstract view instead of showing blank text.
            if(formInfo.abstract_text == null || formInfo.abstract_text.isEmpty()){
                abstractText.setVisibility(View.GONE);
            }
            else
                abstractText.setText(formInfo.abstract_text);
            icon.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);
            LinearLayout loginLabelLayout = view.findViewById(R.id.layout_label_login);
            // The label is built over the row's login layout, passing true only when
            // authentication_required equals 1 and false for any other value.
            new LoginLabel(myCityActivity, formInfo.authentication_required == 1, loginLabelLayout);
            // A tap anywhere on the row goes to the detail screen for this Info through
            // NavigationManager.
            view.setOnClickListener(v -> {
                NavigationManager.toDetail(myCityActivity, formInfo);
            });
        }

    }
}
