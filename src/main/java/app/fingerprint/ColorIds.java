/*
 * Holds one fixed integer id that ProtectTypeFragment resolves through AppUtils.getAttrResourceId
 * to tint row icons.
 */
package app.fingerprint;

public final class ColorIds {
    public static final int colorId = 2130903648;
}
