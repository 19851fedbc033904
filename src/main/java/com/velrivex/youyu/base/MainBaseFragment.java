/*
 * Base fragment that logs each instance when its view is requested and otherwise keeps default
 * Fragment behaviour. The view comes from super.onCreateView, which for a plain Fragment is null
 * unless a subclass overrides it.
 */
package com.velrivex.youyu.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrivex.youyu.lib.util.ErrorLog;

public class MainBaseFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ErrorLog.logError("yana="+this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
