/*
 * Value key made of a package name, a field id and a field name. equals compares all three, and
 * hashCode folds them as ((packageName*31 + fieldId)*31 + fieldName), so equal keys hash equally.
 */
package app.ime;

import kotlin.jvm.internal.Intrinsics;

public final class FieldKey {
    public final String packageName;
    public final int fieldId;
    public final String fieldName;

    /**
     * fieldId comes first here, unlike the field and toString order, so callers must pass
     * arguments in this order.
     */
    public FieldKey(int fieldId, String packageName, String fieldName) {
        this.packageName = packageName;
        this.fieldId = fieldId;
        this.fieldName = fieldName;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FieldKey)) return false;
        FieldKey that = (FieldKey) o;
        if (!Intrinsics.areEqual(this.packageName, that.packageName)) return false;
        if (this.fieldId != that.fieldId) return false;
        return Intrinsics.areEqual(this.fieldName, that.fieldName);
    }

    @Override
    public final int hashCode() {
        return (fieldName.hashCode()
                + ((Integer.hashCode(this.fieldId) + (packageName.hashCode() * 31)) * 31));
    }

    @Override
    public final String toString() {
        return "FieldKey(packageName=" + packageName + ", fieldId=" + fieldId + ", fieldName=" + fieldName + ")";
    }
}
