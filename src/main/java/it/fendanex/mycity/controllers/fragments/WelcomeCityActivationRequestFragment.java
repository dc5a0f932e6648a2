/*
 * An empty fragment with only a factory method; it declares no layout or behaviour of its own.
 */
package it.fendanex.mycity.controllers.fragments;

import android.app.Fragment;

public class WelcomeCityActivationRequestFragment extends Fragment {

    public static WelcomeCityActivationRequestFragment newInstance() {
        return new WelcomeCityActivationRequestFragment();
    }

}
