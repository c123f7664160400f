/*
 * Receives a market list, as a string list or one result string.
 */
package com.bytedance.ttgame.module.rn.api;

import java.util.List;

public interface IMarketListener {
     void onMarketListGet(List<String> list);

     void onMarketListGet(String result);
}
