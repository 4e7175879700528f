/*
 * Holds the settings an inbound MQTT adapter needs: broker URL, client id, an ordered set of
 * topics each with its own QoS, a message converter and a task scheduler. Topics are identified by
 * name alone, so each name appears once. The topic getters, add and remove methods all work on the
 * set under topicLock, so the arrays they return are consistent snapshots. The converter and
 * scheduler get defaults lazily: the converter in onInit and the scheduler on the first
 * getTaskScheduler call.
 */
package com.zentenia.mqtt;

import com.zentenia.task.DefaultTaskScheduler;
import com.zentenia.task.TaskScheduler;
import com.zentenia.util.Assert;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import timber.log.Timber;

/**
 * The protected getters give code in this package, and subclasses, access to the URL, client id,
 * converter and scheduler.
 */
class AbstractMqttMessageDrivenChannelAdapter {

    private final String url;

    private final String clientId;

    /**
     * Insertion-ordered, so index i in getTopic() and in getQos() refers to the same topic;
     * uniqueness comes from Topic.equals, which compares names only.
     */
    private final Set<Topic> topics;

    /**
     * Volatile so that a converter stored by setConverter or by onInit is visible to other threads
     * without taking topicLock.
     */
    private volatile MqttMessageConverter
            converter;

    private TaskScheduler taskScheduler;

    /**
     * Reentrant, which matters because addTopic(String...) and addTopics(String[], int[]) call
     * addTopic(String, int) while they already hold it.
     */
    protected final Lock topicLock = new ReentrantLock();

    public AbstractMqttMessageDrivenChannelAdapter(String url, String clientId, String... topic) {
        Assert.hasText(clientId, "'clientId' cannot be null or empty");
        Assert.notNull(topic, "'topics' cannot be null");
        Assert.noNullElements(topic, "'topics' cannot have null elements");

        this.url = url;
        this.clientId = clientId;
        this.topics = new LinkedHashSet<Topic>();
        // Duplicate names collapse into one entry: the set keeps the first Topic and ignores later
        // ones, so the topics ("a", "a") give a single subscription.
        for (String str : topic) {
            // Default QoS is 1 (at least once)
            this.topics.add(new Topic(str, 1));
        }
    }

    /**
     * Specify a converter to convert incoming Mqtt messages.
     * Default is {@link DefaultPahoMessageConverter}.
     *
     * @param converter the converter.
     */
    public void setConverter(MqttMessageConverter converter) {
        Assert.notNull(converter, "'converter' cannot be null");
        this.converter = converter;
    }

    /**
     * Specify the Quality of Service levels for each topic. Default 1.
     * If a single value is provided, it applies to all topics. Otherwise the
     * number of values must match the number of topics.
     *
     * @param qos the qos values.
     */
    public void setQos(int... qos) {
        Assert.notNull(qos, "'qos' cannot be null");
        int qosIndex = 0;
        // A single value fills every topic; otherwise values are used in topic insertion order,
        // e.g. topics [a, b] with qos (0, 2) give a=0 and b=2. Extra values are ignored. Fewer
        // values than topics throws ArrayIndexOutOfBoundsException after the earlier topics have
        // already been changed.
        if (qos.length == 1) {
            for (Topic topic : this.topics) {
                topic.setQos(qos[qosIndex]);
            }
        } else {
            for (Topic topic : this.topics) {
                topic.setQos(qos[qosIndex++]);
            }
        }
    }

    public int[] getQos() {
        this.topicLock.lock();

        int[] qoss;

        try {
            // Sized and filled under the lock, so the array length matches the set even while
            // other threads add or remove topics.
            qoss = new int[this.topics.size()];
            int i = 0;
            for (Topic topic : this.topics) {
                qoss[i++] = topic.getQos();
            }
        } finally {
            this.topicLock.unlock();
        }

        return qoss;
    }

    protected String getUrl() {
        return this.url;
    }

    protected String getClientId() {
        return this.clientId;
    }

    protected MqttMessageConverter getConverter() {
        return this.converter;
    }

    public String[] getTopic() {
        this.topicLock.lock();
        String[] topics;
        try {
            topics = new String[this.topics.size()];
            int i = 0;
            for (Topic topic : this.topics) {
                topics[i++] = topic.getTopic();
            }
        } finally {
            this.topicLock.unlock();
        }
        return topics;
    }

    /**
     * Add a topic.
     *
     * @param topic The topic.
     * @param qos   The QoS.
     */
    public void addTopic(String topic, int qos) {
        this.topicLock.lock();
        try {
            final Topic topicToAdd = new Topic(topic, qos);
            // contains compares names only, so adding an existing name throws even with a
            // different QoS, and the stored QoS stays as it was.
            if (this.topics.contains(topicToAdd)) {
                throw new MessagingException("Topic '" + topic + "' is already subscribed.");
            } else {
                this.topics.add(topicToAdd);
                Timber.d("Added '" + topic + "' to subscriptions.");
            }
        } finally {
            this.topicLock.unlock();
        }
    }

    public void addTopic(String... topic) {
        this.topicLock.lock();
        try {
            // Each name gets QoS 1. If a later name is a duplicate and throws, the names added
            // before it stay subscribed.
            for (String topicItem : topic) {
                this.addTopic(topicItem, 1);
            }
        } finally {
            this.topicLock.unlock();
        }
    }

    public void addTopics(String[] topic, int qos) {
        Assert.notNull(topic, "'topic' cannot be null.");
        // Expands the single QoS into one entry per topic, e.g. three topics with qos 2 become {2,
        // 2, 2}.
        int[] qosa = new int[topic.length];
        for (int i = 0; i < topic.length; i++) {
            qosa[i] = qos;
        }
        this.addTopics(topic, qosa);
    }

    public void addTopics(String[] topic, int[] qos) {
        Assert.notNull(topic, "'topic' cannot be null.");
        Assert.noNullElements(topic, "'topic' cannot contain any null elements.");
        Assert.isTrue(topic.length == qos.length, "topic and qos arrays must the be the same length.");

        this.topicLock.lock();
        try {
            // Ensure we don't add any topics, unless all will succeed
            for (String checkTopic : topic) {
                // The probe's QoS of 0 plays no part, because equality ignores QoS. Checking every
                // name against the current set first means an already-subscribed name stops the
                // call before any topic is added.
                if (this.topics.contains(new Topic(checkTopic, 0))) {
                    throw new MessagingException("Topic '" + checkTopic + "' is already subscribed.");
                }
            }

            for (int i = 0; i < topic.length; i++) {
                this.addTopic(topic[i], qos[i]);
            }
        } finally {
            this.topicLock.unlock();
        }
    }

    public void removeTopic(String... topic) {
        this.topicLock.lock();
        try {
            for (String topicItem : topic) {
                // A QoS-0 probe finds the entry because only the name is compared; names that are
                // not subscribed are skipped silently.
                if (this.topics.remove(new Topic(topicItem, 0))) {
                    Timber.d("Removed '" + topicItem + "' from subscriptions.");
                }
            }
        } finally {
            this.topicLock.unlock();
        }
    }

    /**
     * Installs the UTF-8 DefaultPahoMessageConverter only when setConverter has not been called
     * before this.
     */
    protected void onInit() {
        if (this.converter == null) {
            this.converter = new DefaultPahoMessageConverter();
        }
    }

    public void setTaskScheduler(TaskScheduler taskScheduler) {
        Assert.notNull(taskScheduler, "taskScheduler must not be null");
        this.taskScheduler = taskScheduler;
    }

    protected TaskScheduler getTaskScheduler() {
        // Created on first use when setTaskScheduler has not supplied one; later calls return the
        // same instance.
        if (this.taskScheduler == null) {
            this.taskScheduler = new DefaultTaskScheduler();
        }
        return this.taskScheduler;
    }

    public String getComponentType() {
        return "mqtt:inbound-channel-adapter";
    }

    /**
     * hashCode and equals never read qos, so setQos can change a Topic while it sits in the set
     * without breaking its hashing.
     */
    private final static class Topic {

        private final String topic;

        private volatile int qos;

        Topic(String topic, int qos) {
            this.topic = topic;
            this.qos = qos;
        }

        private int getQos() {
            return this.qos;
        }

        private void setQos(int qos) {
            this.qos = qos;
        }

        private String getTopic() {
            return this.topic;
        }

        @Override
        public int hashCode() {
            return this.topic.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Topic other = (Topic) obj;
            if (this.topic == null) {
                if (other.topic != null)
                    return false;
            } else if (!this.topic.equals(other.topic))
                return false;
            return true;
        }

        @Override
        public String toString() {
            return "Topic [topic=" + this.topic
                    + ", qos=" + this.qos
                    + "]";
        }

    }
}
