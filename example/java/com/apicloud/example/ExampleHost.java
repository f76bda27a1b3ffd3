package com.apicloud.example;

import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The example: starts the app with example/config.xml and runs the JavaScript calls of the calls
 * file (system property "calls", a JSON array of {module, method, param}), printing each
 * callback on one line. Run it with: mvn test -Dtest=ExampleHost [-Dcalls=path]
 */
@RunWith(HostRunner.class)
public class ExampleHost {

	@Test
	public void runCalls() throws Exception {
		EngineHost host = new EngineHost().start("example/config.xml");
		JSONArray calls = new JSONArray(EngineHost.read(new FileInputStream(System.getProperty("calls"))));
		for (int i = 0; i < calls.length(); i++) {
			JSONObject call = calls.getJSONObject(i);
			JSONObject param = call.has("param") ? call.getJSONObject("param") : new JSONObject();
			String name = call.getString("module") + "." + call.getString("method");
			System.out.println("call " + name + " " + param);
			try {
				host.call(call.getString("module"), call.getString("method"), param);
			} catch (Exception e) {
				System.out.println(name + " threw " + e);
			}
			// late callbacks: wait a bounded time until one more answer arrives
			host.awaitAnswers(host.answers.size() + 1, 3000);
		}
		host.close();
	}
}
