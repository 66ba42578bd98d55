// Stand-in for AndBase's AbTitleBar (not served by any registry): the code only declares fields of this type.
package com.ab.view.titlebar;

public class AbTitleBar {
}
