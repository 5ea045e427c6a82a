/*
 * Plain holder for one ownership record: two int flags, device and share ids, and a share user
 * count, all starting at 0 or an empty string.
 */
package com.Miteren.TheMiteRen.model.businessModel;

public class mOwnership {

    /**
     * Package-private so that the Parcelable wrapper in this package can set the fields directly.
     */
    int isPrimaryOwner = 0;
    int isSecondaryOwner = 0;
    String device_id = "";
    String share_id = "";
    int shareUserCount = 0;


    public int getIsPrimaryOwner () {
        return isPrimaryOwner;
    }

    public void setIsPrimaryOwner (int isOwner) {
        this.isPrimaryOwner = isOwner;
    }

    public int getIsSecondaryOwner () {
        return isSecondaryOwner;
    }

    public void setIsSecondaryOwner (int isSharer) {
        this.isSecondaryOwner = isSharer;
    }

    public String getDevice_id () {
        return device_id;
    }

    public void setDevice_id (String device_id) {
        this.device_id = device_id;
    }

    public String getShare_id () {
        return share_id;
    }

    public void setShare_id (String share_id) {
        this.share_id = share_id;
    }

    public int getShareUserCount () {
        return shareUserCount;
    }

    public void setShareUserCount (int shareUserCount) {
        this.shareUserCount = shareUserCount;
    }
}
