/*
 * JNI side of com.quaretor.convert.LameConvertHelper: LAME's version, and a WAV file (16-bit
 * PCM, read per its 44-byte header) encoded to MP3 with libmp3lame.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>
#include <lame/lame.h>

JNIEXPORT jstring JNICALL
Java_com_quaretor_convert_LameConvertHelper_getLameVersion(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, get_lame_version());
}

static uint32_t le32(const unsigned char *p)
{
	return p[0] | (p[1] << 8) | (p[2] << 16) | ((uint32_t) p[3] << 24);
}

static void convert(const char *wav_path, const char *mp3_path)
{
	FILE *wav = fopen(wav_path, "rb");
	if (wav == NULL) {
		return;
	}
	FILE *mp3 = fopen(mp3_path, "wb");
	if (mp3 == NULL) {
		fclose(wav);
		return;
	}
	unsigned char header[44];
	if (fread(header, 1, sizeof header, wav) == sizeof header) {
		int channels = header[22] | (header[23] << 8);
		uint32_t rate = le32(header + 24);
		uint32_t remaining = le32(header + 40);
		lame_t lame = lame_init();
		lame_set_in_samplerate(lame, rate);
		lame_set_num_channels(lame, channels);
		lame_set_mode(lame, channels == 1 ? MONO : JOINT_STEREO);
		lame_init_params(lame);

		short pcm[4096];
		unsigned char out[8192 + 7200];
		size_t n;
		while (remaining > 0 && (n = fread(pcm, 2, remaining / 2 < 4096 ? remaining / 2 : 4096, wav)) > 0) {
			int frames = channels == 1 ? (int) n : (int) n / 2;
			int bytes = channels == 1
					? lame_encode_buffer(lame, pcm, pcm, frames, out, sizeof out)
					: lame_encode_buffer_interleaved(lame, pcm, frames, out, sizeof out);
			if (bytes > 0) {
				fwrite(out, 1, bytes, mp3);
			}
			remaining -= n * 2;
		}
		int bytes = lame_encode_flush(lame, out, sizeof out);
		if (bytes > 0) {
			fwrite(out, 1, bytes, mp3);
		}
		lame_close(lame);
	}
	fclose(mp3);
	fclose(wav);
}

JNIEXPORT void JNICALL
Java_com_quaretor_convert_LameConvertHelper_convertmp3(JNIEnv *env, jclass cls, jstring wav, jstring mp3)
{
	const char *wav_path = (*env)->GetStringUTFChars(env, wav, NULL);
	const char *mp3_path = (*env)->GetStringUTFChars(env, mp3, NULL);
	convert(wav_path, mp3_path);
	(*env)->ReleaseStringUTFChars(env, wav, wav_path);
	(*env)->ReleaseStringUTFChars(env, mp3, mp3_path);
}
