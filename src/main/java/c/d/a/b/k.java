/*
 * Holds fixed tables of integer attribute ids. Each table is an int array followed by int
 * constants that give the zero-based position of an entry in that array. Code reads an id as
 * array[constant]; for example a[e] is a[3], which is 2130903470. In every array the ids appear in
 * ascending order, and a constant is meaningful only against the array declared just before it.
 * Several arrays have positions with no constant, and the last array has no constants at all.
 */
package c.d.a.b;

/**
 * Arrays of style attribute ids, each followed by the indexes of its entries.
 */
public final class k {

  /**
   * Eight ids whose slots 0 to 7 are named by b through i in order, so a[f] is a[4] = 2130903520.
   * Because ids are kept ascending, inserting one in the middle shifts every later slot, and the
   * constants after it would need renumbering.
   */
  public static final int[] a = {
    	16842964, 16843919, 16844096, 2130903470, 2130903520, 2130903733, 2130903734, 2130904161
    };
  public static final int b = 0;
  public static final int c = 1;
  public static final int d = 2;
  public static final int e = 3;
  public static final int f = 4;
  public static final int g = 5;
  public static final int h = 6;
  public static final int i = 7;

  /**
   * Two-entry table read through k = 0 and l = 1, so j[l] = 2130903732. Java allows a field to
   * share the class's name, so outside code refers to that constant as k.k.
   */
  public static final int[] j = {
    	2130903731, 2130903732
    };
  public static final int k = 0;
  public static final int l = 1;

  /**
   * Eighteen ids indexed by n through D, which cover slots 0 to 16 only. Slot 17, holding
   * 2130904079, has no named constant and can be reached only by its raw position.
   */
  public static final int[] m = {
    	16843039, 16843840, 2130903109, 2130903120, 2130903121, 2130903122, 2130903123, 2130903124,
    	2130903126, 2130903127, 2130903128, 2130903590, 2130903940, 2130903942, 2130903943, 2130903946,
    	2130904076, 2130904079
    };
  public static final int n = 0;
  public static final int o = 1;
  public static final int p = 2;
  public static final int q = 3;
  public static final int r = 4;
  public static final int s = 5;
  public static final int t = 6;
  public static final int u = 7;
  public static final int v = 8;
  public static final int w = 9;
  public static final int x = 10;
  public static final int y = 11;
  public static final int z = 12;
  public static final int A = 13;
  public static final int B = 14;
  public static final int C = 15;
  public static final int D = 16;

  /**
   * Forty-two ids. The constants F to q0 run from 0 to 37 without gaps, then numbering jumps from
   * q0 = 37 to r0 = 39, so slot 38 (2130904079) is left unnamed.
   */
  public static final int[] E = {
    	16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903189, 2130903190,
    	2130903193, 2130903194, 2130903196, 2130903197, 2130903198, 2130903200, 2130903201, 2130903202,
    	2130903203, 2130903204, 2130903205, 2130903206, 2130903211, 2130903212, 2130903213, 2130903215,
    	2130903225, 2130903226, 2130903227, 2130903228, 2130903229, 2130903230, 2130903231, 2130903482,
    	2130903602, 2130903615, 2130903619, 2130904031, 2130904076, 2130904079, 2130904085, 2130904244,
    	2130904248
    };
  public static final int F = 0;
  public static final int G = 1;
  public static final int H = 2;
  public static final int I = 3;
  public static final int J = 4;
  public static final int K = 5;
  public static final int L = 6;
  public static final int M = 7;
  public static final int N = 8;
  public static final int O = 9;
  public static final int P = 10;
  public static final int Q = 11;
  public static final int R = 12;
  public static final int S = 13;
  public static final int T = 14;
  public static final int U = 15;
  public static final int V = 16;
  public static final int W = 17;
  public static final int X = 18;
  public static final int Y = 19;
  public static final int Z = 20;
  public static final int a0 = 21;
  public static final int b0 = 22;
  public static final int c0 = 23;
  public static final int d0 = 24;
  public static final int e0 = 25;
  public static final int f0 = 26;
  public static final int g0 = 27;
  public static final int h0 = 28;
  public static final int i0 = 29;
  public static final int j0 = 30;
  public static final int k0 = 31;
  public static final int l0 = 32;
  public static final int m0 = 33;
  public static final int n0 = 34;
  public static final int o0 = 35;
  public static final int p0 = 36;
  public static final int q0 = 37;
  /**
   * r0 is 39, not 38, so it reads E[39] = 2130904085.
   */
  public static final int r0 = 39;
  public static final int s0 = 40;
  public static final int t0 = 41;

  /**
   * Seven ids read through v0 to B0 at slots 0 to 6. The ids 2130904074 and 2130904092 sit at
   * slots 4 and 6 here but at slots 1 and 2 in H1, so an index constant may only be applied to the
   * array it follows.
   */
  public static final int[] u0 = {
    	2130903188, 2130903207, 2130903208, 2130903209, 2130904074, 2130904091, 2130904092
    };
  public static final int v0 = 0;
  public static final int w0 = 1;
  public static final int x0 = 2;
  public static final int y0 = 3;
  public static final int z0 = 4;
  public static final int A0 = 5;
  public static final int B0 = 6;

  public static final int[] C0 = {
    	2130903221, 2130903224
    };
  public static final int D0 = 0;
  public static final int E0 = 1;

  /**
   * Three ids at slots G0 = 0, H0 = 1 and I0 = 2. Its middle id, 2130903827, is also the single
   * entry of A2, where it sits at slot 0 instead.
   */
  public static final int[] F0 = {
    	2130903222, 2130903827, 2130904075
    };
  public static final int G0 = 0;
  public static final int H0 = 1;
  public static final int I0 = 2;

  public static final int[] J0 = {
    	2130903118, 2130903119
    };
  public static final int K0 = 0;
  public static final int L0 = 1;

  /**
   * Twenty-six ids. The named slots are 0 to 7 (N0 to U0), then 17 to 21 (V0 to Z0), then 24 and
   * 25 (a1, b1). Slots 8 to 16 and 22 to 23 have no constant.
   */
  public static final int[] M0 = {
    	16842766, 2130903109, 2130903110, 2130903129, 2130903470, 2130903482, 2130903537, 2130903538,
    	2130903539, 2130903540, 2130903541, 2130903542, 2130903543, 2130903544, 2130903545, 2130903546,
    	2130903547, 2130903602, 2130903613, 2130903837, 2130903979, 2130904031, 2130904076, 2130904079,
    	2130904085, 2130904342
    };
  public static final int N0 = 0;
  public static final int O0 = 1;
  public static final int P0 = 2;
  public static final int Q0 = 3;
  public static final int R0 = 4;
  public static final int S0 = 5;
  public static final int T0 = 6;
  public static final int U0 = 7;
  /**
   * Numbering resumes at 17 after the unnamed run from 8 to 16, so V0 selects M0[17] = 2130903602.
   */
  public static final int V0 = 17;
  public static final int W0 = 18;
  public static final int X0 = 19;
  public static final int Y0 = 20;
  public static final int Z0 = 21;
  /**
   * a1 skips slots 22 and 23 (2130904076 and 2130904079) and selects M0[24] = 2130904085, while b1
   * selects the last entry, 2130904342.
   */
  public static final int a1 = 24;
  public static final int b1 = 25;

  /**
   * Single-entry table whose only id, 2130903118, is also J0[0]. Here d1 = 0 reads it, while J0
   * needs K0 for the same id.
   */
  public static final int[] c1 = {
    	2130903118
    };
  public static final int d1 = 0;

  public static final int[] e1 = {
    	2130903654, 2130903737
    };
  public static final int f1 = 0;
  public static final int g1 = 1;

  public static final int[] h1 = {
    	16843017, 16843264, 2130903587
    };
  public static final int i1 = 0;
  public static final int j1 = 1;
  public static final int k1 = 2;

  public static final int[] l1 = {
    	16843296
    };
  public static final int m1 = 0;

  /**
   * Twenty-one ids. The constants o1 to E1 cover slots 0 to 16, then F1 and G1 jump to 19 and 20.
   * The skipped slots 17 and 18 hold 2130904076 and 2130904079.
   */
  public static final int[] n1 = {
    	16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903109, 2130903110, 2130903292,
    	2130903470, 2130903614, 2130903616, 2130903617, 2130903618, 2130903620, 2130903621, 2130904031,
    	2130904076, 2130904079, 2130904163, 2130904164
    };
  public static final int o1 = 0;
  public static final int p1 = 1;
  public static final int q1 = 2;
  public static final int r1 = 3;
  public static final int s1 = 4;
  public static final int t1 = 5;
  public static final int u1 = 6;
  public static final int v1 = 7;
  public static final int w1 = 8;
  public static final int x1 = 9;
  public static final int y1 = 10;
  public static final int z1 = 11;
  public static final int A1 = 12;
  public static final int B1 = 13;
  public static final int C1 = 14;
  public static final int D1 = 15;
  public static final int E1 = 16;
  /**
   * F1 = 19 lands past the two unnamed slots and picks n1[19] = 2130904163.
   */
  public static final int F1 = 19;
  public static final int G1 = 20;

  public static final int[] H1 = {
    	2130903187, 2130904074, 2130904092
    };
  public static final int I1 = 0;
  public static final int J1 = 1;
  public static final int K1 = 2;

  /**
   * Ten ids whose named slots are 1 to 4 and 6 to 9. Slot 0 (16843277) and slot 5 (2130903928)
   * have no constant, so M1 = 1 is the lowest named index.
   */
  public static final int[] L1 = {
    	16843277, 2130903365, 2130903366, 2130903367, 2130903368, 2130903928, 2130903991, 2130904367,
    	2130904368, 2130904369
    };
  public static final int M1 = 1;
  public static final int N1 = 2;
  public static final int O1 = 3;
  public static final int P1 = 4;
  /**
   * Q1 jumps from 4 to 6, passing over 2130903928 at slot 5, and reads L1[6] = 2130903991.
   */
  public static final int Q1 = 6;
  public static final int R1 = 7;
  public static final int S1 = 8;
  public static final int T1 = 9;

  /**
   * Ten ids mapped one to one onto slots 0 to 9 by V1 through e2. Its first four ids also appear
   * in n1, at slots 1 to 4 there rather than 0 to 3.
   */
  public static final int[] U1 = {
    	16843191, 16843192, 16843193, 16843194, 2130903638, 2130903647, 2130903648, 2130903655,
    	2130903656, 2130903660
    };
  public static final int V1 = 0;
  public static final int W1 = 1;
  public static final int X1 = 2;
  public static final int Y1 = 3;
  public static final int Z1 = 4;
  public static final int a2 = 5;
  public static final int b2 = 6;
  public static final int c2 = 7;
  public static final int d2 = 8;
  public static final int e2 = 9;

  /**
   * f2 and i2 hold the same two ids in the same order, so g2/h2 and j2/k2 give matching slots, 0
   * and 1, in both arrays.
   */
  public static final int[] f2 = {
    	2130903167, 2130904343
    };
  public static final int g2 = 0;
  public static final int h2 = 1;

  public static final int[] i2 = {
    	2130903167, 2130904343
    };
  public static final int j2 = 0;
  public static final int k2 = 1;

  public static final int[] l2 = {
    	2130904076, 2130904079
    };
  public static final int m2 = 0;
  public static final int n2 = 1;

  /**
   * o2 and s2 differ only in their first id. Both hold 16844159 and 2130903736 at slots 1 and 2,
   * so q2/r2 and u2/v2 carry equal values.
   */
  public static final int[] o2 = {
    	16843958, 16844159, 2130903736
    };
  public static final int p2 = 0;
  public static final int q2 = 1;
  public static final int r2 = 2;

  public static final int[] s2 = {
    	16842804, 16844159, 2130903736
    };
  public static final int t2 = 0;
  public static final int u2 = 1;
  public static final int v2 = 2;

  public static final int[] w2 = {
    	2130903921, 2130904168, 2130904270
    };
  public static final int x2 = 0;
  public static final int y2 = 1;
  public static final int z2 = 2;

  public static final int[] A2 = {
    	2130903827
    };
  public static final int B2 = 0;

  public static final int[] C2 = {
    	2130903125
    };
  public static final int D2 = 0;

  /**
   * Ten ids at slots 0 to 9 via F2 to O2. The ids run from 2130903287 to 2130903297 but 2130903292
   * is absent, so from slot 5 onward the slot no longer equals the id minus the first id: O2 = 9
   * reads 2130903297.
   */
  public static final int[] E2 = {
    	2130903287, 2130903288, 2130903289, 2130903290, 2130903291, 2130903293, 2130903294, 2130903295,
    	2130903296, 2130903297
    };
  public static final int F2 = 0;
  public static final int G2 = 1;
  public static final int H2 = 2;
  public static final int I2 = 3;
  public static final int J2 = 4;
  public static final int K2 = 5;
  public static final int L2 = 6;
  public static final int M2 = 7;
  public static final int N2 = 8;
  public static final int O2 = 9;

  public static final int[] P2 = {
    	16843039, 2130903074, 2130903086, 2130903106, 2130903109, 2130903110, 2130903470, 2130903833
    };
  public static final int Q2 = 0;
  public static final int R2 = 1;
  public static final int S2 = 2;
  public static final int T2 = 3;
  public static final int U2 = 4;
  public static final int V2 = 5;
  public static final int W2 = 6;
  public static final int X2 = 7;

  /**
   * Twenty-two ids with thirteen named slots: 0 to 3, 5 to 10, 12, 17 and 19. Slots 4, 11, 13 to
   * 16, 18, 20 and 21 have no constant.
   */
  public static final int[] Y2 = {
    	16842901, 16842902, 16842903, 16842904, 16842905, 16842906, 16842907, 16843105, 16843106,
    	16843107, 16843108, 16843660, 16843692, 16843869, 16843958, 16843959, 16844165, 2130903575, 2130903584,
    	2130904219, 2130904247, 2130904340
    };
  public static final int Z2 = 0;
  public static final int a3 = 1;
  public static final int b3 = 2;
  public static final int c3 = 3;
  /**
   * d3 = 5 passes over slot 4 (16842905) and reads Y2[5] = 16842906.
   */
  public static final int d3 = 5;
  public static final int e3 = 6;
  public static final int f3 = 7;
  public static final int g3 = 8;
  public static final int h3 = 9;
  public static final int i3 = 10;
  /**
   * After j3 = 12, which reads 16843692, the next constants are k3 = 17 and l3 = 19. These read
   * 2130903575 and 2130904219, while 2130903584 at slot 18 stays unnamed.
   */
  public static final int j3 = 12;
  public static final int k3 = 17;
  public static final int l3 = 19;

  public static final int[] m3 = {
    	2130904245
    };
  public static final int n3 = 0;

  /**
   * Sixty-five ids, the largest table here. The constants p3 to r4 cover slots 0 to 54 in order,
   * and s4 to z4 cover 57 to 64. The two slots between them, 55 and 56, hold 2130904076 and
   * 2130904079 and are unnamed, as the same pair is in n1 and M0.
   */
  public static final int[] o3 = {
    	16842766, 16842906, 16843039, 16843071, 16843088, 2130903135, 2130903136, 2130903137, 2130903138,
    	2130903139, 2130903140, 2130903141, 2130903142, 2130903143, 2130903144, 2130903145, 2130903298,
    	2130903299, 2130903300, 2130903301, 2130903302, 2130903303, 2130903474, 2130903475, 2130903476,
    	2130903477, 2130903478, 2130903479, 2130903483, 2130903484, 2130903485, 2130903486, 2130903487,
    	2130903488, 2130903489, 2130903521, 2130903597, 2130903598, 2130903599, 2130903600, 2130903605,
    	2130903606, 2130903608, 2130903609, 2130903950, 2130903951, 2130903952, 2130903953, 2130903954,
    	2130903966, 2130903967, 2130903968, 2130903974, 2130903975, 2130903976, 2130904076, 2130904079,
    	2130904149, 2130904150, 2130904151, 2130904152, 2130904153, 2130904172, 2130904173, 2130904174
    };
  public static final int p3 = 0;
  public static final int q3 = 1;
  public static final int r3 = 2;
  public static final int s3 = 3;
  public static final int t3 = 4;
  public static final int u3 = 5;
  public static final int v3 = 6;
  public static final int w3 = 7;
  public static final int x3 = 8;
  public static final int y3 = 9;
  public static final int z3 = 10;
  public static final int A3 = 11;
  public static final int B3 = 12;
  public static final int C3 = 13;
  public static final int D3 = 14;
  public static final int E3 = 15;
  public static final int F3 = 16;
  public static final int G3 = 17;
  public static final int H3 = 18;
  public static final int I3 = 19;
  public static final int J3 = 20;
  public static final int K3 = 21;
  public static final int L3 = 22;
  public static final int M3 = 23;
  public static final int N3 = 24;
  public static final int O3 = 25;
  public static final int P3 = 26;
  public static final int Q3 = 27;
  public static final int R3 = 28;
  public static final int S3 = 29;
  public static final int T3 = 30;
  public static final int U3 = 31;
  public static final int V3 = 32;
  public static final int W3 = 33;
  public static final int X3 = 34;
  public static final int Y3 = 35;
  public static final int Z3 = 36;
  public static final int a4 = 37;
  public static final int b4 = 38;
  public static final int c4 = 39;
  public static final int d4 = 40;
  public static final int e4 = 41;
  public static final int f4 = 42;
  public static final int g4 = 43;
  public static final int h4 = 44;
  public static final int i4 = 45;
  public static final int j4 = 46;
  public static final int k4 = 47;
  public static final int l4 = 48;
  public static final int m4 = 49;
  public static final int n4 = 50;
  public static final int o4 = 51;
  public static final int p4 = 52;
  public static final int q4 = 53;
  public static final int r4 = 54;
  /**
   * s4 is 57, not 55, because it follows the two unnamed slots; it reads o3[57] = 2130904149.
   */
  public static final int s4 = 57;
  public static final int t4 = 58;
  public static final int u4 = 59;
  public static final int v4 = 60;
  public static final int w4 = 61;
  public static final int x4 = 62;
  public static final int y4 = 63;
  public static final int z4 = 64;

  /**
   * Three ids with no index constants at all, so any read of this array uses raw positions 0 to 2.
   */
  public static final int[] A4 = {
    	16842804, 2130903480, 2130903481
    };
}
