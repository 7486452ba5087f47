/*
 * A serializable bean for one recycle worker. It holds profile data, rating and order counters,
 * coordinates, a distance text with a separate int mark, the time last seen, status, service type
 * and two user IDs. Most members only store and return values. Two getters derive text for
 * display. getDistance returns a placeholder while no distance is set. getLastTimeDescription
 * turns lastTime into a relative "ago" phrase measured against the current clock.
 */
package com.sd.soundapp.model;

import java.io.Serializable;
import java.util.Date;

public class RecycleWorkerModel implements Serializable
{
    private String  userName;
    private String  userId;
    private String  mobile;
    private String  imageUrl;
    private int     countGood;
    private int     countBad;
    private int     countOrder;
    private double  latitude;// 纬度
    private double  longitude;// 经度
    /**
     * Kept as ready-made text rather than a number; it stays null until setDistance is called, and
     * getDistance covers that case.
     */
    private String  distance;
    private int     ndistance_mark;
    /**
     * Milliseconds since the epoch, because getLastTimeDescription compares it with
     * Date.getTime().
     */
    private long    lastTime;
    private int     status;
    //服务类型
    private int     recycleUserType = 0;
    /**
     * Both IDs default to an empty string, not null, so their getters return a non-null value
     * until a caller sets null.
     */
    private String  sdRecycleUserID = "";
    //环信
    private String  hxRecycleUserID = "";

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getCountGood() {
        return countGood;
    }

    public void setCountGood(int countGood) {
        this.countGood = countGood;
    }

    public int getCountBad() {
        return countBad;
    }

    public void setCountBad(int countBad) {
        this.countBad = countBad;
    }

    public int getCountOrder() {
        return countOrder;
    }

    public void setCountOrder(int countOrder) {
        this.countOrder = countOrder;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getDistance() {
        // A null distance yields a fixed placeholder string, so callers can display the result
        // without a null check.
        return distance == null?"计算中……":distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDistanceMark(int distance) {
        this.ndistance_mark = distance;
    }

    public int getDistanceMark() {
        return ndistance_mark;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * Reads the clock on each call, so the same lastTime gives a coarser phrase as time passes;
     * nothing is cached.
     */
    public String getLastTimeDescription() {
        String ret = "";
        long lNow = new Date().getTime();

        // A lastTime in the future gets fixed text instead of a negative count.
        if (lNow < lastTime) {
            ret = "当前之后";
        } else {
            // Integer division picks the largest whole unit, with a year as 365 days and a month
            // as 30; for example 90000 seconds gives 0 years and 0 months, then 1 day.
            long seconds = (lNow - lastTime)/1000;
            long count = seconds 	/ (60 * 60 * 24 * 365);
            if (count > 0) {
                return String.valueOf(count) + "年前";
            }
            // Reached only when less than a year has passed; for example 45 days gives 1 month,
            // while 400 days already returned 1 year above.
            count = seconds / (60 * 60 * 24 * 30);
            if (count > 0) {
                return String.valueOf(count) + "月前";
            }
            count = seconds / (60 * 60 * 24);
            if (count > 0) {
                return String.valueOf(count) + "天前";
            }
            // For example 7200 seconds gives 0 days here, then 2 hours.
            count = seconds / (60 * 60);
            if (count > 0) {
                return String.valueOf(count) + "小时前";
            }
            count = seconds / 60;
            if (count > 0) {
                return String.valueOf(count) + "分钟前";
            }
            // Any gap under 60 seconds, including exactly 0, gets this fixed text.
            ret = "刚刚";
        }
        return ret;
    }

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }

    public void setSDRecycleUserID(String userId) { this.sdRecycleUserID = userId;}

    public String getSDRecycleUserID() { return sdRecycleUserID;}

    public void setHXRecycleUserID(String userId) { this.hxRecycleUserID = userId;}

    public String getHXRecycleUserID() { return hxRecycleUserID; }

    public void setRecycleUserType(int type) { this.recycleUserType = type; }

    /**
     * Defaults to 0 when setRecycleUserType is never called.
     */
    public int getRecycleUserType() { return recycleUserType; }

}
