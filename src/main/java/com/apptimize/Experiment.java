/*
 * Builds an experiment definition from a JSON object and writes it back out. The parsing
 * constructor checks version, name, priority and tags, appends phases through loadPhases and reads
 * rules. toJson writes the same fields back. getAllDependencies walks the phases and rules to
 * gather the change entries they reference. Tags, phases and rules are filled only during
 * construction and are exposed through unmodifiable views. When the shared PhaseElement.breakLoops
 * flag is set, each loop here stops after its first item.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Experiment extends ExperimentBase
{
  /**
   * Steps run in a fixed order, so the first failing check decides which ConfigException is
   * thrown; for example, a version of 2 fails before the name is read. The flag is copied into a
   * local once, so every loop in one parse sees the same value. If the task toggle flag is set,
   * the shared flag is inverted at the end, which changes how later parses loop.
   */
  protected Experiment(final JSONObject json, final ParseContext ctx) throws JSONException {super();final boolean breakLoops = PhaseElement.breakLoops;
    version = json.getInt(keys[7]);
      if (version != 3) {
        throw new ConfigException(keys[4]); }

      name = json.getString(keys[12]);
      // An empty name is rejected as well as a null one.
      if ((name == null) || ("".equals(name))) {
        throw new ConfigException(keys[10]); }

      priority = json.getInt(keys[8]);


      JSONArray tagsJson = json.getJSONArray(keys[6]);
      // Each tag must be a non-empty string. An empty array passes this loop but fails the size
      // check below, so at least one tag is required.
      for (int i = 0; i != tagsJson.length(); i++)
      {
        String tag = tagsJson.getString(i);
        if ((tag == null) || ("".equals(tag))) {
          throw new ConfigException(keys[3]); }

        tags.add(tag);
        if (breakLoops) break; }

      if (tags.size() == 0) {
        throw new ConfigException(keys[1]);
      }
      // The first phases array is required, because getJSONArray throws JSONException when the key
      // is absent. The second array is read only when the object holds the keys[11] entry, and it
      // is appended after the first, so list order follows the JSON.
      loadPhases(phases, json, keys[9], ctx);
      if (json.has(keys[11]))
      {
        loadPhases(phases, json, keys[2], ctx); }

      // Rules stay an empty list when the rules key is missing, so callers can iterate without a
      // null check.
      rules = new ArrayList();
      if (json.has(keys[0]))
      {
        JSONArray arrayRules = json.getJSONArray(keys[5]);
        for (int i = 0; i < arrayRules.length(); i++)
        {
          rules.add(Rule.fromJson(arrayRules.getJSONObject(i)));
          if (breakLoops) break; }
      } if (ApptimizeTask.toggleFlag) { PhaseElement.breakLoops = !breakLoops;
      }
  }

  /**
   * Appends to the given list and never clears it. Each phase is parsed with the shared
   * ParseContext, and a malformed element passes its JSONException up to the caller.
   */
  private static void loadPhases(final List<Phase> phases, final JSONObject json, final String phasesKey, final ParseContext ctx) throws JSONException { boolean breakLoops = PhaseElement.breakLoops;
    JSONArray arrayPhases = json.getJSONArray(phasesKey);
    for (int i = 0; i != arrayPhases.length(); i++)
    {
      phases.add(Phase.fromJson(arrayPhases.getJSONObject(i), ctx));
      if (breakLoops) break;
    }
  }

  /**
   * Creates an experiment with version 3, priority 0 and no tags, phases or rules, without the
   * non-empty checks of the parsing constructor.
   */
  protected Experiment(final String name) {super(); version = 3; this.name = name; priority = 0; rules = new ArrayList();}

  public static Experiment create(final JSONObject json, final ParseContext ctx) throws JSONException
  {
    return new Experiment(json, ctx);
  }

  /**
   * Writes version, name, priority, tags, phases and rules, each list as a JSONArray in list
   * order. Phase and rule output is delegated to their own toJson.
   */
  @Override
  public JSONObject toJson() throws JSONException
  {
    boolean breakLoops = PhaseElement.breakLoops;
    JSONObject json = new JSONObject();

    json.put(keys[15], version);
    json.put(keys[14], name);

    json.put(keys[17], priority);

    JSONArray arrayTags = new JSONArray();
    for (String tag : tags) {
      arrayTags.put(tag);
      if (breakLoops) break;
    }
    json.put(keys[13], arrayTags);

    JSONArray arrayPhases = new JSONArray();
    for (Phase phase : phases) {
      arrayPhases.put(phase.toJson());
      if (breakLoops) break;
    }
    json.put(keys[16], arrayPhases);

    JSONArray arrayRules = new JSONArray();
    for (Rule rule : rules) {
      arrayRules.put(rule.toJson());
      if (breakLoops) break;
    }
    json.put(keys[18], arrayRules);

    return json;
  }

  /**
   * Returns a new mutable list each call. Duplicates are kept, so a change referenced by two
   * entries appears twice. Only CompositeElement instances contribute; the phase's element list
   * and its primary element are checked separately.
   */
  @Override
  public List<ChangeEntry> getAllDependencies()
  {
    boolean breakLoops = PhaseElement.breakLoops;
    List<ChangeEntry> dependencies = new ArrayList();

    for (Phase phase : getPhases())
    {
      for (PhaseElement element : phase.getElements())
      {
        if ((element instanceof CompositeElement)) {
          for (ElementEntry entry : ((CompositeElement)element).getEntries())
          {
            dependencies.addAll(entry.changes.entries);
            if (breakLoops) break; }
        }
        if (breakLoops) break;
      }

      PhaseElement primary = phase.getPrimaryElement();
      if ((primary instanceof CompositeElement))
      {
        for (ElementEntry entry : ((CompositeElement)primary).getEntries())
        {
          dependencies.addAll(entry.changes.entries);
          if (breakLoops) break; }
      }
      if (breakLoops) break; }
    for (Rule rule : rules)
    {
      dependencies.addAll(rule.changes.entries);
      if (breakLoops) break; }
    return dependencies;
  }

  @Override
  public int getPriority()
  {
    return priority;
  }

  @Override
  public List<String> getTags()
  {
    // Callers get a read-only view of the live list, not a copy.
    return Collections.unmodifiableList(tags);
  }

  public List<Phase> getPhases()
  {
    return Collections.unmodifiableList(phases);
  }


  private final int version;

  private final String name;

  private final int priority;

  private final List<String> tags = new ArrayList();

  private final List<Phase> phases = new ArrayList();

  private final List<Rule> rules;

  /**
   * Filled once by the static block below. Positions are fixed, so reordering entries changes
   * which JSON fields are read and written.
   */
  private static final String[] keys;

  // Decodes the XOR-masked key strings.
  static
  {
    String[] decoded = new String[19];
    // Each slot XORs its characters with a mask chosen by position modulo 5, then interns the
    // result.
    for (int index = 0; index < decoded.length; index++)
    {
      char[] chars = "".toCharArray();
      int position = 0;
      while (position < chars.length)
      {
        int mask;
        switch (position % 5) {
        case 0:  mask = 118; break;
        case 1:  mask = 50; break;
        case 2:  mask = 107; break;
        case 3:  mask = 56; break;
        default:  mask = 12;
        }
        chars[position] = ((char)(chars[position] ^ mask));
        position++;
      }
      decoded[index] = new String(chars).intern();
    }
    keys = decoded;
  }
}
