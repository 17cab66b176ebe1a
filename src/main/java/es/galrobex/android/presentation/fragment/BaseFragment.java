/*
 * A Fragment base class whose only override, onAttach, hands the context straight to the framework
 * implementation.
 */
package es.galrobex.android.presentation.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import org.jetbrains.annotations.NotNull;

public class BaseFragment extends Fragment {

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
    }
}
