// Stand-in for MaterialDialogs' GravityEnum: where the buttons' text sits.
package com.afollestad.materialdialogs;

public enum GravityEnum {
    START, CENTER, END
}
