/*
 * Queues HTTP notifications for agents on nodes and sends them one at a time from a background
 * worker. The public methods turn a node list into one queued item per node. An item is skipped
 * when one with the same node, URL and serialized payload is already waiting. getInstance starts
 * the worker under a lock on first call. The worker polls the shared queue and hands each item to
 * syncNotifyMCAgent, which sends it through DeployAgentProxy and re-queues it after a failure
 * until it has failed three times.
 */
package com.obvivia.manager.cbb.common;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.commonutil.JSONObject;
import com.obvivia.manager.cbb.commonutil.TaskExecutorUtils;
import com.obvivia.manager.cbb.exception.OSSException;
import com.obvivia.manager.cbb.task.TaskBase;
import com.obvivia.manager.cbb.utils.DeployAgentProxy;
import com.obvivia.manager.cbb.alarm.FortifyTool;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class MCAgentNotificationUtil {

    /**
     * Failure count at which an item is dropped: retryTimes goes 1 and 2 (re-queued), then 3
     * (dropped), so each item is sent at most three times.
     */
    protected static final int MAX_RETRY_TIMES = 3;

    /**
     * Returned by the private notifyMCAgent when the proxy throws OSSException; 0 means success.
     */
    private static final int ERROR_HTTP_REQUEST_ERROR = 2;

    /**
     * Makes the check of hasInitWorker and the worker start in getInstance one step, so concurrent
     * first calls start a single worker.
     */
    private static final Object LOCK = new Object();

    /**
     * Created eagerly; its worker only starts on the first getInstance call.
     */
    private static MCAgentNotificationUtil instance = new MCAgentNotificationUtil();

    private final OssLog log = OssLogFactory.getLog(MCAgentNotificationUtil.class);

    /**
     * Unbounded queue shared by callers and the worker; contains and offer use
     * NotifyStruct.equals, which compares keys.
     */
    private final LinkedBlockingQueue<NotifyStruct> notifications = new LinkedBlockingQueue<MCAgentNotificationUtil.NotifyStruct>();

    private boolean hasInitWorker;

    private MCAgentNotificationUtil() {
    }

    /**
     * The flag is set after execute, so if execute throws, the next getInstance call tries again.
     */
    private void initWorker() {
        NotifictionWorker worker = new NotifictionWorker();
        TaskExecutorUtils.execute(worker);
        this.hasInitWorker = true;
    }

    public static MCAgentNotificationUtil getInstance() {
        synchronized (LOCK) {
            if (!instance.hasInitWorker) {
                instance.initWorker();
            }
            return instance;
        }
    }

    public void startExecuteJob(List<String> nodeIds) {
        String url = "/rest/plat/sysmgr/v1/mcagent/actions/state";
        // With no payload the key is nodeId@url, so a second call for a node whose earlier request
        // is still queued is skipped.
        notifyMCAgent(nodeIds, url, null, "POST");
    }

    public void syncConfFile(List<String> nodeIds, Object rawData) {
        String url = "/rest/plat/sysmgr/v1/mcagent/conf/state";
        notifyMCAgent(nodeIds, url, rawData, "POST");
    }

    public void triggerUpgrade(List<String> nodeIds) {
        String url = "/rest/plat/sysmgr/v1/mcagent/baseagent/run";
        notifyMCAgent(nodeIds, url, null, "POST");
    }

    public void buildConfSha(List<String> nodeIds, Object rawData) {
        String url = "/rest/plat/sysmgr/v1/mcagent/repo/conf";
        notifyMCAgent(nodeIds, url, rawData, "PUT");
    }

    /**
     * The queue is checked and then offered to. An item the worker has already taken is no longer
     * in the queue, so the same request can then be queued again.
     */
    private void notifyMCAgent(List<String> nodeIds, String url, Object rawData, String method) {
        for (String nodeId : nodeIds) {
            NotifyStruct s = new NotifyStruct(url, nodeId, rawData, method);
            if (this.notifications.contains(s)) {
                this.log.warn("notification for nodeId: {} and url: {} already exist.", nodeId, url);
                continue;
            }
            this.notifications.offer(s);
        }
    }

    /**
     * OSSException becomes ERROR_HTTP_REQUEST_ERROR; other exceptions reach the caller. An
     * unrecognised method is logged and returns 0, so it is never retried.
     */
    private int notifyMCAgent(String nodeId, String url, String method, Object rawData) {
        this.log.warn("start notify MCAgent for node: {} by url: {}, method: {}.", new Object[] {nodeId, url, method});
        try {
            if ("GET".equalsIgnoreCase(method)) {
                DeployAgentProxy.get(nodeId, url, null);
            } else if ("POST".equalsIgnoreCase(method)) {
                DeployAgentProxy.post(nodeId, url, rawData, null);
            } else if ("PUT".equalsIgnoreCase(method)) {
                DeployAgentProxy.put(nodeId, url, rawData, null);
            } else {
                this.log.error("unknown method: {}", method);
            }
        } catch (OSSException e) {
            this.log.error("notify MCAgent " + nodeId + " failed.", e);
            return ERROR_HTTP_REQUEST_ERROR;
        }
        this.log.warn("notify MCAgent for node: {} by url: {} succceed", nodeId, url);
        return 0;
    }

    /**
     * A failed item goes to the tail of the queue with no delay, behind anything queued meanwhile.
     * This re-queue skips the duplicate check.
     */
    public void syncNotifyMCAgent(NotifyStruct notifyStruct) {
        int ret = this.notifyMCAgent(notifyStruct.nodeId, notifyStruct.url, notifyStruct.method, notifyStruct.rawData);
        if (ret != 0) {
            this.log.error("notify node {}, url: {} fail", notifyStruct.nodeId, notifyStruct.url);
            notifyStruct.increamRetryTimes();
            if (notifyStruct.getRetryTimes() >= MCAgentNotificationUtil.MAX_RETRY_TIMES) {
                this.log.error("notify node {}, url: {} fail over try times, drop", notifyStruct.nodeId, notifyStruct.url);
            } else {
                this.notifications.offer(notifyStruct);
            }
        }
    }

    /**
     * Runs as a TaskBase named MCAgentNotify; its onTimedScheduled loop only leaves on interrupt
     * or a thrown exception.
     */
    private class NotifictionWorker extends TaskBase {

        /**
         * Seconds a poll waits for an item before returning null.
         */
        private static final long POLL_TIMEOUT = 30L;

        public NotifictionWorker() {
            super("MCAgentNotify");
        }

        @Override
        protected void onTimedScheduled() {
            // When the poll times out after 30 seconds it just polls again. An interrupt ends the
            // loop, with the thread's interrupt flag set again.
            while (true) {
                try {
                    NotifyStruct notifyStruct = MCAgentNotificationUtil.this.notifications.poll(POLL_TIMEOUT, TimeUnit.SECONDS);
                    if (notifyStruct == null) {
                        MCAgentNotificationUtil.this.log.info("no notification in queue");
                        continue;
                    }
                    // Sends run one at a time on this thread, so a slow agent call holds back the
                    // rest of the queue.
                    MCAgentNotificationUtil.this.syncNotifyMCAgent(notifyStruct);
                } catch (InterruptedException e) {
                    MCAgentNotificationUtil.this.log.error("get notification fail", e);
                    Thread.currentThread().interrupt();
                    return;
                } catch (Throwable e) {
                    // Other throwables are only logged unless FortifyTool.notAvoidFortify returns
                    // true for them. In that case IllegalArgumentException is thrown and the
                    // worker loop stops.
                    if (!FortifyTool.notAvoidFortify(e))
                    {
                        MCAgentNotificationUtil.this.log.error("get notification fail", e);
                    } else
                    {
                        throw new IllegalArgumentException();
                    }
                }
            }
        }

    }

    /**
     * Identity is only key, not method or retryTimes. For example, node n1 and url /a with no
     * payload give key n1@/a.
     */
    private class NotifyStruct {

        String url;

        String method;

        String nodeId;

        Object rawData;

        String key;

        /**
         * Failed send count, raised only by increamRetryTimes from syncNotifyMCAgent.
         */
        private int retryTimes;

        public NotifyStruct(String url, String nodeId, Object rawData, String method) {
            this.url = url;
            this.method = method;
            this.nodeId = nodeId;
            this.rawData = rawData;
            if (rawData == null) {
                this.key = this.nodeId + '@' + url;
            } else {
                // Adding the payload's JSON text lets the same node and URL with different
                // payloads be queued separately.
                this.key = this.nodeId + '@' + url + '@' + JSONObject.fromObject(rawData)
                        .toString();
            }
            this.retryTimes = 0;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (!(o instanceof NotifyStruct)) {
                return false;
            }
            NotifyStruct s = (NotifyStruct) o;
            return this.key.equals(s.key);
        }

        @Override
        public int hashCode() {
            return this.key.hashCode();
        }

        public int getRetryTimes() {
            return this.retryTimes;
        }

        public void increamRetryTimes() {
            this.retryTimes++;
        }

    }

}
