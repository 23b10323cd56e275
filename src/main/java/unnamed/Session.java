package unnamed;

// the game session that GameEngine opens at start and closes at exit
final class Session
{
  static boolean active;
}
