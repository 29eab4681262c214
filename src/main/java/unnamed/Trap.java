package unnamed;

/**
 * The hazard that the hero's type data names (key 16403). The hero puts one in each game; its
 * type data makes it hang in the air and hurt the hero on its attack frames.
 */
public final class Trap extends Actor {
}
