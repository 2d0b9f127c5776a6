package kd.hr.hlcm.common.enums;

/**
 * Sign mode values; batchmultask is the mode of seeded bill 1001.
 */
public enum SignModeEnum {

    BATCH_MULTASK("batchmultask");

    private final String value;

    SignModeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
