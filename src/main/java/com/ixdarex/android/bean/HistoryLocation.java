/*
 * Serializable list of at most 20 locations, with the newest first.
 */
package com.ixdarex.android.bean;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HistoryLocation implements Serializable {

    public List<LocationModel> historyList=new ArrayList<>();

    public void removeLast(){
        // On an empty list this throws IndexOutOfBoundsException, since size()-1 is -1.
        historyList.remove(historyList.size()-1);
    }

    /**
     * Models with an empty location are ignored. If an entry with the same name exists, the list
     * is left unchanged. Otherwise empty-location entries are purged, the model goes to the front,
     * and a 21st entry drops the oldest.
     */
    public void addLocation(LocationModel model) {
        if(TextUtils.isEmpty(model.getLocation())){
            return;
        }
        List<LocationModel> removeList=new ArrayList<>();
        for (LocationModel locationModel: historyList){
            Log.d("FFF","addLocation-->"+locationModel.toString());
            if(TextUtils.isEmpty(locationModel.getLocation())){
                removeList.add(locationModel);
            }else if(locationModel.getName().equals(model.getName())){
                return;
            }
        }
        historyList.removeAll(removeList);
        historyList.add(0,model);
        if (historyList.size() > 20) {
            removeLast();
        }
    }

    public boolean isEmpty() {
        return historyList.size() == 0;
    }
}
