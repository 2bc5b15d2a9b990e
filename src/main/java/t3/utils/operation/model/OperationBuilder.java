package t3.utils.operation.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The method calls of an operation, in call order.
 */
public class OperationBuilder {

    private final List<MethodCall> calls = new ArrayList<>();

    /**
     * Inserts at the index and shifts later calls; the index must be from 0 to size.
     */
    public void add(int index, MethodCall call) {
        calls.add(index, call);
    }

    public List<MethodCall> getCalls() {
        return calls;
    }
}
