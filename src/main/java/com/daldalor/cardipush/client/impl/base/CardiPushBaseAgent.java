/*
 * Keeps a device registered with a push server, polls it for messages, queues them in storage and
 * hands them one by one to the configured listener, while uploading queued app infos and message
 * actions. start() enters a loop: next() applies error backoff, then proceedNext() registers the
 * device if needed, otherwise starts an upload and a message poll. Each transport callback calls
 * next() again, so the loop runs until stop() clears the started flag. Pending messages, outgoing
 * data and the registration snapshot live in the configured storage under separate tags.
 * Scheduling is serialized on the instance monitor, while the short-lived state flags are guarded
 * by SYNCHRO.
 */
package com.daldalor.cardipush.client.impl.base;

import com.daldalor.cardipush.client.CardiPushAgent;
import com.daldalor.cardipush.client.CardiPushMessage;
import com.daldalor.cardipush.client.CardiPushStorage.StorageItem;
import com.daldalor.cardipush.client.CardiPushTransport.TransportHandler;
import com.daldalor.cardipush.client.CardiPushTransport.TransportListener;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Client agent whose public methods feed storage and flags, and whose private methods drive the
 * asynchronous register, poll, upload and deliver cycle.
 */
public class CardiPushBaseAgent implements CardiPushAgent {

    /**
     * Event id passed to the listener's onEvent when setNativePushToken is called.
     */
    public static final int EVENT_NATIVE_TOKEN_RECEIVED = 4097;

    /**
     * Storage tags: actions and appinfos queue outgoing data, lastMessageRead holds the last
     * polled message, system holds the registration snapshot and message holds messages waiting
     * for delivery.
     */
    private static final String TAG_ACTIONS = "action";
    private static final String TAG_APPINFOS = "appinfos";
    private static final String TAG_LAST_MESSAGE_READ = "lastMessageRead";
    private static final String TAG_DEVICE = "system";
    private static final String TAG_MESSAGE = "message";
    /**
     * Part of every request path, so buildUrl("messages/messages") gives baseUrl +
     * "/rest/v1/messages/messages".
     */
    private static final String VERSION = "1";
    /**
     * Sent at registration and stored; a stored value that differs from this constant forces a new
     * registration.
     */
    private static final String SDK_VERSION = "1.0.0-SNAPSHOT";
    /**
     * Provider codes for the register request; only the Android one is used, as the default below.
     */
    private static final String PROVIDER_IPHONE = "1";
    private static final String PROVIDER_ANDROID = "2";

    /**
     * JSON body of register/adddevice, serialized from its public fields; null fields are left out
     * because of the mapper's NON_NULL setting.
     */
    public static class RegisterDeviceMapper {
        public String application;
        public String uuid;
        public String appVersion;
        public String osVersion;
        public String sdkVersion;
        public String deviceModel;
        public String lang;
        public String provider = PROVIDER_ANDROID;
    }

    /**
     * JSON body of messages/messages; messageIdLastRead is left out when no message has been read
     * yet.
     */
    public static class GetMessageMapper {
        public String application;
        public String uuid;
        public String messageIdLastRead;
    }

    /**
     * JSON body of appinfos/setappinfos, with infos built from every queued appinfos item keyed by
     * its id.
     */
    public static class SendAppInfoMapper {
        public String application;
        public String uuid;
        public Map<String, String> infos;
    }

    /**
     * JSON body of messages/log/action, listing the ids of queued actions in storage order.
     */
    public static class SendActionsMapper {
        public String application;
        public String uuid;
        public String[] messageIds;
    }

    private CardiPushBaseConfig config;

    private ObjectMapper mapper;
    /**
     * Reloaded from storage on each cycle and set after a successful registration; null until
     * then.
     */
    private String uuid = null;
    /**
     * Guards started, delivering, deliveringPaused and errorWaiting; where both locks are taken,
     * the instance monitor is taken first.
     */
    private Object SYNCHRO = new Object();
    private boolean started = false;
    private boolean deliveringPaused = false;
    /**
     * Earliest wall-clock time in milliseconds at which the next cycle may run.
     */
    private long nextRunMinMS = 0;
    /**
     * Capped at 4, which caps the backoff at 16 seconds.
     */
    private int successiveErrorCount = 0;
    /**
     * True while a sleep thread is pending; next() ignores calls until it wakes.
     */
    private boolean errorWaiting = false;

    private TransportHandler registerHandler = null;
    /**
     * Set when the server answers code 30, so the next cycle registers again with the stored uuid.
     */
    private boolean forceRegister = false;
    /**
     * The message poll in flight, at most one; it is cancelled when an upload starts and on stop.
     */
    private TransportHandler messagesHandler = null;

    /**
     * True while a delivery thread runs, so at most one exists.
     */
    private boolean delivering = false;

    /**
     * The upload in flight; only one appinfos or actions request runs at a time.
     */
    private TransportHandler asyncHandler = null;

    /**
     * Fills any missing collaborator in the given config with a base implementation, so the config
     * object itself is changed; the default transport gets "appName/appVersion" as its identifier.
     */
    public CardiPushBaseAgent(CardiPushBaseConfig config) {
        super();
        this.config = config;
        if (this.config.getMessageParser() == null) {
            this.config.setMessageParser(new CardiPushMessageBaseParser());
        }
        if (this.config.getTransport() == null) {
            this.config.setTransport(new CardiPushBaseTransport(getConfig().getAppName() + "/" + getConfig().getAppVersion()));
        }
        if (this.config.getStorage() == null) {
            this.config.setStorage(new CardiPushBaseStorage());
        }
        if (this.config.getUuidGenerator() == null) {
            this.config.setUuidGenerator(new CardiPushBaseUUIDGenerator());
        }
        this.mapper = new ObjectMapper();
        // Without this, null fields such as messageIdLastRead would be sent as explicit nulls.
        this.mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
    }

    private String buildUrl(String path) {
        return this.config.getBaseUrl() + "/rest/v" + VERSION + "/" + path;
    }

    /**
     * Starts a background thread that drains stored messages to the listener, unless one is
     * already running or delivery is paused.
     */
    private void deliver() {
        synchronized (this) {
            synchronized (SYNCHRO) {
                if (delivering || deliveringPaused) {
                    return;
                }
                // The flag is claimed before SYNCHRO is released, so a concurrent call returns at
                // the check above.
                delivering = true;
            }
            // With nothing stored no thread is started, and the flag is released at once.
            if (config.getStorage().peekFirstByTag(TAG_MESSAGE) == null) {
                synchronized (SYNCHRO) {
                    delivering = false;
                }
            } else {
                Thread t = new Thread() {
                    public void run() {
                        // sequential delivery
                        try {
                            StorageItem item = null;
                            while (true) {
                                item = config.getStorage().peekFirstByTag(TAG_MESSAGE);
                                if (item == null) {
                                    return;
                                }
                                // Pause is checked before each message, so the current one
                                // finishes and the rest stay stored until resumeDelivering.
                                if (deliveringPaused) {
                                    return;
                                }
                                try {
                                    // Stored content is one raw message, so the parser's result
                                    // array holds it at index 0.
                                    CardiPushMessage message = config.getMessageParser().parseMessage(item.getContent())[0];
                                    // A missing listener, or one returning false, means the
                                    // message is logged and dropped.
                                    if (config.getListener() == null || !config.getListener().onMessage(CardiPushBaseAgent.this, message)) {
                                        logError("No method to display message " + message.getMessageId() + ". It will be silently droped", null);
                                    }
                                    // else success in displaying message
                                } catch (Throwable ee) {
                                    logError("Error while parsing message " + item.getContent() + ". It will be skipped.", ee);
                                }
                                // Removed in every case, including parse failure, so one bad
                                // message cannot block the queue.
                                config.getStorage().remove(TAG_MESSAGE, item.getId());
                            }
                        } finally {
                            // Runs even if storage throws, so a later deliver() can start a new
                            // thread.
                            synchronized (SYNCHRO) {
                                delivering = false;
                            }
                        }
                    }
                };
                t.setName("cardipush-delivery");
                // Daemon, so the delivery thread does not keep the JVM alive.
                t.setDaemon(true);
                t.start();
            }
        }
    }

    /**
     * Null-safe comparison: two nulls are equal, null and a string are not.
     */
    private boolean equals(String s1, String s2) {
        return s1 == s2 || (s1 != null && s1.equals(s2));
    }

    private String getStorageValueOrNull(String tag, String key) {
        StorageItem item = config.getStorage().peekById(tag, key);
        if (item == null) {
            return null;
        }
        return item.getContent();
    }

    /**
     * Scheduling hub called by start and by every transport callback; error selects backoff,
     * success resets it.
     */
    private void next(boolean error) {
        synchronized (this) {
            synchronized (SYNCHRO) {
                if (!started) {
                    return;
                }
                // Extra calls while a sleep is pending are dropped; the sleeping thread runs the
                // cycle when it wakes.
                if (errorWaiting) {
                    return;
                }
                if (error) {
                    // Successive errors give delays of 1, 4, 9 and 16 seconds, then stay at 16
                    // until a success resets the count.
                    successiveErrorCount = Math.min(4, successiveErrorCount + 1);
                    nextRunMinMS = System.currentTimeMillis() + (1000 * (successiveErrorCount * successiveErrorCount));
                } else {
                    successiveErrorCount = 0;
                }
                long now = System.currentTimeMillis();
                long delta = nextRunMinMS - now;
                // Also applies to a success call arriving before an earlier backoff deadline has
                // passed.
                if (delta > 0) {
                    errorWaiting = true;
                    Thread t = new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(delta);
                            } catch (Throwable ee) {
                                ee.printStackTrace();
                            }
                            // Re-checked after sleeping so a stop() during the wait ends the loop.
                            synchronized (SYNCHRO) {
                                errorWaiting = false;
                                if (!started) {
                                    return;
                                }
                            }
                            proceedNext();
                        }
                    };
                    t.setName("cardipush-error-sleep");
                    // Unlike the delivery thread, this one is not a daemon.
                    t.start();
                    return;
                }
            }
            // Runs under the instance monitor, so cycles started from different callbacks do not
            // overlap.
            proceedNext();
        }
    }

    /**
     * Registration comes first; only when it is current does the cycle start an upload and a poll,
     * and both may run together.
     */
    private void proceedNext() {
        if (registerDevice()) {
            return;
        }
        resumeAyncSending();
        readNextMessage();
    }

    /**
     * Starts one message poll whose callbacks store the results and call next() to continue the
     * loop.
     */
    private void readNextMessage() {
        synchronized (this) {
            // A poll still running means this cycle adds nothing.
            if (messagesHandler != null && messagesHandler.isAlive()) {
                return;
            }
            try {
                GetMessageMapper request = new GetMessageMapper();
                request.application = config.getApplicationId();
                request.uuid = uuid;
                StorageItem item = config.getStorage().peekLastByTag(TAG_LAST_MESSAGE_READ);
                // The id of the most recent lastMessageRead item tells the server where to resume.
                request.messageIdLastRead = item == null ? null : item.getId();

                messagesHandler = config.getTransport().executeAsync(new TransportListener() {

                    @Override
                    public void onThrowable(TransportHandler handler, Throwable t) {
                        if (messagesHandler != handler) {
                            // obsolete
                        }
                        // Only an exact SocketTimeoutException counts as a timeout; it is treated
                        // as an empty poll and repeated at once with no backoff.
                        if (t != null && t.getClass() == SocketTimeoutException.class) {
                            // timeout : resend instantly
                            next(false);
                            return;
                        }
                        logError("Erreur while reading messages. Retrying.", t);
                        next(true);
                    }

                    @Override
                    public void onSuccess(TransportHandler handler, String response) {
                        if (messagesHandler != handler) {
                            // obsolete
                        }
                        logInfo("MESSAGE LU : " + response);
                        try {
                            // Each parsed message is stored for delivery; the last-read marker
                            // moves only when the newest stored message id matches the one just
                            // pushed, so a mismatch keeps the previous marker.
                            CardiPushMessage[] messages = config.getMessageParser().parseMessage(response);
                            for (CardiPushMessage message : messages) {
                                config.getStorage().push(TAG_MESSAGE, message.getMessageId(), message.getRawMessage());
                                logInfo("Message " + message.getMessageId() + " enregistré : " + message.getRawMessage());
                                StorageItem item = config.getStorage().peekLastByTag(TAG_MESSAGE);
                                if (!message.getMessageId().equals(item.getId())) {
                                    logError("Recorded message id does not match : " + message.getMessageId() + " / " + item.getId() + " / " + message.getRawMessage(), null);
                                } else {
                                    config.getStorage().push(TAG_LAST_MESSAGE_READ, message.getMessageId(), message.getRawMessage());
                                }
                            }
                        } catch (Throwable t) {
                            // A parse failure stores nothing from this response, but delivery and
                            // the loop still go on.
                            logError("Error while parsing '" + response + "'. Parser class : " + config.getMessageParser().getClass().getName(), t);
                        }
                        // Delivery is started before the next poll, and success resets the
                        // backoff.
                        deliver();
                        next(false);
                    }

                    @Override
                    public void onError(TransportHandler handler, int code, String message) {
                        if (messagesHandler != handler) {
                            // obsolete
                        }
                        // Code 7 is only logged as information, yet it still goes through
                        // next(true), so empty polls back off like errors.
                        if (code == 7) {
                            logInfo("No new message");
                        } else if (code == 30) {
                            logInfo("Unknown device on server. Trying to register it again");
                            // Re-registration happens on the next cycle, after the backoff.
                            forceRegister = true;
                        } else {
                            logError("Error while reading messages. code='" + code + "', message='" + message + "'. Retrying.", null);
                        }
                        next(true);
                    }

                    @Override
                    public void onCanceled(TransportHandler handler) {
                        // No next() call here; after resumeAyncSending cancels the poll, the
                        // upload's own callback keeps the loop going.
                        if (messagesHandler != handler) {
                            // obsolete
                        }
                    }

                }, buildUrl("messages/messages"), mapper.writeValueAsString(request));
            } catch (Throwable t) {
                // If the request cannot be built or sent, no callback will call next(), so this
                // path ends the poll loop.
                logError("Error while trying to read new messages. Will not retry.", t);
            }
        }
    }

    /**
     * Returns true when the cycle must stop here because registration is running or was just
     * started, and false when the stored registration matches the config.
     */
    private boolean registerDevice() {
        synchronized (this) {
            if (registerHandler != null && registerHandler.isAlive()) {
                return true;
            }

            uuid = getStorageValueOrNull(TAG_DEVICE, "uuid");
            // Any difference between config and the stored snapshot, for example a new app
            // version, triggers registration again with the same uuid.
            boolean needsRegister = uuid == null
                    || forceRegister
                    || !equals(config.getAppVersion(), getStorageValueOrNull(TAG_DEVICE, "appversion"))
                    || !equals(config.getOsVersion(), getStorageValueOrNull(TAG_DEVICE, "osversion"))
                    || !equals(config.getDeviceModel(), getStorageValueOrNull(TAG_DEVICE, "devicemodel"))
                    || !equals(SDK_VERSION, getStorageValueOrNull(TAG_DEVICE, "sdkversion"))
                    || !equals(config.getLang(), getStorageValueOrNull(TAG_DEVICE, "lang"))
                    || !equals(config.getBaseUrl(), getStorageValueOrNull(TAG_DEVICE, "baseurl"));

            if (!needsRegister) {
                return false;
            }

            final RegisterDeviceMapper request = new RegisterDeviceMapper();
            request.application = config.getApplicationId();
            // A uuid is generated only when none is stored.
            request.uuid = uuid == null ? config.getUuidGenerator().generate() : uuid;
            request.appVersion = config.getAppVersion();
            request.osVersion = config.getOsVersion();
            request.sdkVersion = SDK_VERSION;
            request.deviceModel = config.getDeviceModel();
            request.lang = config.getLang();
            forceRegister = false;

            logInfo("Registering with uuid=" + request.uuid);

            try {
                registerHandler = config.getTransport().executeAsync(new TransportListener() {

                    @Override
                    public void onThrowable(TransportHandler handler, Throwable t) {
                        logError("Error while registering device. Retrying.", t);
                        next(true);
                    }

                    @Override
                    public void onSuccess(TransportHandler handler, String response) {
                        // The uuid field and the snapshot are updated only on success, after the
                        // listener is told.
                        uuid = request.uuid;
                        logInfo("UUID registered successfully : " + uuid);
                        if (config.getListener() != null) {
                            config.getListener().onRegistered(CardiPushBaseAgent.this);
                        }

                        // remember registered values so that registration is skipped while they do not change
                        config.getStorage().push(TAG_DEVICE, "uuid", request.uuid);
                        config.getStorage().push(TAG_DEVICE, "appversion", request.appVersion);
                        config.getStorage().push(TAG_DEVICE, "osversion", request.osVersion);
                        config.getStorage().push(TAG_DEVICE, "sdkversion", request.sdkVersion);
                        config.getStorage().push(TAG_DEVICE, "devicemodel", request.deviceModel);
                        config.getStorage().push(TAG_DEVICE, "lang", request.lang);
                        // The base URL is taken from config when the answer arrives.
                        config.getStorage().push(TAG_DEVICE, "baseurl", config.getBaseUrl());

                        next(false);
                    }

                    @Override
                    public void onError(TransportHandler handler, int code, String message) {
                        logError("Error while registering device. Code='" + code + "' and Message='" + message + "'. Retrying.", null);
                        next(true);
                    }

                    @Override
                    public void onCanceled(TransportHandler handler) {
                    }

                }, buildUrl("register/adddevice"), mapper.writeValueAsString(request));
            } catch (Throwable t) {
                // Still returns true, so the cycle stops and no retry is scheduled from here.
                logError("Error while trying to register device. Will not retry.", t);
            }

            return true;
        }
    }

    /**
     * Uploads one batch of queued data; app infos go first, and actions wait for a cycle with no
     * app infos pending.
     */
    private synchronized void resumeAyncSending() {
        synchronized (SYNCHRO) {
            if (!started) {
                return;
            }
            if (asyncHandler != null && asyncHandler.isAlive()) {
                return;
            }
        }
        // peek is just read, which remains after sent
        final List<StorageItem> appInfosItems = config.getStorage().peekAllByTag(TAG_APPINFOS);
        boolean hasAppInfos = appInfosItems != null && appInfosItems.size() > 0;
        // Actions are read only when no app infos are queued, so one request carries a single
        // kind.
        final List<StorageItem> actionsItems = hasAppInfos ? null : config.getStorage().peekAllByTag(TAG_ACTIONS);
        boolean hasActions = actionsItems != null && actionsItems.size() > 0;
        if (!(hasActions || hasAppInfos)) {
            return;
        }
        SendAppInfoMapper appInfosRequest = hasAppInfos ? new SendAppInfoMapper() : null;
        if (hasAppInfos) {
            appInfosRequest.application = config.getApplicationId();
            appInfosRequest.uuid = uuid;
            appInfosRequest.infos = new HashMap<String, String>();
            // Items are only read here; they stay stored until the server accepts them, and a
            // repeated id keeps the last value in the map.
            for (StorageItem item : appInfosItems) {
                logInfo("AppInfo a envoyer : " + item.getId() + " / " + item.getContent() + " / " + item.getCreatedTimestamp());
                appInfosRequest.infos.put(item.getId(), item.getContent());
            }
        }
        SendActionsMapper actionsRequest = hasActions ? new SendActionsMapper() : null;
        if (hasActions) {
            actionsRequest.application = config.getApplicationId();
            actionsRequest.uuid = uuid;
            actionsRequest.messageIds = new String[actionsItems.size()];
            for (int i = 0; i < actionsItems.size(); i++) {
                StorageItem item = actionsItems.get(i);
                logInfo("Action a envoyer : " + item.getId() + " / " + item.getCreatedTimestamp());
                actionsRequest.messageIds[i] = item.getId();
            }
        }

        try {
            if (hasAppInfos) {
                asyncHandler = config.getTransport().executeAsync(new TransportListener() {

                    public void onCanceled(TransportHandler handler) {
                    }

                    @Override
                    public void onError(TransportHandler handler, int code, String message) {
                        if (code == 30) {
                            logInfo("Unknown device on server. Trying to register it again");
                            forceRegister = true;
                        } else {
                            logError("Error while sending appInfos. code='" + code + "' message='" + message + "'. Retrying.", null);
                        }
                        next(true);
                    }

                    @Override
                    public void onSuccess(TransportHandler handler, String response) {
                        logInfo("AppInfos successfully sent");
                        for (StorageItem item : appInfosItems) {
                            StorageItem i = config.getStorage().peekById(item.getTag(), item.getId());
                            logInfo("AppInfo i = " + i);
                            // An item whose timestamp differs from the one read before sending is
                            // kept, so it is sent on a later cycle.
                            if (i != null && i.getCreatedTimestamp() == item.getCreatedTimestamp()) {
                                logInfo("AppInfo a supprimer : " + i.getId() + " / " + i.getContent() + " / " + i.getCreatedTimestamp());
                                config.getStorage().remove(i.getTag(), i.getId());
                            }
                        }
                        next(false);
                    }

                    @Override
                    public void onThrowable(TransportHandler handler, Throwable t) {
                        logError("Error while sending appInfos. Retrying.", t);
                        next(true);
                    }

                }, buildUrl("appinfos/setappinfos"), mapper.writeValueAsString(appInfosRequest));
            } else {
                asyncHandler = config.getTransport().executeAsync(new TransportListener() {

                    @Override
                    public void onThrowable(TransportHandler handler, Throwable t) {
                        logError("Error while sending actions. Retrying.", t);
                        next(true);
                    }

                    @Override
                    public void onSuccess(TransportHandler handler, String response) {
                        logInfo("AppInfos successfully sent");
                        for (StorageItem item : actionsItems) {
                            StorageItem i = config.getStorage().peekById(item.getTag(), item.getId());
                            logInfo("AppInfo i = " + i);
                            // Actions are removed by id alone, with no timestamp check.
                            if (i != null) {
                                logInfo("AppInfo a supprimer : " + i.getId() + " / " + i.getContent() + " / " + i.getCreatedTimestamp());
                                config.getStorage().remove(i.getTag(), i.getId());
                            }
                        }
                        next(false);
                    }

                    @Override
                    public void onError(TransportHandler handler, int code, String message) {
                        if (code == 30) {
                            logInfo("Unknown device on server. Trying to register it again");
                            forceRegister = true;
                        } else {
                            logError("Error while sending actions. code='" + code + "' message='" + message + "'. Retrying.", null);
                        }
                        next(true);
                    }

                    @Override
                    public void onCanceled(TransportHandler handler) {
                    }

                }, buildUrl("messages/log/action"), mapper.writeValueAsString(actionsRequest));
            }
            // Once an upload starts, the running poll is cancelled; its cancel callback does
            // nothing, and the upload's callback restarts the loop.
            if (messagesHandler != null) {
                messagesHandler.cancel();
            }
        } catch (Throwable t) {
            // No callback will follow, so nothing retries until another cycle or public call runs
            // this again.
            logError("Error while sending actions. Will not retry.", t);
        }
    }

    public CardiPushBaseConfig getConfig() {
        return config;
    }

    public String getDeviceUUID() {
        return this.uuid;
    }

    /**
     * Errors go to standard error, with the stack trace when a throwable is given.
     */
    protected void logError(String message, Throwable t) {
        if (message != null) {
            System.err.println("ERROR - CardiPush - " + message);
        }
        if (t != null) {
            t.printStackTrace();
        }
    }

    /**
     * Information goes to standard output.
     */
    protected void logInfo(String message) {
        System.out.println("INFO - CardiPush - " + message);
    }

    /**
     * Clears the pause, then starts draining any messages stored meanwhile.
     */
    public void resumeDelivering() {
        synchronized (SYNCHRO) {
            deliveringPaused = false;
        }
        deliver();
    }

    /**
     * The action is stored before sending, so if the agent is stopped it stays queued until a
     * later cycle uploads it.
     */
    public void sendActionActivation(String messageId) {
        if (messageId == null) {
            return;
        }
        config.getStorage().push(TAG_ACTIONS, messageId, messageId);
        resumeAyncSending();
    }

    /**
     * A null key or value is ignored; otherwise the pair is queued and an upload is attempted.
     */
    public void setAppInfo(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        config.getStorage().push(TAG_APPINFOS, key, value);
        resumeAyncSending();
    }

    /**
     * Every entry is queued first, then a single upload is attempted for the batch.
     */
    public void setAppInfos(Map<String, String> infos) {
        if (infos == null) {
            return;
        }
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            config.getStorage().push(TAG_APPINFOS, entry.getKey(), entry.getValue());
        }
        resumeAyncSending();
    }

    /**
     * Stores the token under the system tag, queues it as an app info for upload and reports it to
     * the listener.
     */
    public void setNativePushToken(String token) {
        config.getStorage().peekById("system", "nativePushToken");
        config.getStorage().push("system", "nativePushToken", token);
        setAppInfo("nativePushToken", token);
        if (config.getListener() != null) {
            config.getListener().onEvent(this, EVENT_NATIVE_TOKEN_RECEIVED, token);
        }
    }

    /**
     * Only the first call starts the loop; later calls while started return at once.
     */
    public void start() throws Exception {
        synchronized (SYNCHRO) {
            if (started) {
                return;
            }
            started = true;
        }
        next(false);
    }

    /**
     * Clearing started makes next() and the sleep thread stop, and cancels the running poll; a
     * running delivery thread is not affected.
     */
    public void stop() {
        synchronized (SYNCHRO) {
            started = false;
            if (messagesHandler != null) {
                messagesHandler.cancel();
            }
        }
    }

    /**
     * Takes effect in the delivery thread before its next message.
     */
    public void suspendDelivering() {
        synchronized (SYNCHRO) {
            deliveringPaused = true;
        }
    }

}
