package text;

import android.os.Build;
import android.os.LocaleList;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.emoji2.text.z_2;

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
   * From API 24 the hash covers the whole locale list. Earlier levels use only the single text
   * locale, as equals does.
   */
  @Override
  public final int hashCode() {
    int i = Build.VERSION.SDK_INT;
    int hyphen = this.hyphenationFrequency;
    int bStrat = this.breakStrategy;
    TextDirectionHeuristic tDir = this.textDirection;
    TextPaint tPaint = this.paint;
    if (i >= 24) {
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

    TextLayoutParams type = (TextLayoutParams)obj;
    int sDK_INT = Build.VERSION.SDK_INT;
    int bStrat = type.breakStrategy;

    if (this.breakStrategy != bStrat || this.hyphenationFrequency != type.hyphenationFrequency) {
      return false;
    }
    TextPaint type2 = this.paint;
    float textSize = type2.getTextSize();
    TextPaint type3 = type.paint;
    if (textSize != type3.getTextSize() || type2.getTextScaleX() != type3.getTextScaleX() ||
        type2.getTextSkewX() != type3.getTextSkewX()) {
      return false;
    }
    if (type2.getLetterSpacing() != type3.getLetterSpacing() ||
        !TextUtils.equals(type2.getFontFeatureSettings(), type3.getFontFeatureSettings())) {
      return false;
    }
    if (type2.getFlags() != type3.getFlags() ||
        type2.isElegantTextHeight() != type3.isElegantTextHeight()) {
      return false;
    }
    if (sDK_INT >= 24) {
      LocaleList textLocales = type2.getTextLocales();
      // On API 24 and later, locale lists are compared through z_2.t. Earlier levels compare the
      // single text locale.
      if (!z_2.t(type3.getTextLocales(), textLocales)) {
        return false;
      }
    } else if (!type2.getTextLocale().equals(type3.getTextLocale())) {
      return false;
    }
    // Two null typefaces count as equal. A null typeface never equals a non-null one.
    if (type2.getTypeface() == null) {
      if (type3.getTypeface() != null) {
        return false;
      }
    }
    else if (!type2.getTypeface().equals(type3.getTypeface())) {
      return false;
    }
    return (textDirection == type.textDirection);
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder("{");
    TextPaint tPaint = this.paint;
    sb.append("textSize=" + tPaint.getTextSize());
    sb.append(", textScaleX=" + tPaint.getTextScaleX());
    sb.append(", textSkewX=" + tPaint.getTextSkewX());
    sb.append(", letterSpacing=" + tPaint.getLetterSpacing());
    sb.append(", elegantTextHeight=" + tPaint.isElegantTextHeight());
    // Shows the locale list on API 24 and later, and the single locale before that.
    sb.append(", textLocale=" +
              (Build.VERSION.SDK_INT >= 24 ? tPaint.getTextLocales() : tPaint.getTextLocale()));
    sb.append(", typeface=" + tPaint.getTypeface());
    // getFontVariationSettings exists only from API 26.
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
   * All four fields are stored as given on every API level. The API 29 branch does not change
   * them.
   */
  public TextLayoutParams(TextPaint tPaint, TextDirectionHeuristic tDir, int bStrat, int hyphen) {
    if (Build.VERSION.SDK_INT >= 29) {
      androidx.emoji2.text.b_2.m(androidx.emoji2.text.b_2.f(tPaint)
        .setBreakStrategy(bStrat)
        .setHyphenationFrequency(hyphen)
        .setTextDirection(tDir));
    }
    this.paint = tPaint;
    this.textDirection = tDir;
    this.breakStrategy = bStrat;
    this.hyphenationFrequency = hyphen;
  }

  /**
   * PrecomputedText.Params exists only from API 28, so this constructor can run only there.
   */
  public TextLayoutParams(PrecomputedText.Params params) {
    TextPaint textPaint = params.getTextPaint();
    this.paint = textPaint;
    this.textDirection = params.getTextDirection();
    this.breakStrategy = params.getBreakStrategy();
    this.hyphenationFrequency = params.getHyphenationFrequency();
  }
}
