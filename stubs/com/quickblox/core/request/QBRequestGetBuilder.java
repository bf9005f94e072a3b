// Stand-in for the QuickBlox SDK's QBRequestGetBuilder: a custom-object query, evaluated here by
// the in-memory LocalServer's QBCustomObjects.
package com.quickblox.core.request;

import android.os.Bundle;

import com.quickblox.customobjects.model.QBCustomObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class QBRequestGetBuilder {

    private interface Rule {
        boolean matches(QBCustomObject object);
    }

    private static final double EARTH_RADIUS_METRES = 6371000;

    private final List<Rule> rules = new ArrayList<>();
    private final List<String> excluded = new ArrayList<>();
    private int limit = 100;
    private int skip = 0;

    public void eq(final String field, final Object value) {
        // Compared as text, so 5 and "5.0" differ; the server compares by field type.
        rules.add(object -> text(object, field).equals(String.valueOf(value)));
    }

    public void ne(final String field, final Object value) {
        rules.add(object -> !text(object, field).equals(String.valueOf(value)));
    }

    public void gte(final String field, final Object value) {
        rules.add(object -> number(object, field) >= Double.parseDouble(String.valueOf(value)));
    }

    public void lte(final String field, final Object value) {
        rules.add(object -> number(object, field) <= Double.parseDouble(String.valueOf(value)));
    }

    /**
     * values is comma-separated, e.g. "2,1".
     */
    public void in(final String field, String values) {
        final List<String> allowed = Arrays.asList(values.split(","));
        rules.add(object -> allowed.contains(text(object, field)));
    }

    /**
     * Objects whose [longitude, latitude] field lies within metres of the given point, by
     * great-circle distance.
     */
    public void near(final String field, final Double[] longitudeLatitude, final int metres) {
        rules.add(object -> {
            List<String> point = object.getArray(field);
            if (point == null || point.size() < 2) {
                return false;
            }
            double lat1 = Math.toRadians(longitudeLatitude[1]);
            double lat2 = Math.toRadians(Double.parseDouble(point.get(1)));
            double dLat = lat2 - lat1;
            double dLon = Math.toRadians(Double.parseDouble(point.get(0)) - longitudeLatitude[0]);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
            return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(a)) <= metres;
        });
    }

    public void outputExclude(Collection<String> fields) {
        excluded.addAll(fields);
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    /**
     * The page of matching objects, in stored order, without the excluded fields; params gets
     * the skip and limit.
     */
    public ArrayList<QBCustomObject> run(List<QBCustomObject> objects, Bundle params) {
        ArrayList<QBCustomObject> page = new ArrayList<>();
        int matched = 0;
        for (QBCustomObject object : objects) {
            if (allMatch(object) && matched++ >= skip && page.size() < limit) {
                page.add(object.copy(excluded));
            }
        }
        params.putInt("skip", skip);
        params.putInt("limit", limit);
        return page;
    }

    private boolean allMatch(QBCustomObject object) {
        for (Rule rule : rules) {
            if (!rule.matches(object)) {
                return false;
            }
        }
        return true;
    }

    private static String text(QBCustomObject object, String field) {
        return field.equals("user_id") ? String.valueOf(object.getUserId()) : object.getString(field);
    }

    private static double number(QBCustomObject object, String field) {
        try {
            return Double.parseDouble(text(object, field));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
