/*
 * Holds the pen color, size and width for each style, clamps widths to the range 1 to 20, and
 * saves every change into the page view's preferences. The constructor loads the stored values
 * through these same setters, so they are saved again after clamping. It then gives the page view
 * its normal pen color and thickness. For styles other than NORMAL and HIGHLIGHTER, the getters
 * fall back to the normal values.
 */
package com.rallavio.penhub2.ui.pageview;

/**
 * Keeps color, size and width for the normal and highlighter styles and pushes each change to
 * the pen-style preferences.
 */
public class PenSettings {
  /**
   * restoreDefaults sets this to NORMAL, and setMode or direct access can change it.
   */
  public PenStyle mode;
  final PageViewFragment2 pageView;

  /**
   * The size fields are saved as the preference color index, not as a thickness.
   */
  private int normalColor;
  private int normalSize;
  private float normalWidth;
  private int highlighterColor;
  private int highlighterSize;
  private float highlighterWidth;

  public PenSettings(PageViewFragment2 pageView) {
    this.pageView = pageView;
    normalColor = 0;
    normalSize = 0;
    // Widths start at 1, the lowest value setWidth allows, and restoreDefaults then overwrites all
    // six fields from the preferences.
    normalWidth = 1;
    highlighterColor = 0;
    highlighterSize = 0;
    highlighterWidth = 1;

    restoreDefaults();
  }

  /**
   * Saves the fields for one style. HIGHLIGHTER saves the three highlighter values, and every
   * other style, including BRUSH, saves the three normal values. A null type throws
   * NullPointerException at the switch.
   */
  private void applyToPen(PenStyle type) {
    switch (type) {
      case HIGHLIGHTER:
        {
          pageView.preferences.savePenHlColor(highlighterColor);
          pageView.preferences.savePenHlColorIndex(highlighterSize);
          pageView.preferences.savePenHlThickness(highlighterWidth);
          break;
        }

      case NORMAL:
        {
          pageView.preferences.savePenNormalColor(normalColor);
          pageView.preferences.savePenNormalColorIndex(normalSize);
          pageView.preferences.savePenNormalThickness(normalWidth);
          break;
        }

      case BRUSH:
        {
          pageView.preferences.savePenNormalColor(normalColor);
          pageView.preferences.savePenNormalColorIndex(normalSize);
          pageView.preferences.savePenNormalThickness(normalWidth);
          break;
        }

      default:
        {
          pageView.preferences.savePenNormalColor(normalColor);
          pageView.preferences.savePenNormalColorIndex(normalSize);
          pageView.preferences.savePenNormalThickness(normalWidth);
          break;
        }
    }
  }

  public PenStyle getMode() {
    return mode;
  }

  public void setMode(PenStyle mode) {
    this.mode = mode;
  }

  /**
   * Clamps the width before saving, so 25.5 becomes 20 and 0.4 becomes 1. For a style other than
   * NORMAL or HIGHLIGHTER, no field changes, but the normal values are still saved.
   */
  public void setWidth(PenStyle type, float width) {
    if (type == PenStyle.NORMAL) {
      if (width > 20.0) {
        normalWidth = 20;
      } else if (width < 1.0) {
        normalWidth = 1;
      } else {
        normalWidth = width;
      }
    } else if (type == PenStyle.HIGHLIGHTER) {
      if (width > 20.0) {
        highlighterWidth = 20;
      } else if (width < 1.0) {
        highlighterWidth = 1;
      } else {
        highlighterWidth = width;
      }
    }

    applyToPen(type);
  }

  /**
   * Color and size are stored without checks. As in setWidth, any other style leaves the fields
   * unchanged and only saves the normal values again.
   */
  public void setColor(PenStyle type, int color, int size) {
    if (type == PenStyle.NORMAL) {
      normalColor = color;
      normalSize = size;
    } else if (type == PenStyle.HIGHLIGHTER) {
      highlighterColor = color;
      highlighterSize = size;
    }

    applyToPen(type);
  }

  /**
   * Any style other than HIGHLIGHTER, including null, gets the normal width.
   */
  public float getWidth(PenStyle type) {
    if (type == PenStyle.NORMAL) {
      return normalWidth;
    } else if (type == PenStyle.HIGHLIGHTER) {
      return highlighterWidth;
    }

    return normalWidth;
  }

  /**
   * Any style other than HIGHLIGHTER, including null, gets the normal color.
   */
  public int getColor(PenStyle type) {
    if (type == PenStyle.NORMAL) {
      return normalColor;
    } else if (type == PenStyle.HIGHLIGHTER) {
      return highlighterColor;
    }

    return normalColor;
  }

  /**
   * Any style other than HIGHLIGHTER, including null, gets the normal size.
   */
  public int getSize(PenStyle type) {
    if (type == PenStyle.NORMAL) {
      return normalSize;
    } else if (type == PenStyle.HIGHLIGHTER) {
      return highlighterSize;
    }

    return normalSize;
  }

  /**
   * Reads the preferences' current values back through the setters, so the stored widths are clamped and
   * each value is pushed to the pen again.
   */
  private boolean restoreDefaults() {
    setMode(PenStyle.NORMAL);
    int color = pageView.preferences.getPenNormalColor();
    int size = pageView.preferences.getPenNormalColorIndex();
    float width = pageView.preferences.getPenNormalThickness();

    // Restoring normal style's default value
    setColor(PenStyle.NORMAL, color, size);
    setWidth(PenStyle.NORMAL, width);

    // Restoring highlighter style's default value
    int highlightColor = pageView.preferences.getPenHlColor();
    int highlightSize = pageView.preferences.getPenHlColorIndex();
    float highlightWidth = pageView.preferences.getPenHlThickness();
    setColor(PenStyle.HIGHLIGHTER, highlightColor, highlightSize);
    setWidth(PenStyle.HIGHLIGHTER, highlightWidth);

    // The page view gets the width as read from preferences, not the clamped field. A stored 30 is
    // saved back as 20 but is passed here as 30.
    pageView.setPenColor(PenStyle.NORMAL, color);
    pageView.computeThickness(PenStyle.NORMAL, width);
    // The result is always true, and the constructor does not use it.
    return true;
  }
}
