/*
 * A bottom-sheet dialog fragment whose show overrides only delegate to the superclass; after its
 * view is created, it passes its dialog to DialogUtil.logDialog so the dialog is recorded. When
 * getDialog() returns null, nothing is logged.
 */
package com.tl.uic.util;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class TLFBottomSheetDialogFragment extends BottomSheetDialogFragment {

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
    }

    @Override
    public int show(@NonNull FragmentTransaction transaction, @Nullable String tag) {

        return super.show(transaction, tag);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            //tealeaf log
            DialogUtil.logDialog(getContext(), dialog);
        }
    }
}
