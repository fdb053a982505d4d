package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** Stand-in for Brigadier's LongArgumentType: a long within inclusive bounds. */
public class LongArgumentType implements ArgumentType<Long> {
    private final long minimum;
    private final long maximum;

    private LongArgumentType(long minimum, long maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static LongArgumentType longArg() { return longArg(Long.MIN_VALUE); }
    public static LongArgumentType longArg(long min) { return longArg(min, Long.MAX_VALUE); }
    public static LongArgumentType longArg(long min, long max) { return new LongArgumentType(min, max); }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    /** Reads the number; out of bounds fails with the cursor back at its start. */
    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        long result = reader.readLong();
        String problem = result < minimum ? "Long must not be less than " + minimum
                : result > maximum ? "Long must not be more than " + maximum : null;
        if (problem == null) return result;
        reader.setCursor(start);
        // Brigadier throws its built-in longTooLow or longTooBig types here; this stub builds a
        // new simple type per call, with the same message text.
        throw new SimpleCommandExceptionType(new LiteralMessage(problem + ", found " + result))
                .createWithContext(reader);
    }
}
