package app.analytics.data;

import kotlin.jvm.internal.Intrinsics;

import java.util.TreeMap;

/**
 * Immutable value for one metric reading and its dimension map. Equality and hashing cover every
 * field.
 */
public final class FactEntity {
    public final TreeMap<String, String> dimensions;
    public final String metricName;
    public final double metricValue;
    public final long seq;
    public final long modelId;
    public final long finishAt;
    public final long createAt;
    public final long lastUpdate;

    public FactEntity(TreeMap<String, String> dimensions,
                      String metricName, double metricValue,
                      long seq, long modelId, long finishAt, long createAt, long lastUpdate) {
        // Only metricName is checked here. Dimensions are stored as given.
        Intrinsics.checkNotNullParameter(metricName, "metricName");
        this.dimensions = dimensions;
        this.metricName = metricName;
        this.metricValue = metricValue;
        this.seq = seq;
        this.modelId = modelId;
        this.finishAt = finishAt;
        this.createAt = createAt;
        this.lastUpdate = lastUpdate;
    }

    @Override
    public final int hashCode() {
        // A TreeMap hashes by its entries, so maps with the same entries hash equally whatever
        // order they were filled in.
        int result = dimensions.hashCode() * 31;
        int withName = StringUtil.addHash(metricName, result, 31);
        // This uses bit equality, like Double.compare in equals. Two NaNs match, while 0.0 and
        // -0.0 do not, so hashCode stays consistent with equals.
        long valueBits = Double.doubleToLongBits(metricValue);
        long seq = this.seq;
        long modelId = this.modelId;
        long finishAt = this.finishAt;
        long createAt = this.createAt;
        long lastUpdate = this.lastUpdate;
        // Each long is folded to an int as x ^ (x >>> 32), then the fields are combined with
        // multiplier 31 from the name hash outward. lastUpdate is added last.
        return (int) (lastUpdate ^ lastUpdate >>> 32) + ((int) (createAt ^ createAt >>> 32)
                + ((int) (finishAt ^ finishAt >>> 32) + ((int) (modelId ^ modelId >>> 32)
                + ((int) (seq ^ seq >>> 32) + ((int) (valueBits ^ valueBits >>> 32) + withName) * 31) * 31) * 31)
                * 31) * 31;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FactEntity)) {
            return false;
        }
        FactEntity other = (FactEntity) o;
        if (!Intrinsics.areEqual(this.dimensions, other.dimensions)) {
            return false;
        }
        if (!Intrinsics.areEqual(metricName, other.metricName)) {
            return false;
        }
        if (Double.compare(metricValue, other.metricValue) != 0) {
            return false;
        }
        if (seq != other.seq) {
            return false;
        }
        if (modelId != other.modelId) {
            return false;
        }
        if (finishAt != other.finishAt) {
            return false;
        }
        if (createAt != other.createAt) {
            return false;
        }
        return lastUpdate == other.lastUpdate;
    }

    @Override
    public final String toString() {
        return "FactEntity(dimensions=" + dimensions + ", metricName=" + metricName + ", metricValue=" + metricValue
                + ", seq=" + seq + ", modelId=" + modelId + ", finishAt=" + finishAt + ", createAt=" + createAt
                + ", lastUpdate=" + lastUpdate + ")";
    }
}
