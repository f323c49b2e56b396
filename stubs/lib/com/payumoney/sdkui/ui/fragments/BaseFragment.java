/*
 * Stand-in for the PayUmoney payment SDK (not served): the SDK's fragment base class, which the
 * app extends (NotificationModuleFragment); a plain androidx Fragment.
 */
package com.payumoney.sdkui.ui.fragments;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
