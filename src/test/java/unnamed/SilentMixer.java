package unnamed;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

// A stand-in for a phone's sound device in the tests: machines without a sound
// card have no audio line, and MicroEmulator's MIDI player needs one to open.
// The line takes the audio at the rate it plays and drops it.
public class SilentMixer extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("silent", "tests", "drops the audio", "1") {
    };
    static final AudioFormat FORMAT = new AudioFormat(44100f, 16, 2, true, false);
    static final DataLine.Info LINE = new DataLine.Info(SourceDataLine.class, FORMAT);

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        return new Device();
    }

    static class Device extends Plain implements Mixer {
        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] {LINE};
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            return info.getLineClass() == SourceDataLine.class;
        }

        public Line getLine(Line.Info info) {
            return new Silent();
        }

        public int getMaxLines(Line.Info info) {
            return -1;
        }

        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
        }

        public void unsynchronize(Line[] lines) {
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }

        public Line.Info getLineInfo() {
            return new Line.Info(Mixer.class);
        }

        public void open() {
        }

        public void close() {
        }

        public boolean isOpen() {
            return true;
        }

    }

    static class Silent extends Plain implements SourceDataLine {
        AudioFormat format = FORMAT;
        boolean open, running;
        long frames;

        public void open(AudioFormat f, int bufferSize) {
            open(f);
        }

        public void open(AudioFormat f) {
            format = f;
            open = true;
        }

        public void open() {
            open = true;
        }

        // takes the bytes at the rate they would play
        public int write(byte[] b, int off, int len) {
            frames += len / format.getFrameSize();
            try {
                Thread.sleep((long) (1000L * len / format.getFrameSize() / format.getFrameRate()));
            } catch (InterruptedException e) {
            }
            return len;
        }

        public void drain() {
        }

        public void flush() {
        }

        public void start() {
            running = true;
        }

        public void stop() {
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isActive() {
            return running;
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return 4096;
        }

        public int available() {
            return 4096;
        }

        public int getFramePosition() {
            return (int) frames;
        }

        public long getLongFramePosition() {
            return frames;
        }

        public long getMicrosecondPosition() {
            return (long) (frames * 1000000L / format.getFrameRate());
        }

        public float getLevel() {
            return 0f;
        }

        public Line.Info getLineInfo() {
            return LINE;
        }

        public void close() {
            open = false;
        }

        public boolean isOpen() {
            return open;
        }

    }

    // a line with no controls and no listeners
    static class Plain {
        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException(control.toString());
        }

        public void addLineListener(LineListener listener) {
        }

        public void removeLineListener(LineListener listener) {
        }
    }
}
