package com.zaltavik.mouta.stubs;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AI STAND-IN. Stands in for the AI work of the backend (dialogue generation, vocabulary,
 * translation, exam grading). It is no language model: every answer is built from the request by
 * plain rules and marked "standIn": true. Dialogue lines are sentence frames filled with the
 * situation, more and longer for higher levels; vocabulary lists the capitalised words of the
 * lines; translations only tag each line; grades count spoken seconds, not content.
 */
final class AiStandIn {
    static final String[][] FRAMES = {
            {"Hallo! Ich brauche Hilfe: %s.", "Gern. Was brauchen Sie?", "Ich habe eine Frage zu %s.", "Ja, das ist gut.",
                    "Danke schön!", "Bitte. Auf Wiedersehen!"},
            {"Guten Tag! Es geht um %s.", "Guten Tag! Wie kann ich Ihnen helfen?", "Ich möchte mehr über %s wissen.",
                    "Natürlich. Was genau möchten Sie wissen?", "Wie lange dauert das?", "Das dauert ungefähr eine Woche.",
                    "Gut, dann mache ich das so.", "Prima. Einen schönen Tag noch!"},
            {"Entschuldigung, haben Sie kurz Zeit? Es geht um %s.", "Ja, natürlich. Worum geht es genau?",
                    "Ich würde gern wissen, was ich bei %s beachten muss.", "Am wichtigsten ist, dass Sie alles rechtzeitig vorbereiten.",
                    "Könnten Sie mir ein Beispiel geben?", "Gern: Viele Leute vergessen die Unterlagen, deshalb dauert es dann länger.",
                    "Das klingt vernünftig. Was kostet das ungefähr?", "Das hängt davon ab, wie viel Sie brauchen.",
                    "Vielen Dank, das hat mir sehr geholfen.", "Keine Ursache, melden Sie sich, wenn Sie noch Fragen haben."},
            {"Guten Tag, ich wende mich an Sie, weil ich ein Anliegen zu %s habe.",
                    "Selbstverständlich, schildern Sie mir bitte, worum es sich handelt.",
                    "Obwohl ich mich informiert habe, ist mir bei %s noch einiges unklar.",
                    "Das ist verständlich, zumal sich die Regeln in letzter Zeit geändert haben.",
                    "Wäre es möglich, dass Sie mir die wichtigsten Schritte erläutern?",
                    "Zunächst sollten Sie klären, welche Voraussetzungen für Sie gelten.",
                    "Und falls etwas schiefgeht, an wen könnte ich mich wenden?",
                    "In dem Fall stehe ich Ihnen gern zur Verfügung, ansonsten hilft die Beratungsstelle.",
                    "Das beruhigt mich, denn ich hatte befürchtet, alles allein regeln zu müssen.",
                    "Keineswegs, dafür sind wir schließlich da.", "Dann bedanke ich mich herzlich für Ihre Geduld.",
                    "Gern geschehen, ich wünsche Ihnen viel Erfolg dabei."}};

    static JSONObject generate(String situation, String level) throws Exception {
        String s = situation.trim().isEmpty() ? "diese Situation" : situation.trim();
        String[] frames = FRAMES[Backend.LEVELS.indexOf(level)];
        JSONArray lines = new JSONArray();
        for (int i = 0; i < frames.length; i++) {
            lines.put(new JSONObject().put("role", i % 2 == 0 ? "A" : "B").put("text", String.format(frames[i], s)));
        }
        return new JSONObject().put("standIn", true).put("title", "[Stand-in] " + s).put("level", level)
                .put("roles", new JSONObject().put("A", "Person A").put("B", "Person B")).put("lines", lines);
    }

    static JSONObject vocabulary(JSONArray lines, String level, String language) throws Exception {
        Set<String> words = new LinkedHashSet<>();
        for (int i = 0; lines != null && i < lines.length(); i++) {
            String[] w = lines.optString(i).split("[^\\p{L}-]+");
            for (int k = 1; k < w.length; k++) {
                if (w[k].length() > 3 && Character.isUpperCase(w[k].charAt(0)) && !w[k].equals("Sie") && !w[k].equals("Ihnen")) words.add(w[k]);
            }
        }
        JSONArray out = new JSONArray();
        for (String w : words) {
            if (out.length() == (level.startsWith("A") ? 6 : 10)) break;
            out.put(new JSONObject().put("de", w).put("translation", "[" + language + "] " + w.toLowerCase(Locale.GERMAN)));
        }
        return new JSONObject().put("standIn", true).put("words", out);
    }

    static JSONObject translate(String language, JSONArray lines) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; lines != null && i < lines.length(); i++) out.put("[" + language + " · stand-in] " + lines.optString(i));
        return new JSONObject().put("standIn", true).put("translations", out);
    }

    /** Grades each part by the seconds spoken against the seconds expected for the level. */
    static void grade(Voice.Exam e) throws Exception {
        double expected = 20 + 15 * Backend.LEVELS.indexOf(e.level), sum = 0, max = 0;
        JSONArray teile = new JSONArray();
        for (int i = 0; i < e.teile.length(); i++) {
            JSONObject t = e.teile.getJSONObject(i);
            for (String uid : e.users) {
                double[] s = e.stats.getOrDefault(uid + ":" + t.getInt("teil"), new double[3]);
                double ratio = Math.min(1, s[0] / expected), score = Math.round(ratio * 250) / 10.0;
                sum += score;
                max += 25;
                teile.put(new JSONObject().put("teil", t.getInt("teil")).put("title", t.getString("title")).put("user", uid)
                        .put("score", score).put("max", 25).put("letter", letter(ratio)).put("spokenSeconds", Math.round(s[0] * 10) / 10.0)
                        .put("turns", (int) s[1]).put("note", String.format(Locale.GERMAN,
                                "Stand-in: %.1f s gesprochen in %d Beiträgen (erwartet %.0f s); der Inhalt wird nicht bewertet.", s[0], (int) s[1], expected)));
            }
        }
        e.result = new JSONObject().put("standIn", true).put("level", e.level).put("teile", teile)
                .put("total", new JSONObject().put("score", Math.round(sum * 10) / 10.0).put("max", max).put("letter", letter(max == 0 ? 0 : sum / max)));
        e.state = "done";
    }

    static String letter(double ratio) {
        return ratio >= 0.8 ? "A" : ratio >= 0.6 ? "B" : ratio >= 0.4 ? "C" : "D";
    }
}
