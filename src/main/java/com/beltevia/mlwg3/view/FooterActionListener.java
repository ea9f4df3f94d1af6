package com.beltevia.mlwg3.view;

/**
 * The footer listeners call these only when a listener is set and the footer is enabled.
 */
public abstract interface FooterActionListener {
    public abstract void onPrimaryAction();
    public abstract void onSecondaryAction();
    public abstract void onTertiaryAction();
    public abstract void onQuaternaryAction();
    public abstract void onQuinaryAction();
}
