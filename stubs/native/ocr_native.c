/*
 * Stand-in for the plug-in's native OCR library libNative.so
 * (com.qh.mse.answer.ocr.OCRPredictorNative.init/forward/destory). The real library runs an
 * on-device model; this one hands recognition to Tesseract (Debian's libtesseract, languages
 * chi_sim+eng) and returns its text lines in the record layout that NativeOcrPredictor.detect
 * parses: point count (4), id count, score (confidence/100), the 4 corners, then the ids of the
 * line's characters in the label list that init was given.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <tesseract/capi.h>

typedef struct {
    TessBaseAPI *api;
    char **labels;
    int label_count;
} Ctx;

static char *dup_line(const char *s, size_t n) {
    char *r = malloc(n + 1);
    memcpy(r, s, n);
    r[n] = 0;
    return r;
}

JNIEXPORT jlong JNICALL Java_com_qh_mse_answer_ocr_OCRPredictorNative_init(
        JNIEnv *env, jobject self, jstring model, jstring labelPath, jstring labelFile, jint threads, jstring mode) {
    const char *path = (*env)->GetStringUTFChars(env, labelPath, NULL);
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, labelPath, path);
    if (!f) return 0;
    Ctx *ctx = calloc(1, sizeof(Ctx));
    char line[64];
    int cap = 0;
    while (fgets(line, sizeof line, f)) {
        size_t n = strcspn(line, "\r\n");
        if (ctx->label_count == cap) {
            cap = cap ? cap * 2 : 1024;
            ctx->labels = realloc(ctx->labels, cap * sizeof(char *));
        }
        ctx->labels[ctx->label_count++] = dup_line(line, n);
    }
    fclose(f);
    ctx->api = TessBaseAPICreate();
    if (TessBaseAPIInit3(ctx->api, NULL, "chi_sim+eng") != 0) {
        TessBaseAPIDelete(ctx->api);
        free(ctx);
        return 0;
    }
    TessBaseAPISetPageSegMode(ctx->api, PSM_AUTO);
    return (jlong) (intptr_t) ctx;
}

/* index of the UTF-8 character at s (length n) in the label list, or -1 */
static int label_id(Ctx *ctx, const char *s, int n) {
    for (int i = 0; i < ctx->label_count; i++) {
        if ((int) strlen(ctx->labels[i]) == n && memcmp(ctx->labels[i], s, n) == 0) return i;
    }
    return -1;
}

static int utf8_len(unsigned char c) {
    return c < 0x80 ? 1 : c < 0xE0 ? 2 : c < 0xF0 ? 3 : 4;
}

JNIEXPORT jfloatArray JNICALL Java_com_qh_mse_answer_ocr_OCRPredictorNative_forward(
        JNIEnv *env, jobject self, jlong handle, jfloatArray buf, jfloatArray shape, jobject bmp) {
    Ctx *ctx = (Ctx *) (intptr_t) handle;
    if (!ctx) return (*env)->NewFloatArray(env, 0);
    /* shape is 1, height, width, channels: an HWC tensor of normalised values */
    jfloat dims[4];
    (*env)->GetFloatArrayRegion(env, shape, 0, 4, dims);
    int h = (int) dims[1], w = (int) dims[2], c = (int) dims[3];
    jsize len = (*env)->GetArrayLength(env, buf);
    if (h <= 0 || w <= 0 || c <= 0 || len < (jsize) h * w * c) return (*env)->NewFloatArray(env, 0);
    jfloat *px = (*env)->GetFloatArrayElements(env, buf, NULL);
    /* undo the per-channel normalisation by stretching each channel back to 0..255 */
    float lo[4] = {1e30f, 1e30f, 1e30f, 1e30f}, hi[4] = {-1e30f, -1e30f, -1e30f, -1e30f};
    int cc = c > 4 ? 4 : c;
    for (int i = 0; i < h * w; i++)
        for (int k = 0; k < cc; k++) {
            float v = px[i * c + k];
            if (v < lo[k]) lo[k] = v;
            if (v > hi[k]) hi[k] = v;
        }
    unsigned char *gray = malloc((size_t) w * h);
    for (int i = 0; i < h * w; i++) {
        float sum = 0;
        for (int k = 0; k < cc; k++) {
            float span = hi[k] - lo[k];
            sum += span > 0 ? (px[i * c + k] - lo[k]) * 255.0f / span : 255.0f;
        }
        gray[i] = (unsigned char) (sum / cc);
    }
    (*env)->ReleaseFloatArrayElements(env, buf, px, JNI_ABORT);

    TessBaseAPISetImage(ctx->api, gray, w, h, 1, w);
    TessBaseAPISetSourceResolution(ctx->api, 96);
    size_t cap = 1024, n = 0;
    float *out = malloc(cap * sizeof(float));
    if (TessBaseAPIRecognize(ctx->api, NULL) == 0) {
        TessResultIterator *it = TessBaseAPIGetIterator(ctx->api);
        if (it) {
            TessPageIterator *pit = TessResultIteratorGetPageIterator(it);
            do {
                char *text = TessResultIteratorGetUTF8Text(it, RIL_TEXTLINE);
                int l, t, r, b;
                if (!text || !TessPageIteratorBoundingBox(pit, RIL_TEXTLINE, &l, &t, &r, &b)) {
                    TessDeleteText(text);
                    continue;
                }
                float conf = TessResultIteratorConfidence(it, RIL_TEXTLINE) / 100.0f;
                size_t tl = strlen(text);
                if (n + 11 + tl >= cap) {
                    cap = (n + 11 + tl) * 2;
                    out = realloc(out, cap * sizeof(float));
                }
                size_t head = n;
                int ids = 0;
                n += 11;
                for (size_t i = 0; i < tl;) {
                    int cl = utf8_len((unsigned char) text[i]);
                    int id = label_id(ctx, text + i, cl);
                    if (id >= 0) {
                        out[n++] = (float) id;
                        ids++;
                    }
                    i += cl;
                }
                TessDeleteText(text);
                if (ids == 0) {
                    n = head;
                    continue;
                }
                float rec[11] = {4, (float) ids, conf, l, t, r, t, r, b, l, b};
                memcpy(out + head, rec, sizeof rec);
            } while (TessResultIteratorNext(it, RIL_TEXTLINE));
            TessResultIteratorDelete(it);
        }
    }
    TessBaseAPIClear(ctx->api);
    free(gray);
    jfloatArray result = (*env)->NewFloatArray(env, (jsize) n);
    (*env)->SetFloatArrayRegion(env, result, 0, (jsize) n, out);
    free(out);
    return result;
}

JNIEXPORT void JNICALL Java_com_qh_mse_answer_ocr_OCRPredictorNative_destory(JNIEnv *env, jobject self, jlong handle) {
    Ctx *ctx = (Ctx *) (intptr_t) handle;
    if (!ctx) return;
    TessBaseAPIEnd(ctx->api);
    TessBaseAPIDelete(ctx->api);
    for (int i = 0; i < ctx->label_count; i++) free(ctx->labels[i]);
    free(ctx->labels);
    free(ctx);
}
