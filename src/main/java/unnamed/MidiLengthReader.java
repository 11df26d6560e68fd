/*
 * Computes how long a Standard MIDI File plays, in milliseconds, by reading it from a stream
 * without keeping any note data. readDuration parses the header, then walks each track event by
 * event, using readVarLength and skipFully and counting consumed bytes in trackOffset. It keeps
 * the largest end tick over all tracks. For quarter-note timing it also records every Set Tempo
 * event with its tick; these are then sorted and turned into tick gaps so time can be summed piece
 * by piece. SMPTE timing instead divides ticks by a fixed tick rate.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class MidiLengthReader {
    private DataInputStream input;

    private int[] tempoEvents;  // pairs: [tick, tempo, ...]
    /**
     * Count of ints used in tempoEvents, two per tempo event.
     */
    private int tableLength;
    private int trackOffset;    // offset of data read from current track
    private int lastTick;       // largest end tick over all tracks

    public MidiLengthReader() {
    }
    public MidiLengthReader(InputStream inputStream) {
        this.input = new DataInputStream(inputStream);
    }

    // returns the duration of the MIDI data in milliseconds
    public final int readDuration() throws IOException {
        // Skips the 4-byte chunk id. The header body read next (format, track count, division) is
        // 6 bytes, so any extra length is skipped after it.
        skipFully(this.input, 4);
        int chunkLength = this.input.readInt();
        this.input.readShort(); // format
        final short trackCount = this.input.readShort();
        final int timing = this.input.readUnsignedShort();
        
        // skip anything extra
        skipFully(this.input, chunkLength - 6);
        
        long tickUnit = 0L;         // ticks per second (SMPTE timing)
        long ticksPerQuarter = 0L;  // ticks per quarter note (PPQN timing)

        if ((timing & 0x8000) != 0) {
            // SMPTE
            int framesPerSecond = 0x80 - (timing >> 8 & 0x7f); // frames per second, stored negated
            if (framesPerSecond == 29)
                framesPerSecond = 30; // 29.97 fps -> 30 fps
            tickUnit = (long) framesPerSecond * (timing & 0xff);
        } else {
            // PPQN
            ticksPerQuarter = timing;
            // A non-null table is what later picks the tempo-based sum over the SMPTE division.
            this.tempoEvents = new int[64];
        }
        
        //- iterate through tracks
        this.lastTick = 0;
        for (int track = 0; track < trackCount; track++) {
            this.input.readInt(); // chunk id
            final int trackLength = this.input.readInt();
            this.trackOffset = 0;
            
            int msgStatus = 0;
            int msgLength;
            int dataBytes;
            
            int delta = 0;
            int tick = 0; // track tick counter
            int msgStatusSave = 0;  // running status
            int metaType = 0;
            
            // Reads events until an End Of Track meta event. metaType keeps its value across
            // events, so only a meta of type 0x2F ends the loop.
            do {
                delta = this.readVarLength();
                tick += delta;
                int running = 0;
                msgStatus = this.input.readUnsignedByte();
                trackOffset++;
                
                // A byte below 0x80 is the first data byte of a message that reuses the previous
                // status. It has already been read, so one fewer data byte is skipped below. With
                // no saved status the stream is rejected.
                if ((msgStatus & 0x80) == 0) {
                    // data byte = use last status (messages without repeating the status byte)
                    if ((msgStatusSave & 0x80) == 0) {
                        throw new IOException();
                    }
                    msgStatus = msgStatusSave;
                    running = 1;
                }
                
                if ((msgStatus & 0xf0) == 0xf0) {
                    // F System messages
                    if (msgStatus <= 0xf7) {
                        // Statuses F0 to F7 clear running status, while meta events (FF) leave it
                        // as it was.
                        msgStatusSave = 0;  // cancel running status
                    }
                    if (msgStatus == 0xff) {
                        // Meta
                        metaType = this.input.readUnsignedByte(); // message type
                        trackOffset++;
                        msgLength = this.readVarLength();
                        
                        if (metaType == 0x51 && this.tempoEvents != null) {
                            // Set tempo (PPQN timing only: SMPTE ticks are fixed in time)
                            final int tempo1 = this.input.readUnsignedByte();
                            final int tempo2 = this.input.readUnsignedByte();
                            final int tempo3 = this.input.readUnsignedByte();
                            this.trackOffset += 3;
                            msgLength -= 3;
                            
                            // add tempo to table
                            if (this.tableLength >= this.tempoEvents.length) {
                                final int[] grown = new int[this.tableLength << 1];
                                System.arraycopy(this.tempoEvents, 0, grown, 0, this.tableLength);
                                this.tempoEvents = grown;
                            }
                            this.tempoEvents[this.tableLength] = tick;
                            // tableLength is always even, so tableLength | 1 is the next slot. The
                            // three bytes form microseconds per quarter note, most significant
                            // first.
                            this.tempoEvents[this.tableLength | 1] = tempo1 << 16 | tempo2 << 8 | tempo3;
                            this.tableLength += 2;
                        }
                    } else {
                        msgLength = this.readVarLength();
                    }
                    skipFully(this.input, msgLength);
                    this.trackOffset += msgLength;
                } else {
                    // voice messages
                    msgStatusSave = msgStatus;  // remember running status
                    // Program change (C0) and channel pressure (D0) carry one data byte; every
                    // other channel message carries two.
                    if ((msgStatus &= 0xf0) == 0xc0 || msgStatus == 0xd0) {
                        dataBytes = 1;
                    } else {
                        dataBytes = 2;
                    }
                    if (running != 0) {
                        dataBytes--;   // running status
                    }
                    skipFully(this.input, dataBytes);
                    this.trackOffset += dataBytes;
                }
            } while (metaType != 0x2f);    // End Of Track
            
            // Tracks play side by side, so the total length is that of the longest track.
            if (tick > this.lastTick)
                this.lastTick = tick;
            
            // skip leftover bytes
            skipFully(this.input, trackLength - this.trackOffset);
        }
        
        // sort tempo events (use insertion sort)
        int duration;
        if (this.tempoEvents != null) {
            // A stable insertion sort on each pair's tick that carries the tempo along with it.
            // Events from different tracks end up in time order, and equal ticks keep their table
            // order.
            for (int i = 2; i < this.tableLength; i += 2) {
                for (int j = i - 2; j >= 0 && this.tempoEvents[j] > this.tempoEvents[j + 2]; j -= 2) {
                    // swap 2 pairs
                    int swap = this.tempoEvents[j + 2];
                    this.tempoEvents[j + 2] = this.tempoEvents[j];
                    this.tempoEvents[j] = swap;
                    swap = this.tempoEvents[j + 3];
                    this.tempoEvents[j + 3] = this.tempoEvents[j | 1];
                    this.tempoEvents[j | 1] = swap;
                }
            }
            
            // convert ticks in table to deltas
            int previousTick = 0;
            for (int i = 0; i < this.tableLength; i += 2) {
                int tick = this.tempoEvents[i];
                this.tempoEvents[i] -= previousTick;
                previousTick = tick;
            }
            
            // sum of ticks times tempo (microseconds per quarter)
            long micros = 0L;
            // The default of 500000 µs per quarter note applies until the first Set Tempo event.
            long tempo = 500000L;   // microseconds per quarter
            duration = this.lastTick;
            // Each gap is timed at the tempo in force before it, and duration ends up holding the
            // ticks after the last change. Example: at 480 ticks per quarter, lastTick 960 and one
            // change to 250000 at tick 480 give 480*500000 + 480*250000 = 360000000 µs. Divided by
            // 480000, that is 750 ms.
            for (int i = 0; i < this.tableLength; i += 2) {
                duration -= this.tempoEvents[i];
                micros += this.tempoEvents[i] * tempo;
                tempo = this.tempoEvents[i|1];
            }
            micros += duration * tempo;
            duration = (int) (micros / (1000L * ticksPerQuarter));
        } else {
            // With SMPTE at 1000 ticks per second, for example, a lastTick of 5000 gives 5000 ms.
            duration = (int) ((this.lastTick * 1000L) / tickUnit);
        }

        return duration;
    }

    /**
     * Reads a MIDI variable-length number: 7 bits per byte, most significant first, with the high
     * bit set on every byte except the last. For example, 0x81 0x00 gives 128. Each byte read is
     * counted in trackOffset.
     */
    private int readVarLength() throws IOException {
        int value = this.input.readUnsignedByte();
        this.trackOffset++;
        if ((value & 0x80) != 0) {
            value &= 0x7f;
            int next;
            do {
                next = this.input.readUnsignedByte();
                this.trackOffset++;
                value = value << 7 | next & 0x7f;
            } while ((next & 0x80) != 0);
        }
        return value;
    }
    
    /**
     * InputStream.skip may skip fewer bytes than asked, so this loops; a result of zero or less is
     * treated as end of stream. A count of zero or less skips nothing.
     */
    private static void skipFully(InputStream input, int n) throws IOException {
        while (n > 0) {
            final long skipped;
            if ((skipped = input.skip(n)) <= 0){
                throw new EOFException();
            }
            n -= skipped;
        }
    }
}
