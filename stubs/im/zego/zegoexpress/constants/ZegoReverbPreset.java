package im.zego.zegoexpress.constants;

/**
 * Stand-in for the ZEGO Express SDK's ZegoReverbPreset (not served / its native engine can't run on a JVM):
 * reverb presets by number, as CZego.setAudioEffectPreset picks them (0 none, 7 KTV).
 */
public enum ZegoReverbPreset {
    NONE(0), KTV(7);

    private final int value;

    ZegoReverbPreset(int value) {
        this.value = value;
    }

    /** The preset with that number, or null when there is none. */
    public static ZegoReverbPreset getZegoReverbPreset(int value) {
        for (ZegoReverbPreset preset : values()) {
            if (preset.value == value) {
                return preset;
            }
        }
        return null;
    }
}
