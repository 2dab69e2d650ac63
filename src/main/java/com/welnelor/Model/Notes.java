/*
 * Holds one order note and can be passed between Android components as a Parcel. writeToParcel and
 * the Parcel constructor must read and write the same fields in the same order: id, serviceId,
 * message, userName and createdAt. Adding a field means changing both places in step.
 */
package com.welnelor.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message on an order. serviceId is the order's server id.
 */
public class Notes implements Parcelable {

    private int id;
    private int serviceId;
    private String message;
    private String userName;
    private String createdAt;

    public Notes() {
    }

    /**
     * The reads mirror writeToParcel exactly. Swapping two readString calls would silently swap
     * message and userName.
     */
    protected Notes(Parcel in) {
        id = in.readInt();
        serviceId = in.readInt();
        message = in.readString();
        userName = in.readString();
        createdAt = in.readString();
    }

    public static final Creator<Notes> CREATOR = new Creator<Notes>() {
        @Override
        public Notes createFromParcel(Parcel in) {
            return new Notes(in);
        }

        @Override
        public Notes[] newArray(int size) {
            return new Notes[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(serviceId);
        dest.writeString(message);
        dest.writeString(userName);
        dest.writeString(createdAt);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
