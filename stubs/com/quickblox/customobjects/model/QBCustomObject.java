// Stand-in for the QuickBlox SDK's QBCustomObject: a record of a custom-object class. Arrays come
// back as lists of text and absent fields as the text "null", as the real SDK parses its JSON.
package com.quickblox.customobjects.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QBCustomObject {

    private String className;
    private String customObjectId;
    private Integer userId;
    private Date updatedAt;
    private final Map<String, Object> fields = new HashMap<>();

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getCustomObjectId() {
        return customObjectId;
    }

    public void setCustomObjectId(String customObjectId) {
        this.customObjectId = customObjectId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getString(String field) {
        return String.valueOf(fields.get(field));
    }

    public Integer getInteger(String field) {
        Object value = fields.get(field);
        return value == null ? null : Integer.valueOf(value.toString());
    }

    public ArrayList<String> getArray(String field) {
        Object value = fields.get(field);
        if (value == null) {
            return null;
        }
        ArrayList<String> items = new ArrayList<>();
        for (Object item : (List<?>) value) {
            items.add(String.valueOf(item));
        }
        return items;
    }

    public Date getDate(String field, SimpleDateFormat format) throws ParseException {
        Object value = fields.get(field);
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        return format.parse(value.toString());
    }

    public void putString(String field, String value) {
        fields.put(field, value);
    }

    public void putInteger(String field, Integer value) {
        fields.put(field, value);
    }

    public void putArray(String field, List<?> value) {
        fields.put(field, value);
    }

    public void putDate(String field, Date value) {
        fields.put(field, value);
    }

    /**
     * A detached copy without the excluded fields, as the server sends or stores it.
     */
    public QBCustomObject copy(Collection<String> excluded) {
        QBCustomObject copy = new QBCustomObject();
        copy.className = className;
        copy.customObjectId = customObjectId;
        copy.userId = userId;
        copy.updatedAt = updatedAt;
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (!excluded.contains(field.getKey())) {
                Object value = field.getValue();
                copy.fields.put(field.getKey(), value instanceof List ? new ArrayList<>((List<?>) value) : value);
            }
        }
        return copy;
    }

    public QBCustomObject copy() {
        return copy(Collections.<String>emptyList());
    }
}
