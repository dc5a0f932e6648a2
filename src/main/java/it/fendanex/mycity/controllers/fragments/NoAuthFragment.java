/*
 * Shows a full-screen dialog that asks the user to sign in or to go on without signing in. The
 * access button starts WelcomeActivity for a login result. When that result comes back as OK, the
 * host activity reloads its user data and the dialog closes. If the host's city cannot
 * authenticate, the access button is hidden and the label shows a fixed notice, leaving only skip.
 */
package it.fendanex.mycity.controllers.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.controllers.activities.WelcomeActivity;
import it.fendanex.mycity.controllers.activities.forms.FormsDetailActivity;
import it.fendanex.mycity.util.Env;

public class NoAuthFragment extends DialogFragment {

    View access, skip;
    TextView label;


    public static NoAuthFragment newInstance() {
        return new NoAuthFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_no_auth, container, false);
        access = v.findViewById(R.id.fragment_no_auth_access);
        skip = v.findViewById(R.id.fragment_no_auth_skip);
        label = v.findViewById(R.id.fragment_no_auth_label);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The result returns to this fragment's onActivityResult because startActivityForResult is
        // called on the fragment, not on the activity.
        access.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), WelcomeActivity.class);
            intent.putExtra(Env.INTENT_EXTRAS_COMMAND, WelcomeActivity.WELCOME_COMMAND_LOGIN);
            startActivityForResult(intent, Env.REQUEST_CODE_AUTH);
        });

        // Reads the city from the host's application object, so the host must be a MyCityActivity
        // here or the cast throws ClassCastException.
        if(!((MyCityActivity)getActivity()).myCityApplication.city.isScenarioAuthenticable()){
            access.setVisibility(View.GONE);
            label.setText("ATTENZIONE: L'Ente non ha attivato nessun sistema di autenticazione");
        }

        skip.setOnClickListener(v -> {
            dismiss();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the window to fill the screen and clears its background, so only the
            // inflated layout's own drawing shows.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login or any other request code leaves the dialog open. Each host type gets
        // its own refresh call, and a host of neither type is only dismissed.
        if (resultCode == Activity.RESULT_OK && requestCode == Env.REQUEST_CODE_AUTH){
            if(getActivity() instanceof MyCityActivity)
                ((MyCityActivity)getActivity()).refreshUserData();
            if(getActivity() instanceof FormsDetailActivity)
                ((FormsDetailActivity)getActivity()).refreshUserEditTexts();

            dismiss();
        }
    }
}
