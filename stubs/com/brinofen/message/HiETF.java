// Stand-in for the brinofen platform's HiETF (the maker's class, served by no registry): a named tree node with a value.
package com.brinofen.message;

import java.util.ArrayList;
import java.util.List;

public class HiETF {
    private final String name;
    private String value;
    private final List<HiETF> children = new ArrayList<HiETF>();

    public HiETF(String name) {
        this.name = name;
    }

    public HiETF getChildNode(String childName) {
        for (HiETF child : children) {
            if (child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    public HiETF appendNode(String childName) {
        HiETF child = new HiETF(childName);
        children.add(child);
        return child;
    }

    public String getChildValue(String childName) {
        HiETF child = getChildNode(childName);
        return child == null ? null : child.value;
    }

    public void setChildValue(String childName, String childValue) {
        HiETF child = getChildNode(childName);
        if (child == null) {
            child = appendNode(childName);
        }
        child.value = childValue;
    }

    /** Each leaf as NAME=value, one a line, in tree order. */
    @Override
    public String toString() {
        if (children.isEmpty()) {
            return name + "=" + (value == null ? "" : value) + "\n";
        }
        StringBuilder out = new StringBuilder();
        for (HiETF child : children) {
            out.append(child);
        }
        return out.toString();
    }
}
