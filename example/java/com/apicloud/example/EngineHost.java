package com.apicloud.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * The engine's part, under Robolectric: the window, the modules and delegates named in the app's
 * module.json, the app config, and JavaScript calls with their callbacks, one line each.
 */
public class EngineHost {
	public final Activity activity;
	public final UZWebView webView;
	/** Every callback so far: "module.method success|error json". */
	public final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
	/** The ret part of each callback, in the same order. */
	public final List<JSONObject> results = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final Map<String, JSONObject> entries = new HashMap<String, JSONObject>();
	private final Map<String, UZModule> modules = new HashMap<String, UZModule>();
	private final List<ApplicationDelegate> delegates = new ArrayList<ApplicationDelegate>();

	/** Opens the window and reads the app's module.json. */
	public EngineHost() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		webView = new UZWebView(activity);
		JSONArray list = new JSONArray(read(activity.getAssets().open("module.json")));
		for (int i = 0; i < list.length(); i++) {
			JSONObject entry = list.getJSONObject(i);
			entries.put(entry.getString("name"), entry);
			if (entry.has("delegate")) {
				delegates.add((ApplicationDelegate) Class.forName(entry.getString("delegate"))
						.getConstructor().newInstance());
			}
		}
	}

	/** Starts the app: every delegate's start hooks, with the app config at configPath. */
	public EngineHost start(String configPath) throws Exception {
		AppInfo appInfo = new AppInfo(new FileInputStream(configPath));
		for (ApplicationDelegate delegate : delegates) {
			delegate.onApplicationCreate(activity.getApplicationContext());
			delegate.onApplicationCreate(activity.getApplicationContext(), appInfo);
			delegate.onActivityResume(activity);
		}
		return this;
	}

	/** Pauses and finishes the window, as the engine tells the delegates. */
	public void close() {
		for (ApplicationDelegate delegate : delegates) {
			delegate.onActivityPause(activity);
			delegate.onActivityFinish(activity);
		}
	}

	/** Calls module.method(param, callback) as JavaScript does; the module's own exceptions pass through. */
	public void call(final String module, final String method, JSONObject param) throws Exception {
		UZModule instance = module(module);
		Method js = instance.getClass().getMethod("jsmethod_" + method, UZModuleContext.class);
		if (!js.isAnnotationPresent(UzJavascriptMethod.class)) {
			throw new NoSuchMethodException(method + " is no JavaScript method");
		}
		UZModuleContext context = new UZModuleContext(param, activity) {
			@Override
			protected void onAnswer(boolean success, JSONObject ret, JSONObject err) {
				String line = module + "." + method + (success ? " success " + ret : " error " + ret + " " + err);
				System.out.println(line);
				results.add(ret);
				answers.add(line);
			}
		};
		try {
			js.invoke(instance, context);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	/** The module of that JavaScript name, made once with the window's UZWebView. */
	public UZModule module(String name) throws Exception {
		if (!modules.containsKey(name)) {
			modules.put(name, (UZModule) Class.forName(entries.get(name).getString("class"))
					.getConstructor(UZWebView.class).newInstance(webView));
		}
		return modules.get(name);
	}

	/** The newest callback as JSON (its ret part). */
	public JSONObject last() {
		return results.get(results.size() - 1);
	}

	/** Lets the main looper run until done holds or millis pass; true when done holds. */
	public static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** Waits until there are count callbacks. */
	public boolean awaitAnswers(int count, long millis) throws InterruptedException {
		return idleUntil(() -> answers.size() >= count, millis);
	}

	static String read(InputStream in) throws Exception {
		try (InputStream stream = in) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
