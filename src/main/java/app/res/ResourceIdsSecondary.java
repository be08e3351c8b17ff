/*
 * Holds public static int fields with Android resource identifier values, read by other code
 * through the class name; the class is abstract and declares only these fields.
 */
package app.res;

/** Numeric Android resource identifiers. */
public abstract class ResourceIdsSecondary {
  /**
   * Being static but not final, these are not compile-time constants: they cannot serve as switch
   * case labels, and one assignment anywhere changes the value for all readers.
   */
  public static int A = 2131361830;
  public static int B = 2131361831;
  public static int C = 2131361832;
  public static int D = 2131361833;
  public static int E = 2131361834;
  public static int F = 2131361835;
  public static int G = 2131361836;
  public static int H = 2131361841;
  public static int I = 2131361856;
  public static int J = 2131361857;
  public static int K = 2131361859;
  public static int L = 2131361873;
  public static int M = 2131361874;
  public static int N = 2131361875;
  public static int O = 2131361876;
  public static int P = 2131361877;
  public static int Q = 2131361878;
  public static int R = 2131361879;
  public static int S = 2131361880;
  public static int T = 2131361881;
  public static int U = 2131361882;
  public static int V = 2131361883;
  /**
   * Lowercase names hold the lower values, a at 2131361796 through z at 2131361828, all below A at
   * 2131361830.
   */
  public static int a = 2131361796;
  public static int b = 2131361797;
  public static int c = 2131361798;
  public static int d = 2131361799;
  public static int e = 2131361801;
  public static int f = 2131361802;
  public static int g = 2131361803;
  public static int h = 2131361804;
  public static int i = 2131361805;
  public static int j = 2131361806;
  public static int k = 2131361808;
  public static int l = 2131361809;
  public static int m = 2131361810;
  public static int n = 2131361811;
  public static int o = 2131361812;
  public static int p = 2131361813;
  public static int q = 2131361814;
  public static int r = 2131361815;
  /**
   * s jumps from r's 2131361815 to 2131361819, so adjacent names need not hold adjacent values.
   */
  public static int s = 2131361819;
  public static int t = 2131361820;
  public static int u = 2131361823;
  public static int v = 2131361824;
  public static int w = 2131361825;
  public static int x = 2131361826;
  public static int y = 2131361827;
  public static int z = 2131361828;
}
