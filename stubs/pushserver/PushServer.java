/*
 * Replacement for the push SDK's server (the maker's push server can't be had). One JVM program
 * on 127.0.0.1: it embeds the Moquette MQTT broker and serves the HTTP API the SDK calls.
 *   GET /api/register?deviceName=N   issues a device id and a random AES key for N (the same ones
 *                                    again when N registers again) and lists N's groups
 *   GET /dns?id=D                    the broker's tcp:// URI (plain text)
 *   GET /api/joinGroup?deviceId=D&groupId=G, /api/quitGroup?deviceId=D&groupId=G
 * and one way to send a push:
 *   GET /push?deviceId=D|groupId=G&package=P&style=1&title=..&text=..[&intent=..&url=..&extras=..&silent=true]
 *   GET /push?deviceId=D|groupId=G&package=P&style=2&content=..
 *   GET /push?deviceId=D&sync=true   control message: the device registers again
 * A push is a msgpack PushMessage published to personal_<D> or group_<G>; its payload (msgpack
 * CommonContentMessage for style 1, the content text for style 2) is encrypted with AES/CBC/PKCS5
 * under the device's or the group's key, the iv in Base64.
 * Start: java pushserver.PushServer [httpPort [mqttPort]] (see README).
 */
package pushserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import org.msgpack.jackson.dataformat.MessagePackFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PushServer {

    private static final String HOST = "127.0.0.1";

    private final int httpPort;
    private final int mqttPort;
    private final Server broker = new Server();
    private HttpServer http;

    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final ObjectMapper msgpack = new ObjectMapper(new MessagePackFactory());

    private static class Device {
        String id;
        String key;
        Set<String> groups = new LinkedHashSet<>();
    }

    private final Map<String, Device> devicesByName = new HashMap<>();
    private final Map<String, Device> devicesById = new HashMap<>();
    private final Map<String, String> groupKeys = new HashMap<>();
    /** "clientId topic" of each subscription the broker holds */
    private final Set<String> subscriptions = ConcurrentHashMap.newKeySet();

    public PushServer(int httpPort, int mqttPort) {
        this.httpPort = httpPort;
        this.mqttPort = mqttPort;
    }

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int mqttPort = args.length > 1 ? Integer.parseInt(args[1]) : 1883;
        PushServer server = new PushServer(httpPort, mqttPort);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("push server: http://" + HOST + ":" + httpPort + ", broker " + server.brokerUri());
    }

    public void start() throws IOException {
        Properties config = new Properties();
        config.setProperty("host", HOST);
        config.setProperty("port", String.valueOf(mqttPort));
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("netty.epoll", "false");
        broker.startServer(new MemoryConfig(config), List.of(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "push-server";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                subscriptions.add(msg.getClientID() + " " + msg.getTopicFilter());
            }

            @Override
            public void onUnsubscribe(InterceptUnsubscribeMessage msg) {
                subscriptions.remove(msg.getClientID() + " " + msg.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        }));

        http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        broker.stopServer();
    }

    public String brokerUri() {
        return "tcp://" + HOST + ":" + mqttPort;
    }

    /** whether the device's MQTT client is connected to the broker now */
    public boolean isConnected(String deviceId) {
        return broker.listConnectedClients().stream().anyMatch(c -> c.getClientID().equals(deviceId));
    }

    /** whether the device's MQTT client is subscribed to the topic */
    public boolean isSubscribed(String deviceId, String topic) {
        return subscriptions.contains(deviceId + " " + topic);
    }

    /** drops the device's MQTT connection, as a network loss would */
    public void disconnect(String deviceId) {
        broker.disconnectClient(deviceId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String body;
        int status = 200;
        try {
            switch (path) {
                case "/api/register":
                    body = gson.toJson(register(q.get("deviceName")));
                    break;
                case "/dns":
                    body = brokerUri();
                    break;
                case "/api/joinGroup":
                    body = gson.toJson(joinGroup(q.get("deviceId"), q.get("groupId")));
                    break;
                case "/api/quitGroup":
                    body = gson.toJson(quitGroup(q.get("deviceId"), q.get("groupId")));
                    break;
                case "/push":
                    body = String.valueOf(push(q));
                    break;
                default:
                    status = 404;
                    body = "not found";
            }
        } catch (Exception e) {
            status = 400;
            body = String.valueOf(e.getMessage());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private String newKey() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        return Base64.getEncoder().encodeToString(key);
    }

    synchronized Map<String, Object> register(String deviceName) {
        if (deviceName == null || deviceName.isEmpty()) {
            throw new IllegalArgumentException("deviceName missing");
        }
        Device device = devicesByName.get(deviceName);
        if (device == null) {
            device = new Device();
            device.id = UUID.randomUUID().toString().replace("-", "");
            device.key = newKey();
            devicesByName.put(deviceName, device);
            devicesById.put(device.id, device);
        }
        List<Map<String, String>> groups = new ArrayList<>();
        for (String groupId : device.groups) {
            Map<String, String> group = new LinkedHashMap<>();
            group.put("id", groupId);
            group.put("encryptionKey", groupKeys.get(groupId));
            groups.add(group);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("deviceId", device.id);
        answer.put("encryptionKey", device.key);
        answer.put("groups", groups);
        return answer;
    }

    synchronized Map<String, Object> joinGroup(String deviceId, String groupId) {
        Map<String, Object> answer = groupAnswer(deviceId, groupId);
        if (answer.containsKey("error")) {
            return answer;
        }
        devicesById.get(deviceId).groups.add(groupId);
        answer.put("encryptionKey", groupKeys.computeIfAbsent(groupId, g -> newKey()));
        return answer;
    }

    synchronized Map<String, Object> quitGroup(String deviceId, String groupId) {
        Map<String, Object> answer = groupAnswer(deviceId, groupId);
        if (!answer.containsKey("error")) {
            devicesById.get(deviceId).groups.remove(groupId);
        }
        return answer;
    }

    private Map<String, Object> groupAnswer(String deviceId, String groupId) {
        Map<String, Object> answer = new LinkedHashMap<>();
        boolean known = devicesById.containsKey(deviceId) && groupId != null && !groupId.isEmpty();
        answer.put("success", known);
        answer.put("id", groupId);
        if (!known) {
            answer.put("error", "unknown device or group");
        }
        return answer;
    }

    /** Sends the push the /push parameters describe; answers the topic it went to. */
    public synchronized String push(Map<String, String> q) throws Exception {
        boolean isGroup = q.containsKey("groupId");
        String target = isGroup ? q.get("groupId") : q.get("deviceId");
        String key = isGroup ? groupKeys.get(target)
                : devicesById.containsKey(target) ? devicesById.get(target).key : null;
        if (key == null) {
            throw new IllegalArgumentException("unknown device or group: " + target);
        }
        String topic = (isGroup ? "group_" : "personal_") + target;
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("isGroup", isGroup);
        message.put("targetId", target);
        message.put("packageName", q.get("package"));
        message.put("date", System.currentTimeMillis());
        if (Boolean.parseBoolean(q.get("sync"))) {
            message.put("type", 2);
            message.put("action", 3);
        } else {
            int style = Integer.parseInt(q.getOrDefault("style", "1"));
            byte[] content;
            if (style == 1) {
                Map<String, Object> common = new LinkedHashMap<>();
                common.put("notificationTitle", q.get("title"));
                common.put("notificationText", q.get("text"));
                common.put("intent", q.get("intent"));
                common.put("url", q.get("url"));
                common.put("intentExtras", q.get("extras"));
                common.put("silent", Boolean.parseBoolean(q.get("silent")));
                content = msgpack.writeValueAsBytes(common);
            } else {
                content = q.getOrDefault("content", "").getBytes(StandardCharsets.UTF_8);
            }
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"),
                    new IvParameterSpec(iv));
            message.put("type", 1);
            message.put("style", style);
            message.put("iv", Base64.getEncoder().encodeToString(iv));
            message.put("payload", cipher.doFinal(content));
        }
        publish(topic, msgpack.writeValueAsBytes(message));
        return topic;
    }

    /** Publishes raw bytes to a topic (QoS 1), as the server does with each push. */
    public void publish(String topic, byte[] payload) {
        broker.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false)
                .payload(Unpooled.wrappedBuffer(payload))
                .build(), "push-server");
    }
}
