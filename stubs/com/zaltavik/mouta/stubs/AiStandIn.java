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
 * a grade measures seconds, syllable-like bursts and pauses, not the content.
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

  /**
   * Per candidate, as that candidate reads it: per part a score out of 25 from seconds spoken
   * against 20 s + 15 s per level; a correction where nothing, almost no syllables or under half
   * the expected time was heard, the part's model sentence (Exam.models) as "right"; strengths
   * and points to improve from speaking time, utterance length, reaction time and pauses (solo),
   * share of the talk (duo) and language warnings.
   */
  static void grade(Voice.Exam e) {
    double expected = 20 + 15 * Backend.LEVELS.indexOf(e.level), want = expected * e.teile.length(), all = 0;
    for (double[] s : e.stats.values()) all += s[0];
    for (String uid : e.users) {
      double sum = 0, spoken = 0, turns = 0, pause = 0, react = 0, reacts = 0;
      JSONArray teile = new JSONArray(), fixes = new JSONArray(), good = new JSONArray(), improve = new JSONArray();
      for (int i = 0; i < e.teile.length(); i++) {
        int n = e.teile.optJSONObject(i).optInt("teil");
        double[] s = e.stats.getOrDefault(uid + ":" + n, new double[] {0, 0, 0, 0, -1});
        double ratio = Math.min(1, s[0] / expected), score = Math.round(ratio * 250) / 10.0;
        String heard = s[1] == 0 ? "Rien entendu" : fr("Entendu : %.1f s, %s en %s", s[0], count(s[2], "syllabe"), count(s[1], "prise de parole"));
        sum += score;
        spoken += s[0];
        turns += s[1];
        pause = Math.max(pause, s[3]);
        if (s[4] >= 0) {
          react += s[4];
          reacts++;
        }
        teile.put(o("teil", n, "title", e.teile.optJSONObject(i).optString("title"), "letter", letter(ratio), "score", score, "max", 25,
            "note", fr("%s ; environ %.0f s attendues (stand-in : la durée est notée, pas le contenu).", heard, expected)));
        String why = s[1] == 0 ? "Kozi ne t'a rien entendu dire dans cette partie."
            : s[2] < 3 ? "Presque aucune syllabe : Kozi n'a pas entendu de vraie phrase."
            : s[0] < expected / 2 ? fr("Beaucoup plus court que les %.0f s attendues.", expected) : null;
        if (why != null) fixes.put(o("teil", n, "wrong", heard, "right", e.models.get(n),
            "note", why + " Réponds en phrases complètes, par exemple comme ci-dessus (touche la phrase pour l'écouter)."));
      }
      boolean enough = spoken >= 0.8 * want;
      (enough ? good : improve).put(fr("Tu as parlé %.0f s sur environ %.0f s attendues%s", spoken, want, enough ? "." : " : développe davantage tes réponses."));
      if (turns > 0) {
        double mean = spoken / turns;
        (mean >= 5 ? good : improve).put(fr("Tes prises de parole durent %.1f s en moyenne%s", mean, mean >= 5 ? " : des phrases suivies." : " : enchaîne plusieurs phrases sans t'arrêter."));
      }
      if (e.room == null && reacts > 0) {
        double r = react / reacts;
        (r <= 3 ? good : improve).put(fr("Tu commences à parler %.1f s après la consigne en moyenne%s", r, r <= 3 ? " : bonne réactivité." : " : lance-toi plus vite, par exemple avec « Also, … »."));
      }
      if (e.room == null && pause > 0) {
        (pause <= 3 ? good : improve).put(fr("Ta plus longue pause a duré %.1f s%s", pause, pause <= 3 ? " : peu d'hésitations." : " : relance-toi avec « außerdem », « zum Beispiel », « und dann »."));
      }
      if (e.room != null && all > 0) {
        long share = Math.round(100 * spoken / all);
        (share >= 35 && share <= 65 ? good : improve).put(fr("Tu as eu %d %% du temps de parole du duo%s", share,
            share < 35 ? " : prends davantage la parole." : share > 65 ? " : laisse plus de place à ton partenaire." : " : un échange équilibré."));
      }
      long warns = e.warned.stream().filter(w -> w.startsWith(uid + ":")).count();
      if (warns > 0) improve.put("Kozi a entendu " + (warns == 1 ? "un son long" : warns + " sons longs") + " sans syllabes, pas de l'allemand : parle allemand, phrase par phrase.");
      e.results.put(uid, o("standIn", true, "level", e.level, "total", o("score", Math.round(sum * 10) / 10.0, "max", 25 * e.teile.length()),
          "teile", teile, "strengths", good, "improve", improve, "corrections", fixes));
    }
    e.state = "done";
  }

  static String fr(String format, Object... args) {
    return String.format(Locale.FRENCH, format, args);
  }

  /** "1 syllabe", "3 syllabes", "2 prises de parole" (French: 0 and 1 singular). */
  static String count(double n, String word) {
    return (int) n + " " + (n > 1 ? word.replaceFirst("^(\\S+)", "$1s") : word);
  }

  static String letter(double ratio) {
    return ratio >= 0.8 ? "A" : ratio >= 0.6 ? "B" : ratio >= 0.4 ? "C" : "D";
  }
}
