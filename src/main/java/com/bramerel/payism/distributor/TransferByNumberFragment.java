/*
 * Shows the fragment_transfer_by_number layout with no binding or logic; attachToRoot is false
 * because the fragment manager adds the view to the container.
 */
package com.bramerel.payism.distributor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bramerel.payism.R;

public class TransferByNumberFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_transfer_by_number, container, false);
    }
}
