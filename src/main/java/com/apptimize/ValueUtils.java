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

        if (entry == null) {
            return;
        }

        sink.put(id, entry);
    }

    /**
     * Builds the entry for the descriptor and, if its first value is a Wrapper,
     * stores that value and the id of its source under the value's name.
     *
     * @param descriptor the source and name of the entry
     * @param experiment the map the value is stored to
     */
    public static void putById(EntryDescriptor descriptor, Map<String, Wrapper> experiment, Map<String, Long> experimentIdMap) {
        String variantID = descriptor.name;
        long experimentID = descriptor.source.getId();

        ValueEntry entry = buildEntry(descriptor);
        if (entry == null || entry.user.getValues().isEmpty()) {
            return;
        }

        DebugFlags variable = (DebugFlags) entry.user.getValues().get(0);
        if (variable instanceof Wrapper) {
            Wrapper var = (Wrapper)variable;
            experiment.put(var.getName(), var);
            experimentIdMap.put(var.getName(), experimentID);
        }
    }

    public static ValueEntry buildEntry(EntryDescriptor descriptor) {
        User environment = buildEnvelope(descriptor.source, descriptor.name);
        if (environment != null) {
            return new ValueEntry(environment, descriptor.metadata);
        }
        else {
            return null;
        }
    }

    private static User buildEnvelope(ValueSource source, String variantId) {
        long experimentId = source.getId();

        String variantDescription = strings[1] + experimentId;

        List<DebugFlags> values = toValues(source, variantId);
        if (values != null) {
            return new User(
                    SourceType.LOCAL,
                    ItemList.EMPTY,
                    experimentId,
                    null,
                    variantId,
                    null,
                    variantDescription,
                    values,
                    null,
                    1,
                    1);
        }
        else {
            return null;
        }
    }

    public static List<DebugFlags> toValues(ValueSource valueSource, String name) {
        boolean stop = ValueSource.stopFlag;
        if (valueSource instanceof BoolSource) {
            BoolSource source = (BoolSource)valueSource;
            return Collections.<DebugFlags>singletonList(new BooleanVariant(name, source.getValue(), false, SourceType.LOCAL, ItemList.EMPTY));
        }
        if (valueSource instanceof StringSource) {
            String value = ((StringSource) valueSource).getValue();
            if (value == null) {
                return null;
            }
            return Collections.<DebugFlags>singletonList(new StringVariant(name, value, false, SourceType.LOCAL, ItemList.EMPTY));
        }
        if (valueSource instanceof IntSource) {
            Integer value = ((IntSource) valueSource).getValue();
            if (value == null) {
                return null;
            }
            return Collections.<DebugFlags>singletonList(new IntegerVariant(name, value, false, SourceType.LOCAL, ItemList.EMPTY));
        }
        if (valueSource instanceof DoubleSource) {
            Double value = ((DoubleSource) valueSource).getValue();
            if (value == null) {
                return null;
            }
            return Collections.<DebugFlags>singletonList(new DoubleVariant(name, value, false, SourceType.LOCAL, ItemList.EMPTY));
        }
        if (valueSource instanceof ListSource) {
            ListSource source = (ListSource)valueSource;
            List<DebugFlags> result = new ArrayList<>();
            for (ChangeGroup group : source.getGroups()) {
                for (ChangeEntry entry : group.changes.entries) {
                    DebugFlags var;
                    var = new ListItemVariant(
                            entry,
                            SourceType.LOCAL,
                            ItemList.EMPTY);

                    result.add(var);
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
        throw new IllegalArgumentException(strings[0]);
    }

    public static Map<String, Wrapper> filterVariables(MetaMetaData event, Set<String> possibleVariants) {
        boolean stop = ValueSource.stopFlag;
        Map<String, Wrapper> experiment = new HashMap<>();

        if (event.getContent() instanceof Experiment) {
            Experiment experiment1 = (Experiment)event.getContent();
            for (Phase phase : experiment1.getPhases()) {
                if (possibleVariants.contains(phase.getName())) {
                    ValueSource source = phase.getSource();
                    if (source != null) {
                        List<DebugFlags> values = toValues(source, phase.getName());
                        DebugFlags variable = values == null || values.isEmpty() ? null : values.get(0);
                        if (variable != null && variable instanceof Wrapper) {
                            Wrapper var = (Wrapper)variable;
                            experiment.put(var.getName(), var);
                        }
                    }
                }
                if (stop) {
                    break;
                }
            }
        }
        return experiment;
    }

    private static final String[] strings = {
            decode(""),
            decode("")
    };

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(String encoded) {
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
