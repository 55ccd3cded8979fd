/*
 * Lists the tool modes: view, pen, eraser, selector, image and picture.
 */
package com.rallavio.penhub2.ui.pageview;

/**
 * Tool mode
 */
public enum ToolMode {
    VIEW, PEN, ERASER, SELECTOR,
    IMAGE,
    PICTURE
}
