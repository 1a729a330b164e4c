package app.ui;

import java.util.List;
import kotlin.Unit;

/**
 * Returns Unit; every case other than 0 first reads a static list so that its
 * holder class gets initialised.
 */
public final class UnitSupplier implements kotlin.jvm.functions.Function0 {
    public final int mode;

    public UnitSupplier(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        // Mode 1 touches SettingsPanel and any other non-zero mode touches SettingsUtils; every
        // mode returns the same value.
        switch (mode) {
            case 0:
                return Unit.INSTANCE;
            case 1: {
                List choices = SettingsPanel.contentIds;
                return Unit.INSTANCE;
            }
            default: {
                List speedOptions = SettingsUtils.speedOptions;
                return Unit.INSTANCE;
            }
        }
    }
}
