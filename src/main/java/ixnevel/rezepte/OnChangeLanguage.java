/*
 * Callback that tells a listener to switch to the given language.
 */
package ixnevel.rezepte;

import ixnevel.rezepte.utils.Tools;

public interface OnChangeLanguage {
    void changeLanguage(Tools.LANG lang);
}
