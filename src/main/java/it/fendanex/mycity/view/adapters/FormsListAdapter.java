/*
 * Lists forms in a RecyclerView, each row showing a title, an optional abstract, an icon tinted
 * with the application's primary color, and a login label that shows whether the form needs
 * authentication. Tapping a row opens the form through NavigationManager.toDetail.
 */
package it.fendanex.mycity.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FormsListAdapter extends RecyclerView.Adapter<FormsListAdapter.FormVH>
{

    private List<Info> formsList = null;
    private MyCityActivity myCityActivity;
    private NavigationManager.OnInfoSelectedListener listener;


    /**
     * Constructor
     */
    public FormsListAdapter(List<Info> formsList, MyCityActivity myCityActivity, NavigationManager.OnInfoSelectedListener listener)
    {
        // A null list becomes an empty one, so getItemCount always has a list to read.
        this.formsList = formsList == null ? new ArrayList<>() : formsList ;
        this.myCityActivity = myCityActivity;
        this.listener = listener;
    }


    @Override public FormVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the activity as context.
        View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_form_list, parent, false);
        return new FormVH(view);
    }

    @Override public void onBindViewHolder(FormVH holder, int position) {  holder.buildLayout( formsList.get(position));  }

    @Override public int getItemCount() {  return formsList.size();  }


    /**
     * Creates and inflates item view for a form.
     */
    class FormVH extends RecyclerView.ViewHolder
    {
        // Layout elements
        private View view;
        ImageView icon;
        TextView title;
        TextView abstractText;

        /**
         * Constructor
         */
        public FormVH(View itemView) {
            super(itemView);

            view = itemView;

            // bind layout views
            icon = view.findViewById(R.id.item_form_icon);
            title = view.findViewById(R.id.item_form_title);
            abstractText = view.findViewById(R.id.item_form_abstract);
        }

        /**
         * Builds Form cell
         */
        public void buildLayout(Info form) {

            ///////////////////
            // Layout Rendering
            ///////////////////
            title.setText( form.title );

            // setting abstract text
            if (form.abstract_text == null || form.abstract_text.isEmpty())
                abstractText.setVisibility( View.GONE );
            else {
                // Visibility is set both ways because a recycled row keeps the state left by its
                // previous item.
                abstractText.setVisibility( View.VISIBLE );
                abstractText.setText( form.abstract_text );
            }

            // setting icon color
            icon.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);

            LinearLayout loginLabelLayout = view.findViewById(R.id.layout_label_login);
            // A new LoginLabel is built on every bind with the row's label layout. The flag is
            // true only when authentication_required equals 1; any other value counts as not
            // required.
            new LoginLabel(myCityActivity, form.authentication_required == 1, loginLabelLayout);

            // callback
            view.setOnClickListener(view -> NavigationManager.toDetail( myCityActivity, form ));

        }

    }

}
