/*
 * STAND-IN for the native load-testing host (not part of this project).
 *
 * The host embeds the JVM and implements the `native` methods of Variant2, SafeArray2,
 * ReplayData, AnalyzeData and NativeLogger. This small JNI library does the same over plain
 * in-memory tables so that the Java code can run here: VARIANTs, SAFEARRAYs and the host's
 * per-call data are objects behind int handles (0 = none). The natives of
 * com.melsaro.ws.host.Host let the host examples create and fill that data and read back what
 * the Java side wrote. NativeLogger writes to standard error; its levels come from the
 * environment variables HOST_LOG_LEVEL (user log) and HOST_LOG_LEVEL_INTERNAL (0 all .. 6 off).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum { VT_EMPTY = 0, VT_I2 = 2, VT_I4 = 3, VT_R4 = 4, VT_R8 = 5, VT_DATE = 7, VT_BSTR = 8,
       VT_DISPATCH = 9, VT_BOOL = 11, VT_VARIANT = 12, VT_UI1 = 17, VT_ARRAY = 0x2000,
       VT_BYREF = 0x4000 };
enum { K_VARIANT = 1, K_ARRAY, K_DATA };

typedef struct { short vt; int l; double d; char *s; int ref; } Variant;
typedef struct { short vt; int dims; int lb[2], n[2]; int *cells; char **strs; } Array;
typedef struct Entry { char *list, *a, *b, *c; struct Entry *next; } Entry;
typedef struct { Entry *first; } Data;

static struct { int kind; void *p; } *objs;
static int nobjs;

static int put_obj(int kind, void *p) {
    int h;
    for (h = 1; h < nobjs && objs[h].kind; h++) ;
    if (h >= nobjs) {
        int n = nobjs ? nobjs * 2 : 64;
        objs = realloc(objs, n * sizeof *objs);
        memset(objs + nobjs, 0, (n - nobjs) * sizeof *objs);
        nobjs = n;
    }
    objs[h].kind = kind; objs[h].p = p;
    return h;
}
static void *get_obj(int kind, int h) {
    return (h > 0 && h < nobjs && objs[h].kind == kind) ? objs[h].p : NULL;
}
static void fail(JNIEnv *env, const char *msg) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/RuntimeException"), msg);
}
static char *dup_j(JNIEnv *env, jstring s) {
    const char *c; char *r;
    if (!s) return NULL;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}
static jstring new_j(JNIEnv *env, const char *s) { return s ? (*env)->NewStringUTF(env, s) : NULL; }
static char *dup_c(const char *s) { return s ? strdup(s) : NULL; }

/* ---------------- VARIANT ---------------- */
static Variant *var(JNIEnv *env, int h) {
    Variant *v = get_obj(K_VARIANT, h);
    if (!v) fail(env, "bad VARIANT handle");
    return v;
}
static void array_free(int h);
static int array_copy(int h);
static void var_clear(Variant *v) {
    if ((v->vt & VT_ARRAY) && !(v->vt & VT_BYREF)) array_free(v->ref);
    free(v->s);
    memset(v, 0, sizeof *v);
}
static int var_new(void) { return put_obj(K_VARIANT, calloc(1, sizeof(Variant))); }
static void var_copy(Variant *to, const Variant *from) {
    Variant tmp = *from;
    if (to == from) return;
    var_clear(to);
    tmp.s = dup_c(from->s);
    if ((from->vt & VT_ARRAY) && !(from->vt & VT_BYREF)) tmp.ref = array_copy(from->ref);
    *to = tmp;
}
/* a by-reference variant reads through to its target */
static Variant *deref(JNIEnv *env, int h) {
    Variant *v = var(env, h);
    if (v && v->vt == (VT_BYREF | VT_VARIANT)) v = var(env, v->ref);
    return v;
}

#define VFN(ret, name) JNIEXPORT ret JNICALL Java_com_melsaro_ws_Variant2_##name
VFN(jint, CreateVariant)(JNIEnv *env, jclass c) { return var_new(); }
VFN(void, clear0)(JNIEnv *env, jclass c, jint h) { Variant *v = var(env, h); if (v) var_clear(v); }
VFN(void, dispose0)(JNIEnv *env, jclass c, jint h) {
    Variant *v = var(env, h);
    if (v) { var_clear(v); free(v); objs[h].kind = 0; }
}
VFN(jint, lVal0)(JNIEnv *env, jclass c, jint h) { Variant *v = deref(env, h); return v ? v->l : 0; }
VFN(jshort, iVal0)(JNIEnv *env, jclass c, jint h) { Variant *v = deref(env, h); return v ? (jshort)v->l : 0; }
VFN(jint, ui1Val0)(JNIEnv *env, jclass c, jint h) { Variant *v = deref(env, h); return v ? (v->l & 0xff) : 0; }
VFN(jfloat, fltVal0)(JNIEnv *env, jclass c, jint h) { Variant *v = deref(env, h); return v ? (jfloat)v->d : 0; }
VFN(jdouble, dblVal0)(JNIEnv *env, jclass c, jint h) { Variant *v = deref(env, h); return v ? v->d : 0; }
VFN(jdouble, dateIntVal0)(JNIEnv *env, jclass c, jint h) { Variant *v = deref(env, h); return v ? v->d : 0; }
VFN(jboolean, boolVal0)(JNIEnv *env, jclass c, jint h) { Variant *v = deref(env, h); return v && v->l; }
VFN(jstring, bstrVal0)(JNIEnv *env, jclass c, jint h) { Variant *v = deref(env, h); return v ? new_j(env, v->s) : NULL; }
VFN(jint, pvarVal0)(JNIEnv *env, jclass c, jint h) { Variant *v = var(env, h); return v ? v->ref : 0; }
VFN(jint, pdispVal0)(JNIEnv *env, jclass c, jint h) { Variant *v = var(env, h); return v && v->vt == VT_DISPATCH ? h : 0; }
VFN(jint, parray0)(JNIEnv *env, jclass c, jint h) { Variant *v = deref(env, h); return v ? v->ref : 0; }
VFN(jint, pparray0)(JNIEnv *env, jclass c, jint h) { Variant *v = var(env, h); return v ? v->ref : 0; }
VFN(jshort, getVartype)(JNIEnv *env, jclass c, jint h) { Variant *v = var(env, h); return v ? v->vt : 0; }

static void set_num(JNIEnv *env, int h, short vt, int l, double d) {
    Variant *v = var(env, h);
    if (!v) return;
    var_clear(v);
    v->vt = vt; v->l = l; v->d = d;
}
VFN(void, set0)(JNIEnv *env, jclass c, jint h, jint val) { set_num(env, h, VT_I4, val, val); }
VFN(void, set1)(JNIEnv *env, jclass c, jint h, jshort val) { set_num(env, h, VT_I2, val, val); }
VFN(void, set3)(JNIEnv *env, jclass c, jint h, jfloat val) { set_num(env, h, VT_R4, 0, val); }
VFN(void, set4)(JNIEnv *env, jclass c, jint h, jdouble val) { set_num(env, h, VT_R8, 0, val); }
VFN(void, set5)(JNIEnv *env, jclass c, jint h, jboolean val) { set_num(env, h, VT_BOOL, val ? 1 : 0, 0); }
/* a signed byte is kept as VT_I2, a long as VT_R8: the nearest types Variant2.toObject reads */
VFN(void, set6)(JNIEnv *env, jclass c, jint h, jbyte val) { set_num(env, h, VT_I2, val, val); }
VFN(void, set7)(JNIEnv *env, jclass c, jint h, jlong val) { set_num(env, h, VT_R8, 0, (double)val); }
VFN(void, set8)(JNIEnv *env, jclass c, jint h, jdouble val) { set_num(env, h, VT_DATE, 0, val); }
static void set_str(JNIEnv *env, int h, short vt, jstring val) {
    Variant *v = var(env, h);
    if (!v) return;
    var_clear(v);
    v->vt = vt; v->s = dup_j(env, val);
}
VFN(void, set2)(JNIEnv *env, jclass c, jint h, jstring val) { set_str(env, h, VT_BSTR, val); }
VFN(void, i_1setComplexType)(JNIEnv *env, jclass c, jint h, jstring xml) { set_str(env, h, VT_DISPATCH, xml); }
VFN(jstring, i_1getComplexType)(JNIEnv *env, jclass c, jint h) { Variant *v = deref(env, h); return v ? new_j(env, v->s) : NULL; }
/* the variant takes the array over */
VFN(void, setArray0)(JNIEnv *env, jclass c, jint h, jint sa) {
    Variant *v = var(env, h);
    if (!v) return;
    var_clear(v);
    v->vt = VT_ARRAY | VT_VARIANT; v->ref = sa;
}

/* ---------------- SAFEARRAY ---------------- */
static Array *arr(JNIEnv *env, int h) {
    Array *a = get_obj(K_ARRAY, h);
    if (!a) fail(env, "bad SAFEARRAY handle");
    return a;
}
static Variant *cellv(Array *a, int k) { return objs[a->cells[k]].p; }
static int array_new(short vt, int dims, int n1, int n2) {
    Array *a = calloc(1, sizeof *a);
    int i, total = n1 * n2;
    a->vt = vt; a->dims = dims; a->n[0] = n1; a->n[1] = n2;
    if (vt == VT_BSTR) a->strs = calloc(total ? total : 1, sizeof(char *));
    else {
        a->cells = calloc(total ? total : 1, sizeof(int));
        for (i = 0; i < total; i++) a->cells[i] = var_new();
    }
    return put_obj(K_ARRAY, a);
}
static void array_free(int h) {
    Array *a = get_obj(K_ARRAY, h);
    int i, total;
    if (!a) return;
    total = a->n[0] * a->n[1];
    for (i = 0; i < total; i++) {
        if (a->strs) free(a->strs[i]);
        else { var_clear(cellv(a, i)); free(cellv(a, i)); objs[a->cells[i]].kind = 0; }
    }
    free(a->strs); free(a->cells); free(a);
    objs[h].kind = 0;
}
static int array_copy(int h) {
    Array *a = get_obj(K_ARRAY, h), *b;
    int i, r, total;
    if (!a) return 0;
    r = array_new(a->vt, a->dims, a->n[0], a->n[1]);
    b = objs[r].p;
    memcpy(b->lb, a->lb, sizeof a->lb);
    total = a->n[0] * a->n[1];
    for (i = 0; i < total; i++) {
        if (a->strs) b->strs[i] = dup_c(a->strs[i]);
        else var_copy(cellv(b, i), cellv(a, i));
    }
    return r;
}
/* indexes are absolute (lower bounds included); idx[0] is dimension 1, idx[1] dimension 2 */
static int cell(JNIEnv *env, Array *a, int i1, int i2) {
    int k1 = i1 - a->lb[0], k2 = a->dims > 1 ? i2 - a->lb[1] : 0;
    if (k1 < 0 || k1 >= a->n[0] || k2 < 0 || k2 >= a->n[1]) {
        fail(env, "SAFEARRAY index out of bounds");
        return -1;
    }
    return k2 * a->n[0] + k1;
}
static void get_el(JNIEnv *env, int sa, int vh, int i1, int i2) {
    Array *a = arr(env, sa);
    Variant *v = var(env, vh);
    int k;
    if (!a || !v || (k = cell(env, a, i1, i2)) < 0) return;
    if (a->strs) { var_clear(v); v->vt = VT_BSTR; v->s = dup_c(a->strs[k]); }
    else var_copy(v, cellv(a, k));
}
static void set_el(JNIEnv *env, int sa, int vh, int i1, int i2) {
    Array *a = arr(env, sa);
    Variant *v = var(env, vh);
    int k;
    if (!a || !v || (k = cell(env, a, i1, i2)) < 0) return;
    if (a->strs) { free(a->strs[k]); a->strs[k] = dup_c(v->s); }
    else var_copy(cellv(a, k), v);
}
static void set_bool(JNIEnv *env, int sa, jboolean b, int i1, int i2) {
    Array *a = arr(env, sa);
    int k;
    if (!a || (k = cell(env, a, i1, i2)) < 0 || a->strs) return;
    set_num(env, a->cells[k], VT_BOOL, b ? 1 : 0, 0);
}
static int idx_at(JNIEnv *env, jintArray idx, int i) {
    jint v = 0;
    if ((*env)->GetArrayLength(env, idx) > i) (*env)->GetIntArrayRegion(env, idx, i, 1, &v);
    return v;
}

#define SFN(ret, name) JNIEXPORT ret JNICALL Java_com_melsaro_ws_SafeArray2_##name
SFN(jint, CreateArray0)(JNIEnv *env, jclass c, jint cols) { return array_new(VT_VARIANT, 1, cols, 1); }
/* rows walk dimension 2 and columns dimension 1 */
SFN(jint, CreateArray1)(JNIEnv *env, jclass c, jint rows, jint cols) { return array_new(VT_VARIANT, 2, cols, rows); }
SFN(jint, getElement0)(JNIEnv *env, jclass c, jint sa, jint vh, jint i) { get_el(env, sa, vh, i, 0); return 0; }
SFN(jint, getElement1)(JNIEnv *env, jclass c, jint sa, jint vh, jint row, jint col) { get_el(env, sa, vh, col, row); return 0; }
SFN(jint, getElement2)(JNIEnv *env, jclass c, jint sa, jint vh, jintArray idx) {
    get_el(env, sa, vh, idx_at(env, idx, 0), idx_at(env, idx, 1)); return 0;
}
SFN(void, setElement0)(JNIEnv *env, jclass c, jint sa, jint vh, jint i) { set_el(env, sa, vh, i, 0); }
SFN(void, setElement1)(JNIEnv *env, jclass c, jint sa, jint vh, jint row, jint col) { set_el(env, sa, vh, col, row); }
SFN(void, setElement2)(JNIEnv *env, jclass c, jint sa, jint vh, jintArray idx) {
    set_el(env, sa, vh, idx_at(env, idx, 0), idx_at(env, idx, 1));
}
SFN(void, setBool)(JNIEnv *env, jclass c, jint sa, jboolean b, jint i) { set_bool(env, sa, b, i, 0); }
SFN(void, setBool2)(JNIEnv *env, jclass c, jint sa, jboolean b, jint row, jint col) { set_bool(env, sa, b, col, row); }
SFN(jint, getDim0)(JNIEnv *env, jclass c, jint sa) { Array *a = arr(env, sa); return a ? a->dims : 0; }
SFN(jint, getLBound0)(JNIEnv *env, jclass c, jint sa, jint dim) { Array *a = arr(env, sa); return a ? a->lb[dim > 1] : 0; }
SFN(jint, getUBound0)(JNIEnv *env, jclass c, jint sa, jint dim) {
    Array *a = arr(env, sa); return a ? a->lb[dim > 1] + a->n[dim > 1] - 1 : -1;
}
SFN(jint, rows0)(JNIEnv *env, jclass c, jint sa) { Array *a = arr(env, sa); return a ? a->n[1] : 0; }
SFN(jint, cols0)(JNIEnv *env, jclass c, jint sa) { Array *a = arr(env, sa); return a ? a->n[0] : 0; }
SFN(jshort, getVartype)(JNIEnv *env, jclass c, jint sa) { Array *a = arr(env, sa); return a ? a->vt : 0; }
SFN(jstring, getBSTR)(JNIEnv *env, jclass c, jint sa, jint i) {
    Array *a = arr(env, sa);
    int k;
    if (!a || (k = cell(env, a, i, 0)) < 0) return NULL;
    if (a->strs) return new_j(env, a->strs[k]);
    return new_j(env, cellv(a, k)->s);
}
SFN(void, dispose0)(JNIEnv *env, jclass c, jint sa) { array_free(sa); }

/* ---------------- host data: named lists of entries with up to three strings ---------------- */
static Data *data(JNIEnv *env, int h) {
    Data *d = get_obj(K_DATA, h);
    if (!d) fail(env, "bad data handle");
    return d;
}
static Entry *entry(Data *d, const char *list, int index) {
    Entry *e;
    for (e = d ? d->first : NULL; e; e = e->next)
        if (!strcmp(e->list, list) && index-- == 0) return e;
    return NULL;
}
static int count(Data *d, const char *list) {
    int n = 0;
    while (entry(d, list, n)) n++;
    return n;
}
static void add(Data *d, const char *list, const char *a, const char *b, const char *c) {
    Entry *e = calloc(1, sizeof *e), **p;
    e->list = strdup(list); e->a = dup_c(a); e->b = dup_c(b); e->c = dup_c(c);
    for (p = &d->first; *p; p = &(*p)->next) ;
    *p = e;
}
static void put(Data *d, const char *key, const char *value) {
    Entry *e = entry(d, key, 0);
    if (e) { free(e->a); e->a = dup_c(value); }
    else add(d, key, value, NULL, NULL);
}
static const char *value(Data *d, const char *key) { Entry *e = entry(d, key, 0); return e ? e->a : NULL; }
static jstring part(JNIEnv *env, int h, const char *list, int index, int which) {
    Entry *e = entry(data(env, h), list, index);
    return e ? new_j(env, which == 0 ? e->a : which == 1 ? e->b : e->c) : NULL;
}
static void jadd(JNIEnv *env, int h, const char *list, jstring a, jstring b, jstring c) {
    Data *d = data(env, h);
    char *sa = dup_j(env, a), *sb = dup_j(env, b), *sc = dup_j(env, c);
    if (d) add(d, list, sa, sb, sc);
    free(sa); free(sb); free(sc);
}
static void jput(JNIEnv *env, int h, const char *key, jstring v) {
    Data *d = data(env, h);
    char *s = dup_j(env, v);
    if (d) put(d, key, s);
    free(s);
}

#define HFN(ret, name) JNIEXPORT ret JNICALL Java_com_melsaro_ws_host_Host_##name
HFN(jint, newData)(JNIEnv *env, jclass c) { return put_obj(K_DATA, calloc(1, sizeof(Data))); }
HFN(void, put)(JNIEnv *env, jclass c, jint h, jstring key, jstring v) {
    char *k = dup_j(env, key); jput(env, h, k, v); free(k);
}
HFN(void, add)(JNIEnv *env, jclass c, jint h, jstring list, jstring a, jstring b, jstring cc) {
    char *l = dup_j(env, list); jadd(env, h, l, a, b, cc); free(l);
}
HFN(jint, count)(JNIEnv *env, jclass c, jint h, jstring list) {
    char *l = dup_j(env, list); int n = count(data(env, h), l); free(l); return n;
}
HFN(jstring, get)(JNIEnv *env, jclass c, jint h, jstring list, jint index, jint which) {
    char *l = dup_j(env, list); jstring r = part(env, h, l, index, which); free(l); return r;
}

/* AnalyzeData: keys user, password, protected ("1") */
#define AFN(ret, name) JNIEXPORT ret JNICALL Java_com_melsaro_ws_AnalyzeData_##name
AFN(jstring, GetAnalyzerUsername)(JNIEnv *env, jclass c, jint h) { return part(env, h, "user", 0, 0); }
AFN(jstring, GetAnalyzerPassword)(JNIEnv *env, jclass c, jint h) { return part(env, h, "password", 0, 0); }
AFN(jboolean, GetAnalyzerIsProtected)(JNIEnv *env, jclass c, jint h) {
    const char *p = value(data(env, h), "protected");
    return p && !strcmp(p, "1");
}

/* ReplayData: keys timeout, jvmProperties, toolkitProperties; lists soapHeader (xml),
 * httpHeader (name, value), attachment (path, type), token (type, user, password); written
 * back: lastRequest, lastResponse, responseHeader (name, value), responseAttachment (path) */
#define RFN(ret, name) JNIEXPORT ret JNICALL Java_com_melsaro_ws_ReplayData_##name
RFN(jstring, GetRequestAttachmentPath)(JNIEnv *env, jclass c, jint h, jint i) { return part(env, h, "attachment", i, 0); }
RFN(jstring, GetRequestAttachmentType)(JNIEnv *env, jclass c, jint h, jint i) { return part(env, h, "attachment", i, 1); }
RFN(void, AddResponseAttachment)(JNIEnv *env, jclass c, jint h, jstring path) { jadd(env, h, "responseAttachment", path, NULL, NULL); }
RFN(jlong, GetRequestSoapHeadersCount)(JNIEnv *env, jclass c, jint h) { return count(data(env, h), "soapHeader"); }
RFN(jstring, GetRequestSoapHeader)(JNIEnv *env, jclass c, jint h, jlong i) { return part(env, h, "soapHeader", (int)i, 0); }
RFN(jint, GetRequestHTTPHeaderNames)(JNIEnv *env, jclass c, jint h) {
    Data *d = data(env, h);
    int i, n = count(d, "httpHeader"), sa;
    if (n == 0) return 0;
    sa = array_new(VT_BSTR, 1, n, 1);
    for (i = 0; i < n; i++) ((Array *)objs[sa].p)->strs[i] = dup_c(entry(d, "httpHeader", i)->a);
    return sa;
}
RFN(jstring, GetRequestHTTPHeader)(JNIEnv *env, jclass c, jint h, jstring name) {
    Data *d = data(env, h);
    char *n = dup_j(env, name);
    Entry *e;
    int i;
    jstring r = NULL;
    for (i = 0; n && (e = entry(d, "httpHeader", i)) != NULL; i++)
        if (!strcmp(e->a, n)) r = new_j(env, e->b);
    free(n);
    return r;
}
RFN(void, AddResponseHTTPHeader)(JNIEnv *env, jclass c, jint h, jstring n, jstring v) { jadd(env, h, "responseHeader", n, v, NULL); }
RFN(jstring, GetJVMProperties)(JNIEnv *env, jclass c, jint h) { return part(env, h, "jvmProperties", 0, 0); }
RFN(jstring, GetToolkitProperties)(JNIEnv *env, jclass c, jint h) { return part(env, h, "toolkitProperties", 0, 0); }
RFN(jint, CountNetworkSecurityTokens)(JNIEnv *env, jclass c, jint h) { return count(data(env, h), "token"); }
RFN(jint, GetNetworkTokensType)(JNIEnv *env, jclass c, jint h, jint i) {
    Entry *e = entry(data(env, h), "token", i);
    return e && e->a ? atoi(e->a) : -1;
}
RFN(jint, GetNetworkTokenParams)(JNIEnv *env, jclass c, jint h, jint i) {
    Entry *e = entry(data(env, h), "token", i);
    Array *a;
    int sa;
    if (!e) return 0;
    sa = array_new(VT_VARIANT, 1, 2, 1);
    a = objs[sa].p;
    cellv(a, 0)->vt = VT_BSTR; cellv(a, 0)->s = dup_c(e->b);
    cellv(a, 1)->vt = VT_BSTR; cellv(a, 1)->s = dup_c(e->c);
    return sa;
}
RFN(jint, SetLastSoapRequest)(JNIEnv *env, jclass c, jint h, jstring xml) { jput(env, h, "lastRequest", xml); return 0; }
RFN(jint, SetLastSoapResponse)(JNIEnv *env, jclass c, jint h, jstring xml) { jput(env, h, "lastResponse", xml); return 0; }
RFN(jint, GetOperationTimeout)(JNIEnv *env, jclass c, jint h) {
    const char *t = value(data(env, h), "timeout");
    return t ? atoi(t) : -1;
}

/* ---------------- NativeLogger ---------------- */
JNIEXPORT void JNICALL Java_com_melsaro_ws_jms_NativeLogger_native_1log(JNIEnv *env, jclass c, jstring msg, jint level, jint type) {
    static const char *names[] = { "ALL", "DEBUG", "INFO", "WARN", "ERROR", "FATAL", "OFF" };
    char *m = dup_j(env, msg);
    fprintf(stderr, "[%s] [%s] %s\n", names[level >= 0 && level <= 6 ? level : 0], type ? "user" : "internal", m ? m : "");
    fflush(stderr);
    free(m);
}
JNIEXPORT jint JNICALL Java_com_melsaro_ws_jms_NativeLogger_native_1get_1log_1level(JNIEnv *env, jclass c, jint type) {
    const char *v = getenv(type ? "HOST_LOG_LEVEL" : "HOST_LOG_LEVEL_INTERNAL");
    return v && *v ? atoi(v) : 6;
}
