/*
 * Holds a paint plus text direction, break strategy and hyphenation frequency, and defines value
 * equality over the paint's text attributes so two parameter sets can be compared or used as hash
 * keys. equals and hashCode read the paint at call time and branch on API level 24 to use the
 * locale list or the single text locale. Instances come from raw values or from a platform
 * PrecomputedText.Params.
 */
package text;

import android.os.Build;
import android.os.LocaleList;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import hashing.TextHasher;

/**
 * Text layout parameters: paint, text direction, break strategy and hyphenation frequency.
 */
public final class TextLayoutParams {
  public final int breakStrategy;

  public final TextPaint paint;
  public final TextDirectionHeuristic textDirection;
  public final int hyphenationFrequency;

  /**
   * Hashes a subset of the fields equals compares (font feature settings are left out), so equal
   * objects still give equal hashes. The paint is read on each call, so the hash follows later
   * changes to it.
   */
  @Override
  public final int hashCode() {
    int sdkInt = Build.VERSION.SDK_INT;
    int hyphen = this.hyphenationFrequency;
    int bStrat = this.breakStrategy;
    TextDirectionHeuristic tDir = this.textDirection;
    TextPaint tPaint = this.paint;
    if (sdkInt >= 24) {
      return TextHasher.hash(tPaint.getTextSize(), tPaint.getTextScaleX(), tPaint.getTextSkewX(),
                             tPaint.getLetterSpacing(), tPaint.getFlags(), tPaint.getTextLocales(),
                             tPaint.getTypeface(), tPaint.isElegantTextHeight(), tDir, bStrat,
                             hyphen);
    }
    return TextHasher.hash(tPaint.getTextSize(), tPaint.getTextScaleX(), tPaint.getTextSkewX(),
                           tPaint.getLetterSpacing(), tPaint.getFlags(), tPaint.getTextLocale(),
                           tPaint.getTypeface(), tPaint.isElegantTextHeight(), tDir, bStrat, hyphen);
  }

  /**
   * Compares the two ints first, then paint metrics, font features, flags, elegant text height,
   * locales and typeface.
   * Text direction is compared by reference.
   */
  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof TextLayoutParams)) {
      return false;
    }

    TextLayoutParams other = (TextLayoutParams)obj;
    int sdkInt = Build.VERSION.SDK_INT;
    // Only other's break strategy is cached locally; the hyphenation frequency is read directly in
    // the check below.
    int bStrat = other.breakStrategy;

    // The two int comparisons run first because they are cheaper than the paint getters that
    // follow.
    if (this.breakStrategy != bStrat || this.hyphenationFrequency != other.hyphenationFrequency) {
      return false;
    }
    TextPaint thisPaint = this.paint;
    float textSize = thisPaint.getTextSize();
    TextPaint otherPaint = other.paint;
    // Floats are compared with exact inequality, so sizes differing by any fraction make the
    // objects unequal.
    if (textSize != otherPaint.getTextSize() || thisPaint.getTextScaleX() != otherPaint.getTextScaleX() ||
        thisPaint.getTextSkewX() != otherPaint.getTextSkewX()) {
      return false;
    }
    if (thisPaint.getLetterSpacing() != otherPaint.getLetterSpacing() ||
        !TextUtils.equals(thisPaint.getFontFeatureSettings(), otherPaint.getFontFeatureSettings())) {
      return false;
    }
    if (thisPaint.getFlags() != otherPaint.getFlags() ||
        thisPaint.isElegantTextHeight() != otherPaint.isElegantTextHeight()) {
      return false;
    }
    if (sdkInt >= 24) {
      LocaleList textLocales = thisPaint.getTextLocales();
      // On API 24 and later, locale lists are compared. Earlier levels compare the single text
      // locale.
      if (!otherPaint.getTextLocales().equals(textLocales)) {
        return false;
      }
    } else if (!thisPaint.getTextLocale().equals(otherPaint.getTextLocale())) {
      return false;
    }
    // Both typefaces null counts as a match; this check keeps equals from being called on a null
    // receiver.
    if (thisPaint.getTypeface() == null) {
      if (otherPaint.getTypeface() != null) {
        return false;
      }
    }
    else if (!thisPaint.getTypeface().equals(otherPaint.getTypeface())) {
      return false;
    }
    return (textDirection == other.textDirection);
  }

  @Override
  public final String toString() {
    // Output has the form {textSize=..., textScaleX=..., ...}; on API 26 and later it also prints
    // the font variation settings, which equals does not compare.
    StringBuilder sb = new StringBuilder("{");
    TextPaint tPaint = this.paint;
    sb.append("textSize=" + tPaint.getTextSize());
    sb.append(", textScaleX=" + tPaint.getTextScaleX());
    sb.append(", textSkewX=" + tPaint.getTextSkewX());
    sb.append(", letterSpacing=" + tPaint.getLetterSpacing());
    sb.append(", elegantTextHeight=" + tPaint.isElegantTextHeight());
    sb.append(", textLocale=" +
              (Build.VERSION.SDK_INT >= 24 ? tPaint.getTextLocales() : tPaint.getTextLocale()));
    sb.append(", typeface=" + tPaint.getTypeface());
    if (Build.VERSION.SDK_INT >= 26) {
      sb.append(", variationSettings=" + tPaint.getFontVariationSettings());
    }
    sb.append(", textDir=" + textDirection);
    sb.append(", breakStrategy=" + breakStrategy);
    sb.append(", hyphenationFrequency=" + hyphenationFrequency);
    sb.append("}");
    return sb.toString();
  }

  /**
   * On API 29 and later, the arguments are also passed through a PrecomputedText.Params.Builder,
   * whose built result is not kept.
   */
  public TextLayoutParams(TextPaint tPaint, TextDirectionHeuristic tDir, int bStrat, int hyphen) {
    if (Build.VERSION.SDK_INT >= 29) {
      new PrecomputedText.Params.Builder(tPaint)
        .setBreakStrategy(bStrat)
        .setHyphenationFrequency(hyphen)
        .setTextDirection(tDir)
        .build();
    }
    // The paint reference itself is stored, so later changes to that TextPaint change what equals
    // and hashCode see.
    this.paint = tPaint;
    this.textDirection = tDir;
    this.breakStrategy = bStrat;
    this.hyphenationFrequency = hyphen;
  }

  /**
   * Copies the paint, direction, break strategy and hyphenation frequency out of the platform
   * parameters, so both constructors end in the same four fields.
   */
  public TextLayoutParams(PrecomputedText.Params params) {
    TextPaint textPaint = params.getTextPaint();
    this.paint = textPaint;
    this.textDirection = params.getTextDirection();
    this.breakStrategy = params.getBreakStrategy();
    this.hyphenationFrequency = params.getHyphenationFrequency();
  }
}
