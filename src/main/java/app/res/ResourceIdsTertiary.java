/*
 * Holds public static int fields with Android resource identifier values for other code to read by
 * class name, in the same form as ResourceIdsSecondary but with higher values, from 2131492892 to
 * 2131493222. Field names combine a letter with an optional 0 or 1 suffix, and sorting by value
 * gives the groups a..z, A..Z, a0..z0, A0..Z0, a1..z1, then A1..I1. The declarations interleave
 * those groups, so the listing here is not in numeric order.
 */
package app.res;

/** Numeric Android resource identifiers. */
public abstract class ResourceIdsTertiary {
  /**
   * Being non-final, these fields are read at run time rather than inlined into callers, and a
   * write from anywhere changes the value for every later reader; the class is abstract, so only
   * the statics matter.
   */
  public static int A = 2131492919;
  /**
   * Suffix 0 opens a separate range: A0 is 2131493018, while plain Z ends at 2131492979 and a0 at
   * 2131492980 follows it directly.
   */
  public static int A0 = 2131493018;
  /**
   * A1 is 2131493211, one above z1 at 2131493210, which makes the 1-suffixed uppercase names the
   * highest group.
   */
  public static int A1 = 2131493211;
  public static int B = 2131492920;
  public static int B0 = 2131493019;
  public static int B1 = 2131493212;
  public static int C = 2131492921;
  public static int C0 = 2131493020;
  public static int C1 = 2131493213;
  public static int D = 2131492922;
  public static int D0 = 2131493021;
  public static int D1 = 2131493214;
  public static int E = 2131492923;
  public static int E0 = 2131493022;
  public static int E1 = 2131493215;
  public static int F = 2131492924;
  public static int F0 = 2131493023;
  public static int F1 = 2131493216;
  public static int G = 2131492925;
  public static int G0 = 2131493024;
  public static int G1 = 2131493217;
  public static int H = 2131492926;
  public static int H0 = 2131493025;
  public static int H1 = 2131493218;
  public static int I = 2131492927;
  /**
   * I0 jumps from H0's 2131493025 to 2131493042, one of several gaps, so adjacent names do not
   * guarantee adjacent values.
   */
  public static int I0 = 2131493042;
  /**
   * I1, 2131493222, is the largest value here and ends the A1..I1 run; going from H1 to I1 skips
   * three values.
   */
  public static int I1 = 2131493222;
  public static int J = 2131492934;
  public static int J0 = 2131493043;
  public static int K = 2131492935;
  public static int K0 = 2131493097;
  public static int L = 2131492936;
  public static int L0 = 2131493098;
  public static int M = 2131492937;
  public static int M0 = 2131493099;
  public static int N = 2131492938;
  public static int N0 = 2131493100;
  public static int O = 2131492939;
  public static int O0 = 2131493101;
  public static int P = 2131492942;
  public static int P0 = 2131493102;
  public static int Q = 2131492943;
  public static int Q0 = 2131493103;
  public static int R = 2131492944;
  public static int R0 = 2131493104;
  public static int S = 2131492945;
  public static int S0 = 2131493105;
  public static int T = 2131492946;
  public static int T0 = 2131493106;
  public static int U = 2131492947;
  public static int U0 = 2131493112;
  public static int V = 2131492948;
  public static int V0 = 2131493113;
  public static int W = 2131492949;
  public static int W0 = 2131493114;
  /**
   * X is 2131492977 after W at 2131492949, a gap of 28 values.
   */
  public static int X = 2131492977;
  public static int X0 = 2131493125;
  public static int Y = 2131492978;
  public static int Y0 = 2131493127;
  public static int Z = 2131492979;
  public static int Z0 = 2131493128;
  /**
   * Plain lowercase a, at 2131492892, holds the lowest value in this class; z at 2131492918 is
   * followed directly by A at 2131492919.
   */
  public static int a = 2131492892;
  public static int a0 = 2131492980;
  public static int a1 = 2131493129;
  public static int b = 2131492893;
  public static int b0 = 2131492981;
  public static int b1 = 2131493130;
  public static int c = 2131492894;
  public static int c0 = 2131492982;
  public static int c1 = 2131493131;
  public static int d = 2131492895;
  public static int d0 = 2131492983;
  public static int d1 = 2131493134;
  public static int e = 2131492896;
  public static int e0 = 2131492984;
  public static int e1 = 2131493135;
  public static int f = 2131492897;
  public static int f0 = 2131492990;
  public static int f1 = 2131493138;
  public static int g = 2131492898;
  public static int g0 = 2131492991;
  public static int g1 = 2131493139;
  public static int h = 2131492899;
  public static int h0 = 2131492992;
  public static int h1 = 2131493142;
  public static int i = 2131492900;
  public static int i0 = 2131492993;
  public static int i1 = 2131493143;
  public static int j = 2131492902;
  public static int j0 = 2131492994;
  public static int j1 = 2131493144;
  public static int k = 2131492903;
  public static int k0 = 2131492995;
  public static int k1 = 2131493145;
  public static int l = 2131492904;
  public static int l0 = 2131492996;
  public static int l1 = 2131493147;
  public static int m = 2131492905;
  public static int m0 = 2131492997;
  public static int m1 = 2131493148;
  public static int n = 2131492906;
  public static int n0 = 2131492998;
  public static int n1 = 2131493149;
  public static int o = 2131492907;
  public static int o0 = 2131492999;
  public static int o1 = 2131493156;
  public static int p = 2131492908;
  public static int p0 = 2131493000;
  public static int p1 = 2131493157;
  public static int q = 2131492909;
  public static int q0 = 2131493001;
  public static int q1 = 2131493158;
  public static int r = 2131492910;
  public static int r0 = 2131493002;
  public static int r1 = 2131493159;
  public static int s = 2131492911;
  public static int s0 = 2131493003;
  public static int s1 = 2131493164;
  public static int t = 2131492912;
  public static int t0 = 2131493004;
  public static int t1 = 2131493171;
  public static int u = 2131492913;
  public static int u0 = 2131493005;
  public static int u1 = 2131493172;
  public static int v = 2131492914;
  public static int v0 = 2131493006;
  /**
   * The 1-suffixed lowercase values spread out toward the end: u1 is 2131493172, v1 is 2131493186
   * and w1 is 2131493206.
   */
  public static int v1 = 2131493186;
  public static int w = 2131492915;
  public static int w0 = 2131493007;
  public static int w1 = 2131493206;
  public static int x = 2131492916;
  public static int x0 = 2131493008;
  public static int x1 = 2131493208;
  public static int y = 2131492917;
  public static int y0 = 2131493010;
  public static int y1 = 2131493209;
  public static int z = 2131492918;
  public static int z0 = 2131493011;
  public static int z1 = 2131493210;
}
