/*
 * Bluetooth connection stages, from not started through scanning, connecting and service discovery
 * to working or paused.
 */
package com.norravan.bluex;

enum SBLE {
    isNothing,
    isInited,
    isScanning,
    isConnecting,
    isDiscovering,
    isWorking,
    isPaused
}
