/*
 * Fragment that only inflates the fav_frgment layout, without attaching it to the container, and
 * keeps the root view in field v.
 */
package com.bellera.dpkat2020;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class favFragment extends Fragment {
    View v;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v= inflater.inflate(R.layout.fav_frgment,container,false);
        return v;
    }
}
