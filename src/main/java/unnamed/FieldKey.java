/*
 * Holds a duration field, a field type and a precision as a value key. equals and hashCode both
 * use exactly these three members, so two keys built from equal parts behave as one key in
 * hash-based collections.
 */
package unnamed;

class FieldKey {
    private final org.joda.time.f durationField;
    private final org.joda.time.i fieldType;
    private final int precision;

    FieldKey(org.joda.time.f durationField, org.joda.time.i fieldType, int precision) {
        this.durationField = durationField;
        this.fieldType = fieldType;
        this.precision = precision;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof FieldKey))
            return false;
        FieldKey other = (FieldKey) obj;
        // The field type comparison treats null as a value: two null field types match, while null
        // against non-null does not.
        if (this.fieldType == null) {
            if (other.fieldType != null) {
                return false;
            }
        } else if (!this.fieldType.equals(other.fieldType)) {
            return false;
        }
        if (this.precision != other.precision)
            return false;
        // Duration fields are compared the same null-safe way, after precision.
        if (this.durationField == null) {
            if (other.durationField != null)
                return false;
        } else if (!this.durationField.equals(other.durationField))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        // A null member contributes 0. For example, with both fields null and precision 2, the
        // result is ((31*1+0)*31+2)*31+0 = 29853.
        result = prime * result + ((fieldType == null) ? 0 : fieldType.hashCode());
        result = prime * result + precision;
        result = prime * result + ((durationField == null) ? 0 : durationField.hashCode());
        return result;
    }
}
