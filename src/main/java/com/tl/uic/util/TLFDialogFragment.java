/*
 * Logs the dialog of a DialogFragment once its view exists, by passing it with the fragment's
 * context to DialogUtil.logDialog.
 */
package com.tl.uic.util;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class TLFDialogFragment extends DialogFragment {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDialog() is null when the fragment is not shown as a dialog, so nothing is logged
        // then.
        Dialog dialog = getDialog();
        if(dialog != null) {
            DialogUtil.logDialog(getContext(), dialog);
        }
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
    }
}
