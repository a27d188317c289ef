/*
 * Adapts one object to many unrelated interfaces: media muxing, list child bounds, flow
 * collection, preference storage, fragment result delivery, content-info building, purchase
 * callbacks and a login log-report and auth-response path. All state is the integer `kind` and the
 * untyped `target`. Each interface method casts `target` to the type it needs, so calling a method
 * that does not match what the constructor stored ends in a ClassCastException. On the reporting
 * path, `sendLog` fills a report, `copyConfigToReport` adds request fields and `uploadLog` posts
 * it. `handleResult` then decodes a server reply under a lock on the holder and clears that
 * holder's listener and executor.
 */
package app.login

import activity.ActivityResultData
import activity.ResultCallback
import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.content.SharedPreferences
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.SparseIntArray
import android.view.ContentInfo
import android.view.View
import android.widget.EditText
import auth.AuthConfig
import auth.AuthHelper
import auth.AuthUtils
import billing.PurchaseCallbackApi
import billing.PurchasesResponse
import billing.ReplyFunction
import billing.ReplyHandler
import billing.ReplyWrapper
import callback.ResultCallback as JsonCallback
import cipher.CipherFactory
import cipher.CipherSource
import codec.MessageEncoder
import collect.CheckedCollector
import compat.ContentBuilder
import compat.ContentBuilderHelper
import compat.ContentInfoWrapper
import events.EventStoreHelper
import flow.DataCollector
import flow.DataFlow
import fragment.FragmentRegistry
import fragment.HostCallback
import fragment.LaunchedInfo
import inject.ValueFactory
import inputcontent.InputContentApi25
import mapping.TransformingCollector
import media.MuxerSink
import purchase.PurchaseResult
import recycler.BoundsCallback
import recycler.ItemParams
import recycler.ListLayout
import runtime.ContextBundle
import store.PreferenceStore
import support.Component
import time.TimeSource
import translate.BillingTranslator

import java.io.IOException
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

import javax.crypto.NoSuchPaddingException

import kotlin.coroutines.coroutineContext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TaggedDelegate : ResultListener, ContentBuilder, CipherFactory, DataFlow, PreferenceStore, ResultCallback, ValueFactory, MuxerSink, BoundsCallback, Component {
    /**
     * Only `collect` (9, 11, anything else) and `get` (17, anything else) branch on this value.
     * The other methods ignore it and rely on what `target` holds at runtime.
     */
    @JvmField
    val kind: Int
    /**
     * Mutable: `uploadLog` overwrites it with the callback it is given, so any object stored here
     * earlier is no longer reachable after that call.
     */
    @JvmField
    var target: Any? = null

    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * The caller must pick a `kind` that matches the object passed, since nothing here checks the
     * pairing.
     */
    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Selects kind 7. API 25 and above get an `InputContentApi25`; older releases store the same
     * three values in a `TaggedHolder`.
     */
    constructor(contentUri: Uri, clipDescription: ClipDescription, linkUri: Uri?) {
        kind = 7
        if (Build.VERSION.SDK_INT >= 25) {
            target = InputContentApi25(contentUri, clipDescription, linkUri)
        } else {
            target = TaggedHolder(contentUri, clipDescription, linkUri, 11)
        }
    }

    /**
     * Kind 5. The setters and `build` below expect `target` to be a `ContentInfo.Builder`.
     */
    constructor(clipData: ClipData, source: Int) {
        kind = 5
        target = ContentBuilderHelper.createBuilder(clipData, source)
    }

    constructor(editText: EditText?) {
        kind = 14
        target = AuthHelper(editText)
    }

    /**
     * Kind 29 is not a case in `collect`, so this block runs through its else branch with a
     * checked proxy collector.
     */
    constructor(block: suspend DataCollector.() -> Unit) {
        kind = 29
        target = block
    }

    constructor() {
        kind = 22
        target = SparseIntArray()
    }

    /**
     * Creating the muxer can throw IOException, which propagates to the caller. `addTrack` must
     * come before `start`, and `writeSampleData` must come between `start` and `stop`, as
     * `MediaMuxer` requires.
     */
    @Throws(IOException::class)
    constructor(path: String, format: Int) {
        kind = 18
        target = MediaMuxer(path, format)
    }

    /**
     * A null buffer fails here with a NullPointerException before the muxer is reached.
     */
    override fun writeSampleData(i: Int, byteBuf: ByteBuffer?, bufferInfo: MediaCodec.BufferInfo) {
        (target as MediaMuxer).writeSampleData(i, byteBuf!!, bufferInfo)
    }

    override fun release() {
        (target as MediaMuxer).release()
    }

    override val parentStart: Int
        get() = (target as ListLayout).getStartPadding()

    override fun getChildView(i: Int): View {
        return (target as ListLayout).getChildAt(i)
    }

    /**
     * For example, a width of 1080 with an end padding of 40 gives a parent end of 1040.
     */
    override val parentEnd: Int
        get() = (target as ListLayout).width -
                (target as ListLayout).getEndPadding()

    override suspend fun collect(collector: DataCollector) {
        when (kind) {
            9 -> (target as DataFlow).collect(TransformingCollector(collector, 0))
            11 -> (target as AuthHelper).collect(TransformingCollector(collector, 1))
            else -> {
                // The proxy is bound to the caller's coroutine context. The finally block releases
                // it even when the block throws or is cancelled.
                val proxy = CheckedCollector(collector, coroutineContext)
                try {
                    @Suppress("UNCHECKED_CAST")
                    (target as suspend DataCollector.() -> Unit)(proxy)
                } finally {
                    proxy.release()
                }
            }
        }
    }

    override val data: DataFlow
        get() = (target as PreferenceStore).data

    /**
     * `pollLast` takes the most recently launched entry, so results are matched in last-in,
     * first-out order. An empty queue only logs a warning.
     */
    override fun deliverActivityResult(result: Any?) {
        val activityResult = result as ActivityResultData?
        val taskInfo = (target as FragmentRegistry).launchedFragments.pollLast() as LaunchedInfo?
        if (taskInfo == null) {
            Log.w("FragmentManager", "No Activities were started for result for $this")
            return
        }
        val who = taskInfo.who
        val requestIndex = taskInfo.requestCode
        // The fragment is looked up by its `who` string. If none matches, the result is dropped
        // after a warning; otherwise the stored request code is passed together with the result
        // code and data.
        val fragment = (target as FragmentRegistry).fragmentStore.findByWho(who)
        if (fragment == null) {
            Log.w("FragmentManager", "Activity result delivered for unknown Fragment $who")
        } else {
            fragment.onResult(requestIndex, activityResult!!.resultCode, activityResult.data)
        }
    }

    override fun get(): Any {
        // Only kind 17 builds a ContextBundle. Every other kind falls through to the ValueFactory
        // path below.
        when (kind) {
            17 -> {
                val context = (target as ValueFactory).get() as Context
                val client = NetworkClient(18)
                val timeSource = TimeSource(17)
                return ContextBundle(context, client, timeSource)
            }
            else -> {}
        }
        // Each call builds a new helper; nothing is cached between calls.
        val context = (target as ValueFactory).get() as Context
        return EventStoreHelper(context, EventStoreHelper.schemaVersion, "com.google.android.datatransport.events")
    }

    /**
     * Stores the callback in `target`, builds a signed header, attaches `json` as the log body and
     * posts it to the configured log host. The response is routed to a `WrapperHolder` that wraps
     * this object.
     */
    fun uploadLog(json: JSONObject?, loadReportCallback: Messenger?) {
        target = loadReportCallback
        NetworkClient.getInstance()
        val params = target as Messenger
        val callback = WrapperHolder(this, 1)

        val container = LogRequest()
        val dwInfo = JsonHolder()
        val header = UniRequest(0)
        // Removing the dashes turns a 36-character UUID string into a 32-character message id.
        header.msgId = UUID.randomUUID().toString().replace("-", "")
        header.systemTime = Logger.getTimestamp()
        header.appId = params.getString("appid", "")
        // The sign is the MD5 of the header's sign string, lowercased with the default locale.
        header.sign = CryptoUtils.md5(header.buildSignString("")).lowercase(Locale.getDefault())
        dwInfo.json = json
        container.logData = dwInfo
        container.info = header

        val serverConfig = params.getServerConfig()
        val url = "https://" + serverConfig.logHost + "/log/logReport"
        val httpRequest = HttpRequest(url, container, "POST", params.getString("traceId", ""))
        NetworkClient.sendRequest(httpRequest, callback, params)
    }

    fun handleResult(requestType: Int, status: Int, response: String?) {
        // Locking on the holder serializes concurrent responses. If the listener is already null,
        // the call does nothing at all, including the cleanup.
        synchronized(target as TaggedHolder) {
            val listener = (target as TaggedHolder).listener as WrapperHolder?
            if (listener != null) {
                // Each `return@handling` leaves only this block, so the listener and executor
                // cleanup after it still runs on every early exit.
                run handling@{
                    if (status == 1) {
                        var result = ""
                        var decodedData = ""
                        var resolvedSeq = ""
                        var resultHolder: WrapperHolder? = null
                        try {
                            // 当前返回数据内容
                            val jsonObject = JSONObject(response)
                            val code = jsonObject.optInt("code")
                            result = jsonObject.optString("msg")
                            val encryptedData = jsonObject.optString("data")
                            val seq = jsonObject.optString("seq")
                            // A blank server `seq` is replaced with a generated one, so results
                            // always carry a sequence value.
                            resolvedSeq = if (AuthUtils.isBlank(seq)) AuthHelper.generateSeq() else seq

                            // 请求结果异常
                            if (code != 100) {
                                // For code -2 with a non-empty APN, the text "apn is " plus the
                                // APN is appended straight onto the message with no separator.
                                if (code == -2 && !TextUtils.isEmpty(AuthConfig.apn)) {
                                    result += "apn is " + AuthConfig.apn
                                }
                                ((target as TaggedHolder).listener as WrapperHolder)
                                    .sendJsonResult(requestType, code, result, encryptedData, resolvedSeq)
                                return@handling
                            }

                            // 当前数据内容解密
                            // 解密Key
                            val secretKey = AuthConfig.getSecretKey()
                            // The secret key is split into a 16-character IV (characters 0–15) and
                            // a 16-character AES key (16–31). A key shorter than 32 characters
                            // throws, and the outer catch reports that as 410002.
                            val ivParameter = secretKey.substring(0, 16)
                            val aesKey = secretKey.substring(16, 32)
                            // 解密数据
                            val decrypted: String?
                            decrypted = try {
                                AuthUtils.decrypt(encryptedData, ivParameter, aesKey)
                            } catch (exception: Exception) {
                                null
                            }

                            // 解密后内容解码
                            decodedData = URLDecoder.decode(decrypted, "UTF-8")
                            // An empty decoded payload is reported as 410002 with the
                            // still-encrypted data attached.
                            if (TextUtils.isEmpty(decodedData)) {
                                ((target as TaggedHolder).listener as WrapperHolder)
                                    .sendJsonResult(requestType, 410002, "返回数据异常", encryptedData, resolvedSeq)
                                return@handling
                            }
                            // Captured so that the delivery phase below runs outside the parsing
                            // try, whose failures are reported differently.
                            resultHolder = (target as TaggedHolder).listener as WrapperHolder?
                        } catch (exception: Exception) {
                            ((target as TaggedHolder).listener as WrapperHolder)
                                .sendJsonResult(requestType, 410002, "返回数据异常${exception.message}", response, "")
                            return@handling
                        }

                        // Delivery runs only while the holder's callback is non-null, and nulling
                        // it afterwards makes the callback fire at most once. Exceptions in this
                        // phase are swallowed.
                        try {
                            if (resultHolder!!.target != null) {
                                resolvedSeq = if (AuthUtils.isBlank(resolvedSeq)) AuthHelper.generateSeq() else resolvedSeq
                                val json = JSONObject()
                                json.put("resultCode", 100)
                                json.put("resultMsg", result)
                                json.put("seq", resolvedSeq)
                                if (!TextUtils.isEmpty(decodedData)) {
                                    try {
                                        // `resultData` is a nested object when the decoded text
                                        // parses as JSON, and otherwise the raw string.
                                        val jsonObject =
                                            JSONObject(decodedData)
                                        json.put("resultData", jsonObject)
                                    } catch (exception: JSONException) {
                                        json.put("resultData", decodedData)
                                    }
                                    // For example, at 1,700,000 ms now, `exp` is 1,760,000.
                                    if (24 == requestType || 25 == requestType) {
                                        // Results of these request types expire after one minute
                                        json.put("exp", System.currentTimeMillis() + 60000L)
                                    }
                                } else {
                                    json.put("resultData", "")
                                }
                                (resultHolder.target as JsonCallback).onResult(json.toString())
                                resultHolder.target = null
                            }
                        } catch (exception: Exception) {
                        }
                    } else {
                        // Any status other than 1 forwards the raw response as the message, with
                        // an empty data field and a freshly generated seq.
                        listener.sendJsonResult(requestType, status, response, "", AuthHelper.generateSeq())
                    }
                }

                // Clearing the listener makes later calls for this holder no-ops. `shutdownNow`
                // cancels pending tasks on the holder's scheduled executor and interrupts running
                // ones; any failure during shutdown is ignored.
                val holder = target as TaggedHolder
                holder.listener = null
                try {
                    val executor: ExecutorService? = holder.extra as ScheduledExecutorService?
                    if (executor != null) {
                        executor.shutdownNow()
                        holder.extra = null
                    }
                } catch (exception: Exception) {
                }
            }
        }
    }

    /**
     * Builds the login report from the callback's stored values, serializes queued throwables, and
     * hands the result to `uploadLog`. Any exception is printed and nothing is sent.
     */
    fun sendLog(
        loadReportCallback: Messenger?,
        context: Context?,
        log: String?
    ) {
        try {
            val report = loadReportCallback!!.getLogReport()
            val exceptions = report.exceptions
            val scrip = Logger.getScrip(context)
            report.log = log
            report.loginMethod = loadReportCallback.getString("loginMethod", "")
            // Login type is "scrip" when `isCacheScrip` is set, and "pgw" otherwise.
            report.loginType = if (loadReportCallback.getBoolean("isCacheScrip")) "scrip" else "pgw"
            report.packageName = Logger.getPackageName(context)
            report.scrip = if (!TextUtils.isEmpty(scrip)) scrip else ""
            copyConfigToReport(report, loadReportCallback)
            var exceptionsData: JSONArray? = null
            if (exceptions.size > 0) {
                exceptionsData = JSONArray()
                @Suppress("UNCHECKED_CAST")
                for (exception in exceptions as CopyOnWriteArrayList<Throwable>) {
                    // Each frame is prefixed with a newline, so a two-frame trace becomes
                    // "\nA.b(A.kt:1)\nC.d(C.kt:2)".
                    val exData = StringBuffer()
                    val exceptionJson = JSONObject()
                    for (ex in exception.stackTrace) {
                        exData.append("\n").append(ex.toString())
                    }
                    exceptionJson.put("message", exception.toString())
                    exceptionJson.put("stack", exData.toString())
                    exceptionsData.put(exceptionJson)
                }
                //日志信息清空
                exceptions.clear()
            }
            if (exceptionsData != null && exceptionsData.length() > 0) {
                report.putExceptions(exceptionsData)
            }
            Logger.debug("SendLog", "登录日志")
            uploadLog(report.toJson(), loadReportCallback)
        } catch (e2: Exception) {
            e2.printStackTrace()
        }
    }

    companion object {
        @JvmStatic
        fun copyConfigToReport(report: LogReport, params: Messenger?) {
            if (null == params) {
                return
            }
            report.appId = params.getString("appid", "")
            report.brand = DeviceInfo.brand
            report.interfaceType = params.getString("interfaceType", "")
            report.interfaceCode = params.getString("interfaceCode", "")
            report.interfaceElapsed = params.getString("interfaceElasped", "")
            report.timeOut = params.getString("timeOut", "")
            report.traceId = params.getString("traceId", "")
            report.simCardNum = params.getString("simCardNum", "")
            report.operatorType = params.getString("operatortype", "")
            report.model = DeviceInfo.model
            report.osVersion = DeviceInfo.osVersion
            report.networkType = params.getInt("networktype", 0).toString()
            report.startTime = params.getString("starttime", "")
            report.endTime = params.getString("endtime", "")
            report.costTime =
                (params.getLong("systemEndTime") - params.getLong("systemStartTime")).toString()
            report.imsiState = params.getString("imsiState", "")
            report.aid = CryptoUtils.getString("AID")
            report.simOperator = params.getString("operatortype", "")
            report.scripType = params.getString("scripType", "")
            report.networkTypeByApi = params.getString("networkTypeByAPI", "")
            Logger.debug("SendLog", "traceId" + params.getString("traceId", ""))
        }

        // Counts how many full groups of chs fit into chr items
        @JvmStatic
        fun countBlocks(chr: Int, chs: Int): Int {
            // With chs > 0 the result is chr / chs rounded down. For chr = 10 and chs = 3, the
            // loop ends with 3 blocks and remainder 1, and 1 + 1 > 3 is false, so it returns 3.
            // With chs ≤ 0 every item counts as a block and the final check adds one, giving chr +
            // 1.
            var curLineSize = 0
            var blockCount = 0
            for (index in 0 until chr) {
                ++curLineSize
                if (curLineSize == chs) {
                    blockCount++
                    curLineSize = 0
                } else if (curLineSize > chs) {
                    blockCount++
                    curLineSize = 1
                }
            }
            return if (curLineSize + 1 > chs) blockCount + 1 else blockCount
        }
    }

    /**
     * `commit` writes synchronously; its boolean success result is discarded here.
     */
    fun saveEdits() {
        (target as SharedPreferences.Editor).commit()
    }

    override suspend fun updateData(transform: suspend (Any?) -> Any?): Any? {
        return (target as PreferenceStore).updateData { transform(it) }
    }

    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun getInstance(algorithm: String?): Any? {
        return (target as CipherSource).create(algorithm, null)
    }

    /**
     * Converts the billing result and purchase list into messages and sends them over a message
     * channel. That channel uses the api's binary messenger and codec, and the reply goes through
     * the wrapper handler.
     */
    fun notifyPurchasesUpdated(billingResult: PurchaseResult, list: List<*>?) {
        val response = BillingTranslator.toResultMessage(billingResult)
        val data = BillingTranslator.toPurchaseMessages(list)
        val purchasesResponse =
            PurchasesResponse(response, data)
        val api = target as PurchaseCallbackApi
        val replyFunction = ReplyFunction(2)
        val reply = ReplyWrapper(replyFunction, 0)
        val channelName =
            "dev.flutter.pigeon.in_app_purchase_android.InAppPurchaseCallbackApi.onPurchasesUpdated"
        val channel = MessageChannel(
            api.binaryMessenger,
            channelName,
            PurchaseCallbackApi.codec.get() as MessageEncoder,
            null
        )
        channel.send(
            BillingTranslator.toMessageList(purchasesResponse),
            ReplyHandler(reply, channelName, 0)
        )
    }

    override fun setLinkUri(linkUri: Uri?) {
        // The builder is cast as nullable and handed to the helper as is. `build` below requires a
        // non-null builder.
        ContentBuilderHelper.setLinkUri(target as ContentInfo.Builder?, linkUri)
    }

    override fun setExtras(extras: Bundle?) {
        ContentBuilderHelper.setExtras(target as ContentInfo.Builder?, extras)
    }

    override fun setFlags(flags: Int) {
        ContentBuilderHelper.setFlags(target as ContentInfo.Builder?, flags)
    }

    override fun build(): ContentInfoWrapper {
        return ContentInfoWrapper(WrapperHolder((target as ContentInfo.Builder).build()))
    }

    /**
     * Only code "103000" applies and reloads the config and passes it on to the holder's `extra`.
     * `loading` is reset to false on every path, including after a caught exception.
     */
    override fun onResult(code: String?, message: String?, json: JSONObject?) {
        try {
            if ("103000" == code) {
                ConfigState.applyConfig(target as ConfigState?, json)
                CryptoUtils.putString("sdk_config_version", "quick_login_android_5.9.17")
                (target as ConfigState).config = (target as ConfigState).loadConfig()
                val holder = (target as ConfigState).holder as TaggedHolder?
                if (holder != null) {
                    holder.extra = (target as ConfigState).config as ServerConfig?
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        (target as ConfigState).loading = false
    }

    /**
     * For example, left 100 with an inset of 8 and a margin of 16 gives 76; the item's decoration
     * and margin count as part of its span.
     */
    override fun getChildStart(v: View): Int {
        val mlp = v.layoutParams as ItemParams
        return v.left - mlp.decorInsets.left -
                mlp.leftMargin
    }

    /**
     * For example, right 300 with an inset of 8 and a margin of 16 gives 324.
     */
    override fun getChildEnd(v: View): Int {
        val mlp = v.layoutParams as ItemParams
        return v.right + mlp.decorInsets.right +
                mlp.rightMargin
    }

    /**
     * Keys are stored as their MD5 hash, so readers must hash the same way. `removeKey` hashes its
     * key too, which lets it match entries written here. Nothing is persisted until `saveEdits`.
     */
    fun putValue(key: String?, values: String?) {
        (target as SharedPreferences.Editor).putString(CryptoUtils.md5(key), values)
    }

    fun removeKey(key: String?) {
        (target as SharedPreferences.Editor).remove(CryptoUtils.md5(key))
    }

    /**
     * The returned track index is the first argument expected by `writeSampleData`.
     */
    override fun addTrack(mediaFormat: MediaFormat): Int {
        return (target as MediaMuxer).addTrack(mediaFormat)
    }

    override fun start() {
        (target as MediaMuxer).start()
    }

    override fun stop() {
        (target as MediaMuxer).stop()
    }

    fun executePendingTransactions() {
        (target as HostCallback).manager.runPendingTransactions()
    }
}
