package com.belvevan.engine.audio;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Test support: writes silent WAV files and gives the host (ShadowMediaPlayer) their media info.
 */
public final class SilentWav {

    private static final int SampleRate = 8000;

    private SilentWav() {
    }

    /** Writes seconds of 8 kHz 16-bit mono silence and registers the file, with its duration, with the host. */
    public static File write(File directory, String name, double seconds) throws IOException {
        int dataSize = (int) Math.round(seconds * SampleRate) * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes("US-ASCII")).putInt(36 + dataSize).put("WAVE".getBytes("US-ASCII"));
        header.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SampleRate).putInt(SampleRate * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes("US-ASCII")).putInt(dataSize);

        File file = new File(directory, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[dataSize]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo((int) Math.round(seconds * 1000), 0));
        return file;
    }
}
