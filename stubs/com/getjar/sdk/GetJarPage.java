package com.getjar.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the GetJar reward page. There is no reward service here: the page answers every
 * product unpaid, with a result that holds no purchase, so nothing is granted.
 */
public class GetJarPage {

	/** The result code of an answer without a purchase. */
	public static final int UNPAID = Activity.RESULT_CANCELED;

	private final GetJarContext context;
	private Product product;

	public GetJarPage(GetJarContext context) {
		this.context = context;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void showPage() {
		Bundle answer = new Bundle();
		answer.putString("productId", product.productId);
		context.receiver.send(UNPAID, answer);
	}
}
