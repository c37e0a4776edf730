/*
 * Maps each ADGErrorCode constant's ordinal to a small case number (EXCEED_LIMIT 1,
 * NEED_CONNECTION 2, NO_AD 3) so callers can switch on an int. Every other constant reads as 0.
 */
package app.reslist;

import com.socdm.adgeneration.ADGConsts;

public abstract class AdErrorCodeMap {
    /**
     * Sized from the enum when the class loads, so it has one slot per constant present at run
     * time.
     */
    public static final int[] $SwitchMap$com$socdm$d$adgeneration$ADGConsts$ADGErrorCode = new int[ADGConsts.ADGErrorCode.values().length];

    static {
        // Each assignment sits in its own try, so a constant missing from the enum at run time
        // leaves its slot at 0 without stopping the others.
        try {
            $SwitchMap$com$socdm$d$adgeneration$ADGConsts$ADGErrorCode[ADGConsts.ADGErrorCode.EXCEED_LIMIT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$socdm$d$adgeneration$ADGConsts$ADGErrorCode[ADGConsts.ADGErrorCode.NEED_CONNECTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$socdm$d$adgeneration$ADGConsts$ADGErrorCode[ADGConsts.ADGErrorCode.NO_AD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
