/*
 * Stand-in for the club's game server: a plain replacement, JDK only, that lets the app's lobby,
 * lucky wheel and scratch card run here. Start it with `java stubs/GameServer.java PORT`.
 * It answers the five form-encoded POSTs of IWebServiceApiForGame under /api/player_center/bgame/
 * from its own state, and serves solid-colour placeholder PNGs under /images/, one colour per role.
 * Any non-empty token is a player, who gets a few rounds of each of the two games.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

/**
 * Each form POST is parsed, routed by the path after the bgame prefix, and wrapped as success,
 * message and resultdata JSON by the small json serializer; image URLs in replies are built from
 * the request's Host header, so they point back at this server. The synchronized answer method
 * guards three shared stores: rounds left per token and game, open rounds keyed by
 * external_request_id in insertion order, and one reward history shared by all tokens. A release
 * succeeds only for an open round with the same request id, token and game type; it removes that
 * round and appends its reward message. Bonus history lists a token's open rounds, and reward
 * history lists messages newest first.
 */
public class GameServer {
    static final int ROUNDS_PER_GAME = 3;
    static final String[] GAME_TYPES = {"luckywheel", "scratchcard"};
    static final String[] GAME_NAMES = {"幸运转盘", "刮刮乐"};
    static final Map<String, Color> IMAGES = new HashMap<>();
    static {
        IMAGES.put("icon_luckywheel", new Color(0xFF7043));
        IMAGES.put("icon_scratchcard", new Color(0x26A69A));
        IMAGES.put("bg_luckywheel", new Color(0x1B5E20));
        IMAGES.put("bg_scratchcard", new Color(0x4A148C));
        IMAGES.put("skin", new Color(0xFFC107));
        IMAGES.put("arrow", new Color(0xD32F2F));
        IMAGES.put("button", new Color(0x64B5F6));
        IMAGES.put("masking", new Color(0x9E9E9E));
        IMAGES.put("prize", new Color(0xFFEB3B));
    }

    /** A round asked with request_bonus and not yet released. */
    static class Round {
        String token, gameType, rewardMsg;
        Map<String, Object> resultdata;
    }

    final Random random = new Random();
    final Map<String, int[]> roundsLeft = new HashMap<>();
    final Map<String, Round> rounds = new LinkedHashMap<>();
    final List<String> rewardHistory = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        GameServer game = new GameServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/player_center/bgame/", game::answer);
        server.createContext("/images/", game::image);
        server.start();
        System.out.println("game server stand-in on http://127.0.0.1:" + port + "/");
    }

    void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceAll("^/images/|\\.png$", "");
        Color color = IMAGES.get(name);
        if (color == null) {
            send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    synchronized void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        String call = exchange.getRequestURI().getPath().substring("/api/player_center/bgame/".length());
        String token = form.getOrDefault("token", "");
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
        Map<String, Object> answer = new LinkedHashMap<>();
        Object resultdata;
        if (token.isEmpty()) {
            answer.put("success", false);
            answer.put("message", "no player token");
            send(exchange, 200, "application/json", json(answer).getBytes(StandardCharsets.UTF_8));
            return;
        }
        switch (call) {
            case "request_play_game_list":
                resultdata = gameList(base);
                break;
            case "request_bonus":
                resultdata = requestBonus(token, form.get("external_request_id"), form.get("player_game_id"), base);
                break;
            case "release_bonus":
                resultdata = releaseBonus(token, form.get("game_type"), form.get("external_request_id"));
                break;
            case "get_bonus_history_list":
                resultdata = bonusHistory(token, Integer.parseInt(form.getOrDefault("count", "50")));
                break;
            case "get_reward_history":
                resultdata = rewardHistory(Integer.parseInt(form.getOrDefault("count", "50")));
                break;
            default:
                send(exchange, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
                return;
        }
        answer.put("success", true);
        answer.put("message", "");
        answer.put("resultdata", resultdata);
        send(exchange, 200, "application/json", json(answer).getBytes(StandardCharsets.UTF_8));
    }

    Map<String, Object> gameList(String base) {
        List<Object> games = new ArrayList<>();
        for (int i = 0; i < GAME_TYPES.length; i++) {
            Map<String, Object> game = new LinkedHashMap<>();
            game.put("gamename", GAME_NAMES[i]);
            game.put("game_icon_url", base + "icon_" + GAME_TYPES[i] + ".png");
            game.put("player_game_id", String.valueOf(i + 1));
            game.put("gametype", GAME_TYPES[i]);
            games.add(game);
        }
        Map<String, Object> resultdata = new LinkedHashMap<>();
        resultdata.put("game_list", games);
        return resultdata;
    }

    Map<String, Object> requestBonus(String token, String requestId, String playerGameId, String base) {
        Map<String, Object> resultdata = new LinkedHashMap<>();
        int game = playerGameId == null || !playerGameId.matches("[12]") ? -1 : Integer.parseInt(playerGameId) - 1;
        int[] left = roundsLeft.computeIfAbsent(token, t -> new int[]{ROUNDS_PER_GAME, ROUNDS_PER_GAME});
        if (game < 0 || left[game] == 0 || requestId == null || rounds.containsKey(requestId)) {
            resultdata.put("is_allowed", false);
            resultdata.put("count", "0");
            return resultdata;
        }
        String gameType = GAME_TYPES[game];
        Map<String, Object> config = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        Round round = new Round();
        if (game == 0) {
            for (int id = 1; id <= 12; id++) list.add(prize(id, "彩金" + id * 5 + "元", null, null));
            int rewardId = 1 + random.nextInt(12);
            round.rewardMsg = "恭喜获得彩金" + rewardId * 5 + "元";
            config.put("skinurl", base + "skin.png");
            config.put("arrowurl", base + "arrow.png");
            config.put("buttonurl", base + "button.png");
            config.put("reward_id", rewardId);
            config.put("reward_msg", round.rewardMsg);
        } else {
            int amount = 1 + random.nextInt(20);
            round.rewardMsg = "恭喜刮中彩金" + amount + "元";
            list.add(prize(amount, "彩金" + amount + "元", base + "prize.png", round.rewardMsg));
            config.put("maskingurl", base + "masking.png");
        }
        config.put("list", list);
        resultdata.put("is_allowed", true);
        resultdata.put("count", String.valueOf(left[game]));
        resultdata.put("request_promotion_id", String.valueOf(1000 + game + 1));
        resultdata.put("game_type", gameType);
        resultdata.put("background_animation_type", game == 0 ? 1 : 0);
        resultdata.put("background_skin_url", base + "bg_" + gameType + ".png");
        resultdata.put("external_request_id", requestId);
        resultdata.put("is_done", "0");
        resultdata.put("game_config", config);
        left[game]--;
        round.token = token;
        round.gameType = gameType;
        round.resultdata = resultdata;
        rounds.put(requestId, round);
        return resultdata;
    }

    static Map<String, Object> prize(int id, String name, String imgurl, String rewardMsg) {
        Map<String, Object> prize = new LinkedHashMap<>();
        prize.put("id", id);
        prize.put("name", name);
        prize.put("imgurl", imgurl);
        prize.put("reward_msg", rewardMsg);
        return prize;
    }

    Map<String, Object> releaseBonus(String token, String gameType, String requestId) {
        Round round = requestId == null ? null : rounds.get(requestId);
        boolean allowed = round != null && round.token.equals(token) && round.gameType.equals(gameType);
        if (allowed) {
            rounds.remove(requestId);
            rewardHistory.add(round.rewardMsg);
        }
        Map<String, Object> resultdata = new LinkedHashMap<>();
        resultdata.put("is_allowed", allowed);
        return resultdata;
    }

    List<Object> bonusHistory(String token, int count) {
        List<Object> open = new ArrayList<>();
        for (Round round : rounds.values()) {
            if (round.token.equals(token) && open.size() < count) open.add(round.resultdata);
        }
        return open;
    }

    Map<String, Object> rewardHistory(int count) {
        List<Object> messages = new ArrayList<>();
        for (int i = rewardHistory.size() - 1; i >= 0 && messages.size() < count; i--) {
            messages.add(rewardHistory.get(i));
        }
        Map<String, Object> resultdata = new LinkedHashMap<>();
        resultdata.put("message", messages);
        return resultdata;
    }

    static String json(Object value) {
        if (value == null) return "null";
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (out.length() > 1) out.append(',');
                out.append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                if (out.length() > 1) out.append(',');
                out.append(json(item));
            }
            return out.append(']').toString();
        }
        if (value instanceof String) {
            return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        return value.toString();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
