/*
 * Defines four release stages as constants ordered by priority: Alpha, Gamma, Beta, then Product.
 */
package com.obvivia.manager.cbb.common;

public final class StageType implements Comparable<StageType> {

    private int stagePriority;

    private String name;

    public static final String ALPHA_NAME = "Alpha";

    public static final String GAMMA_NAME = "Gamma";

    public static final String BETA_NAME = "Beta";

    public static final String PRODUCT_NAME = "Product";

    /**
     * Private, so the four constants below are the only instances and can be compared by
     * reference.
     */
    private StageType(int stagePriority, String name) {
        this.stagePriority = stagePriority;
        this.name = name;
    }

    public static final StageType ALPHA = new StageType(0, ALPHA_NAME);

    public static final StageType GAMMA = new StageType(1, GAMMA_NAME);

    public static final StageType BETA = new StageType(2, BETA_NAME);

    public static final StageType PRODUCT = new StageType(3, PRODUCT_NAME);

    /**
     * Lookup is exact and case-sensitive; null or any other name throws IllegalArgumentException.
     */
    public static StageType getStageType(String stageTypeName) {

        if (ALPHA_NAME.equals(stageTypeName)) {
            return ALPHA;
        }
        if (GAMMA_NAME.equals(stageTypeName)) {
            return GAMMA;
        }
        if (BETA_NAME.equals(stageTypeName)) {
            return BETA;
        }
        if (PRODUCT_NAME.equals(stageTypeName)) {
            return PRODUCT;
        } else {
            throw new IllegalArgumentException("stage type name error");
        }
    }

    public String getStageTypeName() {
        return name;
    }

    @Override
    public int compareTo(StageType o) {
        // Returns -1 for null, so this instance sorts before null.
        if (null == o) {
            return -1;
        }
        // E.g. ALPHA.compareTo(BETA) compares 0 with 2 and returns a negative value.
        return Integer.compare(stagePriority, o.stagePriority);
    }
}
