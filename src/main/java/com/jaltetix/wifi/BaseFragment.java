package com.jaltetix.wifi;

import androidx.fragment.app.Fragment;

/**
 * 页面碎片基类
 */
public class BaseFragment extends Fragment {
}
