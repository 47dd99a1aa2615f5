/*
 * Lists placement mapping kinds, each pairing a lookup key with a column name and an integer
 * level. getPlacementMappingByKey turns a key string into its constant, and the getters expose the
 * three values. Five constants share the field "virtual_table".
 */
package com.ge.s24.businessLogic;

public enum PlacementMapping {
    TYPE_MAPPING("footprintTypeMapping", "type_mapping_id", 0), QUANTITY_MAPPING("quantityIdMapping", "quantity_mapping_id", 3),
    IMPLEMENTATION_MAPPING("optionIdMapping", "implementation_mapping_id", 2), LOCATION_MAPPING("locationIdMapping", "location_mapping_id", 1),
    CATEGORY_MAPPING("categoryMapping", "category_mapping_id", 0), BRAND_MAPPING("makeMapping", "brand_mapping_id", 0),
    MARKETING_MAPPING("vmsKeyMapping", "virtual_table", 0), PLACEMENT_SORT_MAPPING("placementSorts", "virtual_table", 0),
    REASON_TYPE_MAPPING("reasonTypeMapping", "virtual_table", 0), REASON_KEY_MAPPING("reasonKeyMapping", "virtual_table", 0),
    REASON_DETAIL_MAPPING("reasonDetailMapping", "virtual_table", 0);

    private String key, field;
    /**
     * Most constants use level 0. Only location, implementation and quantity use 1, 2 and 3.
     */
    private int level;

    private PlacementMapping(String key, String field, int level) {
        this.key = key;
        this.field = field;
        this.level = level;
    }

    /**
     * Returns null for a null or empty key, or when no key matches exactly (case-sensitive).
     * Otherwise it returns the first match in declaration order.
     */
    public static PlacementMapping getPlacementMappingByKey(String key) {
        if (key == null || key.length() <= 0) {
            return null;
        }
        for (PlacementMapping placement : PlacementMapping.values()) {
            if (placement.getKey().equals(key)) {
                return placement;
            }
        }
        return null;
    }

    public String getField() {
        return field;
    }

    public String getKey() {
        return key;
    }

    public int getLevel() {
        return level;
    }
}
