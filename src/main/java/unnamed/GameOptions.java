/*
 * Keeps a single static integer shared across the whole package.
 */
package unnamed;

final class GameOptions
{
  static int storedValue;
}
