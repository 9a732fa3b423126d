/*
 * Stand-in for the app's native benchmark engine (libbenchcore.so) and for the result browser
 * server that takes uploads; neither can be had. It reads this machine's system values, runs three
 * small timed workloads (integer, floating point, memory), renders the result as HTML and JSON, and
 * uploads a result by writing its JSON into the folder that the environment variable
 * BENCHCORE_UPLOAD_DIR names.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/utsname.h>
#include <time.h>
#include <unistd.h>

#define SECTIONS 3
#define CHUNKS 4
#define MEMORY_BLOCK (4 << 20)

enum { PAGE_FULL, PAGE_PHONE, PAGE_COMPARE, PAGE_JSON };

typedef struct {
	char model[128], os[128], processor[192], memory[32];
	char language[16], country[16], date[32];
	int scores[SECTIONS];
	int score;
} result_t;

typedef struct { volatile int cancelled; } driver_t;
typedef struct { char url[4200]; char error[4200]; } browser_t;
typedef struct { char buf[16384]; size_t len; } page_t;

static const char *section_names[SECTIONS] = { "Integer", "Floating Point", "Memory" };
static const char *section_descriptions[SECTIONS] = {
	"Random numbers from a 64-bit xorshift generator.",
	"Pi by numerical integration.",
	"Block copies of 4 MB.",
};
/* The measured rate that scores 1000 in each section. */
static const double section_references[SECTIONS] = { 500e6, 800e6, 12e9 };

static char language[16], country[16];
static jobject asset_manager;
static volatile uint64_t sink;

static jlong handle_of(JNIEnv *env, jobject obj)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	return (*env)->GetLongField(env, obj, (*env)->GetFieldID(env, cls, "handle_", "J"));
}

static jstring string(JNIEnv *env, const char *s)
{
	return s ? (*env)->NewStringUTF(env, s) : NULL;
}

/* System values */

static int read_line(const char *path, char *out, size_t size)
{
	FILE *f = fopen(path, "r");
	int ok = f && fgets(out, size, f);
	if (f)
		fclose(f);
	if (ok)
		out[strcspn(out, "\n")] = 0;
	return ok && out[0];
}

static int cpuinfo_field(const char *key, char *out, size_t size)
{
	FILE *f = fopen("/proc/cpuinfo", "r");
	char line[512], *value;
	int found = 0;
	while (f && !found && fgets(line, sizeof line, f)) {
		if (strncmp(line, key, strlen(key)) == 0 && (value = strchr(line, ':'))) {
			value += strspn(value, ": \t");
			value[strcspn(value, "\n")] = 0;
			snprintf(out, size, "%s", value);
			found = out[0] != 0;
		}
	}
	if (f)
		fclose(f);
	return found;
}

static void system_model(char *out, size_t size)
{
	struct utsname u;
	if (read_line("/sys/class/dmi/id/product_name", out, size) || read_line("/proc/device-tree/model", out, size))
		return;
	uname(&u);
	snprintf(out, size, "%s", u.machine);
}

static void system_os(char *out, size_t size)
{
	struct utsname u;
	uname(&u);
	snprintf(out, size, "%s %s", u.sysname, u.release);
}

static void system_processor(char *out, size_t size)
{
	char name[160];
	struct utsname u;
	if (!cpuinfo_field("model name", name, sizeof name) && !cpuinfo_field("Hardware", name, sizeof name)) {
		uname(&u);
		snprintf(name, sizeof name, "%s", u.machine);
	}
	snprintf(out, size, "%s (%ld cores)", name, sysconf(_SC_NPROCESSORS_ONLN));
}

static void system_memory(char *out, size_t size)
{
	FILE *f = fopen("/proc/meminfo", "r");
	long kb = 0;
	if (f) {
		if (fscanf(f, "MemTotal: %ld kB", &kb) != 1)
			kb = 0;
		fclose(f);
	}
	snprintf(out, size, "%.1f GB", kb / 1048576.0);
}

#define SYSTEM_NATIVE(name) \
	JNIEXPORT jstring JNICALL Java_com_seldenix_geekbench3_AndroidSystem_##name(JNIEnv *env, jclass cls) \
	{ \
		char value[256]; \
		system_##name(value, sizeof value); \
		return string(env, value); \
	}

SYSTEM_NATIVE(model)
SYSTEM_NATIVE(os)
SYSTEM_NATIVE(processor)
SYSTEM_NATIVE(memory)

/* Workloads */

static double seconds(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec + t.tv_nsec / 1e9;
}

/* Runs one chunk of a section's workload and answers the units of work done. */
static double workload(int section, char *from, char *to)
{
	int i;
	if (section == 0) {
		uint64_t x = 88172645463325252ULL, sum = 0;
		for (i = 0; i < 2000000; i++) {
			x ^= x << 13;
			x ^= x >> 7;
			x ^= x << 17;
			sum += x;
		}
		sink = sum;
		return 2000000;
	}
	if (section == 1) {
		double step = 1.0 / 1000000, pi = 0;
		for (i = 0; i < 1000000; i++) {
			double x = (i + 0.5) * step;
			pi += 4.0 / (1.0 + x * x);
		}
		sink = (uint64_t)(pi * step * 1e6);
		return 1000000;
	}
	for (i = 0; i < 8; i++) {
		memcpy(to, from, MEMORY_BLOCK);
		from[i]++;
	}
	sink = to[MEMORY_BLOCK - 1];
	return 8.0 * MEMORY_BLOCK;
}

JNIEXPORT jlong JNICALL Java_com_seldenix_geekbench3_AndroidDriver_create(JNIEnv *env, jobject self)
{
	return (jlong)(intptr_t)calloc(1, sizeof(driver_t));
}

JNIEXPORT void JNICALL Java_com_seldenix_geekbench3_AndroidDriver_cancel(JNIEnv *env, jobject self)
{
	((driver_t *)(intptr_t)handle_of(env, self))->cancelled = 1;
}

JNIEXPORT jlong JNICALL Java_com_seldenix_geekbench3_AndroidDriver_run(JNIEnv *env, jobject self)
{
	driver_t *driver = (driver_t *)(intptr_t)handle_of(env, self);
	jmethodID progress = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "benchmarkProgressCallback", "(F)V");
	char *from = calloc(1, MEMORY_BLOCK), *to = malloc(MEMORY_BLOCK);
	result_t *result = calloc(1, sizeof *result);
	int section, chunk, total = 0;
	time_t now = time(NULL);

	(*env)->CallVoidMethod(env, self, progress, 0.0f);
	for (section = 0; section < SECTIONS && result; section++) {
		double work = 0, elapsed = 0;
		for (chunk = 0; chunk < CHUNKS; chunk++) {
			double start = seconds();
			if (driver->cancelled || (*env)->ExceptionCheck(env)) {
				free(result);
				result = NULL;
				break;
			}
			work += workload(section, from, to);
			elapsed += seconds() - start;
			(*env)->CallVoidMethod(env, self, progress, (float)(section * CHUNKS + chunk + 1) / (SECTIONS * CHUNKS));
		}
		if (result) {
			result->scores[section] = (int)(work / elapsed / section_references[section] * 1000 + 0.5);
			total += result->scores[section];
		}
	}
	free(from);
	free(to);
	if (!result)
		return 0;

	system_model(result->model, sizeof result->model);
	system_os(result->os, sizeof result->os);
	system_processor(result->processor, sizeof result->processor);
	system_memory(result->memory, sizeof result->memory);
	snprintf(result->language, sizeof result->language, "%s", language);
	snprintf(result->country, sizeof result->country, "%s", country);
	strftime(result->date, sizeof result->date, "%Y-%m-%d %H:%M:%S", localtime(&now));
	result->score = (total + SECTIONS / 2) / SECTIONS;
	return (jlong)(intptr_t)result;
}

JNIEXPORT void JNICALL Java_com_seldenix_geekbench3_AndroidDriver_setAssetManager(JNIEnv *env, jclass cls, jobject assets)
{
	if (asset_manager)
		(*env)->DeleteGlobalRef(env, asset_manager);
	asset_manager = assets ? (*env)->NewGlobalRef(env, assets) : NULL;
}

JNIEXPORT void JNICALL Java_com_seldenix_geekbench3_AndroidDriver_setLanguage(JNIEnv *env, jclass cls, jstring languageCode, jstring countryCode)
{
	const char *l = (*env)->GetStringUTFChars(env, languageCode, NULL);
	const char *c = (*env)->GetStringUTFChars(env, countryCode, NULL);
	snprintf(language, sizeof language, "%s", l);
	snprintf(country, sizeof country, "%s", c);
	(*env)->ReleaseStringUTFChars(env, languageCode, l);
	(*env)->ReleaseStringUTFChars(env, countryCode, c);
}

/* Rendering */

static void put(page_t *page, const char *format, ...)
{
	va_list args;
	int n;
	va_start(args, format);
	n = vsnprintf(page->buf + page->len, sizeof page->buf - page->len, format, args);
	va_end(args);
	if (n > 0)
		page->len = page->len + n < sizeof page->buf ? page->len + n : sizeof page->buf - 1;
}

/* Appends text escaped for JSON strings or for HTML. */
static void put_text(page_t *page, const char *s, int json)
{
	for (; *s; s++) {
		if (json && (*s == '"' || *s == '\\'))
			put(page, "\\%c", *s);
		else if (json && (unsigned char)*s < 0x20)
			put(page, "\\u%04x", *s);
		else if (!json && (*s == '<' || *s == '>' || *s == '&'))
			put(page, *s == '<' ? "&lt;" : *s == '>' ? "&gt;" : "&amp;");
		else
			put(page, "%c", *s);
	}
}

static void render(const result_t *r, int kind, page_t *page)
{
	const char *labels[] = { "Model", "Operating System", "Processor", "Memory" };
	const char *json_keys[] = { "model", "os", "processor", "memory", "language", "country", "date" };
	const char *values[] = { r->model, r->os, r->processor, r->memory, r->language, r->country, r->date };
	int i;

	page->len = 0;
	page->buf[0] = 0;
	if (kind == PAGE_JSON) {
		put(page, "{");
		for (i = 0; i < (int)(sizeof json_keys / sizeof *json_keys); i++) {
			put(page, "\"%s\":\"", json_keys[i]);
			put_text(page, values[i], 1);
			put(page, "\",");
		}
		put(page, "\"sections\":[");
		for (i = 0; i < SECTIONS; i++)
			put(page, "%s{\"name\":\"%s\",\"score\":%d}", i ? "," : "", section_names[i], r->scores[i]);
		put(page, "],\"score\":%d}", r->score);
		return;
	}

	put(page, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Benchmark Result</title></head><body>");
	if (kind == PAGE_COMPARE) {
		put(page, "<table><tr><th>System</th>");
		for (i = 0; i < SECTIONS; i++)
			put(page, "<th>%s</th>", section_names[i]);
		put(page, "<th>Score</th></tr><tr><td>");
		put_text(page, r->model, 0);
		put(page, "</td>");
		for (i = 0; i < SECTIONS; i++)
			put(page, "<td>%d</td>", r->scores[i]);
		put(page, "<td>%d</td></tr></table></body></html>", r->score);
		return;
	}

	put(page, "<h1>Score %d</h1><p>%s</p>", r->score, r->date);
	if (kind == PAGE_PHONE) {
		for (i = 0; i < SECTIONS; i++)
			put(page, "<h2>%s</h2><p>%d</p>", section_names[i], r->scores[i]);
	} else {
		put(page, "<h2>System Information</h2><table>");
	}
	for (i = 0; i < (int)(sizeof labels / sizeof *labels); i++) {
		put(page, kind == PAGE_PHONE ? "<p><b>%s</b><br>" : "<tr><th>%s</th><td>", labels[i]);
		put_text(page, values[i], 0);
		put(page, kind == PAGE_PHONE ? "</p>" : "</td></tr>");
	}
	if (kind != PAGE_PHONE) {
		put(page, "</table><h2>Sections</h2><table><tr><th>Section</th><th>Description</th><th>Score</th></tr>");
		for (i = 0; i < SECTIONS; i++)
			put(page, "<tr><td>%s</td><td>%s</td><td>%d</td></tr>", section_names[i], section_descriptions[i], r->scores[i]);
		put(page, "</table>");
	}
	put(page, "</body></html>");
}

static jstring render_document(JNIEnv *env, jobject document, int kind)
{
	const result_t *result = (const result_t *)(intptr_t)handle_of(env, document);
	page_t page;
	if (!result)
		return NULL;
	render(result, kind, &page);
	return string(env, page.buf);
}

#define DOCUMENT_NATIVE(name, kind) \
	JNIEXPORT jstring JNICALL Java_com_seldenix_geekbench3_AndroidDocument_##name(JNIEnv *env, jobject self) \
	{ \
		return render_document(env, self, kind); \
	}

DOCUMENT_NATIVE(html, PAGE_FULL)
DOCUMENT_NATIVE(phoneHtml, PAGE_PHONE)
DOCUMENT_NATIVE(compareHtml, PAGE_COMPARE)
DOCUMENT_NATIVE(json, PAGE_JSON)

JNIEXPORT jstring JNICALL Java_com_seldenix_geekbench3_AndroidDocument_model(JNIEnv *env, jobject self)
{
	const result_t *result = (const result_t *)(intptr_t)handle_of(env, self);
	return string(env, result ? result->model : NULL);
}

/* Uploads */

JNIEXPORT jlong JNICALL Java_com_seldenix_geekbench3_AndroidBrowser_create(JNIEnv *env, jobject self)
{
	return (jlong)(intptr_t)calloc(1, sizeof(browser_t));
}

static jboolean fail(browser_t *browser, const char *format, ...)
{
	va_list args;
	va_start(args, format);
	vsnprintf(browser->error, sizeof browser->error, format, args);
	va_end(args);
	return JNI_FALSE;
}

static int make_folders(const char *folder)
{
	char path[4096], *s;
	snprintf(path, sizeof path, "%s", folder);
	for (s = path + 1; *s; s++) {
		if (*s == '/') {
			*s = 0;
			mkdir(path, 0755);
			*s = '/';
		}
	}
	return mkdir(path, 0755) == 0 || errno == EEXIST ? 0 : -1;
}

JNIEXPORT jboolean JNICALL Java_com_seldenix_geekbench3_AndroidBrowser_upload(JNIEnv *env, jobject self, jobject document)
{
	browser_t *browser = (browser_t *)(intptr_t)handle_of(env, self);
	const result_t *result = (const result_t *)(intptr_t)handle_of(env, document);
	const char *folder = getenv("BENCHCORE_UPLOAD_DIR");
	char path[4096], *full;
	page_t page;
	int fd, written;

	browser->url[0] = 0;
	if (!result)
		return fail(browser, "there is no result to upload");
	if (!folder || !*folder)
		return fail(browser, "BENCHCORE_UPLOAD_DIR is not set");
	if (make_folders(folder) != 0)
		return fail(browser, "%s: %s", folder, strerror(errno));
	snprintf(path, sizeof path, "%s/result-XXXXXX.json", folder);
	if ((fd = mkstemps(path, 5)) < 0)
		return fail(browser, "%s: %s", path, strerror(errno));
	render(result, PAGE_JSON, &page);
	written = write(fd, page.buf, page.len) == (ssize_t)page.len;
	if (close(fd) != 0 || !written)
		return fail(browser, "%s: %s", path, strerror(errno));
	full = realpath(path, NULL);
	snprintf(browser->url, sizeof browser->url, "file://%s", full ? full : path);
	free(full);
	return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_seldenix_geekbench3_AndroidBrowser_url(JNIEnv *env, jobject self)
{
	return string(env, ((browser_t *)(intptr_t)handle_of(env, self))->url);
}

JNIEXPORT jstring JNICALL Java_com_seldenix_geekbench3_AndroidBrowser_error(JNIEnv *env, jobject self)
{
	return string(env, ((browser_t *)(intptr_t)handle_of(env, self))->error);
}
