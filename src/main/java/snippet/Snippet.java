/*
 * Running main does nothing but throw an Error whose fixed message lists names that cannot be
 * resolved.
 */
package snippet;

public class Snippet {
    public static void main(String[] args) {
        throw new Error("Unresolved compilation problems: \n\tlog cannot be resolved\n\tordAmt cannot be resolved\n\tHiATCUtils cannot be resolved\n\tctx cannot be resolved\n\tHiRPMMessageCode cannot be resolved\n\tVoid methods cannot return a value\n");
    }
}
