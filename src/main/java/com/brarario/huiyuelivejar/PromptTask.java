/*
 * Each task, when run, gets the FaceEngineManager for its activity and plays one fixed name from
 * ResourceUtils' music map through it, and the subclasses differ only in that name. The Again
 * classes add nothing to their parents, so a repeat plays the same sound as the first prompt and
 * differs only in its type.
 */
package com.brarario.huiyuelivejar;

/**
 * Plays an action's prompt sound (a name of ResourceUtils' music map) while MainActivity shows
 * its text. A repeat task plays its action's prompt again.
 */
abstract class PromptTask implements Runnable {
	private final MainActivity activity;
	private final String sound;

	PromptTask(MainActivity activity, String sound) {
		this.activity = activity;
		this.sound = sound;
	}

	@Override
	public void run() {
		// getInstance makes a new manager when its activity differs from the one held, and a new
		// manager has no pool until init, so this does nothing unless init ran for this same
		// activity.
		FaceEngineManager.getInstance(activity).play(sound);
	}
}

class OpenMouthTask extends PromptTask {
	OpenMouthTask(MainActivity activity) {
		// The name must have been a key of the music map when init ran; play skips a name it did
		// not load, without an error.
		super(activity, "openclosemouth");
	}
}

class BlinkTask extends PromptTask {
	BlinkTask(MainActivity activity) {
		super(activity, "zhayan");
	}
}

class ShakeTask extends PromptTask {
	ShakeTask(MainActivity activity) {
		super(activity, "leftrightyaotou");
	}
}

class LeftShakeTask extends PromptTask {
	LeftShakeTask(MainActivity activity) {
		super(activity, "zuoyaotou");
	}
}

class RightShakeTask extends PromptTask {
	RightShakeTask(MainActivity activity) {
		super(activity, "youyaotou");
	}
}

class HeadUpTask extends PromptTask {
	HeadUpTask(MainActivity activity) {
		super(activity, "yangtou");
	}
}

class NodTask extends PromptTask {
	NodTask(MainActivity activity) {
		super(activity, "diantou");
	}
}

class UpDownNodTask extends PromptTask {
	UpDownNodTask(MainActivity activity) {
		super(activity, "updownhead");
	}
}

/**
 * Since this extends OpenMouthTask, an instanceof test against the parent type also matches the
 * repeat.
 */
class OpenMouthAgainTask extends OpenMouthTask {
	OpenMouthAgainTask(MainActivity activity) {
		super(activity);
	}
}

class BlinkAgainTask extends BlinkTask {
	BlinkAgainTask(MainActivity activity) {
		super(activity);
	}
}

class ShakeAgainTask extends ShakeTask {
	ShakeAgainTask(MainActivity activity) {
		super(activity);
	}
}

class LeftShakeAgainTask extends LeftShakeTask {
	LeftShakeAgainTask(MainActivity activity) {
		super(activity);
	}
}

class RightShakeAgainTask extends RightShakeTask {
	RightShakeAgainTask(MainActivity activity) {
		super(activity);
	}
}

class HeadUpAgainTask extends HeadUpTask {
	HeadUpAgainTask(MainActivity activity) {
		super(activity);
	}
}

class NodAgainTask extends NodTask {
	NodAgainTask(MainActivity activity) {
		super(activity);
	}
}
