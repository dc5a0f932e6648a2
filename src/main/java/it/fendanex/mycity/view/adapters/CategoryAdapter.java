/*
 * Shows category Info items as rows with a Picasso-loaded icon on a background tinted in the
 * application's primary colour, plus the title. Tapping a row passes its Info to a
 * NavigationManager.OnInfoSelectedListener. The list is stored as given, with no copy, null check
 * or filtering.
 */
package it.fendanex.mycity.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.NavigationManager;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryVH> {

    private MyCityActivity myCityActivity;
    private List<Info> categories;
    private NavigationManager.OnInfoSelectedListener listener;

    public CategoryAdapter(List<Info> _categories, MyCityActivity _myCityActivity, NavigationManager.OnInfoSelectedListener _listener) {
        // The list must be non-null and hold only non-null entries, because getItemCount and
        // buildLayout read it directly.
        categories = _categories;
        myCityActivity = _myCityActivity;
        listener = _listener;
    }

    @NonNull
    @Override
    public CategoryVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent with attachToRoot false. Its layout params then
        // resolve against the RecyclerView, which attaches the view itself.
        View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_category, parent, false);
        return new CategoryVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryVH categoryVH, int position) {
        categoryVH.buildLayout(categories.get(position));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryVH extends RecyclerView.ViewHolder {

        private View view;
        ImageView icon;
        TextView category;
        FrameLayout backgroundIcon;

        public CategoryVH(@NonNull View itemView) {
            super(itemView);
            view = itemView;

            icon = view.findViewById(R.id.item_association_icon);
            category = view.findViewById(R.id.item_association_category);
            backgroundIcon = view.findViewById(R.id.item_association_icon_background);
        }

        public void buildLayout(Info info) {

            // Picasso cancels any pending request for the same ImageView, so a recycled row does
            // not end up showing an earlier category's icon.
            Picasso.get().load(info.icon_url).into(icon);
            // The background drawable is tinted on every bind with the application's primary
            // colour.
            backgroundIcon.getBackground().setTint(myCityActivity.myCityApplication.PRIMARY_COLOR);

            category.setText(info.title);

            // The listener is replaced on each bind, so the tap reports the Info currently bound
            // to this row.
            view.setOnClickListener(v -> {
                listener.onInfoSelected(info);
            });
        }
    }
}
