/*
 * Cache entry that holds a list of T together with its timing values and a tag. It converts to and
 * from a CacheDataTable row. getDbTableEntity writes the list as a Gson JSON string next to the
 * element class name, and the two-argument constructor parses it back with the same class. A
 * failed parse is logged instead of thrown. dataList is null whenever nothing usable was stored.
 */
package com.jaltetix.wifi.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jaltetix.wifi.bean.db.CacheDataTable;
import com.jaltetix.wifi.log.Logger;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class CacheDataEntity<T> implements Serializable{

    private static final String TAG = "CacheDataEntity";
    private long cacheTime;
    private String tag = "";
    /**
     * Null rather than empty when there is nothing cached, so callers must check for null.
     */
    private ArrayList<T> dataList = null;
    private long maxAge = 0;
    private long expires = 0;

    public long getCacheTime() {
        return cacheTime;
    }

    public ArrayList<T> getDataList() {
        return dataList;
    }

    public long getExpires() {
        return expires;
    }

    public long getMaxAge() {
        return maxAge;
    }

    public String getTag() {
        return tag;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public void setDataList(ArrayList<T> dataList) {
        this.dataList = dataList;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public void setMaxAge(long maxAge) {
        this.maxAge = maxAge;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "CacheDataEntity{" +
                "cacheTime=" + cacheTime +
                ", tag='" + tag + '\'' +
                ", dataList=" + dataList +
                ", maxAge=" + maxAge +
                ", expires=" + expires +
                '}';
    }

    /**
     * The clazz argument only supplies the stored class name. When the list is null or empty, no
     * data is set on the row, so reading it back gives a null list.
     */
    public CacheDataTable getDbTableEntity(Class<T> clazz){
        CacheDataTable table = new CacheDataTable();
        table.setCacheTime(cacheTime);
        table.setClassName(clazz.getCanonicalName());
        table.setTag(tag);
        table.setMaxAge(maxAge);
        table.setExpires(expires);
        if(dataList != null && dataList.size() > 0){
            Gson gson = new Gson();
            table.setData(gson.toJson(dataList));
        }
        return table;
    }

    /**
     * A null row or empty data leaves the defaults: empty tag, zero times and a null list.
     */
    public CacheDataEntity(Class<T> clazz, CacheDataTable dbEntity){
        if(dbEntity != null){
            cacheTime = dbEntity.getCacheTime();
            tag = dbEntity.getTag();
            maxAge = dbEntity.getMaxAge();
            expires = dbEntity.getExpires();
            if(dbEntity.getData() != null && dbEntity.getData().length() > 0){
                ArrayList<T> tempList = null;
                try {
                    // T is erased at runtime, so object types are read as JsonObject first and
                    // each element is converted with clazz. String and the wrapper types cannot be
                    // JSON objects and are read as a list of clazz instead.
                    if(clazz != String.class && clazz != Boolean.class && clazz != Character.class && clazz != Byte.class && clazz != Short.class
                            && clazz != Integer.class && clazz != Long.class && clazz != Float.class && clazz != Double.class){
                        Type type = new TypeToken<ArrayList<JsonObject>>() {
                        }.getType();
                        ArrayList<JsonObject> jsonEntityList = new Gson().fromJson(dbEntity.getData(), type);
                        if(jsonEntityList != null && jsonEntityList.size() > 0){
                            tempList = new ArrayList<T>();
                            for(JsonObject item : jsonEntityList){
                                tempList.add(new Gson().fromJson(item,clazz));
                            }
                        }
                    }else{
                        // TypeToken.getParameterized builds the runtime type ArrayList of clazz,
                        // so Gson returns boxed values such as Integer instead of its default
                        // Double.
                        tempList = new Gson().fromJson(dbEntity.getData(), TypeToken.getParameterized(ArrayList.class, clazz).getType());
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "create entity from db error, class = " + clazz + ",db = " + dbEntity + ", " + e.toString());
                }
                // The parsed list is copied into a new list only when it holds at least one
                // element, so an empty JSON array leaves dataList null.
                if(tempList != null && tempList.size() > 0){
                    dataList = new ArrayList<T>();
                    dataList.addAll(tempList);
                }

            }
        }
    }


    /**
     * Leaves every field at its default; fields are filled later through the setters.
     */
    public CacheDataEntity() {
    }


}
