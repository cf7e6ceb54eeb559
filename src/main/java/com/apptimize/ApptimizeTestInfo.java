/*
 * Immutable value holder that pairs a test's name and id with the name and id of the enrolled
 * variant. All four fields are set once by the package-private constructor.
 */
package com.apptimize;

public class ApptimizeTestInfo {
    private final String testName;
    /**
     * Boxed Long rather than long, so the constructor accepts null and the getter can return it.
     */
    private final Long testId;
    private final String enrolledVariantName;
    private final Long enrolledVariantId;

    ApptimizeTestInfo(String testName, Long testId, String enrolledVariantName, Long enrolledVariantId) {
        this.testName = testName;
        this.testId = testId;
        this.enrolledVariantName = enrolledVariantName;
        this.enrolledVariantId = enrolledVariantId;
    }

    public String getTestName() {
        return testName;
    }

    public Long getTestId() {
        return testId;
    }

    public String getEnrolledVariantName() {
        return enrolledVariantName;
    }

    public Long getEnrolledVariantId() {
        return enrolledVariantId;
    }
}
