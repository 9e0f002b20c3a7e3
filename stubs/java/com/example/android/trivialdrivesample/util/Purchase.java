// Stand-in for the Google Play in-app billing helper (billing service, not rebuilt): a purchase.
package com.example.android.trivialdrivesample.util;

public class Purchase {
	private final String orderId;
	private final String sku;

	public Purchase(String orderId, String sku) {
		this.orderId = orderId;
		this.sku = sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	@Override
	public String toString() {
		return "Purchase(orderId:" + orderId + ", sku:" + sku + ")";
	}
}
