package com.pelroria.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * One row of the offline send queue: the request fields of a diary or message that still has to
 * be sent, stored as the JSON text of a String-to-String map. getParamsMap parses that text again
 * on every call and returns a new map; it returns an empty map when params is null or not such
 * JSON.
 */
public class Params implements Serializable {

    private int id;
    private String params;
    private String status;
    private String type;
    private int addedById;
    private String addedOn;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAddedById(int addedById) {
        this.addedById = addedById;
    }

    public String getAddedOn() {
        return addedOn;
    }

    public void setAddedOn(String addedOn) {
        this.addedOn = addedOn;
    }

    public Map<String, String> getParamsMap() {
        Map<String, String> paramsMap = null;
        try {
            Type mapType = new TypeToken<HashMap<String, String>>() {
            }.getType();
            paramsMap = new Gson().fromJson(params, mapType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (paramsMap == null) {
            paramsMap = new HashMap<String, String>();
        }
        return paramsMap;
    }
}
