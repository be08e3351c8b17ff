/*
 * Holds a class name string and a map from string keys to arbitrary values, and both can be
 * replaced through setters. The map starts out empty, and getMap returns the held instance itself,
 * so callers change it in place.
 */
package jp.co.solrodex.cmoatab.activity.bean;

import android.util.ArrayMap;

import java.io.Serializable;

public class RevertInfo implements Serializable {

    private ArrayMap<String, Object> mMap = new ArrayMap<>();
    private String mClsName;
    
    public RevertInfo(String aCls) {
        mClsName = aCls;
    }
    
    public String getClsName() {
        return mClsName;
    }
    public ArrayMap<String, Object> getMap() {
        return mMap;
    }
    
    public void setClsName(String aClsName) {
        mClsName = aClsName;
    }
    public void setMap(ArrayMap<String, Object> aMap) {
        mMap = aMap;
    }
}
