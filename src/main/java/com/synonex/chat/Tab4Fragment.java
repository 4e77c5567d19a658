package com.synonex.chat;

import android.support.v4.app.Fragment;

/**
 * Has no layout of its own. The empty public constructor lets Android recreate the fragment.
 */
public class Tab4Fragment extends Fragment  {

    public Tab4Fragment() {
        // Required empty public constructor
    }

}
