/*
 * Reports whether an effect group has any effect in use; applyChanges relies on it to decide when
 * effects switch off.
 */
package app.equalizer;

import com.prisario.music.entity.EffectGroup;

public class EffectGroupValidator {

    public static boolean hasEnabledEffect(EffectGroup effectGroup) {
        if (effectGroup.isEqualizerEnable()) {
            return true;
        }
        // An index counts only inside its range: reverb 0 to 5, compressor 0 to 1, auto-wah 0 to
        // 2, distortion 0 to 3, phaser and chorus 0 to 7. The value -1 that resetGroup sets, or
        // any value outside the range, means off.
        if (effectGroup.getReverbIndex() >= 0 && effectGroup.getReverbIndex() <= 5) {
            return true;
        }
        if (effectGroup.isRotateEnable()) {
            return true;
        }
        if (effectGroup.isReverseEnable()) {
            return true;
        }
        if (effectGroup.isBalanceEnabled()) {
            return true;
        }
        if (effectGroup.isSampleRateEnable()) {
            return true;
        }
        if (effectGroup.isTempoEnable()) {
            return true;
        }
        if (effectGroup.getCompressorIndex() >= 0 && effectGroup.getCompressorIndex() <= 1) {
            return true;
        }
        if (effectGroup.getAutoWahIndex() >= 0 && effectGroup.getAutoWahIndex() <= 2) {
            return true;
        }
        if (effectGroup.getDistortionIndex() >= 0 && effectGroup.getDistortionIndex() <= 3) {
            return true;
        }
        if (effectGroup.getPhaserIndex() >= 0 && effectGroup.getPhaserIndex() <= 7) {
            return true;
        }
        if (effectGroup.getChorusIndex() >= 0 && effectGroup.getChorusIndex() <= 7) {
            return true;
        }
        // Levels such as balance, gain or width never count; only the six switches and six indices
        // do.
        return false;
    }

}
