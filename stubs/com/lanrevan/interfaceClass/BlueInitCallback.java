// Stand-in for the LanreVan payment service's SDK (its com.lanrevan.interfaceClass.BlueInitCallback):
// how Client.init reports back.
package com.lanrevan.interfaceClass;

public interface BlueInitCallback {
    /**
     * @param code        "200" when the SDK is ready
     * @param countryName the country of the device's SIM card
     */
    void initComplete(String code, String countryName);
}
