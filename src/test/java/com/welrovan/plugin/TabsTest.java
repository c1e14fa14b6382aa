package com.welrovan.plugin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

public class TabsTest extends AppTest {

    @Test
    public void bluetoothAndWifiTabsPointToThePaidEdition() throws Exception {
        Main main = openMain();
        int[][] pages = { { 3, R.string.bluetooth_tab_get_pro, R.id.buttonBluetoothGoToMarket },
                { 4, R.string.wifi_tab_get_pro, R.id.buttonWifiGoToMarket } };
        for (int[] page : pages) {
            Activity tab = tab(main, page[0]);
            TextView text = (TextView) ((android.view.ViewGroup) tab.findViewById(page[2]).getParent()).getChildAt(0);
            assertEquals(app.getString(page[1]), text.getText().toString());
            click(tab, page[2]);
            assertEquals("market://details?id=com.welrovan.pro.plugin", started(null).getDataString());
        }
    }
}
