/*
 * Drives a target from a sampled curve. Each notifyChange evaluates the curve at the given time
 * into the first four values. The first call tells the target once with false. After that the
 * target is told with true whenever those values differ from the copy kept in values 8 to 11, or
 * when nothing has been applied yet.
 */
package ca.lanredex.flight;

public final class FrameTrack extends DrawState {
    public SampleCurve curve;

    public final void notifyChange(int time, int elapsed) {
        if (target == null) return;
        curve.evaluate(time, values);
        if (target != null) {
            boolean changed;
            if (baseRead == 0) {
                target.onEvent(index, false, this);
                baseRead = 1;
            }
            changed = true;
            if (applied != 0) {
                changed = false;
                int i = 0;
                while (i < 4) {
                    if (values[i + 8] != values[i]) {
                        changed = true;
                        break;
                    }
                    i++;
                }
            }
            if (changed) {
                target.onEvent(index, true, this);
                int i = 0;
                while (i < 4) {
                    values[i + 8] = values[i + 0];
                    i++;
                }
                applied = 1;
            }
        }
    }

    /**
     * The curve is read right after the inherited state, so the stream must hold them in that
     * order.
     */
    public final void readState(GameStateScreen reader) {
        super.readState(reader);
        curve = SampleCurve.cast(reader.readObject((byte) 89, false, false));
    }
}
