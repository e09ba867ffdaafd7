package com.renrelin.discount.superflowlayout;

/**
 * Items for a FlowLayout: the same adapter as the tab strip's; notifyDataSetChanged makes the layout rebuild its
 * children.
 */
public abstract class Adapter extends com.renrelin.discount.superdiscount.Adapter {
}
