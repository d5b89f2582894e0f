/*
 * Pairs a ResolveInfo with a mutable weight and its owning chooser model. Ordering, equality and
 * hashing use only the weight, so entries for different activities with equal weights are equal.
 */
package com.garvario.aghanisaudi2016;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {

  public final ResolveInfo resolveInfo;
  /**
   * compareTo, equals and hashCode all read this field, so changing it while the entry sits in a
   * sorted or hashed collection breaks that collection's order or lookup.
   */
  public float weight;
  final ActivityChooserModel owner;

  public WeightedResolveInfo(final ActivityChooserModel activityChooserModel,
      final ResolveInfo resolveInfo2) {
    owner = activityChooserModel;
    resolveInfo = resolveInfo2;
  }

  /**
   * Subtracts this weight's bits from the other's, so for non-negative weights the larger one
   * sorts first: a weight of 2.0 compares below 1.0 and comes earlier.
   */
  @Override public final int compareTo(final Object obj) {
    return (Float.floatToIntBits(((WeightedResolveInfo) obj).weight) - Float.floatToIntBits(
        weight));
  }

  @Override public final boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    if (Float.floatToIntBits(weight) != Float.floatToIntBits(((WeightedResolveInfo) obj).weight)) {
      return false;
    }
    return true;
  }

  @Override public final int hashCode() {
    // Agrees with equals, since both depend only on the weight's bit pattern.
    return Float.floatToIntBits(weight) + 31;
  }

  @Override public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    sb.append("resolveInfo:").append(resolveInfo.toString());
    // BigDecimal prints the float's exact binary value, so 0.1f shows as
    // 0.100000001490116119384765625.
    sb.append("; weight:").append(new BigDecimal(weight));
    sb.append("]");
    return sb.toString();
  }
}
