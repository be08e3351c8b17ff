/*
 * Wraps an HttpResponse by copying its code, headers and body, then parses the body once, in the
 * constructor. It exposes the body's "response" object and the objects in that object's "messages"
 * array. A body that is not a JSON object leaves responseJson null and messages empty.
 */
package app.tracking;

import app.http.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonResponse extends HttpResponse {

	private final JSONObject responseJson;
	private final List messages = new ArrayList();

	public JsonResponse(final HttpResponse response) throws JSONException {
		super(response.getCode(), response.getHeaders(), response.getBody());

		Object jsonObject;
		try {
			Result.Companion companion = Result.Companion;
			jsonObject = new JSONObject(this.getBody());
			
		}	catch (Throwable error) {
			Result.Companion companion = Result.Companion;
			jsonObject = ResultKt.createFailure(error);
		}

		
		// A parse failure is captured as a Kotlin Result failure and mapped to null here, so both
		// paths meet at the instanceof check.
		jsonObject = jsonObject instanceof Result.Failure ? null : jsonObject;
		if (jsonObject instanceof JSONObject) {
			this.responseJson = ((JSONObject) jsonObject).optJSONObject("response");
		} else {
			this.responseJson = null;

		}
		
		if (this.responseJson != null) {
			JSONArray messageArray = this.responseJson.optJSONArray("messages");

			if (messageArray != null) {
				int i = 0;

				for(int length = messageArray.length(); i < length; ++i) {
					// getJSONObject throws JSONException for a non-object element, and that
					// exception leaves the constructor; otherwise messages keep the array's order.
					JSONObject message = messageArray.getJSONObject(i);
					Intrinsics.checkNotNullExpressionValue(message, "it.getJSONObject(i)");
					this.messages.add(message);
				}

			}
		}
	}

	public JSONObject getResponseJson() {
		return responseJson;
	  }

	public List getMessages() {
		return messages;
	}


	
}
