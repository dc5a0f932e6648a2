/*
 * Builds one slide-menu entry by inflating an icon and a title into this LinearLayout. When built
 * from an Info record, it fills both and makes a tap open a browser, a module or an info screen.
 * Both constructors call initViews first, so icon and title are bound before anything writes to
 * them.
 */
package it.fendanex.mycity.view.slidemenu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.NavigationManager;

/**
 * Classe che permette di visualizzare una voce all'interno della slide-menu
 * Una voce contiene l'immagine e il titolo della categoria
 */

public class SlideMenuModuleItem extends LinearLayout {

    private TextView title;
    private ImageView icon;

    public SlideMenuModuleItem(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * The context must be a MyCityActivity, because the click handler casts it.
     */
    public SlideMenuModuleItem(Context context, final Info m, final SlideMenu menu) {
        super(context);
        initViews(context);

        // The icon comes from app_icon, then icon_url, with empty strings counted as missing; with
        // neither, whatever image the layout holds is tinted white.
        if (m.app_icon != null && !m.app_icon.isEmpty()) {
            Picasso.get().load(m.app_icon).into(icon);
        } else if (m.icon_url != null && !m.icon_url.isEmpty()) {
            Picasso.get().load(m.icon_url).into(icon);
        } else {
            icon.setColorFilter(Color.WHITE);
        }
        // The title comes from app_name, then name, then title used as is, even when it is null or
        // empty.
        if (m.app_name != null && !m.app_name.isEmpty()) {
            title.setText(m.app_name);
        } else if (m.name != null && !m.name.isEmpty()) {
            title.setText(m.name);
        } else {
            title.setText(m.title);
        }

        setOnClickListener(v -> {
            // link_type "external" (in any case) is checked before type, so such an item opens
            // share_url even if its type is "modules".
            if(m.link_type != null && m.link_type.equalsIgnoreCase("external")) {
                NavigationManager.toBrowser((MyCityActivity) context, m.share_url);
            } else if(m.type != null && m.type.equalsIgnoreCase("modules")){
                NavigationManager.toModule((MyCityActivity) context, m.id);
            } else {
                NavigationManager.navigateToInfo((MyCityActivity) context, m);
            }
        });
    }

    /**
     * Metodo chiamato alla creazione di una voce
     * - Imposta il layout della voce
     * - Associa gli oggetti grafici delle voci (immagine e testo)
     *
     * @param context : Context
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated children here, so the lookups below find
        // them; run before inflation they would return null.
        inflater.inflate(R.layout.item_slidemenu_module, this);
        this.icon = findViewById(R.id.item_slidemenu_module_icon);
        this.title = findViewById(R.id.item_slidemenu_module_title);
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setTitle(String text) {
        title.setText(text);
    }
}
