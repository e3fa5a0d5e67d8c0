package com.getjar.sdk;

/**
 * Stand-in for a GetJar product: the page needs only its id.
 */
public class Product {

	final String productId;

	public Product(String productId, String name, String description, int amount) {
		this.productId = productId;
	}
}
