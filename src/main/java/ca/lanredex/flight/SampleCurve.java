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
        data = gs.readShorts(gs.readShort());
        return this;
    }

    public final void setSample(int idx, int time, int[] vals) {
        short sh;
        int _shift = time;
        // Find the time shift needed to store the key in a short
        for (sh = 0; !(-32768 <= _shift && _shift < 32768); sh++) {
            _shift = _shift >> 1;
        }
        if (sh > data[4]) {
            for (int i = 0; i < data[0]; i++) data[i + 8] >>= (sh - data[4]);
            data[6] >>= (sh - data[4]);
            data[4] = sh;
        }
        data[idx + 8] = (short) (time >> data[4]);

        for (int p = 0; p < data[1]; p++) vals[p] >>= (-data[3]);
        int b;
        int i;
        short y;
        int tot;

        int[] x = vals;
        int u = idx;
        b = 8 + data[0];
        y = data[2];
        i = u * (y * data[1]);
        if (y > 1) i = b + (i >> 1);
        int sg;
        for (int j = 0; j < data[1]; j++) {
            int l = x[j];
            if (y == 4) {
                data[i++] = (short) (l >> 16);
                data[i] = (short) l;
            } else if (y == 2) data[i] = (short) l;
            else {
                sg = i & 1; sg <<= 3;
                tot = data[b + (i >> 1)];
                tot = tot & ((0xFF) << sg);
                sg = ~i;
                sg &= 1;
                sg <<= 3;
                tot |= ((l & 0xFF) << sg);
                data[b + (i >> 1)] = (short) tot;
            }
            i++;
        }
    }

    private int findSegment(int time) {
        int lo;
        int hit;
        if (data[7] != -1) {
            lo = data[7];
            short nhi = (short) (lo < (data[0] - 1) ? lo + 1 : 0);
            if ((int) ((data[lo + 8] << data[4])) <= time && (nhi == 0 || (int) ((data[nhi + 8] << data[4])) > time)) {
                return lo;
            }
            int look = (short) (nhi < (data[0] - 1) ? nhi + 1 : 0);
            if ((int) ((data[nhi + 8] << data[4])) <= time && (look == 0 || (int) ((data[look + 8] << data[4])) > time)) {
                data[7] = (short) nhi;
                return nhi;
            }
        }
        lo = 0;
        hit = data[0] - 1;
        int idx = data[0] >> 1;
        while (hit != lo) {
            int tp = (int) ((data[idx + 8] << data[4]));
            if (tp < time) {
                lo = idx;
                int step = (hit - lo) >> 1;
                idx += step > 0 ? step : 1;
            } else if (tp > time) {
                hit = idx - 1;
                idx = hit - ((hit - lo) >> 1);
            } else {
                data[7] = (short) idx;
                return idx;
            }
        }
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
        int ws;
        int offBase;
        span = data[0];
        stride = data[2];
        chan = data[1];
        offBase = span + 8;
        ws = (segIdx = clampIndex(segIdx)) * stride * chan;
        if (stride > 1) ws = (offBase + (ws >> 1));

        int ci;
        int sg;
        for (ci = 0; ci < chan; ci++) {
            if (stride == 4) {
                sg = data[ws++] << 16;
                sg |= ((data[ws] & 0xFFFF));
            } else if (stride == 2) sg = data[ws];
            else sg = (byte) (data[offBase + (ws >> 1)] >> ((~ws & 1) << 3));
            ws++;
            dest[ci + dstOff] = sg;
        }
    }

    public final void evaluate(int time, int[] dest) {
        int chan = data[1];
        int tb = data[6] << data[4];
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
                long inv = 65536L - ((long) blend.value * blend.value >> 16);
                long l0 = va.value * inv;
                long l1 = vb.value * (65536L - inv);
                Fixed mixed = new Fixed((int) (l0 + l1 >> 16), (byte) 0);
                Counter.increment();
                dest[q] = mixed.value;
            }
            return;
        }
        for (q = 0; q < chan; q++) dest[q] = values[q];
    }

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

    private int clampIndex(int idx) {
        int last = data[0];
        if (idx < 0) { if (data[6] != 0) idx = last - 1; else idx = 0; }
        else if (idx >= last) { if (data[6] != 0) idx = 0; else idx = last - 1; }
        return idx;
    }

    public final boolean hasLoop() {
        return data[6] != 0 ? true : false;
    }

    public final void reset(byte _mode) { data[5] = 1; }}
