package com.socdm.adgeneration;

/**
 * Stand-in for the AdGeneration SDK's constants (com.socdm.adgeneration.ADGConsts): the error codes the app's
 * ad listeners switch on.
 */
public class ADGConsts {
    public enum ADGErrorCode {
        EXCEED_LIMIT, NEED_CONNECTION, NO_AD
    }
}
