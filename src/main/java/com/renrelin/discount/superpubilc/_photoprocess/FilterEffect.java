package com.renrelin.discount.superpubilc._photoprocess;

import com.renrelin.discount.superpubilc.utils.GPUImageFilterTools.FilterType;

/**
 * A filter offered on the photo screen: its name and look. The int is not used.
 */
public class FilterEffect {
    public String title;
    public FilterType type;

    public FilterEffect(String title, FilterType type, int degree) {
        this.title = title;
        this.type = type;
    }
}
