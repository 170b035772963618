/*
 * Holds two groups of int identifiers, nineteen drawable fields and twenty-six icon fields, as
 * public static fields that the static initializer fills with fixed values.
 */
package app.res;

public abstract class ImageIds {

    /**
     * These fields are not final, so they are not compile-time constants. Callers read the current
     * value at runtime instead of having it inlined, and any code may overwrite it.
     */
    public static int drawableA;

    public static int drawableB;

    public static int drawableC;

    public static int drawableD;

    public static int drawableE;

    public static int drawableF;

    public static int drawableG;

    public static int drawableH;

    public static int drawableI;

    public static int drawableJ;

    public static int drawableK;

    public static int drawableL;

    public static int drawableM;

    public static int drawableN;

    public static int drawableO;

    public static int drawableP;

    public static int drawableQ;

    public static int drawableR;

    public static int drawableS;

    public static int iconA;

    public static int iconB;

    public static int iconC;

    public static int iconD;

    public static int iconE;

    public static int iconF;

    public static int iconG;

    public static int iconH;

    public static int iconI;

    public static int iconJ;

    public static int iconK;

    public static int iconL;

    public static int iconM;

    public static int iconN;

    public static int iconO;

    public static int iconP;

    public static int iconQ;

    public static int iconR;

    public static int iconS;

    public static int iconT;

    public static int iconU;

    public static int iconV;

    public static int iconW;

    public static int iconX;

    public static int iconY;

    public static int iconZ;

    static {
        // Drawable values run consecutively from A to G and from H to P, with one value skipped
        // between drawableP and drawableQ. Icon values run consecutively from iconA to iconZ, and
        // drawableA follows directly after iconZ.
        drawableA = 2131230761;
        drawableB = 2131230762;
        drawableC = 2131230763;
        drawableD = 2131230764;
        drawableE = 2131230765;
        drawableF = 2131230766;
        drawableG = 2131230767;
        drawableH = 2131231137;
        drawableI = 2131231138;
        drawableJ = 2131231139;
        drawableK = 2131231140;
        drawableL = 2131231141;
        drawableM = 2131231142;
        drawableN = 2131231143;
        drawableO = 2131231144;
        drawableP = 2131231145;
        drawableQ = 2131231147;
        drawableR = 2131231148;
        drawableS = 2131231149;
        iconA = 2131230735;
        iconB = 2131230736;
        iconC = 2131230737;
        iconD = 2131230738;
        iconE = 2131230739;
        iconF = 2131230740;
        iconG = 2131230741;
        iconH = 2131230742;
        iconI = 2131230743;
        iconJ = 2131230744;
        iconK = 2131230745;
        iconL = 2131230746;
        iconM = 2131230747;
        iconN = 2131230748;
        iconO = 2131230749;
        iconP = 2131230750;
        iconQ = 2131230751;
        iconR = 2131230752;
        iconS = 2131230753;
        iconT = 2131230754;
        iconU = 2131230755;
        iconV = 2131230756;
        iconW = 2131230757;
        iconX = 2131230758;
        iconY = 2131230759;
        iconZ = 2131230760;
    }

}
