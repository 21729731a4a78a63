package com.pelredor.bdp.server;

import static com.pelredor.bdp.TestSupport.await;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.pelredor.bdp.TestSupport;
import com.pelredor.bdp.bean.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** The app's requests, through NetServer, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class NetServerTest {

	private final AtomicReference<String> reply = new AtomicReference<String>();
	private final Response.Listener<String> listener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			reply.set(response);
		}
	};

	private JSONObject next() throws Exception {
		await(() -> reply.get() != null);
		return JSON.parseObject(reply.getAndSet(null));
	}

	@Test
	public void aProductIsLookedUpAndAFavouriteRoundTrips() throws Exception {
		TestSupport.backend();
		NetServer server = NetServer.getInstance(RuntimeEnvironment.getApplication());

		server.codeAuth("6901234567892", "", "EAN_13", "", "", "13800000001", listener, null);
		JSONObject found = next();
		assertEquals("0", found.getString("status"));
		assertEquals("0", found.getString("isFavorite"));
		Product product = JSON.parseObject(found.getString("product_dict"), Product.class);
		assertEquals("Product_Drug", product.getType());
		assertEquals("6901234567892", product.getCode());

		server.handleCollecttion(product.getCode(), "", "", "13800000001", 1, product.getType(), listener, null);
		assertEquals("0", next().getString("status"));
		server.getCollect("13800000001", "Product_Drug", 1, 10, listener, null);
		JSONObject list = next();
		assertEquals(1, list.getIntValue("item"));
		assertEquals("6901234567892", list.getJSONArray("favorite_list").getJSONObject(0).getString("code"));

		server.cancellCollecttion(Collections.singletonList(product.getCode()), "", "", "13800000001", listener, null);
		assertEquals("0", next().getString("status"));
		server.getCollect("13800000001", "All", 1, 10, listener, null);
		assertEquals(0, next().getIntValue("item"));
	}
}
