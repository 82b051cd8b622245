/*
 * Models a device health snapshot as four optional parts (power, radio, location and device info),
 * each a nested class whose annotated fields map to snake_case JSON keys for Gson. Every class
 * defines null-safe value equality, a matching hash and a readable string form. The outer class
 * compares and hashes its parts by delegating to their own methods. A snapshot may carry only some
 * parts, and isEmpty reports when none is set.
 */
package com.dranetec.lib.health;

import com.google.gson.annotations.SerializedName;

/**
 * Any of the four parts may be null. Two snapshots are equal only when each part is null in both
 * or equal in both, so a partial snapshot never equals a fuller one.
 */
public class DeviceHealth {
	/**
	 * These four fields carry no SerializedName, so Gson writes them under the name its field
	 * naming policy gives each Java field name.
	 */
	public PowerHealth powerHealth;
	public RadioHealth radioHealth;
	public LocationHealth locationHealth;
	public DeviceInfoHealth deviceInfoHealth;

	/**
	 * Every field here is boxed, so a JSON object without a key leaves that field null rather than
	 * 0 or false, and equals keeps the two cases apart.
	 */
	public static class PowerHealth {
		@SerializedName("power_source") public String powerSource;
		@SerializedName("battery_percentage") public Integer batteryPercentage;
		/**
		 * The wire key is charging_state while the field is chargingStatus, so renaming the field
		 * leaves the JSON unchanged but editing the annotation changes it.
		 */
		@SerializedName("charging_state") public String chargingStatus;
		@SerializedName("is_power_saver") public Boolean isPowerSaverMode;
		/**
		 * Each field is compared null-safely: null equals null, and null never equals a value. A
		 * difference in any one field makes the result false.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			PowerHealth that = (PowerHealth) o;

			if (batteryPercentage != null ? !batteryPercentage.equals(that.batteryPercentage) : that.batteryPercentage != null)
				return false;
			if (chargingStatus != null ? !chargingStatus.equals(that.chargingStatus) : that.chargingStatus != null)
				return false;
			if (powerSource != null ? !powerSource.equals(that.powerSource) : that.powerSource != null)
				return false;
			return isPowerSaverMode != null ? isPowerSaverMode.equals(that.isPowerSaverMode) : that.isPowerSaverMode == null;

		}

		/**
		 * Hashes exactly the four fields equals compares, so equal objects get equal hashes. A
		 * field added to one method must be added to the other. With every field null the result
		 * is 0.
		 */
		@Override
		public int hashCode() {
			int result = batteryPercentage != null ? batteryPercentage.hashCode() : 0;
			result = 31 * result + (chargingStatus != null ? chargingStatus.hashCode() : 0);
			result = 31 * result + (powerSource != null ? powerSource.hashCode() : 0);
			result = 31 * result + (this.isPowerSaverMode != null ? this.isPowerSaverMode.hashCode() : 0);
			return result;
		}

		@Override
		public String toString() {
			return "PowerHealth{" +
					"powerSource=" + powerSource +
					", batteryPercentage=" + batteryPercentage +
					", chargingStatus=" + chargingStatus +
					", isPowerSaverMode=" + isPowerSaverMode +
					'}';
		}
	}

	/**
	 * The connect and disconnect times stay as raw strings with no parsing, so equality is
	 * textual. The same moment written in two formats compares unequal.
	 */
	public static class RadioHealth {
		@SerializedName("network_type") public String networkType;
		@SerializedName("network_state") public String networkState;
		@SerializedName("network_operator") public String networkOperator;
		@SerializedName("network_connected_at") public String lastNetworkConnectedAt;
		@SerializedName("network_disconnected_at") public String lastNetworkDisconnectedAt;

		@Override
		public String toString() {
			return "RadioHealth{" +
					"networkState=" + networkState +
					", networkType=" + networkType +
					", networkOperator=" + networkOperator +
					", lastNetworkConnectedAt=" + lastNetworkConnectedAt +
					", lastNetworkDisconnectedAt=" + lastNetworkDisconnectedAt +
					'}';
		}

		/**
		 * Compares all five string fields null-safely and returns false at the first mismatch.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			RadioHealth that = (RadioHealth) o;

			if (this.networkType != null ? !this.networkType.equals(that.networkType) : that.networkType != null)
				return false;
			if (this.networkState != null ? !this.networkState.equals(that.networkState) : that.networkState != null)
				return false;
			if (this.networkOperator != null ? !this.networkOperator.equals(that.networkOperator) : that.networkOperator != null)
				return false;
			if (this.lastNetworkConnectedAt != null ? !this.lastNetworkConnectedAt.equals(that.lastNetworkConnectedAt) : that.lastNetworkConnectedAt != null)
				return false;
			return this.lastNetworkDisconnectedAt != null ? this.lastNetworkDisconnectedAt.equals(that.lastNetworkDisconnectedAt) : that.lastNetworkDisconnectedAt == null;

		}

		/**
		 * Folds the five fields with multiplier 31, counting a null field as 0, so it agrees with
		 * equals.
		 */
		@Override
		public int hashCode() {
			int result = this.networkType != null ? this.networkType.hashCode() : 0;
			result = 31 * result + (this.networkState != null ? this.networkState.hashCode() : 0);
			result = 31 * result + (this.networkOperator != null ? this.networkOperator.hashCode() : 0);
			result = 31 * result + (this.lastNetworkConnectedAt != null ? this.lastNetworkConnectedAt.hashCode() : 0);
			result = 31 * result + (this.lastNetworkDisconnectedAt != null ? this.lastNetworkDisconnectedAt.hashCode() : 0);
			return result;
		}
	}

	/**
	 * The two primitive booleans default to false when their JSON keys are absent, so a missing
	 * key can't be told apart from an explicit false. isMockEnabled is boxed and stays null
	 * instead.
	 */
	public static class LocationHealth {
		@SerializedName("is_location_enabled") public boolean isLocationEnabled;
		@SerializedName("has_location_permission") public boolean hasLocationPermission;
		@SerializedName("location_accuracy") public String locationAccuracy;
		@SerializedName("is_mock_location_enabled") public Boolean isMockEnabled;

		/**
		 * Checks the primitives first with a direct comparison, then the two object fields
		 * null-safely.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			LocationHealth that = (LocationHealth) o;

			if (this.isLocationEnabled != that.isLocationEnabled) return false;
			if (this.hasLocationPermission != that.hasLocationPermission) return false;
			if (this.locationAccuracy != null ? !this.locationAccuracy.equals(that.locationAccuracy) : that.locationAccuracy != null)
				return false;
			return this.isMockEnabled != null ? this.isMockEnabled.equals(that.isMockEnabled) : that.isMockEnabled == null;

		}

		/**
		 * Folds fields in a different order from equals but over the same set. Enabled true,
		 * accuracy null, permission true, mock null gives 1, 31, 962, then 29822.
		 */
		@Override
		public int hashCode() {
			int result = (this.isLocationEnabled ? 1 : 0);
			result = 31 * result + (this.locationAccuracy != null ? this.locationAccuracy.hashCode() : 0);
			result = 31 * result + (this.hasLocationPermission ? 1 : 0);
			result = 31 * result + (this.isMockEnabled != null ? this.isMockEnabled.hashCode() : 0);
			return result;
		}

		@Override
		public String toString() {
			return "LocationHealth{" +
					"isLocationEnabled=" + isLocationEnabled +
					", hasLocationPermission=" + hasLocationPermission +
					", locationAccuracy=" + locationAccuracy +
					", isMockEnabled=" + isMockEnabled +
					'}';
		}
	}

	/**
	 * Only hasPlayServices is primitive, so an absent has_play_services key reads as false. Every
	 * other field is null when its key is missing.
	 */
	public static class DeviceInfoHealth {
		@SerializedName("device_id") public String deviceID;
		@SerializedName("device_model") public String model;
		@SerializedName("device_manufacturer") public String manufacturer;
		@SerializedName("os_name") public String osName;
		@SerializedName("os_version") public String osVersion;
		@SerializedName("time_zone") public String timeZone;
		@SerializedName("sdk_version") public String sdkVersion;
		@SerializedName("app_package_name") public String appPackageName;
		@SerializedName("app_version") public String appVersion;
		@SerializedName("has_play_services") public boolean hasPlayServices;
		@SerializedName("play_services_version") public String playServicesVersion;
		
		@Override
		public String toString() {
			return "DeviceInfoHealth{" +
					"deviceID=" + deviceID +
					", model=" + model +
					", manufacturer=" + manufacturer +
					", osName=" + osName +
					", osVersion=" + osVersion +
					", timeZone=" + timeZone +
					", sdkVersion=" + sdkVersion +
					", appPackageName=" + appPackageName +
					", appVersion=" + appVersion +
					", hasPlayServices=" + hasPlayServices +
					", playServicesVersion=" + playServicesVersion +
					'}';
		}

		/**
		 * Tests the primitive flag before the ten string fields, and all eleven fields must match
		 * for equality.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			DeviceInfoHealth that = (DeviceInfoHealth) o;

			if (this.hasPlayServices != that.hasPlayServices) return false;
			if (this.deviceID != null ? !this.deviceID.equals(that.deviceID) : that.deviceID != null)
				return false;
			if (this.osName != null ? !this.osName.equals(that.osName) : that.osName != null)
				return false;
			if (this.osVersion != null ? !this.osVersion.equals(that.osVersion) : that.osVersion != null)
				return false;
			if (this.sdkVersion != null ? !this.sdkVersion.equals(that.sdkVersion) : that.sdkVersion != null)
				return false;
			if (this.appVersion != null ? !this.appVersion.equals(that.appVersion) : that.appVersion != null)
				return false;
			if (this.appPackageName != null ? !this.appPackageName.equals(that.appPackageName) : that.appPackageName != null)
				return false;
			if (this.model != null ? !this.model.equals(that.model) : that.model != null)
				return false;
			if (this.manufacturer != null ? !this.manufacturer.equals(that.manufacturer) : that.manufacturer != null)
				return false;
			if (this.timeZone != null ? !this.timeZone.equals(that.timeZone) : that.timeZone != null)
				return false;
			return this.playServicesVersion != null ? this.playServicesVersion.equals(that.playServicesVersion) : that.playServicesVersion == null;

		}

		/**
		 * Combines the same eleven fields as equals, each null string counting as 0 and the flag
		 * as 1 or 0, so equal objects hash alike.
		 */
		@Override
		public int hashCode() {
			int result = this.deviceID != null ? this.deviceID.hashCode() : 0;
			result = 31 * result + (this.osName != null ? this.osName.hashCode() : 0);
			result = 31 * result + (this.osVersion != null ? this.osVersion.hashCode() : 0);
			result = 31 * result + (this.sdkVersion != null ? this.sdkVersion.hashCode() : 0);
			result = 31 * result + (this.appVersion != null ? this.appVersion.hashCode() : 0);
			result = 31 * result + (this.appPackageName != null ? this.appPackageName.hashCode() : 0);
			result = 31 * result + (this.model != null ? this.model.hashCode() : 0);
			result = 31 * result + (this.manufacturer != null ? this.manufacturer.hashCode() : 0);
			result = 31 * result + (this.timeZone != null ? this.timeZone.hashCode() : 0);
			result = 31 * result + (this.hasPlayServices ? 1 : 0);
			result = 31 * result + (this.playServicesVersion != null ? this.playServicesVersion.hashCode() : 0);
			return result;
		}
	}

	/**
	 * Checks only whether the part references are null, not their contents. A part whose own
	 * fields are all null still makes the snapshot non-empty.
	 */
	public boolean isEmpty() {
		return this.powerHealth == null && this.locationHealth == null && this.radioHealth == null && this.deviceInfoHealth == null;
	}

	/**
	 * Delegates to each part's equals, so two snapshots match only when every part is null in both
	 * or equal in both.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DeviceHealth that = (DeviceHealth) o;

		if (this.powerHealth != null ? !this.powerHealth.equals(that.powerHealth) : that.powerHealth != null)
			return false;
		if (this.radioHealth != null ? !this.radioHealth.equals(that.radioHealth) : that.radioHealth != null)
			return false;
		if (this.locationHealth != null ? !this.locationHealth.equals(that.locationHealth) : that.locationHealth != null)
			return false;
		return this.deviceInfoHealth != null ? this.deviceInfoHealth.equals(that.deviceInfoHealth) : that.deviceInfoHealth == null;

	}

	/**
	 * Combines the four part hashes with multiplier 31, with a null part counting as 0, matching
	 * how equals treats absent parts.
	 */
	@Override
	public int hashCode() {
		int result = this.powerHealth != null ? this.powerHealth.hashCode() : 0;
		result = 31 * result + (this.radioHealth != null ? this.radioHealth.hashCode() : 0);
		result = 31 * result + (this.locationHealth != null ? this.locationHealth.hashCode() : 0);
		result = 31 * result + (this.deviceInfoHealth != null ? this.deviceInfoHealth.hashCode() : 0);
		return result;
	}

	/**
	 * Embeds each part's own toString, and a null part prints as the text null.
	 */
	@Override
	public String toString() {
		return "DeviceHealth{" +
				"powerHealth=" + powerHealth +
				", radioHealth=" + radioHealth +
				", locationHealth=" + locationHealth +
				", deviceInfoHealth=" + deviceInfoHealth +
				'}';
	}
}
