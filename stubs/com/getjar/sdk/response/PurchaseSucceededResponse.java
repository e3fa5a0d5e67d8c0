package com.getjar.sdk.response;

import java.io.Serializable;

/**
 * Stand-in for the GetJar answer to a paid product. Only a test hands one to the receiver.
 */
public class PurchaseSucceededResponse implements Serializable {

	private final String productId;

	public PurchaseSucceededResponse(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId;
	}
}
