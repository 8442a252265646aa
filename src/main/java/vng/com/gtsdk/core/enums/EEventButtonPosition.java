package vng.com.gtsdk.core.enums;

/**
 * Where EventButton pins the floating button on the game's screen.
 */
public enum EEventButtonPosition {
    TOP_LEFT,
    TOP_CENTER,
    TOP_RIGHT,
    RIGHT_CENTER,
    BOTTOM_RIGHT,
    BOTTOM_CENTER,
    BOTTOM_LEFT,
    LEFT_CENTER
}
