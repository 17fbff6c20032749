/*
 * Gives fragments a common frame. onCreateView inflates fragment_root and fills its ViewStub with
 * the layout that the subclass returns from setCreateView. onViewCreated then calls initView,
 * initData and initListener in that order, so data setup can use the views found in initView, and
 * listeners are attached last.
 */
package com.velnono.lib.base.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velnono.lib.base.R;

/**
 * Base page that wraps every subclass layout in fragment_root, as BaseActivity does, and runs the
 * init hooks in a fixed order.
 */
public abstract class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    /**
     * Host Context saved in onAttach; it is null until the fragment is attached.
     */
    protected Context mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_root, container, false);
        ViewStub stub = root.findViewById(R.id.view_stub_content);
        // The subclass layout replaces the stub inside fragment_root, so setCreateView must return
        // a layout resource id.
        stub.setLayoutResource(setCreateView());
        stub.inflate();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
        initData();
        initListener();
    }

    protected abstract int setCreateView();

    protected abstract void initView(View view, Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initListener();

    public void startActivity(Class<?> target) {
        startActivity(new Intent(getActivity(), target));
    }
}
