/*
 * Turns locally defined value sources into Variant and VariantValue objects. toValues maps each
 * supported source type to one value of the matching variable class, or to one list item per
 * change entry for a ListSource. buildVariant wraps those values in a LOCAL Variant keyed by the
 * source's id, and buildEntry pairs that variant with the descriptor's metadata. The two void
 * helpers store results in maps the caller owns, and filterVariables applies toValues to selected
 * phases of an Experiment. A source with no value makes toValues return null, which passes up
 * through buildVariant and buildEntry, and callers then skip it.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ValueUtils {

    /**
     * Builds the entry for the descriptor and stores it under the id of its source,
     * unless no entry could be built.
     *
     * @param descriptor the source and name of the entry
     * @param sink       the map the entry is stored to
     */
    public static void buildEntry(EntryDescriptor descriptor, Map<Long, ? super ValueEntry> sink) {
        long id = descriptor.source.getId();

        ValueEntry entry = buildEntry(descriptor);

        // A source without a value builds no entry, so the sink keeps any existing entry for this
        // id instead of having it removed or set to null.
        if (entry == null) {
            return;
        }

        sink.put(id, entry);
    }

    /**
     * Builds the entry for the descriptor and, if its first value is a Variable,
     * stores that value and the id of its source under the value's name.
     *
     * @param descriptor the source and name of the entry
     * @param variables  the map the value is stored to
     */
    public static void putById(EntryDescriptor descriptor, Map<String, Variable> variables, Map<String, Long> experimentIds) {
        long experimentId = descriptor.source.getId();

        ValueEntry entry = buildEntry(descriptor);
        // An empty value list, such as a ListSource with no change entries gives, is skipped like
        // a missing entry.
        if (entry == null || entry.variant.getValues().isEmpty()) {
            return;
        }

        // Only the first value is looked at, and it is stored only if it is a Variable. Both maps
        // are keyed by the variable's name, so a later descriptor with the same name overwrites
        // both entries.
        VariantValue value = entry.variant.getValues().get(0);
        if (value instanceof Variable) {
            Variable variable = (Variable)value;
            variables.put(variable.getName(), variable);
            experimentIds.put(variable.getName(), experimentId);
        }
    }

    /**
     * Returns null when the source yields no values; otherwise the descriptor's metadata is
     * carried into the entry unchanged.
     */
    public static ValueEntry buildEntry(EntryDescriptor descriptor) {
        Variant variant = buildVariant(descriptor.source, descriptor.name);
        if (variant != null) {
            return new ValueEntry(variant, descriptor.metadata);
        }
        else {
            return null;
        }
    }

    private static Variant buildVariant(ValueSource source, String variantName) {
        long experimentId = source.getId();

        // The experiment name is a fixed prefix followed by the id, so id 42 gives that prefix
        // then "42".
        String experimentName = strings[1] + experimentId;

        List<VariantValue> values = toValues(source, variantName);
        if (values != null) {
            // Local variants carry no criteria (ItemList.EMPTY) and pass 1 for both trailing
            // numeric arguments.
            return new Variant(
                    SourceType.LOCAL,
                    ItemList.EMPTY,
                    experimentId,
                    null,
                    variantName,
                    null,
                    experimentName,
                    values,
                    null,
                    1,
                    1);
        }
        else {
            return null;
        }
    }

    /**
     * Source types are tested in turn and the first match decides the result.
     */
    public static List<VariantValue> toValues(ValueSource valueSource, String name) {
        boolean stop = ValueSource.stopFlag;
        if (valueSource instanceof BoolSource) {
            BoolSource source = (BoolSource)valueSource;
            // The BoolSource value is passed on without the null check used for the three sources
            // below.
            return Collections.<VariantValue>singletonList(new BooleanVariable(name, source.getValue(), false, SourceType.LOCAL, ItemList.EMPTY));
        }
        if (valueSource instanceof StringSource) {
            String value = ((StringSource) valueSource).getValue();
            // A null String, Integer or Double means the source has no value, and null is returned
            // so callers build nothing.
            if (value == null) {
                return null;
            }
            return Collections.<VariantValue>singletonList(new StringVariable(name, value, false, SourceType.LOCAL, ItemList.EMPTY));
        }
        if (valueSource instanceof IntSource) {
            Integer value = ((IntSource) valueSource).getValue();
            if (value == null) {
                return null;
            }
            return Collections.<VariantValue>singletonList(new IntegerVariable(name, value, false, SourceType.LOCAL, ItemList.EMPTY));
        }
        if (valueSource instanceof DoubleSource) {
            Double value = ((DoubleSource) valueSource).getValue();
            if (value == null) {
                return null;
            }
            return Collections.<VariantValue>singletonList(new DoubleVariable(name, value, false, SourceType.LOCAL, ItemList.EMPTY));
        }
        // Gives one ListItemVariant per change entry across all groups, in group order; with no
        // entries the list is empty.
        if (valueSource instanceof ListSource) {
            ListSource source = (ListSource)valueSource;
            List<VariantValue> result = new ArrayList<>();
            for (ChangeGroup group : source.getGroups()) {
                for (ChangeEntry entry : group.changes.entries) {
                    result.add(new ListItemVariant(
                            entry,
                            SourceType.LOCAL,
                            ItemList.EMPTY));
                    if (stop) {
                        break;
                    }
                }
                if (stop) {
                    break;
                }
            }
            return result;
        }
        // Any other ValueSource subclass is rejected with IllegalArgumentException.
        throw new IllegalArgumentException(strings[0]);
    }

    /**
     * Metadata whose content is not an Experiment gives an empty map. Otherwise only phases whose
     * names are in possibleVariants and that have a source are converted.
     */
    public static Map<String, Variable> filterVariables(MetaMetaData metadata, Set<String> possibleVariants) {
        boolean stop = ValueSource.stopFlag;
        Map<String, Variable> variables = new HashMap<>();

        if (metadata.getContent() instanceof Experiment) {
            Experiment experiment = (Experiment)metadata.getContent();
            for (Phase phase : experiment.getPhases()) {
                if (possibleVariants.contains(phase.getName())) {
                    ValueSource source = phase.getSource();
                    if (source != null) {
                        List<VariantValue> values = toValues(source, phase.getName());
                        // A null result and an empty list are both treated as no value.
                        VariantValue value = values == null || values.isEmpty() ? null : values.get(0);
                        if (value != null && value instanceof Variable) {
                            Variable variable = (Variable)value;
                            // If two matching phases yield variables with the same name, the later
                            // phase wins.
                            variables.put(variable.getName(), variable);
                        }
                    }
                }
                if (stop) {
                    break;
                }
            }
        }
        return variables;
    }

    private static final String[] strings = {
            decode(""),
            decode("")
    };

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(String encoded) {
        // Each character is XORed with a key chosen by its index mod 5, starting with 69 at index
        // 0, and the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
