package app.tracking;

import app.http.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import ma.l_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.m_2;

public final class JsonResponse extends HttpResponse {

	private final JSONObject responseJson;
	private final List messages = new ArrayList();

	public JsonResponse(final HttpResponse response) throws JSONException {
		super(response.getCode(), response.getHeaders(), response.getBody());

		Object jsonObject;
		// A parse failure is caught here rather than thrown, so a body that is not JSON does not
		// fail the constructor at this step.
		try {
			l_2.a_2 companion = l_2.a;
			jsonObject = l_2.a(new JSONObject(this.getBody()));
			
		}	catch (Throwable error) {
			l_2.a_2 companion = l_2.a;
			jsonObject = l_2.a(ma.m_2.a(error));
		}

		
		jsonObject = l_2.c(jsonObject) ? null : jsonObject;
		// Any result that is not a JSONObject, and any body without a "response" object, leaves
		// responseJson null. Callers must handle null.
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
					// getJSONObject throws JSONException when an entry is not an object. That
					// exception leaves the constructor, which declares it.
					JSONObject message = messageArray.getJSONObject(i);
					m_2.b(message, "it.getJSONObject(i)");
					this.messages.add(message);
				}

			}
		}
	}

	public JSONObject getResponseJson() {
		return responseJson;
	  }


	
}
