/*
 * Keeps one named list of OptionItem per name from getGroupNames and refills them from a
 * JSONObject. The constructor builds an empty group for each name. loadGroups reads the array
 * under each name through JsonUtil: a missing or empty array clears the group, otherwise the items
 * are replaced by the entries that have a name. getItems hands out the group's live list, so
 * earlier callers see later loads.
 */
package com.sytenia.comm.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Group of List Items (OptionItem).
 */
public abstract class ListGroupLoader {

    private final Map<String, ListGroup> groups;

    /**
     * Runs before any subclass constructor body, so getGroupNames must not depend on subclass
     * instance fields.
     */
    public ListGroupLoader() {
        this.groups = createGroups();
    }

    public abstract String[] getGroupNames();

    @SuppressWarnings("WeakerAccess")
    public void loadGroups(JSONObject json) {
        String[] groupNames = getGroupNames();
        for (String name : groupNames) {
            List<JSONObject> jsonList = JsonUtil.getObjectList(json, name);
            if (jsonList == null || jsonList.isEmpty()) {
                clearGroup(name);
            } else {
                fillItems(getItems(name), jsonList);
            }
        }
    }

    @SuppressWarnings("Convert2Diamond")
    private Map<String, ListGroup> createGroups() {
        HashMap<String, ListGroup> values = new HashMap<String, ListGroup>();
        String[] groupNames = getGroupNames();
        if (groupNames != null) {
            for (String name : groupNames) {
                addGroup(values, new ListGroup(name));
            }
        }
        return values;
    }

    /**
     * Null or blank names are skipped, and a repeated name replaces the earlier group.
     */
    private void addGroup(HashMap<String, ListGroup> values, ListGroup group) {
        if (group == null ||
                group.name == null ||
                group.name.trim().length() == 0) {
            return;
        }
        values.put(group.name, group);
    }

    @SuppressWarnings("WeakerAccess")
    public List<OptionItem> getItems(String key) {
        ListGroup group = groups.get(key);
        // An unknown key gives a new detached list each time; items added to it are not stored.
        return group == null ? new ArrayList<OptionItem>() : group.items;
    }

    @SuppressWarnings("WeakerAccess")
    public void clearGroup(String key) {
        ListGroup group = groups.get(key);
        if (group != null) {
            group.items.clear();
        }
    }

    private void fillItems(List<OptionItem> items, List<JSONObject> jsonList) {
        if (items == null || jsonList == null || jsonList.isEmpty()) {
            return;
        }

        List<OptionItem> newItems = new ArrayList<OptionItem>();
        for (JSONObject json : jsonList) {
            // -1 marks an entry without a numeric id.
            int id = JsonUtil.getIntOr(json, "id", -1);
            String name = JsonUtil.getString(json, "name");
            if (name == null || name.trim().length() == 0) {
                continue;
            }
            String value = JsonUtil.getString(json, "value");
            newItems.add(new OptionItem(id, name, value));
        }

        // Old items stay when no entry had a name, so a list of only nameless entries does not
        // clear the group.
        if (!newItems.isEmpty()) {
            items.clear();
            items.addAll(newItems);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static class OptionItem {

        public final int id;
        public final String name;
        public String value;

        public OptionItem(int id, String name, String value) {
            this.id = id;
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            // Returns only the name, so anything that renders items through toString shows the
            // name.
            return name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

    }

    private static class ListGroup {

        final String name;
        final List<OptionItem> items;

        private ListGroup(String name) {
            this.name = name;
            this.items = new ArrayList<OptionItem>();
        }

    }

}
