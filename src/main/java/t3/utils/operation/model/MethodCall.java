package t3.utils.operation.model;

/**
 * A method called in a shell statement's call chain, with the values of its arguments.
 */
public class MethodCall {

    private final String name;
    private final Object[] arguments;

    /**
     * The argument array is kept, not copied, so changes to it show through getArguments.
     */
    public MethodCall(String name, Object[] arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    public String getName() {
        return name;
    }

    public Object[] getArguments() {
        return arguments;
    }
}
