/*
 * Base fragment whose onCreateView returns the view that xUtils inflates and injects for it. Its
 * navigation helpers start activities, and requests for a result are sent through the host
 * activity.
 */
package com.branezo.geek.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * 所有 Fragment 的基类：注入视图，提供跳转
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    public void goToOtherClass(Class<?> cls) {
        // Needs the fragment to be attached, because getActivity() returns null otherwise.
        startActivity(new Intent(getActivity(), cls));
    }

    /**
     * 由所在的 Activity 发起，返回结果交给 Activity 按请求码处理
     */
    public void goToOtherClass(Class<?> cls, int requestCode) {
        // Because the host activity starts it, the result arrives in the host's onActivityResult,
        // not in this fragment.
        getActivity().startActivityForResult(new Intent(getActivity(), cls), requestCode);
    }

    public void goToOtherClass(Intent intent) {
        startActivity(intent);
    }

    public void goToOtherClass(Intent intent, int requestCode) {
        // Like the class overload, the result goes to the host activity's onActivityResult.
        getActivity().startActivityForResult(intent, requestCode);
    }
}
