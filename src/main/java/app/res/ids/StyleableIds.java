/*
 * Holds fixed lookup tables for styled attributes: each int[] lists attribute identifiers in
 * ascending order, and each attrIndex constant is a zero-based position into one of those arrays.
 * A value is read by pairing an array with a position computed for that same array, so the two
 * must change together. Inserting or removing an entry shifts every later position, and a stale
 * constant then returns a neighbouring id or runs past the end. The int constants are compile-time
 * constants, so Java copies their values into the classes that use them, and changing one requires
 * recompiling those classes.
 */
package app.res.ids;

/**
 * Styleable attribute arrays and the indices of attributes within them.
 */
public final class StyleableIds {

    /**
     * Values repeat across constants, for example attrIndexA = 3 and attrIndexF = 3, or
     * attrIndexA0 = 1 and attrIndexA3 = 1. A value is only a position, so two equal constants name
     * the same attribute only when they are used with the same array.
     */
    public static final int attrIndexA = 3;
    public static final int attrIndexA0 = 1;
    public static final int attrIndexA1 = 4;
    public static final int attrIndexA2 = 11;
    public static final int attrIndexA3 = 1;
    /**
     * Values 55 to 61 in the 4-suffixed group need an array of at least 56 to 62 entries. Of the
     * arrays below, only styleableAttrsY3, with 62 entries, is that long, and using such a value
     * on any shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static final int attrIndexA4 = 55;
    public static final int attrIndexB1 = 5;
    public static final int attrIndexB2 = 12;
    public static final int attrIndexB3 = 2;
    public static final int attrIndexB4 = 56;
    public static final int attrIndexC = 0;
    public static final int attrIndexC0 = 0;
    public static final int attrIndexC1 = 6;
    public static final int attrIndexC2 = 13;
    public static final int attrIndexC3 = 3;
    public static final int attrIndexC4 = 57;
    public static final int attrIndexD = 1;
    public static final int attrIndexD0 = 1;
    public static final int attrIndexD1 = 7;
    public static final int attrIndexD2 = 14;
    public static final int attrIndexD3 = 4;
    public static final int attrIndexD4 = 58;
    public static final int attrIndexE = 2;
    public static final int attrIndexE0 = 2;
    public static final int attrIndexE1 = 8;
    public static final int attrIndexE2 = 15;
    public static final int attrIndexE3 = 5;
    public static final int attrIndexE4 = 59;
    public static final int attrIndexF = 3;
    public static final int attrIndexF0 = 3;
    public static final int attrIndexF2 = 16;
    public static final int attrIndexF3 = 6;
    public static final int attrIndexF4 = 60;
    public static final int attrIndexG = 4;
    public static final int attrIndexG0 = 4;
    public static final int attrIndexG1 = 0;
    public static final int attrIndexG2 = 17;
    public static final int attrIndexG3 = 7;
    public static final int attrIndexG4 = 61;
    public static final int attrIndexH = 5;
    public static final int attrIndexH0 = 5;
    public static final int attrIndexH1 = 1;
    public static final int attrIndexH2 = 18;
    public static final int attrIndexH3 = 8;
    public static final int attrIndexI = 6;
    public static final int attrIndexI0 = 6;
    public static final int attrIndexI1 = 2;
    public static final int attrIndexI2 = 19;
    public static final int attrIndexI3 = 9;
    /**
     * The 4-suffixed values do not follow declaration order: they start at 0 here, yet attrIndexA4
     * to attrIndexG4 above hold 55 to 61 and attrIndexLa4 to attrIndexLy4 below hold 27 to 51. The
     * value, not the name's place in the list, gives the index.
     */
    public static final int attrIndexI4 = 0;
    public static final int attrIndexJ = 7;
    public static final int attrIndexJ0 = 7;
    public static final int attrIndexJ1 = 3;
    public static final int attrIndexJ2 = 20;
    public static final int attrIndexJ3 = 10;
    public static final int attrIndexJ4 = 1;
    public static final int attrIndexK = 8;
    public static final int attrIndexK0 = 8;
    public static final int attrIndexK1 = 4;
    public static final int attrIndexK3 = 11;
    public static final int attrIndexK4 = 2;
    public static final int attrIndexL = 9;
    public static final int attrIndexL0 = 9;
    public static final int attrIndexL1 = 5;
    public static final int attrIndexL2 = 0;
    public static final int attrIndexL3 = 12;
    public static final int attrIndexM = 10;
    public static final int attrIndexM0 = 10;
    public static final int attrIndexM1 = 6;
    public static final int attrIndexM3 = 13;
    public static final int attrIndexN = 11;
    public static final int attrIndexN0 = 11;
    public static final int attrIndexN1 = 7;
    public static final int attrIndexN2 = 0;
    public static final int attrIndexN3 = 14;
    public static final int attrIndexO = 12;
    public static final int attrIndexO0 = 12;
    public static final int attrIndexO1 = 8;
    public static final int attrIndexO3 = 15;
    public static final int attrIndexP = 13;
    /**
     * The 0-suffixed run rises by one from attrIndexC0 = 0 to attrIndexO0 = 12 and then steps to
     * 15 here, so consecutive names need not hold consecutive positions.
     */
    public static final int attrIndexP0 = 15;
    public static final int attrIndexP1 = 9;
    public static final int attrIndexP2 = 0;
    public static final int attrIndexP3 = 16;
    public static final int attrIndexQ = 14;
    public static final int attrIndexQ0 = 16;
    public static final int attrIndexQ2 = 1;
    public static final int attrIndexQ3 = 17;
    public static final int attrIndexR = 15;
    public static final int attrIndexR1 = 0;
    public static final int attrIndexR2 = 2;
    public static final int attrIndexR3 = 18;
    public static final int attrIndexS = 16;
    public static final int attrIndexS0 = 0;
    public static final int attrIndexS1 = 1;
    public static final int attrIndexS2 = 3;
    public static final int attrIndexS3 = 19;
    public static final int attrIndexT = 17;
    public static final int attrIndexT1 = 2;
    public static final int attrIndexT2 = 4;
    public static final int attrIndexT3 = 20;
    public static final int attrIndexU = 18;
    public static final int attrIndexU0 = 0;
    public static final int attrIndexU1 = 3;
    public static final int attrIndexU2 = 5;
    public static final int attrIndexU3 = 21;
    public static final int attrIndexV = 19;
    public static final int attrIndexV0 = 1;
    public static final int attrIndexV1 = 4;
    public static final int attrIndexV2 = 6;
    public static final int attrIndexV3 = 22;
    public static final int attrIndexW = 20;
    public static final int attrIndexW1 = 8;
    public static final int attrIndexW2 = 7;
    public static final int attrIndexW3 = 23;
    public static final int attrIndexX = 21;
    public static final int attrIndexX0 = 0;
    public static final int attrIndexX1 = 9;
    public static final int attrIndexX2 = 8;
    public static final int attrIndexX3 = 24;
    public static final int attrIndexY = 22;
    public static final int attrIndexY0 = 1;
    public static final int attrIndexY2 = 9;
    public static final int attrIndexY3 = 25;
    public static final int attrIndexZ = 23;
    public static final int attrIndexZ0 = 2;
    public static final int attrIndexZ1 = 0;
    public static final int attrIndexZ3 = 26;
    /**
     * At 24, this value needs an array of at least 25 entries, which here means styleableAttrsB
     * (41) or styleableAttrsY3 (62); the 21-entry arrays stop at position 20.
     */
    public static final int attrIndexLa0 = 24;
    public static final int attrIndexLa2 = 1;
    public static final int attrIndexLa3 = 0;
    public static final int attrIndexLa4 = 27;
    public static final int attrIndexLb = 0;
    public static final int attrIndexLb0 = 25;
    public static final int attrIndexLb1 = 0;
    public static final int attrIndexLb3 = 1;
    public static final int attrIndexLb4 = 28;
    public static final int attrIndexLc = 1;
    public static final int attrIndexLc0 = 26;
    public static final int attrIndexLc2 = 0;
    public static final int attrIndexLc3 = 2;
    public static final int attrIndexLc4 = 29;
    public static final int attrIndexLd = 2;
    public static final int attrIndexLd0 = 27;
    public static final int attrIndexLd1 = 0;
    public static final int attrIndexLd2 = 1;
    public static final int attrIndexLd3 = 3;
    public static final int attrIndexLd4 = 30;
    public static final int attrIndexLe = 3;
    public static final int attrIndexLe0 = 28;
    public static final int attrIndexLe1 = 1;
    public static final int attrIndexLe3 = 4;
    public static final int attrIndexLe4 = 31;
    public static final int attrIndexLf = 4;
    public static final int attrIndexLf0 = 29;
    public static final int attrIndexLf1 = 2;
    public static final int attrIndexLf2 = 0;
    public static final int attrIndexLf3 = 5;
    public static final int attrIndexLf4 = 32;
    public static final int attrIndexLg = 5;
    public static final int attrIndexLg0 = 30;
    public static final int attrIndexLg1 = 3;
    public static final int attrIndexLg2 = 1;
    public static final int attrIndexLg3 = 6;
    public static final int attrIndexLg4 = 33;
    public static final int attrIndexLh = 6;
    public static final int attrIndexLh0 = 31;
    public static final int attrIndexLh1 = 4;
    public static final int attrIndexLh3 = 7;
    public static final int attrIndexLh4 = 34;
    public static final int attrIndexLi = 7;
    public static final int attrIndexLi0 = 32;
    public static final int attrIndexLi1 = 5;
    public static final int attrIndexLi2 = 0;
    public static final int attrIndexLi4 = 35;
    public static final int attrIndexLj0 = 33;
    public static final int attrIndexLj1 = 6;
    public static final int attrIndexLj2 = 1;
    public static final int attrIndexLj3 = 0;
    public static final int attrIndexLj4 = 36;
    public static final int attrIndexLk = 0;
    public static final int attrIndexLk0 = 34;
    public static final int attrIndexLk1 = 7;
    public static final int attrIndexLk3 = 1;
    public static final int attrIndexLk4 = 37;
    public static final int attrIndexLl = 1;
    public static final int attrIndexLl0 = 35;
    public static final int attrIndexLl1 = 8;
    public static final int attrIndexLl2 = 0;
    public static final int attrIndexLl3 = 2;
    public static final int attrIndexLl4 = 38;
    public static final int attrIndexLm0 = 36;
    public static final int attrIndexLm1 = 9;
    public static final int attrIndexLm2 = 1;
    public static final int attrIndexLm3 = 3;
    public static final int attrIndexLm4 = 39;
    public static final int attrIndexLn = 0;
    public static final int attrIndexLn0 = 38;
    public static final int attrIndexLn1 = 10;
    public static final int attrIndexLn2 = 2;
    public static final int attrIndexLn3 = 4;
    public static final int attrIndexLn4 = 40;
    public static final int attrIndexLo = 1;
    public static final int attrIndexLo0 = 39;
    public static final int attrIndexLo1 = 11;
    public static final int attrIndexLo3 = 5;
    public static final int attrIndexLo4 = 41;
    public static final int attrIndexLp = 2;
    /**
     * 40 is the last position of styleableAttrsB, whose 41 entries run from 0 to 40; of the other
     * arrays, only styleableAttrsY3 is long enough for it.
     */
    public static final int attrIndexLp0 = 40;
    public static final int attrIndexLp1 = 12;
    public static final int attrIndexLp2 = 0;
    public static final int attrIndexLp3 = 6;
    public static final int attrIndexLp4 = 42;
    public static final int attrIndexLq = 3;
    public static final int attrIndexLq1 = 13;
    public static final int attrIndexLq2 = 1;
    public static final int attrIndexLq3 = 7;
    public static final int attrIndexLq4 = 43;
    public static final int attrIndexLr = 4;
    /**
     * The 0-suffixed values restart at 0 here after reaching 40 with attrIndexLp0, so a suffix
     * alone does not fix one rising run of positions.
     */
    public static final int attrIndexLr0 = 0;
    public static final int attrIndexLr1 = 14;
    public static final int attrIndexLr2 = 2;
    public static final int attrIndexLr3 = 8;
    public static final int attrIndexLr4 = 44;
    public static final int attrIndexLs = 5;
    public static final int attrIndexLs0 = 1;
    public static final int attrIndexLs1 = 15;
    public static final int attrIndexLs2 = 3;
    public static final int attrIndexLs3 = 9;
    public static final int attrIndexLs4 = 45;
    public static final int attrIndexLt = 6;
    public static final int attrIndexLt0 = 2;
    public static final int attrIndexLt1 = 16;
    public static final int attrIndexLt2 = 4;
    public static final int attrIndexLt3 = 10;
    public static final int attrIndexLt4 = 46;
    public static final int attrIndexLu = 7;
    public static final int attrIndexLu0 = 3;
    public static final int attrIndexLu1 = 19;
    public static final int attrIndexLu2 = 5;
    public static final int attrIndexLu3 = 12;
    public static final int attrIndexLu4 = 47;
    public static final int attrIndexLv = 8;
    public static final int attrIndexLv0 = 4;
    /**
     * 20 is the last position of a 21-entry array such as styleableAttrsC1 or styleableAttrsO2,
     * and a middle position of the longer styleableAttrsB and styleableAttrsY3.
     */
    public static final int attrIndexLv1 = 20;
    public static final int attrIndexLv2 = 6;
    public static final int attrIndexLv3 = 14;
    public static final int attrIndexLv4 = 48;
    public static final int attrIndexLw = 9;
    public static final int attrIndexLw0 = 5;
    public static final int attrIndexLw2 = 7;
    public static final int attrIndexLw4 = 49;
    public static final int attrIndexLx = 10;
    public static final int attrIndexLx0 = 6;
    public static final int attrIndexLx1 = 1;
    public static final int attrIndexLx2 = 8;
    public static final int attrIndexLx3 = 0;
    public static final int attrIndexLx4 = 50;
    public static final int attrIndexLy = 11;
    public static final int attrIndexLy1 = 2;
    public static final int attrIndexLy2 = 9;
    public static final int attrIndexLy4 = 51;
    public static final int attrIndexLz0 = 0;
    public static final int attrIndexLz1 = 3;
    public static final int attrIndexLz2 = 10;
    public static final int attrIndexLz3 = 0;
    public static final int attrIndexLz4 = 54;
    /**
     * Eight entries, so valid positions are 0 to 7; position 3 selects 2130968875, the first of
     * its larger ids. The final modifier fixes only the reference held by this field, so any code
     * can still assign an element, and every reader of the array then sees the new value.
     */
    public static final int[] styleableAttrsA = new int[]{
        16842964, 16843919, 16844096, 2130968875, 2130968895, 2130969103, 2130969104, 2130969325
    };
    /**
     * Two entries at positions 0 and 1; any index of 2 or more fails here.
     */
    public static final int[] styleableAttrsJ =
            new int[]{2130969100, 2130969101};
    /**
     * Thirteen entries at positions 0 to 12. The id 2130969282 sits at 11 here but at 0 in
     * styleableAttrsE2, 36 in styleableAttrsB and 52 in styleableAttrsY3, so a position taken for
     * one array cannot be reused with another, even for the same attribute.
     */
    public static final int[] styleableAttrsM = new int[]{
        16843840, 2130968646, 2130968657, 2130968658, 2130968659, 2130968660, 2130968661, 2130968663, 2130968664,
        2130968665, 2130968955, 2130969282, 2130969285
    };
    /**
     * Thirteen entries at positions 0 to 12. It has the same length as styleableAttrsM but
     * different contents, so equal lengths do not make positions interchangeable.
     */
    public static final int[] styleableAttrsZ = new int[]{
        16843071, 16843072, 2130968705, 2130968706, 2130968707, 2130968709, 2130968710, 2130968711, 2130968796,
        2130968797, 2130968798, 2130968799, 2130968800
    };
    /**
     * Forty-one entries at positions 0 to 40, the second-longest array here; a position from 21 to
     * 40 fits only this array and styleableAttrsY3.
     */
    public static final int[] styleableAttrsB = new int[]{
        16842804, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968717, 2130968718, 2130968719, 2130968720,
        2130968722, 2130968723, 2130968724, 2130968726, 2130968727, 2130968728, 2130968729, 2130968730, 2130968731,
        2130968732, 2130968737, 2130968738, 2130968739, 2130968741, 2130968745, 2130968746, 2130968747, 2130968748,
        2130968749, 2130968750, 2130968751, 2130968886, 2130968965, 2130968977, 2130968981, 2130969263, 2130969282,
        2130969285, 2130969292, 2130969399, 2130969403
    };
    /**
     * Seven entries, positions 0 to 6.
     */
    public static final int[] styleableAttrsQ0 = new int[]{
        2130968716, 2130968733, 2130968734, 2130968735, 2130969281, 2130969298, 2130969299
    };
    /**
     * Two entries; its first id, 2130968655, is also the single entry of styleableAttrsR0, at
     * position 0 in both.
     */
    public static final int[] styleableAttrsY0 =
            new int[]{2130968655, 2130968656};
    /**
     * Seventeen entries at positions 0 to 16. It opens with 16842766, the same first id as
     * styleableAttrsY3, so position 0 selects that id in either array.
     */
    public static final int[] styleableAttrsB0 = new int[]{
        16842766, 2130968646, 2130968647, 2130968666, 2130968875, 2130968886, 2130968910, 2130968911, 2130968965,
        2130968975, 2130969152, 2130969247, 2130969263, 2130969282, 2130969285, 2130969292, 2130969466
    };
    /**
     * One entry, so 0 is the only valid position.
     */
    public static final int[] styleableAttrsR0 =
            new int[]{2130968655};
    /**
     * Two entries, positions 0 and 1.
     */
    public static final int[] styleableAttrsT0 =
            new int[]{2130969010, 2130969107};
    /**
     * Three entries, positions 0 to 2.
     */
    public static final int[] styleableAttrsW0 =
            new int[]{16843017, 16843264, 2130968952};
    /**
     * One entry, readable only at position 0.
     */
    public static final int[] styleableAttrsA1 =
            new int[]{16843296};
    /**
     * Twenty-one entries at positions 0 to 20. The ids 16843191 to 16843194 sit at positions 1 to
     * 4 here but 0 to 3 in styleableAttrsF1, because one smaller id precedes them here.
     */
    public static final int[] styleableAttrsC1 = new int[]{
        16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968646, 2130968647, 2130968810, 2130968875,
        2130968976, 2130968978, 2130968979, 2130968980, 2130968982, 2130968983, 2130969263, 2130969282, 2130969285,
        2130969327, 2130969328
    };
    /**
     * Nine entries, positions 0 to 8.
     */
    public static final int[] styleableAttrsW1 = new int[]{
        16843277, 2130968834, 2130968835, 2130968836, 2130968837, 2130969253, 2130969490, 2130969491, 2130969492
    };
    /**
     * Ten entries at positions 0 to 9; its first four ids match positions 1 to 4 of
     * styleableAttrsC1.
     */
    public static final int[] styleableAttrsF1 = new int[]{
        16843191, 16843192, 16843193, 16843194, 2130968994, 2130969003, 2130969004, 2130969011, 2130969012, 2130969016
    };
    /**
     * Ten entries at positions 0 to 9. It holds 2130968717 at 2 and 2130968719 at 3, while
     * styleableAttrsB holds them at 6 and 8 with 2130968718 between, so shared ids still get
     * array-specific positions.
     */
    public static final int[] styleableAttrsQ1 = new int[]{
        16843237, 2130968708, 2130968717, 2130968719, 2130969263, 2130969282, 2130969285, 2130969321, 2130969327,
        2130969328
    };
    /**
     * Two entries with the same values as styleableAttrsB2 but in a separate array object, so
     * assigning an element of one leaves the other unchanged.
     */
    public static final int[] styleableAttrsY1 =
            new int[]{2130968696, 2130969467};
    /**
     * Two entries at positions 0 and 1, matching styleableAttrsY1 value for value.
     */
    public static final int[] styleableAttrsB2 =
            new int[]{2130968696, 2130969467};
    /**
     * Two entries; the same two ids close styleableAttrsM at positions 11 and 12, so position 0
     * here corresponds to 11 there.
     */
    public static final int[] styleableAttrsE2 =
            new int[]{2130969282, 2130969285};
    /**
     * Two entries, positions 0 and 1.
     */
    public static final int[] styleableAttrsH2 =
            new int[]{16844159, 2130969106};
    /**
     * Three entries: the two ids of styleableAttrsH2 preceded by 16842804, so each moves one
     * position later, with 16844159 going from 0 there to 1 here. Inserting an id at the front
     * shifts every index after it the same way.
     */
    public static final int[] styleableAttrsK2 =
            new int[]{16842804, 16844159, 2130969106};
    /**
     * Twenty-one entries at positions 0 to 20, the same length as styleableAttrsC1.
     */
    public static final int[] styleableAttrsO2 = new int[]{
        16842964, 16842973, 16843039, 2130968875, 2130968959, 2130968993, 2130968995, 2130968997, 2130968998,
        2130968999, 2130969000, 2130969003, 2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009,
        2130969013, 2130969016, 2130969158
    };
    /**
     * Single entry, position 0 only.
     */
    public static final int[] styleableAttrsK2b =
            new int[]{2130968990};
    /**
     * Single entry; any index other than 0 throws.
     */
    public static final int[] styleableAttrsM2 =
            new int[]{2130968662};
    /**
     * Ten entries, positions 0 to 9.
     */
    public static final int[] styleableAttrsO2b = new int[]{
        2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968811, 2130968812, 2130968813, 2130968814,
        2130968815
    };
    /**
     * Eight entries, positions 0 to 7.
     */
    public static final int[] styleableAttrsZ2 = new int[]{
        16843039, 2130968608, 2130968623, 2130968643, 2130968646, 2130968647, 2130968875, 2130969148
    };
    /**
     * Sixteen entries at positions 0 to 15. The first twelve are the smaller ids, so position 12
     * holds its first larger one, 2130968941.
     */
    public static final int[] styleableAttrsI3 = new int[]{
        16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108,
        16843692, 16844165, 2130968941, 2130968950, 2130969373, 2130969402
    };
    /**
     * One entry, position 0.
     */
    public static final int[] styleableAttrsW3 =
            new int[]{2130969400};
    /**
     * Sixty-two entries at positions 0 to 61, the longest array here and the only one that can
     * take positions 41 to 61. Position 61 selects its last id, 2130969337, and position 62 would
     * throw.
     */
    public static final int[] styleableAttrsY3 = new int[]{
        16842766, 16842906, 16843088, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677,
        2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968816, 2130968817, 2130968818, 2130968819,
        2130968820, 2130968821, 2130968878, 2130968879, 2130968880, 2130968881, 2130968882, 2130968883, 2130968887,
        2130968888, 2130968889, 2130968890, 2130968891, 2130968892, 2130968893, 2130968961, 2130968962, 2130968963,
        2130968964, 2130968968, 2130968969, 2130968970, 2130968971, 2130969222, 2130969223, 2130969224, 2130969225,
        2130969226, 2130969235, 2130969236, 2130969237, 2130969243, 2130969244, 2130969245, 2130969282, 2130969285,
        2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969335, 2130969336, 2130969337
    };
    /**
     * Three entries at positions 0 to 2; 16842804 at position 0 is also first in styleableAttrsB
     * and styleableAttrsK2.
     */
    public static final int[] styleableAttrsH4 = new int[]{
        16842804, 2130968884, 2130968885
    };

}
