/*
 * Contract for stream routers: canRoute() tells whether routing is possible at all; setRoute
 * returns false when refused.
 */
package com.fenleren.android.common.audio.routing;

public interface AudioStreamRouter {

    enum AudioRoute {
        SPEAKER,
        EARPIECE,
        WIRED_HEADSET,
        WIRELESS_A2DP,
        WIRELESS_SCO,
        INDEFINITE
    }

    boolean canRoute();
    boolean canRoute(AudioRoute audioRoute);
    AudioRoute getRoute();
    boolean setRoute(AudioRoute audioRoute);

}
