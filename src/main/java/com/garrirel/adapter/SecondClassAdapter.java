package com.garrirel.adapter;

import android.content.Context;

import com.garrirel.model.CategoryModel;

import java.util.List;

/**
 * Second-level store categories of the category filter, drawn as the first level. It keeps the
 * caller's list, which the caller refills in place when another first-level category is chosen.
 */
public class SecondClassAdapter extends FirstClassAdapter {

    /**
     * Keeps the list by reference. The selected row stays where it was after a refill unless the
     * caller resets it.
     */
    public SecondClassAdapter(Context context, List<CategoryModel> list) {
        super(context, list);
    }
}
