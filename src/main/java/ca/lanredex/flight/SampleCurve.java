/*
 * Stores keyframe samples in one short array and evaluates them at a given time. The array holds
 * an eight-short header, then one time key per sample, then the packed values. setSample scales
 * time keys to fit in shorts and packs values as 1, 2 or 4 bytes. evaluate wraps time by the loop
 * length, finds the segment with findSegment, decodes its two samples with fetchSamples, and
 * blends them by the mode in header slot 5. Header slot 7 caches the last segment found, so
 * sequential times resolve without a full search.
 */
package ca.lanredex.flight;

public final class SampleCurve {
    private short[] data = null;
    private static int[] scratch = new int[8];

    public static SampleCurve cast(Object o) {
        return (SampleCurve) o;
    }

    public SampleCurve() {}

    public SampleCurve(short count, byte width, byte reserved, byte channels) {
        // Compute buffer size: 8 header shorts, one time key per sample, then the packed values
        short[] buf = new short[count + 8 + (count * width * channels + 1 >> 1)];
        // Configure header
        buf[0] = count;               // number of samples
        buf[2] = (short) width;        // bytes per value (1, 2 or 4)
        buf[3] = 0; // value shift
        buf[4] = 0; // time shift
        buf[1] = (short) channels;     // values per sample
        buf[5] = 1;                    // interpolation mode
        buf[6] = 0;                    // loop length
        buf[7] = (short) 0xFFFF;       // no cached segment
        data = buf;
    }

    public final SampleCurve load(GameStateScreen gs) {
        // The first short read gives the array length, and the whole array, header included, comes
        // from the stream.
        data = gs.readShorts(gs.readShort());
        return this;
    }

    public final void setSample(int idx, int time, int[] vals) {
        short timeShift;
        int key = time;
        // Find the time shift needed to store the key in a short
        for (timeShift = 0; !(-32768 <= key && key < 32768); timeShift++) {
            key = key >> 1;
        }
        // A larger shift than before rescales every stored key and the loop length, so all keys
        // share one shift.
        if (timeShift > data[4]) {
            for (int i = 0; i < data[0]; i++) data[i + 8] >>= (timeShift - data[4]);
            data[6] >>= (timeShift - data[4]);
            data[4] = timeShift;
        }
        data[idx + 8] = (short) (time >> data[4]);

        for (int p = 0; p < data[1]; p++) vals[p] >>= (-data[3]);
        int valuesBase;
        int i;
        short valueBytes;
        int word;

        valuesBase = 8 + data[0];
        valueBytes = data[2];
        // For 2- and 4-byte values the byte offset becomes a short index past the keys. For 1-byte
        // values, i stays a byte offset and is halved only when the short is addressed.
        i = idx * (valueBytes * data[1]);
        if (valueBytes > 1) i = valuesBase + (i >> 1);
        int bitShift;
        for (int j = 0; j < data[1]; j++) {
            int value = vals[j];
            if (valueBytes == 4) {
                data[i++] = (short) (value >> 16);
                data[i] = (short) value;
            } else if (valueBytes == 2) data[i] = (short) value;
            else {
                // Two byte values share a short: an even byte offset goes in the high byte and an
                // odd one in the low byte, and the other half is kept.
                bitShift = i & 1; bitShift <<= 3;
                word = data[valuesBase + (i >> 1)];
                word = word & ((0xFF) << bitShift);
                bitShift = ~i;
                bitShift &= 1;
                bitShift <<= 3;
                word |= ((value & 0xFF) << bitShift);
                data[valuesBase + (i >> 1)] = (short) word;
            }
            i++;
        }
    }

    /**
     * Returns the index of the last key at or before time. It checks the cached segment and its
     * successor first, then searches; keys 0, 10, 20 and 30 with time 25 give 2.
     */
    private int findSegment(int time) {
        int lo;
        int hi;
        if (data[7] != -1) {
            lo = data[7];
            short next = (short) (lo < (data[0] - 1) ? lo + 1 : 0);
            if ((int) ((data[lo + 8] << data[4])) <= time && (next == 0 || (int) ((data[next + 8] << data[4])) > time)) {
                return lo;
            }
            int afterNext = (short) (next < (data[0] - 1) ? next + 1 : 0);
            if ((int) ((data[next + 8] << data[4])) <= time && (afterNext == 0 || (int) ((data[afterNext + 8] << data[4])) > time)) {
                data[7] = (short) next;
                return next;
            }
        }
        lo = 0;
        hi = data[0] - 1;
        int idx = data[0] >> 1;
        while (hi != lo) {
            int keyTime = (int) ((data[idx + 8] << data[4]));
            if (keyTime < time) {
                lo = idx;
                int step = (hi - lo) >> 1;
                idx += step > 0 ? step : 1;
            } else if (keyTime > time) {
                hi = idx - 1;
                idx = hi - ((hi - lo) >> 1);
            } else {
                data[7] = (short) idx;
                return idx;
            }
        }
        // A time before the first key gives -1, unless the curve loops; then the search retries at
        // the loop-end time. The inequality check stops that retry from repeating.
        if (lo == 0 && (int) ((data[8 + 0] << data[4])) > time) {
            data[7] = -1;
            if (data[6] != 0) {
                if ((data[6] << data[4]) != time) {
                    return findSegment(data[6] << data[4]);
                }
            }
            return -1;
        }
        data[7] = (short) lo;
        return lo;
    }

    private void fetchSamples(int segIdx, int[] dest, int dstOff) {
        int span;
        int stride;
        int chan;
        int pos;
        int offBase;
        span = data[0];
        stride = data[2];
        chan = data[1];
        offBase = span + 8;
        // The index is clamped first, so -1 or one past the last sample maps to a real sample,
        // wrapping when the curve loops.
        pos = (segIdx = clampIndex(segIdx)) * stride * chan;
        if (stride > 1) pos = (offBase + (pos >> 1));

        int ci;
        int value;
        for (ci = 0; ci < chan; ci++) {
            if (stride == 4) {
                value = data[pos++] << 16;
                value |= ((data[pos] & 0xFFFF));
            } else if (stride == 2) value = data[pos];
            else value = (byte) (data[offBase + (pos >> 1)] >> ((~pos & 1) << 3));
            pos++;
            dest[ci + dstOff] = value;
        }
    }

    public final void evaluate(int time, int[] dest) {
        int chan = data[1];
        int tb = data[6] << data[4];
        // This shared static scratch holds sample a in slots 0 to 3 and sample a + 1 in slots 4 to
        // 7, so the blending modes expect at most four channels.
        int[] values = SampleCurve.scratch;
        int a;
        int q;
        if (tb != 0) time = MathUtil.mod(time, tb);
        a = this.findSegment(time);
        this.fetchSamples(a, values, 0);
        if (data[5] == 1) {
            this.fetchSamples(a + 1, values, 4);
            if (data[2] > 2) {
                Fixed blend = new Fixed(this.interpolate(time, a, a + 1));
                for (q = 0; q < chan; q++) {
                    Fixed va = new Fixed(values[q], (byte) 0);
                    Fixed vb = new Fixed(values[q + 4], (byte) 0);
                    // The blend is a 16.16 fraction against 65536, so the result is va times (1 -
                    // blend) plus vb times blend.
                    long l0 = va.value * (65536L - blend.value);
                    long l1 = (long) vb.value * blend.value;
                    Fixed mixed = new Fixed((int) (l0 + l1 >> 16), (byte) 0);
                    Counter.increment();
                    dest[q] = mixed.value;
                }
                return;
            }

            int ia = clampIndex(a), ib = clampIndex(a + 1);
            int ta = data[ia + 8] << data[4], tb2 = data[ib + 8] << data[4];
            // When the segment wraps from the last key to the first, the second key time moves
            // forward by one loop length, and so does the time if it falls before that key.
            if (ia > ib) {
                if (time < tb2) time += tb;
                tb2 += tb;
            }
            int span = tb2 - ta;
            if (span != 0) {
                int half = MathUtil.abs(span >> 1);
                for (q = 0; q < chan; q++) {
                    int o0 = tb2 - time;
                    int o1 = time - ta;
                    // Linear interpolation rounded to nearest: keys at 0 and 10 holding 0 and 100,
                    // at time 3, give (7*0 + 3*100 + 5) / 10 = 30.
                    int t2 = (int) (o0 * values[q] + o1 * values[q + 4]);
                    if (t2 < 0) t2 += -half + 1;
                    else t2 += half;
                    values[q] = t2 / span;
                }
            }
        } else if (data[5] == 5) {
            this.fetchSamples(a + 1, values, 4);
            Fixed blend = new Fixed(this.interpolate(time, a, a + 1));
            for (q = 0; q < chan; q++) {
                Fixed va = new Fixed(values[q], (byte) 0);
                Fixed vb = new Fixed(values[q + 4], (byte) 0);
                // The blend is squared before weighting, so values ease away from sample a.
                long sq = (long) blend.value * blend.value >> 16;
                long l0 = va.value * (65536L - sq);
                long l1 = vb.value * sq;
                Fixed mixed = new Fixed((int) (l0 + l1 >> 16), (byte) 0);
                Counter.increment();
                dest[q] = mixed.value;
            }
            return;
        } else if (data[5] == 6) {
            this.fetchSamples(a + 1, values, 4);
            Fixed blend = new Fixed(this.interpolate(time, a, a + 1));
            for (q = 0; q < chan; q++) {
                Fixed va = new Fixed(values[q], (byte) 0);
                Fixed vb = new Fixed(values[q + 4], (byte) 0);
                // The weights again come out as the squared blend for vb and its complement for
                // va.
                long inv = 65536L - ((long) blend.value * blend.value >> 16);
                long l0 = va.value * inv;
                long l1 = vb.value * (65536L - inv);
                Fixed mixed = new Fixed((int) (l0 + l1 >> 16), (byte) 0);
                Counter.increment();
                dest[q] = mixed.value;
            }
            return;
        }
        // Other modes output sample a. Mode 1 outputs the interpolated values, or sample a when
        // the key span is zero.
        for (q = 0; q < chan; q++) dest[q] = values[q];
    }

    /**
     * Returns (t - ta) / (tb - ta) as a fraction. Past the last key, a looping curve measures to
     * the loop end plus the first key time. A non-looping curve there returns Fixed.powerOfTwo(16)
     * instead.
     */
    private Fixed interpolate(int t, int a, int b) {
        int ta = (data[a + 8] << data[4]), tb, tres;
        if (b >= data[0]) {
            if (data[6] != 0) {
                tb = data[6] << data[4];
                tres = tb - ta;
                tres += (data[8 + 0] << data[4]);
                if (t < ta) t += tb;
            } else tres = 0;
        } else {
            tb = data[b + 8] << data[4];
            tres = tb - ta;
        }
        if (tres == 0) return Fixed.powerOfTwo(16);
        Fixed spread = Fixed.ofShifted(t - ta, 16);
        return spread.divideInt(tres);
    }

    /**
     * An index below 0 maps to the last sample when looping and to 0 otherwise. An index at or
     * past the count maps to 0 when looping and to the last sample otherwise.
     */
    private int clampIndex(int idx) {
        int last = data[0];
        if (idx < 0) { if (data[6] != 0) idx = last - 1; else idx = 0; }
        else if (idx >= last) { if (data[6] != 0) idx = 0; else idx = last - 1; }
        return idx;
    }

    public final boolean hasLoop() {
        return data[6] != 0 ? true : false;
    }

    /**
     * Sets the interpolation mode back to linear, whatever mode is passed.
     */
    public final void reset(byte mode) { data[5] = 1; }}
