/*
 * Holds the user profile fields that Gson writes and reads under the snake_case keys given in each
 * @SerializedName. The constructor fills deviceName from Utils.getDeviceModel(), and every other
 * field starts null. All setters except setDeviceName return this, so calls can be chained. equals
 * and hashCode both cover the same seven fields and leave out id, so two instances that differ
 * only in id are equal and hash alike.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.Utils;

public class UserParams {

    /**
     * Left null by the constructor, and left out of equals and hashCode.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("device_name")
    private String deviceName = null;

    @SerializedName("name")
    private String name = null;

    @SerializedName("phone")
    private String phone = null;

    @SerializedName("unique_id")
    private String uniqueId = null;

    @SerializedName("photo")
    private String photo = null;

    @SerializedName("group_id")
    private String groupId = null;

    @SerializedName("group_unique_id")
    private String groupUniqueId = null;

    public UserParams()
    {
        // A new instance already carries the device model, so it is serialized unless
        // setDeviceName replaces it.
        deviceName = Utils.getDeviceModel();
    }

    /**
     * Get id
     *
     * @return userId
     **/
    public String getId() {
        return id;
    }

    /**
     * Set deviceName
     *
     * @param deviceName - Device name created by the user
     **/
    public void setDeviceName(String deviceName) {
        // Unlike the other setters this returns nothing, so it can't sit inside a
        // setName(...).setPhone(...) chain.
        this.deviceName = deviceName;
    }

    /**
     * Returns this so calls chain, e.g. new UserParams().setId(a).setName(b).
     */
    public UserParams setId(String id) {
        this.id = id;
        return this;
    }

    public UserParams setName(String name) {
        this.name = name;
        return this;
    }

    public UserParams setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public UserParams setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
        return this;
    }

    public UserParams setPhoto(String photo) {
        // Input that HTTextUtils.isEmpty reports as empty is skipped rather than stored, so
        // setPhoto(x) followed by setPhoto with an empty value still leaves x.
        if (!HTTextUtils.isEmpty(photo)) {
            this.photo = photo;
        }
        return this;
    }

    public UserParams setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public UserParams setGroupUniqueId(String groupUniqueId) {
        this.groupUniqueId = groupUniqueId;
        return this;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public  String getName() {
        return name;
    }

    public  String getPhone() {
        return phone;
    }

    public  String getUniqueId() {
        return uniqueId;
    }

    public  String getPhoto() {
        return photo;
    }

    public  String getGroupId() {
        return groupId;
    }

    public  String getGroupUniqueId() {
        return groupUniqueId;
    }

    @Override
    public String toString() {
        // id is printed under the label userId.
        return "UserParams{" +
                "userId='" + id + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                ", photo='" + photo + '\'' +
                ", groupId='" + groupId + '\'' +
                ", groupUniqueId='" + groupUniqueId + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact runtime classes, so an instance of a subclass never equals a plain
        // UserParams.
        if (o == null || getClass() != o.getClass()) return false;

        UserParams that = (UserParams) o;

        // Each field is compared null-safely: two nulls match, and a null never matches a non-null
        // value.
        if (deviceName != null ? !deviceName.equals(that.deviceName) : that.deviceName != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (phone != null ? !phone.equals(that.phone) : that.phone != null) return false;
        if (uniqueId != null ? !uniqueId.equals(that.uniqueId) : that.uniqueId != null)
            return false;
        if (photo != null ? !photo.equals(that.photo) : that.photo != null) return false;
        if (groupId != null ? !groupId.equals(that.groupId) : that.groupId != null) return false;
        return groupUniqueId != null ? groupUniqueId.equals(that.groupUniqueId) : that.groupUniqueId == null;

    }

    @Override
    public int hashCode() {
        // Each step multiplies the running result by 31 and adds the next field's hash, with 0 for
        // null; it uses the same fields as equals, so equal objects get equal hashes.
        int result = deviceName != null ? deviceName.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (uniqueId != null ? uniqueId.hashCode() : 0);
        result = 31 * result + (photo != null ? photo.hashCode() : 0);
        result = 31 * result + (groupId != null ? groupId.hashCode() : 0);
        result = 31 * result + (groupUniqueId != null ? groupUniqueId.hashCode() : 0);
        return result;
    }


}
