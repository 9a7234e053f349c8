/*
 * Builds one store module from the server's JSON. fromJson reads the module ids and page numbers,
 * turns each child into a PayableFilter and each entry into a FilterEntry wrapping a ContentInfo,
 * and the getters hand these out unchanged.
 */
package com.jb.zcamera.filterstore;

import java.util.ArrayList;

/**
 * One store module as the server lists it: its sub-modules, or one page of its entries.
 */
public class FilterList {

    private int moduleId;
    private int requestModuleId;
    private int currentPage;
    private int totalPage;
    private ArrayList<PayableFilter> childModules = new ArrayList<PayableFilter>();
    private ArrayList<FilterEntry> entries = new ArrayList<FilterEntry>();

    public static FilterList fromJson(org.json.JSONObject json) {
        FilterList list = new FilterList();
        list.moduleId = json.optInt("moduleid");
        // When "requestmoduleid" is absent, the module's own id is used, so a "load more" asks for
        // the same module.
        list.requestModuleId = json.optInt("requestmoduleid", list.moduleId);
        // Missing page fields default to 1, so a reply without paging reads as page 1 of 1.
        list.currentPage = json.optInt("currentpage", 1);
        list.totalPage = json.optInt("totalpage", 1);
        org.json.JSONArray children = json.optJSONArray("children");
        // A missing "children" or "entries" array just leaves that list empty.
        for (int i = 0; children != null && i < children.length(); i++) {
            list.childModules.add(new PayableFilter(children.optJSONObject(i).optInt("moduleid")));
        }
        org.json.JSONArray items = json.optJSONArray("entries");
        for (int i = 0; items != null && i < items.length(); i++) {
            list.entries.add(new FilterEntry(ContentInfo.fromJson(items.optJSONObject(i))));
        }
        return list;
    }

    public int getModuleId() {
        return moduleId;
    }

    /** The module whose next page a "load more" asks for. */
    public int getRequestModuleId() {
        return requestModuleId;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public ArrayList<PayableFilter> getChildModules() {
        return childModules;
    }

    public ArrayList<FilterEntry> getEntries() {
        return entries;
    }
}
