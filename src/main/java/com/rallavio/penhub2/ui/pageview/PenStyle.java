/*
 * Lists the pen stroke styles: none, normal, brush and highlighter.
 */
package com.rallavio.penhub2.ui.pageview;

/**
 * pen style
 */
public enum PenStyle {
    NONE, NORMAL, BRUSH, HIGHLIGHTER
}
