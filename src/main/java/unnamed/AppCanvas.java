package unnamed;

// the game's saved settings, packed into the record by ResourceManager
final class AppCanvas
{
  static final int saveDataSize = 16;
  static final String saveStoreName = "NET_Lizard";
  static byte settingLevel;
  static byte maxSettingLevel = 2;
  static byte optionByte = 1;
  static boolean toggleEnabled;
  static boolean altToggleEnabled;
  static boolean progressLocked;
  static int unlockBits;
  static int extraUnlockBits;
  static int savedIndex;
}
