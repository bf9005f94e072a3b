// Stand-in for the QuickBlox SDK's QBPrivacyList: a named list of blocking rules.
package com.quickblox.chat.model;

import java.util.List;

public class QBPrivacyList {

    private String name;
    private List<QBPrivacyListItem> items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<QBPrivacyListItem> getItems() {
        return items;
    }

    public void setItems(List<QBPrivacyListItem> items) {
        this.items = items;
    }
}
