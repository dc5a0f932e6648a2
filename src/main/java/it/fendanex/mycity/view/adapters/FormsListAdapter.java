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

    private List<Info> EventList = null;
    private MyCityActivity myCityActivity;
    private NavigationManager.OnInfoSelectedListener listener;


    /**
     * Constructor
     */
    public FormsListAdapter(List<Info> eventList, MyCityActivity myCityActivity, NavigationManager.OnInfoSelectedListener listener)
    {
        // A null list becomes empty so counting and binding never hit a null list.
        this.EventList = eventList == null ? new ArrayList<>() : eventList ;
        this.myCityActivity = myCityActivity;
        this.listener = listener;
    }


    @Override public FormVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_form_list, parent, false);
        return new FormVH(view);
    }

    @Override public void onBindViewHolder(FormVH holder, int position) {  holder.buildLayout( EventList.get(position));  }

    @Override public int getItemCount() {  return EventList.size();  }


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
            icon = (ImageView) view.findViewById(R.id.item_form_icon);
            title = (TextView) view.findViewById(R.id.item_form_title);
            abstractText = (TextView) view.findViewById(R.id.item_form_abstract);
        }

        /**
         * Builds Form cell
         */
        public void buildLayout(Info event) {

            ///////////////////
            // Layout Rendering
            ///////////////////
            title.setText( event.title );

            // setting abstract text
            if (event.abstract_text == null || event.abstract_text.isEmpty())
                abstractText.setVisibility( View.GONE );
            else {
                abstractText.setVisibility( View.VISIBLE );
                abstractText.setText( event.abstract_text );
            }

            // setting icon color
            icon.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);

            // A new LoginLabel is built into the same layout on every bind; the flag is true only
            // when authentication_required equals 1.
            LinearLayout loginLabelLayout = (LinearLayout) view.findViewById(R.id.layout_label_login);
            new LoginLabel(myCityActivity, event.authentication_required == 1, loginLabelLayout);

            // callback
            view.setOnClickListener(view -> NavigationManager.toDetail( myCityActivity, event ));

        }

    }

}
