// Stand-in for the LanreVan payment service's SDK (its com.lanrevan.data.PriceNode): one of the price points
// a game may hand Client.setRefInfo. The callers hand an empty list, so it carries nothing here.
package com.lanrevan.data;

public class PriceNode {
}
