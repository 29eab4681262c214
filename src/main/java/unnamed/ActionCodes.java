package unnamed;

/**
 * The hero's animation numbers by mode (row) and purpose. Fixed numbers of the hero's sprite
 * beside these: 3 charge let go, 18 + 5h .. 22 + 5h the melee hits, release, charge hold and shot
 * of heroType h, 83 + h the air attacks, 97, 106 killed, 123 locked.
 */
public interface ActionCodes {
   int[][] actionTable = new int[][]{
      {0},                               // 0 idle
      {0},                               // 1
      {1, 2},                            // 2 walk, stop
      {0, 0, 0, 11},                     // 3 [3] an air action that can't turn: the roll
      {106},                             // 4 death
      {4},                               // 5 hurt
      {5, 6, 7, 8, 9, 10, 11, 7, 7, 12}, // 6 take-off, rise, fall, side rise, side fall, flip, roll, -, -, hurt in the air
      {0},                               // 7
      {0},                               // 8
      {13, 14, 15, 16, 17, 63},          // 9 crouched, stand up, crouch down, crawl, crouched hurt, crouched slash (63..65)
      {66, 67},                          // 10 soft and hard landing
      {68},                              // 11
      {69},                              // 12 ground skill
      {70},                              // 13 charged shot
      {71},                              // 14 switch out
      {72}                               // 15 switch in
   };
}
