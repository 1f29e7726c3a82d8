/*
 * Orders Sound objects by ascending orderNumber, and equal numbers compare as 0.
 */
package airborne.cfhalloween;

import com.syvavo.livewallpaper.sound_engine.Sound;

import java.util.Comparator;

class MySoundComparable implements Comparator<Sound> {

  @Override
  public int compare(Sound sound1, Sound sound2) {
    return sound1.orderNumber < sound2.orderNumber ? -1 : sound1.orderNumber == sound2.orderNumber ? 0 : 1;
  }
}
