/*
 * Base for serializable records held in a JSONObject; LightDataCache builds subclasses through
 * their public String constructor.
 */
package com.selsavan.point.db.light;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class LightData implements Serializable{

    private static final long serialVersionUID = 7249985179175558387L;
    protected JSONObject mJsonData = new JSONObject();


    public LightData() {

    }

    public LightData(String stored) {
    }

    protected abstract void onDataUpdate();


}
