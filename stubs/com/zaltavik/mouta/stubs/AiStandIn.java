package com.zaltavik.mouta.stubs;

import static com.zaltavik.mouta.stubs.Backend.o;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AI STAND-IN for the backend's AI work (dialogue, vocabulary, translation, exam grading). It is
 * no language model: answers are built from the request by plain rules and carry "standIn": true.
 * A dialogue takes frames filled with the situation, more and longer ones for higher levels;
 * vocabulary lists the capitalised words inside sentences; a translation only tags each line;
 * a grade counts the seconds spoken, not the content.
 */
final class AiStandIn {
  static final String[] FRAMES = {
      "Guten Tag! Es geht um „%s“.", "Guten Tag! Wie kann ich Ihnen helfen?",
      "Ich habe eine Frage zu „%s“.", "Natürlich. Was genau möchten Sie wissen?",
      "Was muss ich zuerst machen?", "Zuerst brauchen Sie einen Termin, dann geht alles schneller.",
      "Könnten Sie mir erklären, worauf ich bei „%s“ achten sollte?", "Am wichtigsten ist, dass Sie Ihre Unterlagen mitbringen.",
      "Obwohl ich mich informiert habe, ist mir noch einiges unklar.", "Das ist verständlich, zumal sich die Regeln oft ändern.",
      "Vielen Dank, das hat mir sehr geholfen.", "Gern geschehen. Einen schönen Tag noch!"};

  /** Lines A, B, A...: 6 at A1 up to 12 at B2, the last two always the farewell. */
  static JSONObject generate(String situation, String level) {
    String s = situation.trim().isEmpty() ? "diese Situation" : situation.trim();
    int n = 6 + 2 * Backend.LEVELS.indexOf(level);
    JSONArray lines = new JSONArray();
    for (int i = 0; i < n; i++) {
      lines.put(o("role", i % 2 == 0 ? "A" : "B", "text", String.format(FRAMES[i < n - 2 ? i : FRAMES.length - n + i], s)));
    }
    return o("standIn", true, "title", "[Stand-in] " + s, "level", level, "roles", o("A", "Person A", "B", "Person B"), "lines", lines);
  }

  static JSONObject vocabulary(JSONArray lines, String level, String language) {
    Set<String> words = new LinkedHashSet<>();
    for (int i = 0; lines != null && i < lines.length(); i++) {
      for (String sentence : lines.optString(i).split("[.!?]\\s*")) {
        String[] w = sentence.split("[^\\p{L}-]+");
        for (int k = 1; k < w.length; k++) if (w[k].length() > 3 && Character.isUpperCase(w[k].charAt(0)) && !w[k].matches("Ih[rn].*")) words.add(w[k]);
      }
    }
    JSONArray out = new JSONArray();
    for (String w : words) if (out.length() < (level.startsWith("A") ? 6 : 10)) out.put(o("de", w, "translation", "[" + language + "] " + w.toLowerCase(Locale.GERMAN)));
    return o("standIn", true, "words", out);
  }

  static JSONObject translate(String language, JSONArray lines) {
    JSONArray out = new JSONArray();
    for (int i = 0; lines != null && i < lines.length(); i++) out.put("[" + language + " · stand-in] " + lines.optString(i));
    return o("standIn", true, "translations", out);
  }

  /** Per part and speaker: score out of 25 from seconds spoken against 20 s + 15 s per level. */
  static void grade(Voice.Exam e) {
    double expected = 20 + 15 * Backend.LEVELS.indexOf(e.level), sum = 0, max = 0;
    JSONArray teile = new JSONArray();
    for (int i = 0; i < e.teile.length(); i++) {
      JSONObject t = e.teile.optJSONObject(i);
      for (String uid : e.users) {
        double[] s = e.stats.getOrDefault(uid + ":" + t.optInt("teil"), new double[2]);
        double ratio = Math.min(1, s[0] / expected), score = Math.round(ratio * 250) / 10.0;
        sum += score;
        max += 25;
        teile.put(o("teil", t.optInt("teil"), "title", t.optString("title"), "user", uid, "score", score, "max", 25,
            "letter", letter(ratio), "spokenSeconds", Math.round(s[0] * 10) / 10.0, "turns", (int) s[1],
            "note", String.format(Locale.GERMAN, "Stand-in: %.1f s in %d Beiträgen gesprochen (erwartet %.0f s); der Inhalt wird nicht bewertet.", s[0], (int) s[1], expected)));
      }
    }
    e.result = o("standIn", true, "level", e.level, "teile", teile, "total", o("score", Math.round(sum * 10) / 10.0, "max", max, "letter", letter(max == 0 ? 0 : sum / max)));
    e.state = "done";
  }

  static String letter(double ratio) {
    return ratio >= 0.8 ? "A" : ratio >= 0.6 ? "B" : ratio >= 0.4 ? "C" : "D";
  }
}
