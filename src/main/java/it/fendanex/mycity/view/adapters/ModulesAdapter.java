/*
 * Shows module entries (Info objects) as square tiles in a RecyclerView, each about a third of the
 * screen width. Binding picks the icon from app_icon, then icon_url (loaded with Picasso), then a
 * drawable from NavigationManager by module id. It tints the icon with the primary color and sets
 * an upper-cased label from app_name, name or title, in that order. A tap passes the module to the
 * OnModuleSelectedListener.
 */
package it.fendanex.mycity.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ModulesAdapter extends RecyclerView.Adapter<ModulesAdapter.ModuleVH> {

    private MyCityActivity myCityActivity;
    @NonNull
    private List<Info> modules;
    private OnModuleSelectedListener listener;

    public interface OnModuleSelectedListener {
        void onModuleSelected(Info module);
    }

    class ModuleVH extends RecyclerView.ViewHolder {

        private View view;
        ImageView image;
        TextView title;

        public ModuleVH(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            image = view.findViewById(R.id.item_module_icon);
            title = view.findViewById(R.id.item_module_label);
        }

        public void buildLayout(final Info module) {
            // Recomputed on every bind as the screen width minus 32 dp, split three ways; for
            // example, 1080 px with dpToPx(32) = 96 gives 984 / 3 = 328 px per side.
            int moduleIconSize = (Utils.getScreenSizePx(myCityActivity)[0] - Utils.dpToPx(myCityActivity, 32)) / 3;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = moduleIconSize;
            lp.width = moduleIconSize;
            // A URL counts only when it is non-null and non-empty; otherwise the next source is
            // tried.
            if (module.app_icon != null && !module.app_icon.isEmpty()) {
                Picasso.get()
                        .load(module.app_icon)
                        .into(image);
            } else if (module.icon_url != null && !module.icon_url.isEmpty()) {
                Picasso.get().load(module.icon_url).into(image);
            } else {
                image.setImageDrawable(NavigationManager.getModuleIcon(myCityActivity, module.id));
            }
            // The color filter stays on the ImageView across drawable changes, so icons Picasso
            // loads later also appear in the primary color.
            image.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);
            view.setOnClickListener(v -> {
                listener.onModuleSelected(module);
            });
            if (module.app_name != null && !module.app_name.isEmpty())
                title.setText(module.app_name.toUpperCase());

            else if (module.name != null && !module.name.isEmpty()) {
                title.setText(module.name.toUpperCase());
            } else {
                // Last resort: title is not null-checked, so a module with no usable app_name,
                // name or title throws here. toUpperCase follows the device's default locale.
                title.setText(module.title.toUpperCase());
            }

        }

    }

    public ModulesAdapter(@NonNull List<Info> modules, MyCityActivity myCityActivity, OnModuleSelectedListener listener) {
        this.modules = modules;
        if(modules ==null)
            this.modules = new ArrayList<Info>();
        this.myCityActivity = myCityActivity;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ModuleVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_module, parent, false);
        return new ModuleVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ModuleVH holder, int position) {
        holder.buildLayout(modules.get(position));
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }
}
