/*
 * Stand-in for the native decoder library qzAudio (libqzAudio.so), which can't be had.
 * It is not a codec: mainThread opens the station's URL through java.net.URL, reads a RIFF/WAVE
 * 16-bit PCM header and then passes the PCM bytes that follow to readPCM through a small buffer.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>

#define PCM_BUFFER_SIZE 8192

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed = PTHREAD_COND_INITIALIZER;
static unsigned char pcm[PCM_BUFFER_SIZE];
static int pcmStart, pcmCount;
static int sampleRate, channels, executeFlag, stopRequested;

/* Reads up to len bytes of the stream into dst; returns the count, 0 at the end or on an error. */
static int readStream(JNIEnv *env, jobject in, jmethodID read, jbyteArray chunk, unsigned char *dst, int len) {
	jint n = (*env)->CallIntMethod(env, in, read, chunk, 0, len);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return 0;
	}
	if (n <= 0) {
		return 0;
	}
	(*env)->GetByteArrayRegion(env, chunk, 0, n, (jbyte *) dst);
	return n;
}

/* Reads exactly len bytes (len at most 4096, or dst NULL to skip them); returns 0 at an early end. */
static int readFully(JNIEnv *env, jobject in, jmethodID read, jbyteArray chunk, unsigned char *dst, int len) {
	unsigned char skipped[4096];
	while (len > 0) {
		int want = len > 4096 ? 4096 : len;
		int n = readStream(env, in, read, chunk, dst != NULL ? dst : skipped, want);
		if (n == 0) {
			return 0;
		}
		if (dst != NULL) {
			dst += n;
		}
		len -= n;
	}
	return 1;
}

static unsigned int le(const unsigned char *p, int bytes) {
	unsigned int value = 0;
	while (bytes-- > 0) {
		value = (value << 8) | p[bytes];
	}
	return value;
}

/* Finds the "fmt " and "data" chunks; leaves the stream at the first PCM byte. */
static int readHeader(JNIEnv *env, jobject in, jmethodID read, jbyteArray chunk) {
	unsigned char head[16];
	if (!readFully(env, in, read, chunk, head, 12) || memcmp(head, "RIFF", 4) != 0 || memcmp(head + 8, "WAVE", 4) != 0) {
		return 0;
	}
	while (readFully(env, in, read, chunk, head, 8)) {
		unsigned int size = le(head + 4, 4);
		if (memcmp(head, "data", 4) == 0) {
			return sampleRate > 0;
		}
		if (memcmp(head, "fmt ", 4) == 0 && size >= 16) {
			if (!readFully(env, in, read, chunk, head, 16)) {
				return 0;
			}
			pthread_mutex_lock(&lock);
			channels = le(head + 2, 2);
			sampleRate = le(head + 4, 4);
			pthread_mutex_unlock(&lock);
			size -= 16;
		}
		if (!readFully(env, in, read, chunk, NULL, size + (size & 1))) {
			return 0;
		}
	}
	return 0;
}

static int locked(int *value) {
	pthread_mutex_lock(&lock);
	int copy = *value;
	pthread_mutex_unlock(&lock);
	return copy;
}

JNIEXPORT void JNICALL Java_com_qz_qzAudio_mainThread(JNIEnv *env, jobject thiz, jstring url) {
	jfieldID stopped = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "stopped", "Z");
	pthread_mutex_lock(&lock);
	pcmStart = pcmCount = sampleRate = channels = 0;
	/* A stop that came before this thread started still counts. */
	stopRequested = (*env)->GetBooleanField(env, thiz, stopped);
	executeFlag = 1;
	pthread_mutex_unlock(&lock);

	jclass urlClass = (*env)->FindClass(env, "java/net/URL");
	jobject urlObject = (*env)->NewObject(env, urlClass, (*env)->GetMethodID(env, urlClass, "<init>", "(Ljava/lang/String;)V"), url);
	jobject in = (*env)->ExceptionCheck(env) ? NULL
			: (*env)->CallObjectMethod(env, urlObject, (*env)->GetMethodID(env, urlClass, "openStream", "()Ljava/io/InputStream;"));
	if ((*env)->ExceptionCheck(env) || in == NULL) {
		(*env)->ExceptionDescribe(env);
		pthread_mutex_lock(&lock);
		executeFlag = 0;
		pthread_mutex_unlock(&lock);
		return;
	}
	jclass streamClass = (*env)->FindClass(env, "java/io/InputStream");
	jmethodID read = (*env)->GetMethodID(env, streamClass, "read", "([BII)I");
	jbyteArray chunk = (*env)->NewByteArray(env, 4096);
	unsigned char bytes[4096];

	if (readHeader(env, in, read, chunk)) {
		pthread_mutex_lock(&lock);
		executeFlag = 2;
		pthread_mutex_unlock(&lock);
		int n;
		while (!locked(&stopRequested) && (n = readStream(env, in, read, chunk, bytes, sizeof(bytes))) > 0) {
			int done = 0;
			pthread_mutex_lock(&lock);
			while (done < n && !stopRequested) {
				if (pcmCount == PCM_BUFFER_SIZE) {
					pthread_cond_wait(&changed, &lock);
					continue;
				}
				pcm[(pcmStart + pcmCount) % PCM_BUFFER_SIZE] = bytes[done++];
				pcmCount++;
			}
			pthread_mutex_unlock(&lock);
		}
		/* The stream has ended: keep flag 2 until readPCM has handed on every buffered byte, or a stop. */
		pthread_mutex_lock(&lock);
		while (pcmCount > 0 && !stopRequested) {
			pthread_cond_wait(&changed, &lock);
		}
		pthread_mutex_unlock(&lock);
	}
	(*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, streamClass, "close", "()V"));
	(*env)->ExceptionClear(env);
	pthread_mutex_lock(&lock);
	executeFlag = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_qz_qzAudio_readPCM(JNIEnv *env, jobject thiz, jbyteArray array, jint len) {
	unsigned char bytes[PCM_BUFFER_SIZE];
	int n = 0;
	pthread_mutex_lock(&lock);
	while (n < len && n < pcmCount) {
		bytes[n] = pcm[(pcmStart + n) % PCM_BUFFER_SIZE];
		n++;
	}
	pcmStart = (pcmStart + n) % PCM_BUFFER_SIZE;
	pcmCount -= n;
	pthread_cond_broadcast(&changed);
	pthread_mutex_unlock(&lock);
	if (n == 0) {
		return -1;
	}
	(*env)->SetByteArrayRegion(env, array, 0, n, (jbyte *) bytes);
	return n;
}

JNIEXPORT void JNICALL Java_com_qz_qzAudio_stopPlayer(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&lock);
	stopRequested = 1;
	pthread_cond_broadcast(&changed);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_qz_qzAudio_getSampleRate(JNIEnv *env, jobject thiz) {
	return locked(&sampleRate);
}

JNIEXPORT jint JNICALL Java_com_qz_qzAudio_getChannels(JNIEnv *env, jobject thiz) {
	return locked(&channels);
}

JNIEXPORT jint JNICALL Java_com_qz_qzAudio_getThreadExecuteFlag(JNIEnv *env, jobject thiz) {
	return locked(&executeFlag);
}

JNIEXPORT void JNICALL Java_com_qz_qzAudio_setJNIEnv(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_qz_qzAudio_test(JNIEnv *env, jobject thiz) {
}
