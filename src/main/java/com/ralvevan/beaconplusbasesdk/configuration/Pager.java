/*
 * Holds the paging values that a service response reports, such as the current, next and previous
 * page, item bounds and counts. Values enter by build from a JSON object, by cloneFrom from
 * another Pager, or by reading back a Parcel that writeToParcel produced, and those last two must
 * use one field order.
 */
package com.ralvevan.beaconplusbasesdk.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A model for paging values returned from the services.
 */
public class Pager implements Parcelable {

    /**
     * Android uses this to rebuild a Pager from a Parcel through the protected constructor, and to
     * size arrays of Pagers.
     */
    public static final Creator<Pager> CREATOR =
            new Creator<Pager>() {
                @Override
                public Pager createFromParcel(Parcel in) {
                    return new Pager(in);
                }

                @Override
                public Pager[] newArray(int size) {
                    return new Pager[size];
                }
            };

    static final int FIRST_PAGE = 1;

    /**
     * Starts at FIRST_PAGE, but build, cloneFrom or the Parcel constructor overwrite it.
     */
    int page = FIRST_PAGE;

    int lastPage;
    int itemEnd;
    int firstPage;
    int nextPage;
    int itemStart;
    boolean hasNext;
    int count;
    int limit;
    int prevPage;
    boolean hasPrev;
    int pagerStart;
    int pagerEnd;

    public Pager() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them; booleans come back as bytes
     * where any nonzero value means true.
     */
    protected Pager(Parcel in) {
        page = in.readInt();
        lastPage = in.readInt();
        itemEnd = in.readInt();
        firstPage = in.readInt();
        nextPage = in.readInt();
        itemStart = in.readInt();
        hasNext = in.readByte() != 0;
        count = in.readInt();
        limit = in.readInt();
        prevPage = in.readInt();
        hasPrev = in.readByte() != 0;
        pagerStart = in.readInt();
        pagerEnd = in.readInt();
    }

    /**
     * A null object leaves every field unchanged, while a missing key sets that field to 0 or
     * false, so a JSON without "page" turns page from 1 to 0.
     */
    void build(JSONObject pager) {
        if (pager == null) {
            return;
        }

        page = pager.optInt("page");
        lastPage = pager.optInt("lastPage");
        itemEnd = pager.optInt("itemEnd");
        firstPage = pager.optInt("firstPage");
        nextPage = pager.optInt("nextPage");
        itemStart = pager.optInt("itemStart");
        hasNext = pager.optBoolean("hasNext");
        count = pager.optInt("count");
        limit = pager.optInt("limit");
        prevPage = pager.optInt("prevPage");
        hasPrev = pager.optBoolean("hasPrev");
        pagerStart = pager.optInt("pagerStart");
        pagerEnd = pager.optInt("pagerEnd");
    }

    /**
     * Copies all thirteen fields; a null source is a no-op rather than a reset.
     */
    void cloneFrom(Pager pager) {
        if (pager == null) {
            return;
        }

        page = pager.page;
        lastPage = pager.lastPage;
        itemEnd = pager.itemEnd;
        firstPage = pager.firstPage;
        nextPage = pager.nextPage;
        itemStart = pager.itemStart;
        hasNext = pager.hasNext;
        count = pager.count;
        limit = pager.limit;
        prevPage = pager.prevPage;
        hasPrev = pager.hasPrev;
        pagerStart = pager.pagerStart;
        pagerEnd = pager.pagerEnd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any new field must be written here and read in the constructor at the same position, or
     * every later value shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(page);
        dest.writeInt(lastPage);
        dest.writeInt(itemEnd);
        dest.writeInt(firstPage);
        dest.writeInt(nextPage);
        dest.writeInt(itemStart);
        dest.writeByte((byte) (hasNext ? 1 : 0));
        dest.writeInt(count);
        dest.writeInt(limit);
        dest.writeInt(prevPage);
        dest.writeByte((byte) (hasPrev ? 1 : 0));
        dest.writeInt(pagerStart);
        dest.writeInt(pagerEnd);
    }
}
