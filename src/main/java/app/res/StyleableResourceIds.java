/*
 * Pairs each styleable attribute array with int index fields; an index field names its set and
 * attribute, and holds that attribute's position in the set's array.
 */
package app.res;

/**
 * Styleable attribute sets and the indices of their attributes within each set.
 */
public abstract class StyleableResourceIds {
    public static int[] attrSet7f040217 = {2130969111, 2130969174, 2130969224};
    public static int[] attrSet7f0402e2 = {2130969314};
    public static int[] attrSet7f040375 = {2130969461, 2130969462};
    /**
     * Has no initializer, so it holds the default 0, the position of 2130969111 at the start of
     * attrSet7f040217.
     */
    public static int attrSet7f040217_attr7f040217;
    public static int attrSet7f040217_attr7f040256 = 1;
    public static int attrSet7f040217_attr7f040288 = 2;
    public static int attrSet7f0402e2_attr7f0402e2;
    public static int attrSet7f040375_attr7f040375;
    public static int attrSet7f040375_attr7f040376 = 1;
}
