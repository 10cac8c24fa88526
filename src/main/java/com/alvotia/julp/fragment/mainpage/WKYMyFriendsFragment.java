package com.alvotia.julp.fragment.mainpage;

import com.alvotia.julp.base.BaseFragment;

/** A page beyond this code: only its type is named here. */
public class WKYMyFriendsFragment extends BaseFragment {
}
