/*
 * Click and long-click callbacks for list rows, with adapter position.
 */
package com.melrerex.music;

import android.view.View;

interface RecyclerItemClickListener {
    void recyclerViewItemClicked(View v, int position);

    boolean recyclerViewItemLongClicked(View v, int position);
}
