/*
 * Takes the item views built by the base list adapter and gives each one a background chosen by
 * its position, so the rows read as one panel with top, middle, bottom and single-item pieces. The
 * mode and variant fields gate this logic, and if either is zero every row gets the default
 * background. When stretched is set, only the first row differs from the rest.
 */
package com.mivorio.dev315366.app300826;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class ListItemBackgroundAdapter extends BaseListAdapter
{
    private int defaultBackground = R.drawable.dash_list_selector_holo_light_000;
    private int stretchedTopBackground = R.drawable.selector_panel_list_top_when_stretched_000;
    private int stretchedMiddleBackground = R.drawable.selector_panel_list_middle_when_stretched_000;
    private int singleBackground = R.drawable.selector_panel_list_single_000;
    private int topBackground = R.drawable.selector_panel_list_top_000;
    private int middleBackground = R.drawable.selector_panel_list_middle_000;
    private int bottomBackground = R.drawable.selector_panel_list_bottom_000;
    private int backgroundMode = 0;
    private int backgroundVariant = 3;
    private boolean stretched;

    public ListItemBackgroundAdapter(Context context)
    {
        super(context);
    }

    @Override
    public final View getView(int listPosition, View oldItemView, ViewGroup parent)
    {
        // The base adapter builds or recycles the view, and a null result is returned untouched.
        View itemView = super.getView(listPosition, oldItemView, parent);
        if (itemView != null)
        {
            if (this.backgroundMode == 0 || backgroundVariant == 0)
            {
                //Set all backgrounds the same
                itemView.setBackgroundResource(this.defaultBackground);
            }
            else if (this.stretched)
            {
                if (listPosition == 0)
                {
                    itemView.setBackgroundResource(this.stretchedTopBackground);
                }
                else
                {
                    itemView.setBackgroundResource(this.stretchedMiddleBackground);
                }
            }
            else if (listPosition == 0)
            {
                // Uses the base adapter's item count: with one item, position 0 is both top and
                // bottom, so the single background is used.
                if (super.getCount() == 1)
                {
                    //The only item in the list
                    itemView.setBackgroundResource(this.singleBackground);
                }
                else
                {
                    //First of several items
                    itemView.setBackgroundResource(this.topBackground);
                }
            }
            else if (listPosition == (super.getCount() - 1))
            {
                //Last item
                itemView.setBackgroundResource(this.bottomBackground);
            }
            else
            {
                // Reached only for positions strictly between the first and last, for example
                // positions 1 to 3 of a five-item list.
                itemView.setBackgroundResource(this.middleBackground);
            }

        }
        return itemView;
    }
}
