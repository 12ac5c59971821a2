// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh;

/**
 * A mesh time value: TAI seconds, subsecond and uncertainty steps, time authority, TAI-UTC delta in
 * seconds and the time zone offset in 15-minute steps (plain values; TimeSet encodes them).
 */
public class MeshTAITime {
    private final long taiSeconds;
    private final byte subSecond;
    private final byte uncertainty;
    private final boolean timeAuthority;
    private final short taiUtcDelta;
    private final byte timeZoneOffset;

    public MeshTAITime(long taiSeconds, byte subSecond, byte uncertainty, boolean timeAuthority, short taiUtcDelta, byte timeZoneOffset) {
        this.taiSeconds = taiSeconds;
        this.subSecond = subSecond;
        this.uncertainty = uncertainty;
        this.timeAuthority = timeAuthority;
        this.taiUtcDelta = taiUtcDelta;
        this.timeZoneOffset = timeZoneOffset;
    }

    public long getTaiSeconds() {
        return taiSeconds;
    }

    public byte getSubSecond() {
        return subSecond;
    }

    public byte getUncertainty() {
        return uncertainty;
    }

    public boolean isTimeAuthority() {
        return timeAuthority;
    }

    public short getTaiUtcDelta() {
        return taiUtcDelta;
    }

    public byte getTimeZoneOffset() {
        return timeZoneOffset;
    }
}
