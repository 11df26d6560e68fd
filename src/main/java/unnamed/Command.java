package unnamed;

/**
 * One step record: queue step, pending auto-move step, undo entry,
 * search candidate or tutorial command. Unset arguments are -1.
 */
final class Command {
    int kind;
    int arg1, arg2, arg3, arg4, arg5;
    int ticks;

    Command() {
        // kind starts at -1 like the arguments, while ticks starts at 0.
        kind = -1;
        arg1 = arg2 = arg3 = arg4 = arg5 = -1;
    }
}
