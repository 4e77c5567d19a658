package com.synonex.chat;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Shows each string of the list as one row.
 */
public class MyAdapterCustom extends ArrayAdapter<String> {

    public MyAdapterCustom(Context context, ArrayList<String> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
