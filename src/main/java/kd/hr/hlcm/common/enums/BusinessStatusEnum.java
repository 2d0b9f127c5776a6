package kd.hr.hlcm.common.enums;

/**
 * Business types for sign failures: PSIGN for the employee step, CSIGN for the company step, as
 * the tests expect.
 */
public enum BusinessStatusEnum {

    PSIGN("businessstatus_psign"),
    CSIGN("businessstatus_csign");

    private final String combKey;

    BusinessStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
