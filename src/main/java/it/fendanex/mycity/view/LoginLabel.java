/*
 * Fills in a login-requirement label inside the given container. A locked or unlocked icon and
 * caption reflect loginNeeded. The row of login-provider icons appears only when login is needed.
 * Within that row, each provider's icon follows the city's hide flag, and the CNS icon stays
 * hidden. All the work happens in the constructor and nothing is kept afterwards.
 */
package it.fendanex.mycity.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;

public class LoginLabel {

	public LoginLabel(MyCityActivity activity, boolean loginNeeded, LinearLayout labelContainer) {
		ImageView icon = labelContainer.findViewById(R.id.layout_label_login_icon_lock);
		TextView text = labelContainer.findViewById(R.id.layout_label_login_label_lock);
		final LinearLayout iconsContainer = labelContainer.findViewById(R.id.layout_label_login_icons_layout);
		ImageView spidIcon = labelContainer.findViewById(R.id.layout_label_login_icon_spid);
		ImageView myCityIcon = labelContainer.findViewById(R.id.layout_label_login_icon_mycity);
		ImageView facebookIcon = labelContainer.findViewById(R.id.layout_label_login_icon_facebook);
		ImageView cnsIcon = labelContainer.findViewById(R.id.layout_label_login_icon_cns);
		// A flag of 0 shows the icon and any other value hides it; for example,
		// hide_facebook_login = 1 gives GONE.
		myCityIcon.setVisibility(activity.myCityApplication.city.hide_mycity_login == 0 ? View.VISIBLE : View.GONE);
		facebookIcon.setVisibility(activity.myCityApplication.city.hide_facebook_login == 0 ? View.VISIBLE : View.GONE);
		spidIcon.setVisibility(activity.myCityApplication.city.hide_spid_login == 0 ? View.VISIBLE : View.GONE);
		cnsIcon.setVisibility(View.GONE);
		icon.setImageResource(loginNeeded ? R.drawable.ic_action_lock_locked : R.drawable.ic_action_lock_unlocked);
		text.setText(loginNeeded ? "Riservato per utenti registrati" : "Senza Registrazione");
		// When no login is needed, hiding the container also hides every provider icon above,
		// whatever its own visibility.
		iconsContainer.setVisibility(loginNeeded ? View.VISIBLE : View.GONE);
	}
}
