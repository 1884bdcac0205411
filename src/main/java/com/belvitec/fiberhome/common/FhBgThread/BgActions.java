package com.belvitec.fiberhome.common.FhBgThread;

/**
 * Message.what codes that BgProcessor.BgHandler switches on.
 */
public class BgActions {
    /**
     * action job id for bg thread
     */
    public final static int ACTION_ADD_STAT = 101;
}
