/*
 * Holds a flat table of integer resource ids as public static fields, read through their names;
 * the class has no methods and, being abstract, is not created directly. The fields sit in
 * blank-line-separated groups, each in ascending order of value. Groups interleave by value, so a
 * value's nearest neighbours may sit in another group, and finding a field by value means
 * searching the whole class.
 */
package app.res;

/**
 * Compiled resource ids, named after their hexadecimal values.
 */
public abstract class ResourceIds {
    /**
     * The fields are static but not final, so they are not compile-time constants: each read goes
     * through the field at run time, they cannot serve as switch case labels, and an assignment
     * anywhere changes the value for every reader.
     */
    public static int res7f100057 = 2131755095;
    /**
     * Consecutive suffixes hold consecutive values: res7f100057 holds 2131755095 and this field
     * 2131755096, and where the suffix skips, as to res7f10005a, the value skips too, to
     * 2131755098.
     */
    public static int res7f100058 = 2131755096;
    public static int res7f10005a = 2131755098;
    public static int res7f10005c = 2131755100;
    public static int res7f10005d = 2131755101;
    public static int res7f10005e = 2131755102;
    /**
     * The suffix rolls from res7f10005f to res7f100060 while the value only steps by one, from
     * 2131755103 to 2131755104.
     */
    public static int res7f10005f = 2131755103;
    public static int res7f100060 = 2131755104;
    public static int res7f100061 = 2131755105;
    public static int res7f100062 = 2131755106;
    public static int res7f100066 = 2131755110;
    public static int res7f100067 = 2131755111;
    public static int res7f100068 = 2131755112;
    public static int res7f100069 = 2131755113;
    public static int res7f10006c = 2131755116;
    public static int res7f10006d = 2131755117;
    public static int res7f100071 = 2131755121;
    public static int res7f100072 = 2131755122;
    public static int res7f100073 = 2131755123;
    public static int res7f100074 = 2131755124;
    public static int res7f100077 = 2131755127;
    public static int res7f100078 = 2131755128;
    public static int res7f100079 = 2131755129;
    public static int res7f10007f = 2131755135;
    public static int res7f100080 = 2131755136;
    public static int res7f100081 = 2131755137;
    /**
     * Here the value jumps from 2131755137 to 2131755208; the fields between them are in the third
     * group, below.
     */
    public static int res7f1000c8 = 2131755208;
    public static int res7f1000c9 = 2131755209;
    public static int res7f1000cb = 2131755211;
    public static int res7f1000cd = 2131755213;
    public static int res7f1000ce = 2131755214;
    public static int res7f1000d1 = 2131755217;
    public static int res7f1000ec = 2131755244;
    public static int res7f1000f0 = 2131755248;
    public static int res7f1000f1 = 2131755249;
    public static int res7f1000f2 = 2131755250;
    public static int res7f1000f3 = 2131755251;
    public static int res7f1000f4 = 2131755252;
    public static int res7f1000f5 = 2131755253;
    public static int res7f1000f8 = 2131755256;
    public static int res7f1000f9 = 2131755257;
    public static int res7f1000fa = 2131755258;
    public static int res7f1000ff = 2131755263;
    public static int res7f100100 = 2131755264;
    public static int res7f100101 = 2131755265;
    public static int res7f100104 = 2131755268;
    public static int res7f100106 = 2131755270;
    public static int res7f100107 = 2131755271;
    public static int res7f10010e = 2131755278;
    public static int res7f10010f = 2131755279;
    public static int res7f100110 = 2131755280;
    public static int res7f100111 = 2131755281;
    /**
     * res7f10013c at 2131755324 is one above res7f10013b at the end of the fourth group, which
     * sits between res7f100111 and this field.
     */
    public static int res7f10013c = 2131755324;
    public static int res7f10013d = 2131755325;
    public static int res7f10013e = 2131755326;
    public static int res7f10013f = 2131755327;
    public static int res7f100140 = 2131755328;
    public static int res7f100141 = 2131755329;
    public static int res7f100147 = 2131755335;
    public static int res7f100148 = 2131755336;
    public static int res7f100149 = 2131755337;
    public static int res7f10014a = 2131755338;
    /**
     * From here the first group skips ahead in larger steps, e.g. 2131755338 to 2131755358; the
     * fields between res7f100199 and res7f100218 are in the fifth group.
     */
    public static int res7f10015e = 2131755358;
    public static int res7f100172 = 2131755378;
    public static int res7f100174 = 2131755380;
    public static int res7f100175 = 2131755381;
    public static int res7f100176 = 2131755382;
    public static int res7f100177 = 2131755383;
    public static int res7f10017d = 2131755389;
    public static int res7f100188 = 2131755400;
    public static int res7f100192 = 2131755410;
    public static int res7f100193 = 2131755411;
    public static int res7f100194 = 2131755412;
    public static int res7f100195 = 2131755413;
    public static int res7f100196 = 2131755414;
    public static int res7f100197 = 2131755415;
    public static int res7f100198 = 2131755416;
    public static int res7f100199 = 2131755417;
    public static int res7f100218 = 2131755544;
    public static int res7f10021a = 2131755546;
    public static int res7f10021b = 2131755547;
    public static int res7f10021c = 2131755548;
    public static int res7f10021d = 2131755549;
    public static int res7f10021e = 2131755550;
    public static int res7f10021f = 2131755551;
    public static int res7f100220 = 2131755552;
    public static int res7f100247 = 2131755591;
    public static int res7f100248 = 2131755592;
    public static int res7f10024a = 2131755594;
    public static int res7f10024b = 2131755595;
    public static int res7f10024d = 2131755597;
    public static int res7f10024e = 2131755598;
    public static int res7f100252 = 2131755602;
    public static int res7f100253 = 2131755603;
    public static int res7f100254 = 2131755604;
    public static int res7f100255 = 2131755605;
    public static int res7f100256 = 2131755606;
    public static int res7f100257 = 2131755607;
    public static int res7f100258 = 2131755608;
    public static int res7f100259 = 2131755609;
    public static int res7f10025a = 2131755610;
    public static int res7f10025b = 2131755611;
    public static int res7f10025c = 2131755612;
    public static int res7f10026c = 2131755628;
    /**
     * The jump from res7f10026c (2131755628) to res7f1002b1 (2131755697) is filled by the sixth
     * group.
     */
    public static int res7f1002b1 = 2131755697;
    public static int res7f1002b4 = 2131755700;
    public static int res7f1002b6 = 2131755702;
    public static int res7f1002bc = 2131755708;
    public static int res7f1002be = 2131755710;
    public static int res7f1002c0 = 2131755712;
    public static int res7f1002c1 = 2131755713;
    public static int res7f1002c5 = 2131755717;
    public static int res7f1002c6 = 2131755718;
    public static int res7f1002c8 = 2131755720;
    public static int res7f1002c9 = 2131755721;
    public static int res7f1002cf = 2131755727;
    public static int res7f1002d0 = 2131755728;
    public static int res7f1002d1 = 2131755729;
    public static int res7f1002d2 = 2131755730;
    public static int res7f1002d3 = 2131755731;
    public static int res7f1002d4 = 2131755732;
    public static int res7f1002dc = 2131755740;
    public static int res7f1002dd = 2131755741;
    public static int res7f1002de = 2131755742;
    public static int res7f1002e8 = 2131755752;
    public static int res7f1002e9 = 2131755753;
    public static int res7f1002ea = 2131755754;
    public static int res7f1002eb = 2131755755;
    public static int res7f1002ec = 2131755756;
    /**
     * res7f1002ed, at 2131755757, is the highest value in this first group; the seventh group
     * carries on from it.
     */
    public static int res7f1002ed = 2131755757;

    /**
     * Second group, from 2131755044 to 2131755079; res7f100024 holds the smallest value in the
     * class, below the first group's start at 2131755095.
     */
    public static int res7f100024 = 2131755044;
    public static int res7f100026 = 2131755046;
    public static int res7f100027 = 2131755047;
    public static int res7f100029 = 2131755049;
    public static int res7f10002a = 2131755050;
    public static int res7f10002b = 2131755051;
    public static int res7f10002c = 2131755052;
    public static int res7f10002d = 2131755053;
    public static int res7f10002e = 2131755054;
    public static int res7f100030 = 2131755056;
    public static int res7f100032 = 2131755058;
    public static int res7f100033 = 2131755059;
    public static int res7f100035 = 2131755061;
    public static int res7f100036 = 2131755062;
    public static int res7f100037 = 2131755063;
    public static int res7f100038 = 2131755064;
    public static int res7f100039 = 2131755065;
    public static int res7f10003a = 2131755066;
    public static int res7f10003b = 2131755067;
    public static int res7f10003e = 2131755070;
    public static int res7f100042 = 2131755074;
    public static int res7f100043 = 2131755075;
    public static int res7f100044 = 2131755076;
    public static int res7f100045 = 2131755077;
    public static int res7f100046 = 2131755078;
    public static int res7f100047 = 2131755079;

    /**
     * Third group, from 2131755138 to 2131755207, lies between res7f100081 (2131755137) and
     * res7f1000c8 (2131755208) of the first group, each end one step from its neighbour.
     */
    public static int res7f100082 = 2131755138;
    public static int res7f100083 = 2131755139;
    public static int res7f100084 = 2131755140;
    public static int res7f100086 = 2131755142;
    public static int res7f100089 = 2131755145;
    public static int res7f10008a = 2131755146;
    public static int res7f100095 = 2131755157;
    public static int res7f100098 = 2131755160;
    public static int res7f100099 = 2131755161;
    public static int res7f10009b = 2131755163;
    public static int res7f10009d = 2131755165;
    public static int res7f10009e = 2131755166;
    public static int res7f1000b6 = 2131755190;
    public static int res7f1000b9 = 2131755193;
    public static int res7f1000ba = 2131755194;
    public static int res7f1000bb = 2131755195;
    public static int res7f1000bc = 2131755196;
    public static int res7f1000bd = 2131755197;
    public static int res7f1000be = 2131755198;
    public static int res7f1000c0 = 2131755200;
    public static int res7f1000c1 = 2131755201;
    public static int res7f1000c2 = 2131755202;
    public static int res7f1000c3 = 2131755203;
    public static int res7f1000c5 = 2131755205;
    public static int res7f1000c6 = 2131755206;
    public static int res7f1000c7 = 2131755207;

    /**
     * Fourth group, from 2131755284 to 2131755323, lies between res7f100111 (2131755281) and
     * res7f10013c (2131755324) of the first group.
     */
    public static int res7f100114 = 2131755284;
    public static int res7f100115 = 2131755285;
    public static int res7f100116 = 2131755286;
    public static int res7f100117 = 2131755287;
    public static int res7f10011b = 2131755291;
    public static int res7f10011c = 2131755292;
    public static int res7f10011d = 2131755293;
    public static int res7f100122 = 2131755298;
    public static int res7f100124 = 2131755300;
    public static int res7f100125 = 2131755301;
    public static int res7f100126 = 2131755302;
    public static int res7f100127 = 2131755303;
    public static int res7f100128 = 2131755304;
    public static int res7f100129 = 2131755305;
    public static int res7f10012a = 2131755306;
    public static int res7f10012b = 2131755307;
    public static int res7f10012c = 2131755308;
    public static int res7f10012e = 2131755310;
    public static int res7f10012f = 2131755311;
    public static int res7f100130 = 2131755312;
    public static int res7f100132 = 2131755314;
    public static int res7f100135 = 2131755317;
    public static int res7f100138 = 2131755320;
    public static int res7f100139 = 2131755321;
    public static int res7f10013a = 2131755322;
    public static int res7f10013b = 2131755323;

    /**
     * Fifth group, from 2131755418 to 2131755541, starts one above res7f100199 (2131755417) and
     * ends below res7f100218 (2131755544).
     */
    public static int res7f10019a = 2131755418;
    public static int res7f10019b = 2131755419;
    public static int res7f10019c = 2131755420;
    public static int res7f10019d = 2131755421;
    public static int res7f10019f = 2131755423;
    public static int res7f1001a2 = 2131755426;
    public static int res7f1001b5 = 2131755445;
    public static int res7f1001b6 = 2131755446;
    public static int res7f1001bd = 2131755453;
    public static int res7f1001c2 = 2131755458;
    public static int res7f1001d7 = 2131755479;
    public static int res7f1001da = 2131755482;
    public static int res7f1001e2 = 2131755490;
    public static int res7f100200 = 2131755520;
    public static int res7f100203 = 2131755523;
    public static int res7f100204 = 2131755524;
    public static int res7f100208 = 2131755528;
    public static int res7f10020a = 2131755530;
    public static int res7f10020b = 2131755531;
    public static int res7f10020d = 2131755533;
    public static int res7f10020e = 2131755534;
    public static int res7f10020f = 2131755535;
    public static int res7f100212 = 2131755538;
    public static int res7f100213 = 2131755539;
    public static int res7f100214 = 2131755540;
    public static int res7f100215 = 2131755541;

    /**
     * Sixth group, from 2131755632 to 2131755696, ends one below res7f1002b1 (2131755697) of the
     * first group.
     */
    public static int res7f100270 = 2131755632;
    public static int res7f100271 = 2131755633;
    public static int res7f100272 = 2131755634;
    public static int res7f100274 = 2131755636;
    public static int res7f10027a = 2131755642;
    public static int res7f10027b = 2131755643;
    public static int res7f10027d = 2131755645;
    public static int res7f10027e = 2131755646;
    public static int res7f100282 = 2131755650;
    public static int res7f100283 = 2131755651;
    public static int res7f10028b = 2131755659;
    public static int res7f10028e = 2131755662;
    public static int res7f10028f = 2131755663;
    public static int res7f100290 = 2131755664;
    public static int res7f100291 = 2131755665;
    public static int res7f100292 = 2131755666;
    public static int res7f100295 = 2131755669;
    public static int res7f100296 = 2131755670;
    public static int res7f100297 = 2131755671;
    public static int res7f10029d = 2131755677;
    public static int res7f10029e = 2131755678;
    public static int res7f10029f = 2131755679;
    public static int res7f1002a5 = 2131755685;
    public static int res7f1002aa = 2131755690;
    public static int res7f1002af = 2131755695;
    public static int res7f1002b0 = 2131755696;

    /**
     * Seventh group picks up straight after the first: res7f1002ee holds 2131755758, one above
     * res7f1002ed at 2131755757.
     */
    public static int res7f1002ee = 2131755758;
    public static int res7f1002ef = 2131755759;
    public static int res7f1002f0 = 2131755760;
    public static int res7f1002f1 = 2131755761;
    public static int res7f1002f2 = 2131755762;
    /**
     * Values here are not contiguous: res7f100332 follows res7f1002f2 with a step of 64, from
     * 2131755762 to 2131755826.
     */
    public static int res7f100332 = 2131755826;
    public static int res7f100333 = 2131755827;
    public static int res7f100335 = 2131755829;
    public static int res7f10033d = 2131755837;
    public static int res7f100346 = 2131755846;
    public static int res7f100354 = 2131755860;
    public static int res7f100355 = 2131755861;
    public static int res7f10035b = 2131755867;
    public static int res7f10035e = 2131755870;
    public static int res7f100360 = 2131755872;
    public static int res7f100362 = 2131755874;
    public static int res7f100363 = 2131755875;
    public static int res7f10036a = 2131755882;
    public static int res7f100373 = 2131755891;
    public static int res7f100374 = 2131755892;
    public static int res7f100375 = 2131755893;
    /**
     * res7f100377, at 2131755895, holds the largest value in the class.
     */
    public static int res7f100377 = 2131755895;
}
