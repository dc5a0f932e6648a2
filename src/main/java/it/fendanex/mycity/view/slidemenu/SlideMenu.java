/*
 * Vertical list of side-menu entries for a city's modules: setModules removes whatever entries
 * were there, then adds one SlideMenuModuleItem per Info in list order, passing each item this
 * menu.
 */
package it.fendanex.mycity.view.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.fendanex.mycity.model.Info;

import java.util.List;

/**
 * The side menu of the classic home: one SlideMenuModuleItem per module of the city.
 */
public class SlideMenu extends LinearLayout {

    public SlideMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setModules(List<Info> modules) {
        // Clearing first makes each call replace the entries instead of appending to them.
        removeAllViews();
        for (Info module : modules) {
            addView(new SlideMenuModuleItem(getContext(), module, this));
        }
    }
}
