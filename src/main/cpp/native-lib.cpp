// The download engine behind com.telrania.idm.NativeDownloader: aria2's library runs one session
// on its own thread. The JNI calls only queue commands for that thread, which runs them between
// rounds of aria2's event loop and reports every tracked download about once a second.
// aria2 writes local files only: a download whose folder is a document tree (a content:// URI)
// runs in a folder of the app's own storage, and once complete its file is copied into the tree
// through the descriptor NativeDownloader.jniOpenFile hands over, then removed.
#include <jni.h>
#include <aria2/aria2.h>
#include <fcntl.h>
#include <unistd.h>

#include <chrono>
#include <condition_variable>
#include <functional>
#include <map>
#include <mutex>
#include <sstream>
#include <string>
#include <thread>
#include <vector>

namespace {

struct Download {
    std::string uri;
    aria2::KeyVals options;
    aria2::A2Gid gid = 0;
    bool live = false;
    // Set when a resume comes while a pause is still under way: the download continues once paused.
    bool resumeWanted = false;
    // The document tree the finished file goes to; empty for a local folder.
    std::string tree;
};

JavaVM *vm = nullptr;
jobject downloader = nullptr;
jclass itemClass = nullptr, statClass = nullptr, listClass = nullptr;
jmethodID itemInit, statInit, listInit, listAdd, onStatus, onGlobalStatus, onStopped, openFile;
std::string userDirectory;

std::mutex lock;
std::vector<std::function<void()>> commands;
bool running = false, stopping = false;
aria2::Session *session = nullptr;
std::map<jlong, Download> downloads;

std::string text(JNIEnv *env, jstring value) {
    if (value == nullptr) return "";
    const char *chars = env->GetStringUTFChars(value, nullptr);
    std::string result(chars);
    env->ReleaseStringUTFChars(value, chars);
    return result;
}

// Options arrive as one "key=value" a line.
aria2::KeyVals parseOptions(const std::string &data) {
    aria2::KeyVals options;
    std::istringstream lines(data);
    std::string line;
    while (std::getline(lines, line)) {
        size_t eq = line.find('=');
        if (eq != std::string::npos && eq > 0) options.emplace_back(line.substr(0, eq), line.substr(eq + 1));
    }
    return options;
}

void post(std::function<void()> command) {
    std::lock_guard<std::mutex> guard(lock);
    if (running) commands.push_back(std::move(command));
}

int statusOf(const Download &download) {
    if (!download.live) return -1;
    aria2::DownloadHandle *handle = aria2::getDownloadHandle(session, download.gid);
    if (handle == nullptr) return -1;
    int status = handle->getStatus();
    aria2::deleteDownloadHandle(handle);
    return status;
}

void start(jlong id, Download &download, const aria2::KeyVals &extra) {
    aria2::KeyVals options = download.options;
    options.insert(options.end(), extra.begin(), extra.end());
    try {
        aria2::A2Gid gid;
        if (aria2::addUri(session, &gid, {download.uri}, options) == 0) {
            download.gid = gid;
            download.live = true;
        }
    } catch (...) {
    }
}

aria2::KeyVals limitOf(const aria2::KeyVals &options) {
    for (const auto &option : options)
        if (option.first == "max-download-limit") return {option};
    return {{"max-download-limit", "0"}};
}

void add(jlong id, const std::string &uri, aria2::KeyVals options) {
    Download &download = downloads[id];
    download.tree.clear();
    for (auto &option : options) {
        if (option.first != "dir" || option.second.rfind("content://", 0) != 0) continue;
        download.tree = option.second;
        std::lock_guard<std::mutex> guard(lock);
        option.second = userDirectory + "/tree/" + std::to_string(id);
    }
    download.uri = uri;
    download.options = options;
    switch (statusOf(download)) {
        case aria2::DOWNLOAD_PAUSED:
            aria2::changeOption(session, download.gid, limitOf(options));
            aria2::unpauseDownload(session, download.gid);
            break;
        case aria2::DOWNLOAD_ACTIVE:
        case aria2::DOWNLOAD_WAITING:
            aria2::changeOption(session, download.gid, limitOf(options));
            break;
        default:
            start(id, download, {});
    }
}

void resume(jlong id, const std::string &cookies) {
    auto found = downloads.find(id);
    if (found == downloads.end()) return;
    Download &download = found->second;
    aria2::KeyVals extra;
    if (!cookies.empty()) extra.emplace_back("header", "Cookie: " + cookies);
    switch (statusOf(download)) {
        case aria2::DOWNLOAD_PAUSED:
            if (!extra.empty()) aria2::changeOption(session, download.gid, extra);
            aria2::unpauseDownload(session, download.gid);
            break;
        case aria2::DOWNLOAD_ACTIVE:
        case aria2::DOWNLOAD_WAITING:
            download.resumeWanted = true;
            break;
        default:
            start(id, download, extra);
    }
}

// Copies the finished file at [path] into the download's tree under [name]; returns aria2's error
// code for a file that cannot be created (16) or written (17), or 0.
int copyToTree(JNIEnv *env, jobject owner, const Download &download, const std::string &path, const std::string &name) {
    std::string document = "__IDM__CONTENT__" + download.tree.substr(10) + "__IDM__SPLIT__" + name;
    jstring target = env->NewStringUTF(document.c_str());
    int out = env->CallIntMethod(owner, openFile, target, O_WRONLY | O_CREAT | O_TRUNC);
    env->DeleteLocalRef(target);
    if (env->ExceptionCheck()) env->ExceptionClear();
    if (out < 0) return 16;
    int in = open(path.c_str(), O_RDONLY);
    char buffer[65536];
    ssize_t count = in < 0 ? -1 : 0;
    while (in >= 0 && (count = read(in, buffer, sizeof buffer)) > 0) {
        for (ssize_t done = 0, written; done < count; done += written)
            if ((written = write(out, buffer + done, count - done)) <= 0) {
                count = -1;
                break;
            }
        if (count < 0) break;
    }
    if (in >= 0) close(in);
    if (close(out) != 0 || count < 0) return 17;
    unlink(path.c_str());
    return 0;
}

void report(JNIEnv *env) {
    jobject owner;
    {
        std::lock_guard<std::mutex> guard(lock);
        owner = env->NewLocalRef(downloader);
    }
    jobject list = env->NewObject(listClass, listInit);
    for (auto &entry : downloads) {
        Download &download = entry.second;
        if (!download.live) continue;
        aria2::DownloadHandle *handle = aria2::getDownloadHandle(session, download.gid);
        if (handle == nullptr) {
            download.live = false;
            continue;
        }
        int status = handle->getStatus();
        if (status == aria2::DOWNLOAD_PAUSED && download.resumeWanted) {
            download.resumeWanted = false;
            aria2::unpauseDownload(session, download.gid);
        }
        std::string bits = handle->getBitfield();
        std::string name;
        std::vector<aria2::FileData> files = handle->getFiles();
        if (!files.empty()) {
            name = files[0].path;
            size_t slash = name.find_last_of('/');
            if (slash != std::string::npos) name = name.substr(slash + 1);
        }
        int errorCode = handle->getErrorCode();
        if (status == aria2::DOWNLOAD_COMPLETE && !download.tree.empty() && !files.empty()) {
            errorCode = copyToTree(env, owner, download, files[0].path, name);
            if (errorCode != 0) status = aria2::DOWNLOAD_ERROR;
        }
        jbyteArray bitfield = env->NewByteArray((jsize) bits.size());
        env->SetByteArrayRegion(bitfield, 0, (jsize) bits.size(), reinterpret_cast<const jbyte *>(bits.data()));
        jstring message = env->NewStringUTF("");
        jstring fileName = env->NewStringUTF(name.c_str());
        jstring partial = env->NewStringUTF("");
        jobject item = env->NewObject(itemClass, itemInit, entry.first, (jlong) handle->getTotalLength(),
                                      (jlong) handle->getCompletedLength(), (jint) handle->getDownloadSpeed(),
                                      (jint) handle->getConnections(), (jint) errorCode, message,
                                      (jint) status, fileName, (jint) handle->getNumPieces(), bitfield,
                                      (jint) handle->getPieceLength(), partial);
        env->CallBooleanMethod(list, listAdd, item);
        env->DeleteLocalRef(item);
        env->DeleteLocalRef(bitfield);
        env->DeleteLocalRef(message);
        env->DeleteLocalRef(fileName);
        env->DeleteLocalRef(partial);
        aria2::deleteDownloadHandle(handle);
        // A finished, failed or removed download is reported once, then no longer tracked.
        if (status >= aria2::DOWNLOAD_COMPLETE) download.live = false;
    }
    env->CallVoidMethod(owner, onStatus, list);
    env->DeleteLocalRef(list);
    aria2::GlobalStat stat = aria2::getGlobalStat(session);
    jobject global = env->NewObject(statClass, statInit, stat.downloadSpeed, stat.uploadSpeed, stat.numActive,
                                    stat.numWaiting, stat.numStopped);
    env->CallVoidMethod(owner, onGlobalStatus, global);
    env->DeleteLocalRef(global);
    env->DeleteLocalRef(owner);
    if (env->ExceptionCheck()) env->ExceptionClear();
}

void run(aria2::KeyVals options) {
    JNIEnv *env;
    vm->AttachCurrentThreadAsDaemon(reinterpret_cast<void **>(&env), nullptr);
    aria2::SessionConfig config;
    config.keepRunning = true;
    config.useSignalHandler = false;
    session = aria2::sessionNew(options, config);
    auto lastReport = std::chrono::steady_clock::now();
    bool shuttingDown = false;
    while (true) {
        std::vector<std::function<void()>> pending;
        {
            std::lock_guard<std::mutex> guard(lock);
            pending.swap(commands);
            if (stopping && !shuttingDown) {
                shuttingDown = true;
                aria2::shutdown(session, false);
            }
        }
        for (auto &command : pending) {
            try {
                command();
            } catch (...) {
            }
        }
        int more = aria2::run(session, aria2::RUN_ONCE);
        if (shuttingDown && more == 0) break;
        auto now = std::chrono::steady_clock::now();
        if (now - lastReport >= std::chrono::milliseconds(1000)) {
            lastReport = now;
            report(env);
        }
    }
    report(env);
    aria2::sessionFinal(session);
    session = nullptr;
    downloads.clear();
    jobject owner;
    {
        std::lock_guard<std::mutex> guard(lock);
        running = false;
        commands.clear();
        owner = env->NewLocalRef(downloader);
    }
    env->CallVoidMethod(owner, onStopped);
    env->DeleteLocalRef(owner);
    if (env->ExceptionCheck()) env->ExceptionClear();
    vm->DetachCurrentThread();
}

jclass globalClass(JNIEnv *env, const char *name) {
    jclass local = env->FindClass(name);
    jclass global = (jclass) env->NewGlobalRef(local);
    env->DeleteLocalRef(local);
    return global;
}

}  // namespace

extern "C" {

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *javaVm, void *) {
    vm = javaVm;
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_com_telrania_idm_NativeDownloader_nativeInit(JNIEnv *env, jobject thiz, jstring homePath, jstring userDir) {
    std::unique_lock<std::mutex> guard(lock);
    // An engine that is shutting down finishes first; the new one then starts afresh.
    while (running && stopping) {
        guard.unlock();
        std::this_thread::sleep_for(std::chrono::milliseconds(10));
        guard.lock();
    }
    userDirectory = text(env, userDir);
    jobject owner = env->NewGlobalRef(thiz);
    if (running) {
        // A new owner starts afresh: the engine forgets the downloads it had, and it hears reports
        // only from then on.
        commands.push_back([owner] {
            for (auto &entry : downloads)
                if (entry.second.live) aria2::removeDownload(session, entry.second.gid, true);
            downloads.clear();
            JNIEnv *engine;
            vm->GetEnv(reinterpret_cast<void **>(&engine), JNI_VERSION_1_6);
            std::lock_guard<std::mutex> guard(lock);
            engine->DeleteGlobalRef(downloader);
            downloader = owner;
        });
        return;
    }
    if (downloader != nullptr) env->DeleteGlobalRef(downloader);
    downloader = owner;
    // Classes are looked up here, on a thread of the app's class loader; the engine thread has none.
    itemClass = globalClass(env, "com/telrania/idm/entity/NativeDownloadItem");
    statClass = globalClass(env, "com/telrania/idm/entity/GlobalStat");
    listClass = globalClass(env, "java/util/ArrayList");
    itemInit = env->GetMethodID(itemClass, "<init>", "(JJJIIILjava/lang/String;ILjava/lang/String;I[BILjava/lang/String;)V");
    statInit = env->GetMethodID(statClass, "<init>", "(IIIII)V");
    listInit = env->GetMethodID(listClass, "<init>", "()V");
    listAdd = env->GetMethodID(listClass, "add", "(Ljava/lang/Object;)Z");
    jclass self = env->GetObjectClass(thiz);
    onStatus = env->GetMethodID(self, "onDownloadStatus", "(Ljava/util/ArrayList;)V");
    onGlobalStatus = env->GetMethodID(self, "onGlobalDownloadStatus", "(Lcom/telrania/idm/entity/GlobalStat;)V");
    onStopped = env->GetMethodID(self, "onJniStopped", "()V");
    openFile = env->GetMethodID(self, "jniOpenFile", "(Ljava/lang/String;I)I");
    env->DeleteLocalRef(self);
    // aria2's library is set up once a process: it cannot be set up again after libraryDeinit.
    static bool initialised = aria2::libraryInit() == 0;
    if (!initialised) return;
    aria2::KeyVals options = {{"dir", text(env, homePath)}, {"continue", "true"}, {"file-allocation", "none"},
                              {"enable-dht", "false"}, {"auto-file-renaming", "true"}, {"max-tries", "1"},
                              {"quiet", "true"}};
    running = true;
    stopping = false;
    std::thread(run, options).detach();
}

JNIEXPORT void JNICALL Java_com_telrania_idm_NativeDownloader_nativeShutdown(JNIEnv *, jobject) {
    std::lock_guard<std::mutex> guard(lock);
    stopping = true;
}

JNIEXPORT void JNICALL Java_com_telrania_idm_NativeDownloader_nativeAddDownload(JNIEnv *env, jobject, jlong id, jstring url, jstring data) {
    std::string uri = text(env, url);
    aria2::KeyVals options = parseOptions(text(env, data));
    post([id, uri, options] { add(id, uri, options); });
}

JNIEXPORT void JNICALL Java_com_telrania_idm_NativeDownloader_nativePauseDownload(JNIEnv *, jobject, jlong id) {
    post([id] {
        auto found = downloads.find(id);
        if (found == downloads.end() || !found->second.live) return;
        found->second.resumeWanted = false;
        aria2::pauseDownload(session, found->second.gid, false);
    });
}

JNIEXPORT void JNICALL Java_com_telrania_idm_NativeDownloader_nativeResumeDownload(JNIEnv *env, jobject, jlong id, jstring cookies, jstring) {
    std::string cookie = text(env, cookies);
    post([id, cookie] { resume(id, cookie); });
}

JNIEXPORT void JNICALL Java_com_telrania_idm_NativeDownloader_nativeRemoveDownload(JNIEnv *, jobject, jlong id) {
    post([id] {
        auto found = downloads.find(id);
        if (found == downloads.end()) return;
        if (found->second.live) aria2::removeDownload(session, found->second.gid, true);
        downloads.erase(found);
    });
}

JNIEXPORT void JNICALL Java_com_telrania_idm_NativeDownloader_nativeUpdateSettings(JNIEnv *, jobject, jlong limit, jint concurrent, jstring) {
    post([limit, concurrent] {
        aria2::changeGlobalOption(session, {{"max-overall-download-limit", std::to_string(limit)},
                                            {"max-concurrent-downloads", std::to_string(concurrent)}});
    });
}

// The host-to-extractor table and the billing key are strings the product hides. None is given
// here: the table is 82 empty entries, so every host goes to the generic extractor.
JNIEXPORT jobject JNICALL Java_com_telrania_idm_NativeDownloader_s(JNIEnv *env, jobject) {
    jclass arrayList = env->FindClass("java/util/ArrayList");
    jobject list = env->NewObject(arrayList, env->GetMethodID(arrayList, "<init>", "()V"));
    jmethodID addMethod = env->GetMethodID(arrayList, "add", "(Ljava/lang/Object;)Z");
    jstring empty = env->NewStringUTF("");
    for (int i = 0; i < 82; i++) env->CallBooleanMethod(list, addMethod, empty);
    return list;
}

JNIEXPORT jstring JNICALL Java_com_telrania_idm_NativeDownloader_ar(JNIEnv *, jobject) {
    return nullptr;
}

JNIEXPORT jstring JNICALL Java_com_telrania_idm_NativeDownloader_gnpk(JNIEnv *, jobject) {
    return nullptr;
}

}
