// Stand-in for the QuickBlox SDK's QBPrivacyListItem: one blocking rule.
package com.quickblox.chat.model;

/**
 * This stub has no allow flag, unlike the library's item.
 */
public class QBPrivacyListItem {

    public enum Type {
        USER_ID
    }

    private boolean mutualBlock;
    private Type type;
    private String valueForType;

    public boolean isMutualBlock() {
        return mutualBlock;
    }

    public void setMutualBlock(boolean mutualBlock) {
        this.mutualBlock = mutualBlock;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getValueForType() {
        return valueForType;
    }

    public void setValueForType(String valueForType) {
        this.valueForType = valueForType;
    }
}
