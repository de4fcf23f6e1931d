/*
 * Pairs a deployment id with its BPConfiguration and carries both across Android parcels.
 * writeToParcel and the Parcel constructor must keep the same field order: the id as a long first,
 * then the configuration as a nested parcelable.
 */
package com.ralvevan.beaconplusbasesdk.configuration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model class for deployment configurations
 */
public class BPDeployment implements Parcelable {

    /**
     * Bundle key under which ConfigSchedulerJobService reads the deployment id from job extras,
     * falling back to 0 when the key is absent.
     */
    public static final String EXTRA_DEPLOYMENT_ID = "extra-bp-deployment-id";

    private long deploymentId;
    private BPConfiguration configuration;

    public BPDeployment(long deploymentId, BPConfiguration configuration) {
        this.deploymentId = deploymentId;
        this.configuration = configuration;
    }

    public long getDeploymentId() {
        return deploymentId;
    }

    public void setDeploymentId(long deploymentId) {
        this.deploymentId = deploymentId;
    }

    public BPConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(BPConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor below; swapping these writes without
        // swapping the reads would misread both fields.
        dest.writeLong(this.deploymentId);
        dest.writeParcelable(this.configuration, 0);
    }

    protected BPDeployment(Parcel in) {
        this.deploymentId = in.readLong();
        this.configuration = in.readParcelable(BPConfiguration.class.getClassLoader());
    }

    public static final Creator<BPDeployment> CREATOR = new Creator<BPDeployment>() {
        @Override
        public BPDeployment createFromParcel(Parcel source) {
            return new BPDeployment(source);
        }

        @Override
        public BPDeployment[] newArray(int size) {
            return new BPDeployment[size];
        }
    };
}
