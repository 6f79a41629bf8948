/*
 * Keeps up to 20 named locations, newest first, and is Serializable so the list can be stored.
 */
package com.app.cloner.bean;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.ixdarex.android.bean.LocationModel;

public class HistoryLocation implements Serializable {

    public List<LocationModel> historyList;


    public HistoryLocation() {
        historyList = new ArrayList<>();
    }

    /**
     * This throws on an empty list; addLocation calls it only after an add.
     */
    public void removeLast() {
        historyList.remove(historyList.size() - 1);
    }

    public void addLocation(LocationModel locationModel) {
        // Entries with an empty location are never added.
        if (TextUtils.isEmpty(locationModel.getLocation())) {
            return;
        }
        List<LocationModel> temp = new ArrayList<>();
        // Stored entries with an empty location are collected for removal. A matching name returns
        // at once, so a duplicate leaves the list unchanged and is not moved to the front.
        for (LocationModel model : historyList) {
            Log.d("FFF","addLocation-->"+model.toString());
            if (TextUtils.isEmpty(model.getLocation())) {
                temp.add(model);
            } else if (model.getName().equals(locationModel.getName())) {
                return;
            }
        }
        historyList.removeAll(temp);
        historyList.add(0,locationModel);

        // Adding a 21st entry drops the oldest one at the end.
        if (historyList.size() > 20) {
            removeLast();
        }
    }

    public boolean isEmpty() {
        return historyList.size() == 0;
    }
}
