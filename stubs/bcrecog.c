/*
 * Stand-in for libbcrecog, the native recognition engine of com.pelrofen.nativelib.BusinessCertificate,
 * which can't be had. It cannot read pixels: it reads the card's text from its input (the bytes handed
 * to recognizeCardData, or the file at the path handed to recognizeCardJpg) as UTF-8 text lines:
 *   line 1:          the card type that the engine finds, e.g. 23
 *   each line after: <line type> <pos0> <pos1> <pos2> <pos3> <text>
 * and fills the ResultCard with them. It can grant no licence: init and initByFD always refuse.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CARD_ERROR_MEMORY_POINTER (-1)
#define CARD_NOT_RECOGNIZABLE (-4)
#define FIND_NO_TEXT_LINE_IN_CARD (-5)
#define ERROR_SERIAL_NUMBER (-100)

struct item {
    int type;
    int pos[4];
    const char *text;
};

JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_BusinessCertificate_init(JNIEnv *env, jclass cls, jstring param)
{
    return ERROR_SERIAL_NUMBER;
}

JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_BusinessCertificate_initByFD(JNIEnv *env, jclass cls,
        jobject context, jobject fd, jlong offset, jlong len, jstring param)
{
    return ERROR_SERIAL_NUMBER;
}

JNIEXPORT void JNICALL Java_com_pelrofen_nativelib_BusinessCertificate_destroy(JNIEnv *env, jclass cls)
{
}

static jstring utf8_string(JNIEnv *env, const char *text)
{
    const jsize len = (jsize) strlen(text);
    jbyteArray bytes = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, bytes, 0, len, (const jbyte *) text);
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, stringClass, "<init>", "([BLjava/lang/String;)V");
    return (*env)->NewObject(env, stringClass, ctor, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

static void fill_card(JNIEnv *env, jobject card, int cardType, const struct item *items, int count)
{
    jclass itemClass = (*env)->FindClass(env, "com/pelrofen/nativelib/BusinessCertificate$ResultItem");
    jmethodID ctor = (*env)->GetMethodID(env, itemClass, "<init>", "()V");
    jfieldID typeField = (*env)->GetFieldID(env, itemClass, "pLineType", "I");
    jfieldID textField = (*env)->GetFieldID(env, itemClass, "pLineText", "Ljava/lang/String;");
    jfieldID posField = (*env)->GetFieldID(env, itemClass, "pLinePos", "[I");
    jobjectArray array = (*env)->NewObjectArray(env, count, itemClass, NULL);
    for (int i = 0; i < count; i++) {
        jobject item = (*env)->NewObject(env, itemClass, ctor);
        jintArray pos = (*env)->NewIntArray(env, 4);
        (*env)->SetIntArrayRegion(env, pos, 0, 4, (const jint *) items[i].pos);
        (*env)->SetIntField(env, item, typeField, items[i].type);
        (*env)->SetObjectField(env, item, textField, utf8_string(env, items[i].text));
        (*env)->SetObjectField(env, item, posField, pos);
        (*env)->SetObjectArrayElement(env, array, i, item);
        (*env)->DeleteLocalRef(env, item);
    }
    jclass cardClass = (*env)->GetObjectClass(env, card);
    (*env)->SetObjectField(env, card, (*env)->GetFieldID(env, cardClass, "items",
            "[Lcom/pelrofen/nativelib/BusinessCertificate$ResultItem;"), array);
    (*env)->SetIntField(env, card, (*env)->GetFieldID(env, cardClass, "iLineNum", "I"), count);
    (*env)->SetIntField(env, card, (*env)->GetFieldID(env, cardClass, "cardType", "I"), cardType);
}

/* Reads the card from text (NUL-terminated, changed in place) into card. */
static jint recognize(JNIEnv *env, char *text, jobject card)
{
    int lineCount = 1;
    for (const char *p = text; *p; p++) {
        lineCount += (*p == '\n');
    }
    struct item *items = malloc(lineCount * sizeof *items);
    int cardType, used = 0, count = 0;
    char *line = text;
    for (int n = 0; line != NULL; n++) {
        char *next = strchr(line, '\n');
        if (next != NULL) {
            *next++ = '\0';
        }
        const size_t len = strlen(line);
        if (len > 0 && line[len - 1] == '\r') {
            line[len - 1] = '\0';
        }
        if (n == 0) {
            if (sscanf(line, "%d %n", &cardType, &used) != 1 || line[used] != '\0') {
                free(items);
                return CARD_NOT_RECOGNIZABLE;
            }
        } else {
            struct item *it = &items[count];
            if (sscanf(line, "%d %d %d %d %d%n", &it->type, &it->pos[0], &it->pos[1], &it->pos[2], &it->pos[3],
                    &used) == 5) {
                it->text = line + used + (line[used] == ' ');
                count++;
            }
        }
        line = next;
    }
    if (count == 0) {
        free(items);
        return FIND_NO_TEXT_LINE_IN_CARD;
    }
    fill_card(env, card, cardType, items, count);
    free(items);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_BusinessCertificate_recognizeCardData(JNIEnv *env, jclass cls,
        jbyteArray data, jobject card, jint cardType)
{
    if (data == NULL || card == NULL) {
        return CARD_ERROR_MEMORY_POINTER;
    }
    const jsize len = (*env)->GetArrayLength(env, data);
    char *text = malloc(len + 1);
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) text);
    text[len] = '\0';
    const jint ret = recognize(env, text, card);
    free(text);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_BusinessCertificate_recognizeCardJpg(JNIEnv *env, jclass cls,
        jstring path, jobject card, jint cardType)
{
    if (path == NULL || card == NULL) {
        return CARD_ERROR_MEMORY_POINTER;
    }
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (file == NULL) {
        return CARD_ERROR_MEMORY_POINTER;
    }
    size_t size = 0, capacity = 4096, got;
    char *text = malloc(capacity);
    while ((got = fread(text + size, 1, capacity - size - 1, file)) > 0) {
        size += got;
        if (capacity - size - 1 == 0) {
            text = realloc(text, capacity *= 2);
        }
    }
    fclose(file);
    text[size] = '\0';
    const jint ret = recognize(env, text, card);
    free(text);
    return ret;
}
