/*
 * Simulates one game character whose numbers live in the 49-slot stats array, chiefly kind
 * stats[0], state stats[1], facing stats[2], left x and foot y in stats[8] and stats[9], and
 * speeds stats[26] and stats[27]. On each call, update or updateStateMachine picks speeds and
 * accelerations from the state and the kind; updateStateMachine then moves vertically through
 * applyVelocity, while moveByVelocityX moves horizontally. Tile checks and fighter contacts snap
 * the position and report hits. The constructor, setTables, loadStats, placeAt and setFighters
 * fill the tables, home point and CombatAi that the tick code reads, so they run first.
 */
import java.util.Random;

public final class Fighter {
  /**
   * Tile grid read through width, height, tiles, overlay and stageInfo. Tiles and overlay are
   * indexed with the x tile first and the y tile second, and most checks treat a cell as blocking
   * only when its entry [2] is 0.
   */
  public Level level;
  /**
   * Supplies the stage number, which selects the stageInfo row and turns some behaviour off on
   * certain stages. It also supplies scrollCamera for the view clamps and spriteController for the
   * combat flag read in resolveFighterContact.
   */
  public MainCanvas game;
  /**
   * Shared random source, also handed to CombatAi by setFighters.
   */
  public Random random;
  /**
   * Target length, in whole pixels per tick, of the vector that computeVelocityTo builds.
   */
  public int speedScale = 14;
  /**
   * velocityX and velocityY are in units of 1/10000 pixel per tick. computeVelocityTo sets them
   * and the aimed-flight branches of updateStateMachine spend them.
   */
  public int velocityX;
  public int velocityY;
  /**
   * subPixelX and subPixelY keep the leftover fraction between ticks. Each tick adds the velocity,
   * moves whole pixels into stats[26] or stats[27] and subtracts that many 10000s, so the
   * magnitude left stays below 10000.
   */
  public int subPixelX;
  public int subPixelY;
  /**
   * Divisor for computeVelocityTo, written only by integerSqrt, which never leaves it below 1.
   */
  public int scaledDistance;
  /**
   * When nonzero, the side-wall checks in resolveWallCollision skip a tile whose overlay id equals
   * this value, so the fighter can pass through it sideways.
   */
  public int avoidTile;
  public boolean looted;
  public int[][] frameData;
  public int[][][] frameSequences;
  public int[][][] frameRects;
  public int[] stateSequences;
  public int[] stateFrameLimits;
  public boolean inView = false;
  public boolean active = true;
  /**
   * Lets a negative velocityX drive the aimed flight of kind 26 in states 19, 32 and 33. When it
   * is false the sign is flipped, so the move follows stats[2].
   */
  public boolean chasing = false;
  public int[][] levelRanges;
  /**
   * Ticks spent parked at a patrol end. runAction and the state 16 and 17 patrols add to it, and
   * only the state 16 and 17 branches set it back to 0.
   */
  public int parkTicks;
  /**
   * A patrol parks at an edge until parkTicks exceeds this, which is five ticks with the default.
   */
  public int parkLimit = 4;
  /**
   * Per-fighter values by index, as the code uses them. 0 kind, 1 state, 2 facing (0 moves toward
   * smaller x, 1 toward larger), 3 a value clamped to 7 and checked for reaching 0, 8 and 9 left x
   * and foot y, 10 and 11 width and height, 13 a range in 16-pixel tiles, 26 and 27 speeds, 30 a
   * counter reset on state entry, 31 the frame index into hitboxes, 39 and 40 the respawn point,
   * 47 and 48 the earlier position that collision sweeps start from.
   */
  public int[] stats = new int[49];
  /**
   * loadStats allocates this with 42 entries only for kind 0. update reads entry 12, so that
   * allocation must come first.
   */
  public int[] tileRules;
  /**
   * Allocated with 12 entries by loadStats for kinds 25 and 26.
   */
  public int[] frameTimers;
  /**
   * Patrol anchor, set in this class only by placeAt when its flag is true. runAction, enterState
   * and the hover blocks measure their ranges from it.
   */
  public int homeX;
  public int homeY;
  /**
   * When true, the state logic of update and updateStateMachine is skipped. update still rides
   * platforms and updateStateMachine still calls applyVelocity.
   */
  public boolean paused = false;
  /**
   * Boxes indexed by frame stats[31], then by 0 or 1, each holding left, top, right and bottom
   * offsets from (stats[8], stats[9]). Index 0 is read only from the other fighter in checkHit,
   * and index 1 serves every contact test. Offsets in x are mirrored within the width by facing.
   * For width 32 with offsets 4 and 20, facing 0 spans x + 4 to x + 20 and facing 1 spans x + 12
   * to x + 28.
   */
  public int[][][] hitboxes;
  /**
   * doubleJumped is cleared by update whenever attacking is false. jumpCount is reset to 0 by
   * landings and contacts in the collision methods.
   */
  public boolean doubleJumped = false;
  public int jumpCount = 0;
  public boolean locked = false;
  /**
   * Must be true for vertical motion to survive a tick. When it is false after the state switch,
   * update zeroes accelY and updateStateMachine zeroes both stats[27] and accelY. Floor landings
   * clear it.
   */
  public boolean attacking = false;
  /**
   * While this is true and the state is 22 or 24, update freezes motion and counts toward
   * pauseLimit through tickPause. For a kind 0 fighter in those states, applyVelocity keeps
   * vertical speed only while this is set.
   */
  public boolean inSpecial = false;
  /**
   * Cleared in this class only by state 31 in update. While true, update adds walkSpeed and
   * scrollSpeed each tick and counts platformTicks.
   */
  public boolean onPlatform = false;
  public int platformTicks = 0;
  public int platformSlot;
  /**
   * Compared with 27 by state 0 in update and by the floor check in resolveWallCollision, which
   * only lets a kind 0 rider land when it matches.
   */
  public int platformType;
  /**
   * stoodOnSolid and stoodOnSpecial are set by floor landings from the landing tile's id, for tile
   * sets 0 and 2 respectively. collidesWith and mode 3 fighter contacts clear them.
   */
  public boolean stoodOnSolid = false;
  public boolean stoodOnSpecial = false;
  /**
   * pauseCounter counts tickPause calls during inSpecial. pauseLimit is set by checkTiles mode 3
   * from the distance to the tile edge.
   */
  public int pauseCounter = 0;
  public int pauseLimit = 0;
  /**
   * Added to stats[27] by applyVelocity and to stats[26] by moveByVelocityX on each call. A
   * nonzero value keeps changing the speed until a state branch or a landing zeroes it.
   */
  public int accelY = 0;
  public int accelX = 0;
  public int walkSpeed = 0;
  public int scrollSpeed = 0;
  /**
   * Facing copied from the other fighter by checkHit. The starting value 2 matches neither 0 nor
   * 1, so the knockback turns that compare it with stats[2] stay false until a hit records a
   * facing.
   */
  public int savedDirection = 2;
  /**
   * Created by setFighters. updateStateMachine reads ai.units and calls ai.randomBelow, so those
   * branches need setFighters to have run.
   */
  public CombatAi ai;
  /**
   * Upward launch speeds for kind 17 in state 7 and kind 61 in state 16, indexed by stats[13].
   * Each entry is more negative than the one before, so a larger range launches higher.
   */
  public int[] launchSpeeds;

  /**
   * Keeps the level, canvas and random source. stats starts all zero, and the frame tables,
   * tileRules and ai stay null until setTables, loadStats and setFighters run.
   */
  public Fighter(Level level, MainCanvas game, Random random) {
    this.launchSpeeds = new int[]{-6, -14, -19, -23, -26, -28, -30, -32, -34, -35};
    this.level = level;
    this.game = game;
    this.random = random;
  }

  /**
   * Returns a value from min up to but not including max by reducing the non-negative random
   * modulo the span. For min 3 and max 7 the result is 3, 4, 5 or 6. Equal bounds make the modulus
   * zero and throw ArithmeticException.
   */
  public final int randomInRange(int min, int max) {
    return Math.abs(random.nextInt()) % (max - min) + min;
  }

  /**
   * Stores references to the given arrays. hitboxes needs an entry for every frame index stats[31]
   * can take, because the collision methods index it directly.
   */
  public final void setTables(int[][] frameData, int[][][] frameRects, int[][][] frameSequences, int[] stateSequences, int[][][] hitboxes, int[] stateFrameLimits) {
    this.frameData = frameData;
    this.frameRects = frameRects;
    this.frameSequences = frameSequences;
    this.stateSequences = stateSequences;
    this.hitboxes = hitboxes;
    this.stateFrameLimits = stateFrameLimits;
  }

  /**
   * Builds the CombatAi over the shared fighter grid; a later call replaces the earlier one.
   */
  public final void setFighters(Fighter[][] fighters) {
    this.ai = new CombatAi(this, fighters, this.random);
  }

  /**
   * Writes the facing. moveByVelocityX and moveHorizontal move toward smaller x for 0 and larger x
   * for 1, and any other value moves neither way.
   */
  public final void setDirection(int direction) {
    stats[2] = direction;
  }

  /**
   * Per-tick step that sets speeds from the state without moving vertically. It runs death
   * handling, clamps and countdowns first, then a state branch that sets stats[26], stats[27] and
   * the accelerations, then platform riding. Position changes here only through the stage reset on
   * death and the platform shift.
   */
  public final void update() {
    // Enters state 14 once, when stats[3] reaches 0 or less and stats[33] is 0; the state check
    // keeps it from repeating. Except on stages 9, 10, 24 and 25, the position returns to
    // stats[47] and stats[48] and vertical speed becomes at least 6 downward.
    if (stats[3] <= 0 && stats[1] != 14 && stats[33] == 0) {
      stats[1] = 14;
      stats[30] = 0;
      stats[26] = 0;
      if (game.stage != 9 && game.stage != 10 && game.stage != 24 && game.stage != 25) {
        stats[8] = stats[47];
        stats[9] = stats[48];
        if (stats[27] <= 0) {
          stats[27] = 6;
        }
      }

      accelX = 0;
    }
    // stats[43] becomes 2 when entry 12 of tileRules is 1, and 1 for any other value.
    if (tileRules[12] == 1) {
      stats[43] = 2;
    } else {
      stats[43] = 1;
    }


    // Keeps stats[3] at or below its ceiling stats[7]; smaller values pass unchanged.
    if (stats[3] > stats[7]) {
      stats[3] = stats[7];
    }


    // Counts down to 0 and stops there; updateStateMachine has the same countdown.
    if (stats[32] > 0) {
      --stats[32];
    }
    if (!paused) {
      // stats[33] of 1 clears all motion first, though the state branches below may set new speeds
      // in the same call.
      if (stats[33] == 1) {
        accelX = 0;
        accelY = 0;
        stats[26] = 0;
        stats[27] = 0;
      }
      // The branch runs unless the state is 22 or 24 while inSpecial holds. That combination
      // freezes motion and advances tickPause instead.
      if ((stats[1] != 22 && stats[1] != 24 || !inSpecial)) {
        // State 17 stops horizontal motion and clears stats[37] but leaves vertical speed alone.
        if (stats[1] == 17) {
          stats[37] = 0;
          accelX = 0;
          stats[26] = 0;
        } else if (stats[1] == 6) {
          accelX = 0;
          accelY = 0;
          stats[26] = 0;
          stats[27] = 0;
          attacking = false;
          stats[1] = 0;
        } else if (stats[1] == 12) {
          accelX = 0;
          if (game.stage != 9 && game.stage != 10 && game.stage != 24 && game.stage != 25) {
            stats[26] = -3;
            if (stats[27] < 0) {
              stats[27] = 0;
            }
          }
        } else if (stats[27] > 0 && stats[1] == 4) {
          stats[1] = 5;
          stats[35] = stats[9];
        } else if ((stats[1] < 7 || stats[1] > 11) && stats[1] != 16 && stats[1] != 26 && stats[1] != 27) {
          if (stats[1] == 0) {
            // While onPlatform with platformType 27, state 0 keeps its vertical motion. Otherwise
            // state 0 stops completely and clears attacking.
            if (onPlatform && platformType == 27) {
              accelX = 0;
              stats[26] = 0;
            } else {
              attacking = false;
              accelX = 0;
              accelY = 0;
              stats[26] = 0;
              stats[27] = 0;
            }
          } else if (stats[1] == 5 && !onPlatform) {
            if (game.stage != 9 && game.stage != 10 && game.stage != 24 && game.stage != 25) {
              attacking = true;
              accelY = 5;
            }
          } else if (stats[1] == 31) {
            attacking = true;
            accelX = 2;
            accelY = 3;
            onPlatform = false;
            if (stats[29] > 3) {
              stats[26] = 0;
              accelX = 0;
            }
          } else if (stats[1] == 30) {
            stats[26] = 12;
          } else if (stats[1] == 20) {
            stats[26] = 12;
          } else if (stats[1] == 34) {
            stats[26] = 0;
          }
        } else {
          accelX = 0;
          stats[26] = 0;
        }
      } else {
        accelY = 0;
        accelX = 0;
        tickPause();
      }

      // Runs after the state branch, so any branch that leaves attacking false also loses accelY
      // here. State 18 additionally stops horizontal motion.
      if (!attacking) {
        doubleJumped = false;
        if (stats[1] == 18) {
          stats[26] = 0;
          accelX = 0;
        }

        accelY = 0;
      }
    }

    // platformTicks counts up to 10 while onPlatform. Off a platform it resets together with
    // platformType and platformSlot.
    if (onPlatform) {
      if (platformTicks < 10) {
        ++platformTicks;
      }

      // The platform shift moves the position directly, on top of whatever speeds the state branch
      // set.
      moveHorizontal();
      applyScroll();
    } else {
      platformTicks = 0;
      platformType = 0;
      platformSlot = 0;
    }

    // Records stats[3] as it stands at the end of the call. updateStateMachine and loadStats write
    // the same snapshot.
    stats[46] = stats[3];
  }

  /**
   * Per-tick step for the state machine. It moves fighters with stats[3] at 0 or below into their
   * ending states by kind, counts stats[32] down, and runs the branch for the pair of state
   * stats[1] and kind stats[0]. It then zeroes vertical motion when attacking is false and moves
   * vertically with applyVelocity. Branches often change stats[1] directly, and the new state's
   * branch first runs on the next call.
   */
  public final void updateStateMachine() {
    // Routing by kind when stats[3] runs out. Kinds 21 to 24 go to 13 unless already in 12 or 13.
    // Kind 20 goes to 17, or from state 2 to 13 with stats[32] at 15. Kind 14 in state 12 at
    // stats[30] 2 goes to 11, and the rest go to 14 unless in 11, 12 or 13.
    if (stats[3] <= 0 && stats[1] != 14) {
      if (stats[0] >= 21 && stats[0] <= 24) {
        if (stats[1] != 12 && stats[1] != 13) {
          stats[1] = 13;
          stats[30] = 0;
        }
      } else if (stats[0] == 20) {
        if (stats[1] != 2 && stats[1] != 13) {
          stats[1] = 17;
          stats[30] = 0;
        } else if (stats[1] == 2) {
          stats[1] = 13;
          stats[32] = 15;
          stats[30] = 0;
        }
      } else if (stats[0] == 14 && stats[1] == 12 && stats[30] == 2) {
        stats[1] = 11;
        stats[30] = 0;
      } else if (stats[1] != 11 && stats[1] != 12 && stats[1] != 13) {
        stats[1] = 14;
      }
    }

    // Counts down to 0 and stops; update has the same countdown.
    if (stats[32] > 0) {
      --stats[32];
    }

    if (!paused) {
      // The outer switch is on the state and the inner switches are on the kind; a kind not listed
      // under a state changes nothing there.
      switch(stats[1]) {
        // State 0 stops all motion. Kind 8 then asks enterState for state 15, which happens only
        // past its horizontal bound.
        case 0:
          attacking = false;
          stats[27] = 0;
          stats[26] = 0;
          accelX = 0;
          accelY = 0;
          if (stats[0] == 8) {
            enterState(15);
          }
          break;
        // State 1 is the default walk at speed 2 with no vertical speed. Kind 5 instead backs off
        // at -2 when stats[30] is 1, the long list of kinds freezes, and kind 21 runs at 6.
        case 1:
          switch(stats[0]) {
            case 5:
              if (stats[30] == 1) {
                stats[26] = -2;
              }
              break;
            case 15:
            case 19:
            case 20:
            case 23:
            case 27:
            case 37:
            case 47:
            case 50:
            case 51:
            case 54:
            case 59:
            case 62:
            case 66:
            case 69:
            case 70:
              stats[27] = 0;
              stats[26] = 0;
              accelY = 0;
              break;
            case 21:
              stats[26] = 6;
              break;
            // Kinds 38, 42 and 48 freeze. Once stats[29] reaches 1, they turn away if they face
            // the same way as the fighter that last hit them.
            case 38:
            case 42:
            case 48:
              stats[27] = 0;
              stats[26] = 0;
              accelY = 0;
              if (stats[29] >= 1 && savedDirection == stats[2]) {
                // Incrementing and taking modulo 2 flips the facing: 0 becomes 1, and 1 becomes 2
                // and then 0.
                ++stats[2];
                stats[2] %= 2;
              }
              break;
            default:
              stats[27] = 0;
              stats[26] = 2;
          }
          break;
        // State 2 clears attacking and then falls through to the full stop it shares with state
        // 34.
        case 2:
          attacking = false;
        case 34:
          stats[27] = 0;
          stats[26] = 0;
          accelX = 0;
          accelY = 0;
          break;
        // State 3 per kind. Several kinds walk at 2 and try state 15 while within 5 pixels of
        // homeY vertically, and some set fixed speeds. Kinds 8 and 9 stop vertically and try
        // states 1 and 28.
        case 3:
          switch(stats[0]) {
            case 2:
            case 4:
            case 5:
            case 6:
            case 14:
              stats[26] = 2;
              // With homeY 200 this holds for stats[9] from 195 to 205, and enterState still
              // requires the horizontal bound.
              if (stats[9] >= homeY - 5 && stats[9] <= homeY + 5) {
                enterState(15);
              }
              break;
            case 3:
              stats[26] = 2;
              // Kind 3 also requires path kind stats[25] to be 0.
              if (stats[25] == 0 && stats[9] >= homeY - 5 && stats[9] <= homeY + 5) {
                enterState(15);
              }
              break;
            case 7:
              stats[26] = 3;
              break;
            case 8:
              stats[27] = 0;
              stats[26] = 4;
              enterState(1);
              break;
            case 9:
              stats[27] = 0;
              stats[26] = 2;
              enterState(28);
              break;
            case 13:
              stats[26] = 1;
              break;
            case 21:
            case 71:
              stats[26] = 4;
              break;
            // Kind 30 runs the patrol step with no vertical speed and state 0 as the next state.
            case 30:
              this.runAction(0, 0);
              break;
            // Kind 37 takes the facing recorded by checkHit and dashes at 10, gaining 4 on each
            // moveByVelocityX call.
            case 37:
              if (stats[2] != savedDirection) {
                stats[2] = savedDirection;
              }

              stats[26] = 10;
              accelX = 4;
              break;
            case 47:
              stats[27] = 0;
              stats[26] = 0;
              accelY = 0;
          }
          break;
        // Kind 51 rises through runAction and passes to state 5 at the top. For path kinds 2 and
        // 3, state 5 with speed 2 brings it back to state 4, so the two states form a vertical
        // loop.
        case 4:
          switch(stats[0]) {
            case 51:
              this.runAction(-2, 5);
          }
          break;
        // State 5 falls. The listed kinds add 4 per tick and hold at 16, so from rest stats[27]
        // runs 4, 8, 12, 16. A forward speed of 10 or more drops to 4.
        case 5:
          switch(stats[0]) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 14:
            case 19:
            case 38:
            case 57:
            case 58:
              accelY = 4;
              attacking = true;
              if (stats[27] >= 16) {
                stats[27] = 16;
                accelY = 0;
              }

              if (stats[26] >= 10) {
                stats[26] = 4;
              }
              break;
            // Kind 37 uses the same pattern with a ceiling of 20, reached after five ticks from
            // rest.
            case 37:
              accelY = 4;
              attacking = true;
              if (stats[27] >= 20) {
                stats[27] = 20;
                accelY = 0;
              }

              if (stats[26] >= 10) {
                stats[26] = 4;
              }
              break;
            case 51:
              this.runAction(2, 4);
              break;
            // Kind 70 sinks one pixel per tick while stats[9] is below 3104 and stops there.
            case 70:
              attacking = true;
              if (stats[9] < 3104) {
                stats[27] = 1;
              } else {
                stats[27] = 0;
              }
          }
          break;
        // State 6 stops everything and returns to state 0, except that kind 57 stays in 6.
        case 6:
          stats[26] = 0;
          stats[27] = 0;
          accelX = 0;
          accelY = 0;
          attacking = false;
          if (stats[0] != 57) {
            stats[1] = 0;
          }
          break;
        // State 7 per kind. Most kinds stop horizontally, kind 17 launches from launchSpeeds when
        // stats[30] is 5, kind 18 moves at 4 and tries state 9, and kinds 25 and 26 run the hover
        // block.
        case 7:
          switch(stats[0]) {
            case 3:
            case 4:
            case 7:
            case 13:
            case 14:
            case 21:
              stats[26] = 0;
              break;
            case 8:
              stats[26] = 1;
              stats[27] = 0;
              break;
            // Kind 10 refills stats[24] to 4 once it drops to 1 or below; states 9 to 11 decrement
            // it.
            case 10:
              stats[26] = 0;
              if (stats[24] <= 1) {
                stats[24] = 4;
              }
              break;
            case 17:
              stats[26] = 0;
              if (stats[30] == 5) {
                attacking = true;
                // The launch speed comes from launchSpeeds indexed by stats[13], so stats[13]
                // must be 0..9. Example: stats[13] of 2 gives -19. With accelY 4, applyVelocity
                // moves -15, -11, -7, -3 and then 1, a rise of 36 pixels.
                stats[27] = this.launchSpeeds[stats[13]];
                accelY = 4;
              }
              break;
            // Kind 18 moves at 4 and switches to state 9 only past the enterState bound.
            case 18:
              stats[26] = 4;
              this.enterState(9);
              break;
            case 22:
            case 24:
            case 31:
            case 37:
            case 45:
            case 54:
            case 57:
              stats[26] = 0;
              stats[27] = 0;
              break;
            // Hover block, repeated in states 8, 9 and 25 to 28. With stats[25] 0 it only creeps
            // at 1. Otherwise it settles vertically into the band from homeY to homeY + 5 and
            // chases horizontally while outside the span from homeX - 10 to homeX + 30.
            case 25:
            case 26:
              if (stats[25] == 0) {
                stats[26] = 1;
                break;
              }

              attacking = true;
              // Above homeY (smaller y) it falls with acceleration 3 and snaps to homeY instead of
              // passing it. Below the band it rises at 8 and snaps to homeY + 5. With accelY 0,
              // starting at homeY + 20 the step of -8 reaches homeY + 12; the next step would
              // reach homeY + 4, so it snaps to homeY + 5.
              if (stats[9] < homeY) {
                if (accelY == 0) {
                  accelY = 3;
                }

                if (stats[9] + stats[27] > homeY) {
                  stats[9] = homeY;
                  stats[27] = 0;
                  accelY = 0;
                }
              } else if (stats[9] > homeY + 5) {
                stats[27] = -8;
                if (stats[9] + stats[27] < homeY + 5) {
                  stats[9] = homeY + 5;
                  stats[27] = 0;
                  accelY = 0;
                }
              } else {
                stats[27] = 0;
              }

              // Outside the horizontal span the speed grows by 2 while below 13, so from 0 it runs
              // 2, 4 and up to 14, then holds. Inside the span it drops to 0. Direction comes from
              // stats[2], which this block leaves alone.
              if (stats[8] >= homeX + 30 || stats[8] <= homeX - 10) {
                if (stats[26] < 13) {
                  stats[26] += 2;
                }
                break;
              }

              stats[26] = 0;
              break;
            // Kind 51 patrols with no vertical speed and state 0 as the next state.
            case 51:
              this.runAction(0, 0);
              break;
            default:
              break;
          }
          break;
        // State 8 per kind. Many kinds freeze, kind 7 charges, kinds 28, 36 and 40 dash, and kinds
        // 33, 34 and 39 fall. Kind 53 flies along the vector from computeVelocityTo.
        case 8:
          switch(stats[0]) {
            case 3:
            case 4:
            case 6:
            case 10:
            case 13:
            case 14:
            case 17:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 31:
            case 45:
            case 49:
            case 50:
            case 52:
            case 54:
            case 56:
              stats[27] = 0;
              stats[26] = 0;
              accelY = 0;
              break;
            case 7:
              // When stats[29] is 1, kind 7 picks its facing from ai.units[0][0]: that fighter at
              // a larger x gives facing 0, otherwise 1. It then moves at 8 and flips facing
              // whenever resolveWallCollision returns true, a call that also moves it out of the
              // wall.
              if (stats[29] == 1) {
                if (ai.units[0][0].stats[8] > stats[8]) {
                  stats[2] = 0;
                } else {
                  stats[2] = 1;
                }
              }

              stats[26] = 8;
              if (this.resolveWallCollision(stats[2])) {
                ++stats[2];
                stats[2] %= 2;
              }
              break;
            // Kinds 18 and 32 move at 5 and keep their vertical motion.
            case 18:
            case 32:
              stats[26] = 5;
              break;
            // Same hover block as in state 7.
            case 25:
            case 26:
              if (stats[25] == 0) {
                stats[26] = 1;
                break;
              }

              attacking = true;
              if (stats[9] < homeY) {
                if (accelY == 0) {
                  accelY = 3;
                }

                if (stats[9] + stats[27] > homeY) {
                  stats[9] = homeY;
                  stats[27] = 0;
                  accelY = 0;
                }
              } else if (stats[9] > homeY + 5) {
                stats[27] = -8;
                if (stats[9] + stats[27] < homeY + 5) {
                  stats[9] = homeY + 5;
                  stats[27] = 0;
                  accelY = 0;
                }
              } else {
                stats[27] = 0;
              }

              if (stats[8] >= homeX + 30 || stats[8] <= homeX - 10) {
                if (stats[26] < 13) {
                  stats[26] += 2;
                }
                break;
              }

              stats[26] = 0;
              break;
            // Dash that starts at no less than 6 with accelX 4. moveByVelocityX then moves it 10,
            // then 14 on each later tick, where the speed holds.
            case 28:
            case 36:
            case 40:
              if (stats[26] < 6) {
                stats[26] = 6;
              }

              stats[27] = 0;
              accelY = 0;
              accelX = 4;
              if (stats[26] >= 14) {
                stats[26] = 14;
                accelX = 0;
              }
              break;
            // Kinds 33 and 34 start falling at 4 (8 for kind 34) and set attacking. They then add
            // 4 per tick below 16 and hold at 16.
            case 33:
            case 34:
              if (stats[27] == 0) {
                stats[27] = 4;
                if (stats[0] == 34) {
                  stats[27] += 4;
                }

                attacking = true;
              } else if (stats[27] < 16) {
                accelY = 4;
              } else {
                stats[27] = 16;
              }
              break;
            // Kind 39 at speed 6 or more starts a hop on the tick where stats[30] equals stats[26]
            // / 2 + 1, taking 3 off speeds above 9. For speed 12 that is stats[30] 7, leaving 9.
            // Slower fighters fall at once. Vertical speed holds at 12, and once it is 2 or less
            // the horizontal deceleration stops.
            case 39:
              if (stats[26] >= 6) {
                if (stats[30] == stats[26] / 2 + 1) {
                  if (stats[26] > 9) {
                    stats[26] -= 3;
                  }

                  attacking = true;
                  accelX = -2;
                  accelY = 3;
                }
              } else {
                attacking = true;
                accelY = 3;
              }

              if (stats[27] >= 12) {
                stats[27] = 12;
                accelY = 0;
              }

              if (stats[27] <= 2) {
                accelX = 0;
              }
              break;
            case 51:
              this.runAction(0, 0);
              break;
            case 53:
              // Whole pixels come out of the sub-pixel sums by truncating division. From rest,
              // velocityX 84000 gives 8 with 4000 left, then 88000 gives 8 with 8000 left, then
              // 92000 gives 9 with 2000 left, an average of 8.4 pixels per tick.
              attacking = true;
              subPixelX += velocityX;
              subPixelY += velocityY;
              stats[26] = subPixelX / 10000;
              stats[27] = subPixelY / 10000;
              subPixelX -= stats[26] * 10000;
              subPixelY -= stats[27] * 10000;
              break;
            // Kind 57 backs off at -2, against its facing.
            case 57:
              stats[26] = -2;
              break;
            default:
              break;
          }
          break;
        // State 9 per kind. Kind 7 charges as in state 8, kind 10 counts stats[24] down, kind 17
        // rises to its ceiling, kind 18 moves at 6, and kinds 25 and 26 hover.
        case 9:
          switch(stats[0]) {
            case 7:
              stats[26] = 8;
              if (this.resolveWallCollision(stats[2])) {
                ++stats[2];
                stats[2] %= 2;
              }
              break;
            case 10:
              stats[27] = 0;
              stats[26] = 0;
              // Decrements once per call while stats[31] is 7.
              if (stats[31] == 7) {
                --stats[24];
              }
              break;
            case 13:
            case 24:
            case 45:
            case 50:
            case 56:
            case 57:
              stats[27] = 0;
              stats[26] = 0;
              break;
            case 17:
              // Kind 17 rises until the next step, including accelY, would pass homeY - stats[13]
              // * 16. It then snaps there and enters state 8 with a fresh count. With stats[13] 2
              // and homeY 320 the ceiling is y 288.
              if (stats[9] + stats[27] + accelY < homeY - stats[13] * 16) {
                stats[9] = homeY - stats[13] * 16;
                stats[27] = 0;
                accelY = 0;
                stats[30] = 0;
                stats[1] = 8;
              }
              break;
            case 18:
              stats[26] = 6;
              break;
            case 25:
            case 26:
              if (stats[25] == 0) {
                stats[26] = 1;
                break;
              }

              attacking = true;
              if (stats[9] < homeY) {
                if (accelY == 0) {
                  accelY = 3;
                }

                if (stats[9] + stats[27] > homeY) {
                  stats[9] = homeY;
                  stats[27] = 0;
                  accelY = 0;
                }
              } else if (stats[9] > homeY + 5) {
                stats[27] = -8;
                if (stats[9] + stats[27] < homeY + 5) {
                  stats[9] = homeY + 5;
                  stats[27] = 0;
                  accelY = 0;
                }
              } else {
                stats[27] = 0;
              }

              if (stats[8] >= homeX + 30 || stats[8] <= homeX - 10) {
                if (stats[26] < 13) {
                  stats[26] += 2;
                }
                break;
              }

              stats[26] = 0;
              break;
            case 51:
              this.runAction(0, 0);
              break;
            default:
              break;
          }
          break;
        // State 10 per kind. Kind 7 creeps at 2 and turns at walls, kind 10 counts stats[24] down,
        // kind 17 falls to homeY, and kind 65 sinks at 2.
        case 10:
          switch(stats[0]) {
            case 7:
              stats[26] = 2;
              if (this.resolveWallCollision(stats[2])) {
                ++stats[2];
                stats[2] %= 2;
              }
              break;
            case 10:
              stats[27] = 0;
              stats[26] = 0;
              if (stats[31] == 7) {
                --stats[24];
              }
              break;
            case 13:
            case 22:
            case 24:
            case 45:
            case 50:
              stats[27] = 0;
              stats[26] = 0;
              break;
            // Falls with acceleration 4. When stats[9] plus the speed plus accelY would pass
            // homeY, it lands exactly on homeY and moves to state 18.
            case 17:
              attacking = true;
              stats[26] = 0;
              accelY = 4;
              if (stats[9] + stats[27] + accelY > homeY) {
                stats[9] = homeY;
                stats[27] = 0;
                accelY = 0;
                stats[1] = 18;
              }
              break;
            case 65:
              attacking = true;
              stats[27] = 2;
              break;
            default:
              break;
          }
          break;
        // State 11 mirrors state 10 with its own kind list. Kind 18 moves at 6 while rising at 3,
        // and kind 22 hops.
        case 11:
          switch(stats[0]) {
            case 7:
              stats[26] = 2;
              if (this.resolveWallCollision(stats[2])) {
                ++stats[2];
                stats[2] %= 2;
              }
              break;
            case 10:
              stats[27] = 0;
              stats[26] = 0;
              if (stats[31] == 7) {
                --stats[24];
              }
              break;
            case 13:
            case 14:
            case 23:
            case 24:
            case 45:
              stats[27] = 0;
              stats[26] = 0;
              break;
            case 17:
              attacking = true;
              stats[26] = 0;
              accelY = 4;
              if (stats[9] + stats[27] + accelY > homeY) {
                stats[9] = homeY;
                stats[27] = 0;
                accelY = 0;
                stats[1] = 18;
              }
              break;
            case 18:
              stats[26] = 6;
              stats[27] = -3;
              attacking = true;
              break;
            // Kind 22 resets to -6 whenever vertical speed is 0. With acceleration 3 its speed
            // runs -3, 0 and then resets, so it rises 3 pixels every two ticks while attacking
            // holds.
            case 22:
              if (stats[27] == 0) {
                stats[27] = -6;
                accelY = 3;
                accelX = 1;
              }

              attacking = true;
              break;
            default:
              break;
          }
          break;
        // State 12 per kind. The listed kinds freeze, and the default knocks the fighter back once
        // stats[29] reaches 1. Every kind loses both accelerations afterward.
        case 12:
          switch(stats[0]) {
            case 17:
            case 22:
            case 23:
            case 24:
              stats[26] = 0;
              stats[27] = 0;
              break;
            case 18:
              stats[26] = 0;
              break;
            case 19:
              stats[26] = 0;
              if (stats[27] < 0) {
                stats[27] = 2;
              }
              break;
            case 33:
            case 34:
              stats[26] = 0;
              break;
            default:
              // Knockback turns the fighter against the facing checkHit saved and gives a negative
              // speed, which moveByVelocityX applies against the new facing. A hit from a fighter
              // facing 1 flips a victim facing 1 to 0, and stats[26] of -4 then moves it 4 toward
              // larger x, the attacker's direction.
              if (stats[29] >= 1) {
                if (savedDirection == stats[2]) {
                  ++stats[2];
                  stats[2] %= 2;
                }

                // Kinds 7, 21 and 22 are pushed at -4 until stats[30] reaches 4, kind 58 at -8,
                // and kind 35 at -4. Other kinds except 15 are set to -4 only while stats[30] is 2
                // or less and otherwise keep their speed. From stats[29] 4 on, the push ends.
                if (stats[0] != 7 && stats[0] != 21 && stats[0] != 22) {
                  if (stats[0] == 58) {
                    stats[26] = -8;
                  } else if (stats[0] == 35) {
                    stats[26] = -4;
                  } else if (stats[0] != 15 && stats[30] <= 2) {
                    stats[26] = -4;
                  }
                } else {
                  stats[26] = -4;
                  if (stats[30] >= 4) {
                    stats[26] = 0;
                  }
                }

                if (stats[29] >= 4) {
                  stats[26] = 0;
                }
              }
          }

          accelX = 0;
          accelY = 0;
          break;
        // State 13 freezes the listed kinds. Its default turns against the saved hit facing like
        // state 12 and then stops, with kind 8 sinking at 2. Kind 19 turns upward speed into a
        // 2-pixel sink.
        case 13:
          switch(stats[0]) {
            case 14:
            case 17:
            case 18:
            case 21:
            case 22:
            case 23:
            case 24:
            case 31:
            case 43:
              stats[26] = 0;
              stats[27] = 0;
              accelY = 0;
              break;
            case 19:
              stats[26] = 0;
              if (stats[27] < 0) {
                stats[27] = 2;
              }
              break;
            default:
              if (stats[29] >= 1 && savedDirection == stats[2]) {
                ++stats[2];
                stats[2] %= 2;
              }

              stats[26] = 0;
              stats[27] = 0;
              if (stats[0] == 8) {
                stats[27] = 2;
              }

              accelX = 0;
              accelY = 0;
          }
          break;
        // State 14 also clears the sub-pixel sums and velocities, so a later aimed flight starts
        // with no leftover fraction.
        case 14:
          stats[27] = 0;
          stats[26] = 0;
          accelX = 0;
          accelY = 0;
          subPixelX = 0;
          velocityX = 0;
          subPixelY = 0;
          velocityY = 0;
          break;
        case 15:
          stats[27] = 0;
          stats[26] = 0;
          accelX = 0;
          accelY = 0;
          break;
        // State 16 per kind: rises, forward starts, vertical patrols, and the outgoing legs of the
        // state 16 and 17 ping-pong patrols.
        case 16:
          switch(stats[0]) {
            case 8:
            case 9:
              attacking = true;
              stats[26] = 0;
              stats[27] = -2;
              break;
            // Kinds 10 and 13 start at 2 with acceleration 1 when stopped and hold at 5.
            case 10:
              if (stats[26] == 0) {
                stats[26] = 2;
                accelX = 1;
              }

              if (stats[26] >= 5) {
                stats[26] = 5;
              }
              break;
            case 11:
            case 12:
              attacking = true;
              // When stats[24] is 0, kinds 11 and 12 move at 2 and rise at 4. At 32 pixels above
              // homeY they switch to state 17 with 7 forward and 2 down. enterState runs
              // afterward, so past the horizontal bound state 15 wins and all speeds are zeroed.
              if (stats[24] == 0) {
                stats[26] = 2;
                stats[27] = -4;
                if (stats[9] <= homeY - 32) {
                  stats[26] = 7;
                  stats[27] = 2;
                  stats[1] = 17;
                }

                this.enterState(15);
              }
              break;
            case 13:
              if (stats[26] == 0) {
                stats[26] = 2;
                accelX = 1;
              }

              if (stats[26] >= 5) {
                stats[26] = 5;
              }
              break;
            case 18:
              attacking = true;
              if (stats[26] == 0) {
                stats[26] = 6;
              }
              break;
            // Kind 20 rises at 2 once stats[30] passes 5. On reaching homeY it stops, clears
            // attacking and enters state 28 with a fresh count.
            case 20:
              if (stats[30] > 5) {
                attacking = true;
                stats[27] = -2;
                if (stats[9] <= homeY) {
                  attacking = false;
                  stats[27] = 0;
                  stats[1] = 28;
                  stats[30] = 0;
                }
              }
              break;
            // Kinds 22 and 24 bounce at 3. Below homeY they rise, and above the camera line
            // (cameraY + 114 for kind 22, cameraY + 150 for kind 24) they sink. Between the two
            // they keep their current speed, starting upward from rest.
            case 22:
            case 24:
              attacking = true;
              if (stats[27] == 0) {
                stats[27] = -3;
                accelY = 0;
              }

              if (stats[9] > homeY) {
                stats[27] = -3;
                accelY = 0;
              } else if (stats[0] == 22 && stats[9] < game.scrollCamera.cameraY + 114) {
                stats[27] = 3;
                accelY = 0;
              } else if (stats[0] == 24 && stats[9] < game.scrollCamera.cameraY + 150) {
                stats[27] = 3;
                accelY = 0;
              }
              break;
            case 23:
              stats[26] = 0;
              stats[27] = 0;
              break;
            // Kinds 30 and 51 rise through runAction and pass to state 17. With the runAction call
            // in state 17, the two states loop for path kinds 2 and 3.
            case 30:
            case 51:
              this.runAction(-2, 17);
              break;
            case 55:
              // Kinds 1 and 2 move diagonally, 2 across and 2 up or down, with direction forced to
              // 1. At homeX + range the fighter parks. After more than parkLimit parked ticks,
              // parkTicks resets and state 17 brings it back. State 17 mirrors this toward homeX.
              switch(stats[25]) {
                case 1:
                  stats[26] = 2;
                  stats[27] = -2;
                  if (stats[2] == 0) {
                    stats[2] = 1;
                  }

                  // With homeX 160 and stats[13] 2 the fighter parks at x 192 or more.
                  if (stats[8] >= homeX + stats[13] * 16) {
                    stats[26] = 0;
                    stats[27] = 0;
                    ++parkTicks;
                    if (parkTicks > this.parkLimit) {
                      parkTicks = 0;
                      stats[1] = 17;
                    }
                  }
                  break;
                case 2:
                  stats[26] = 2;
                  stats[27] = 2;
                  if (stats[2] == 0) {
                    stats[2] = 1;
                  }

                  if (stats[8] >= homeX + stats[13] * 16) {
                    stats[26] = 0;
                    stats[27] = 0;
                    ++parkTicks;
                    if (parkTicks > this.parkLimit) {
                      parkTicks = 0;
                      stats[1] = 17;
                    }
                  }
              }

              attacking = true;
              break;
            // Kind 61 launches when stats[30] is 1 and stays in state 16 while the next speed,
            // after accelY, is 0 or less. With stats[13] 0 the launch is -6. Once applyVelocity
            // has brought the speed to -2, the check sees -2 + 4 > 0 and enters state 17.
            case 61:
              stats[26] = 0;
              if (stats[30] == 1) {
                attacking = true;
                stats[27] = this.launchSpeeds[stats[13]];
                accelY = 4;
              }

              if (stats[27] + accelY > 0) {
                stats[1] = 17;
              }
              break;
            // Kind 63 rises at 2 until it reaches homeY, snaps to it and returns to state 0.
            case 63:
              attacking = true;
              stats[27] = -2;
              if (stats[9] <= homeY) {
                stats[9] = homeY;
                stats[27] = 0;
                stats[1] = 0;
              }
              break;
            case 64:
              // This forms a vertical ping-pong with state 17. It rises to homeY - range, parks
              // until parkTicks exceeds parkLimit, then state 17 falls back to homeY and does the
              // same.
              stats[27] = -2;
              attacking = true;
              // With homeY 320 and stats[13] 2 it parks at y 288 or less.
              if (stats[9] <= homeY - stats[13] * 16) {
                stats[27] = 0;
                ++parkTicks;
                if (parkTicks > this.parkLimit) {
                  parkTicks = 0;
                  stats[1] = 17;
                }
              }
              break;
            default:
              break;
          }
          break;
        // State 17 per kind mirrors state 16: descents, landings and the return legs of the
        // ping-pong patrols.
        case 17:
          switch(stats[0]) {
            case 8:
            case 9:
              attacking = true;
              stats[26] = 0;
              stats[27] = 2;
              break;
            // Kinds 11 and 12 move at 7 and sink at 2 until 32 pixels below homeY, then switch
            // back to state 16. enterState runs last, as in state 16.
            case 11:
            case 12:
              attacking = true;
              if (stats[24] == 0) {
                stats[26] = 7;
                stats[27] = 2;
                if (stats[9] >= homeY + 32) {
                  stats[26] = 2;
                  stats[27] = -4;
                  stats[1] = 16;
                }

                this.enterState(15);
              }
              break;
            // Kind 17 falls with acceleration 4, lands exactly on homeY and enters state 14.
            case 17:
              attacking = true;
              stats[26] = 0;
              accelY = 4;
              if (stats[9] + stats[27] + accelY > homeY) {
                stats[9] = homeY;
                stats[27] = 0;
                accelY = 0;
                stats[1] = 14;
              }
              break;
            // Kind 20 starts falling at 4 with acceleration 2 whenever it is not moving down, and
            // holds at 16.
            case 20:
              attacking = true;
              if (stats[27] <= 0) {
                stats[27] = 4;
                accelY = 2;
              } else if (stats[27] >= 16) {
                stats[27] = 16;
                accelY = 0;
              }
              break;
            case 23:
              stats[26] = 0;
              stats[27] = 0;
              break;
            // Kinds 30 and 51 descend through runAction and return to state 16 after parking.
            case 30:
            case 51:
              this.runAction(2, 16);
              break;
            case 55:
              switch(stats[25]) {
                case 1:
                  stats[26] = 2;
                  stats[27] = 2;
                  if (stats[2] == 1) {
                    stats[2] = 0;
                  }

                  if (stats[8] <= homeX) {
                    stats[26] = 0;
                    stats[27] = 0;
                    ++parkTicks;
                    if (parkTicks > this.parkLimit) {
                      parkTicks = 0;
                      stats[1] = 16;
                    }
                  }
                  break;
                case 2:
                  stats[26] = 2;
                  stats[27] = -2;
                  if (stats[2] == 1) {
                    stats[2] = 0;
                  }

                  if (stats[8] <= homeX) {
                    stats[26] = 0;
                    stats[27] = 0;
                    ++parkTicks;
                    if (parkTicks > this.parkLimit) {
                      parkTicks = 0;
                      stats[1] = 16;
                    }
                  }
              }

              attacking = true;
              break;
            case 63:
              attacking = true;
              stats[27] = 2;
              break;
            case 64:
              stats[27] = 2;
              attacking = true;
              if (stats[9] >= homeY) {
                stats[27] = 0;
                ++parkTicks;
                if (parkTicks > this.parkLimit) {
                  parkTicks = 0;
                  stats[1] = 16;
                }
              }
              break;
            default:
              break;
          }
          break;
        // State 18 per kind. Kind 15 jumps to a random tile offset, kinds 17, 18 and 39 return
        // home, and kind 23 picks a random side.
        case 18:
          switch(stats[0]) {
            case 15:
              // While stats[30] is 0 or 1, kind 15 moves to homeX minus (for stats[35] 0) or plus
              // (otherwise) ai.randomBelow(stats[13]) tiles of 16 pixels.
              if (stats[30] <= 1) {
                if (stats[35] == 0) {
                  stats[8] = this.homeX - ai.randomBelow(stats[13]) * 16;
                } else {
                  stats[8] = this.homeX + ai.randomBelow(stats[13]) * 16;
                }
              }
              break;
            // Kinds 17, 18 and 39 return home and set the earlier position to match, so the
            // collision sweeps start there. Kind 18 refills stats[3] to stats[7], the others clear
            // stats[24], and kind 17 also resets frame stats[31].
            case 17:
            case 18:
            case 39:
              stats[8] = this.homeX;
              stats[9] = this.homeY;
              stats[47] = this.homeX;
              stats[48] = this.homeY;
              if (stats[0] != 18) {
                stats[24] = 0;
              } else {
                stats[3] = stats[7];
              }

              stats[27] = 0;
              accelY = 0;
              if (stats[0] == 17) {
                stats[31] = 0;
              }
              break;
            // Kind 23 stops. When stats[30] is 8 it picks facing 0 or 1 at random, and facing 0
            // puts it at homeX while facing 1 puts it at x 22.
            case 23:
              stats[26] = 0;
              stats[27] = 0;
              if (stats[30] == 8) {
                stats[2] = Math.abs(random.nextInt()) % 2;
                if (stats[2] == 0) {
                  stats[8] = this.homeX;
                } else {
                  stats[8] = 22;
                }
              }
          }
          break;
        // States 19, 32 and 33 move kind 26 along the computeVelocityTo vector with the same
        // sub-pixel split as kind 53 in state 8. A negative velocityX is used as is only while
        // chasing. Otherwise it is negated, so -84000 adds 84000 and the fighter moves along its
        // facing.
        case 19:
        case 32:
        case 33:
          switch(stats[0]) {
            case 26:
              attacking = true;
              if (velocityX >= 0) {
                subPixelX += velocityX;
              } else if (chasing) {
                subPixelX += velocityX;
              } else {
                subPixelX -= velocityX;
              }

              subPixelY += velocityY;
              stats[26] = subPixelX / 10000;
              stats[27] = subPixelY / 10000;
              subPixelX -= stats[26] * 10000;
              subPixelY -= stats[27] * 10000;
              break;
            default:
              break;
          }
          break;
        // State 20: kind 1 starts a dash at 10 with acceleration 2, kind 24 stops, and kind 51
        // rises toward state 30, whose runAction call brings it back.
        case 20:
          switch(stats[0]) {
            case 1:
              if (stats[26] == 0) {
                stats[26] = 10;
                accelX = 2;
              }
              break;
            case 24:
              stats[26] = 0;
              stats[27] = 0;
              break;
            case 51:
              this.runAction(-2, 30);
          }
          break;
        case 21:
          switch(stats[0]) {
            case 1:
              stats[26] = 0;
              accelX = 0;
          }
          break;
        default:
          break;
        // State 23 is a one-tick turnaround. It flips facing, restarts the count and stops, then
        // goes to state 7 for kind 21 and to state 0 for the rest.
        case 23:
          ++stats[2];
          stats[2] %= 2;
          stats[30] = 0;
          stats[26] = 0;
          stats[27] = 0;
          accelX = 0;
          accelY = 0;
          if (stats[0] != 21) {
            stats[1] = 0;
          } else {
            stats[1] = 7;
          }
          break;
        // States 25 and 26 run the hover block for kind 26 only.
        case 25:
        case 26:
          switch(stats[0]) {
            case 26:
              if (stats[25] == 0) {
                stats[26] = 1;
                break;
              }

              attacking = true;
              if (stats[9] < homeY) {
                if (accelY == 0) {
                  accelY = 3;
                }

                if (stats[9] + stats[27] > homeY) {
                  stats[9] = homeY;
                  stats[27] = 0;
                  accelY = 0;
                }
              } else if (stats[9] > homeY + 5) {
                stats[27] = -8;
                if (stats[9] + stats[27] < homeY + 5) {
                  stats[9] = homeY + 5;
                  stats[27] = 0;
                  accelY = 0;
                }
              } else {
                stats[27] = 0;
              }

              if (stats[8] >= homeX + 30 || stats[8] <= homeX - 10) {
                if (stats[26] < 13) {
                  stats[26] += 2;
                }
                break;
              }

              stats[26] = 0;
              break;
            default:
              break;
          }
          break;
        // States 27 and 28 run the hover block for kind 26 and stop every other kind completely.
        case 27:
        case 28:
          switch(stats[0]) {
            case 26:
              if (stats[25] == 0) {
                stats[26] = 1;
                break;
              }

              attacking = true;
              if (stats[9] < homeY) {
                if (accelY == 0) {
                  accelY = 3;
                }

                if (stats[9] + stats[27] > homeY) {
                  stats[9] = homeY;
                  stats[27] = 0;
                  accelY = 0;
                }
              } else if (stats[9] > homeY + 5) {
                stats[27] = -8;
                if (stats[9] + stats[27] < homeY + 5) {
                  stats[9] = homeY + 5;
                  stats[27] = 0;
                  accelY = 0;
                }
              } else {
                stats[27] = 0;
              }

              if (stats[8] >= homeX + 30 || stats[8] <= homeX - 10) {
                if (stats[26] < 13) {
                  stats[26] += 2;
                }
                break;
              }

              stats[26] = 0;
              break;
            default:
              stats[26] = 0;
              stats[27] = 0;
              accelX = 0;
              accelY = 0;
          }
          break;
        case 29:
          stats[26] = 0;
          stats[27] = 0;
          accelX = 0;
          accelY = 0;
          break;
        // State 30: kind 1 dashes from 10 with acceleration 4, and kind 19 starts at 2 with
        // acceleration 2 and holds at 14. Kind 22 accelerates by 2 to 14 with no vertical speed,
        // and kind 51 descends back toward state 20.
        case 30:
          switch(stats[0]) {
            case 1:
              if (stats[26] == 0) {
                stats[26] = 10;
                accelX = 4;
              }
              break;
            case 19:
              if (stats[26] == 0) {
                stats[26] = 2;
                accelX = 2;
              } else if (stats[26] >= 14) {
                stats[26] = 14;
              }
              break;
            case 22:
              stats[27] = 0;
              accelX = 2;
              accelY = 0;
              if (stats[26] >= 14) {
                stats[26] = 14;
              }
              break;
            case 51:
              this.runAction(2, 20);
              break;
            default:
              break;
          }
          break;
        // State 31 stops kinds 1, 10, 19 and 22 completely.
        case 31:
          switch(stats[0]) {
            case 1:
            case 10:
            case 19:
            case 22:
              stats[26] = 0;
              stats[27] = 0;
              accelX = 0;
              accelY = 0;
              break;
            default:
              break;
          }
      }

      // Gate shared by every branch: without attacking set, vertical speed and acceleration are
      // cleared before the move.
      if (!attacking) {
        stats[27] = 0;
        accelY = 0;
      }
    }

    // Runs even while paused, so a paused fighter keeps moving at its last vertical speed, with
    // accelY still added.
    this.applyVelocity();
    stats[46] = stats[3];
  }

  /**
   * Patrol step for the path kind in stats[25]. Kinds 0 and 1 move horizontally at 2 pixels per
   * tick; kinds 2 and 3 move vertically at speed. Each tick spent at an edge increments
   * parkTicks. The turn, or the switch to nextState, happens only once parkTicks exceeds
   * parkLimit, the fifth tick with the default of 4. Other stats[25] values change nothing.
   */
  private void runAction(int speed, int nextState) {
    // On stage 13 only an upward speed of -2 is slowed to -1; descents keep their speed.
    if (game.stage == 13 && speed == -2) {
      speed = -1;
    }

    switch(stats[25]) {
      // Kind 0 patrols between homeX - stats[13] * 16 and homeX. Kind 1 patrols between homeX and
      // homeX + stats[13] * 16. Both park at an edge with speed 0 while parkTicks counts.
      case 0:
        stats[26] = 2;
        if (stats[2] == 0) {
          // Example for kind 0: homeX 160 and stats[13] 3 put the left end at 112. Moving with
          // facing 0, the fighter stops at x 112 or less and turns to 1 once parkTicks passes
          // parkLimit.
          if (stats[8] <= homeX - stats[13] * 16) {
            stats[26] = 0;
            ++parkTicks;
            if (parkTicks > this.parkLimit) {
              stats[2] = 1;
            }
          }
        } else if (stats[2] == 1 && stats[8] >= homeX) {
          stats[26] = 0;
          ++parkTicks;
          if (parkTicks > this.parkLimit) {
            stats[2] = 0;
          }
        }
        break;
      case 1:
        stats[26] = 2;
        if (stats[2] == 0) {
          if (stats[8] <= homeX) {
            stats[26] = 0;
            ++parkTicks;
            if (parkTicks > this.parkLimit) {
              stats[2] = 1;
            }
          }
        } else if (stats[2] == 1 && stats[8] >= homeX + stats[13] * 16) {
          stats[26] = 0;
          ++parkTicks;
          if (parkTicks > this.parkLimit) {
            stats[2] = 0;
          }
        }
        break;
      // Kind 2 moves vertically between homeY - stats[13] * 16 and homeY, and the sign of speed
      // picks which end is checked. At the end it hands over to nextState instead of turning, so
      // the paired state supplies the opposite speed.
      case 2:
        stats[27] = speed;
        attacking = true;
        if (speed < 0) {
          if (stats[9] <= homeY - stats[13] * 16) {
            stats[27] = 0;
            ++parkTicks;
            if (parkTicks > this.parkLimit) {
              stats[1] = nextState;
            }
          }
        } else if (stats[9] >= homeY) {
          stats[27] = 0;
          ++parkTicks;
          if (parkTicks > this.parkLimit) {
            stats[1] = nextState;
          }
        }
        break;
      // Kind 3 does the same between homeY and homeY + stats[13] * 16.
      case 3:
        stats[27] = speed;
        attacking = true;
        if (speed < 0) {
          if (stats[9] <= homeY) {
            stats[27] = 0;
            ++parkTicks;
            if (parkTicks > this.parkLimit) {
              stats[1] = nextState;
            }
          }
        } else if (stats[9] >= homeY + stats[13] * 16) {
          stats[27] = 0;
          ++parkTicks;
          if (parkTicks > this.parkLimit) {
            stats[1] = nextState;
          }
        }
    }

  }

  // Approximate integer square root of value / 100, stored in scaledDistance (range 1..99).
  private void integerSqrt(int value) {
    // Scans candidates upward against the quotient, so the result is about a tenth of the true
    // root. For 5000 the quotient is 50; 7 * 7 is 49 and 8 * 8 is 64, so the result is 7.
    int remaining = value / 100;

    for(int candidate = 2; candidate < 100; ++candidate) {
      // Candidate 99 returns before its square is tested, so any quotient above 98 * 98, which is
      // 9604, yields 99.
      if (candidate >= 99) {
        this.scaledDistance = candidate;
        return;
      }

      if (candidate * candidate == remaining) {
        this.scaledDistance = candidate;
        return;
      }

      // A quotient below 4, including 0, fails at candidate 2 and yields 1, which keeps
      // computeVelocityTo from dividing by zero.
      if (candidate * candidate > remaining) {
        this.scaledDistance = candidate - 1;
        return;
      }
    }

  }

  // Velocity toward the target, scaled by 10000 for sub-pixel accumulation.
  public final void computeVelocityTo(int fromX, int toX, int fromY, int toY) {
    // Works with absolute differences first; the signs are restored after scaling.
    this.velocityX = Math.abs(fromX - toX);
    this.velocityY = Math.abs(fromY - toY);
    // scaledDistance becomes about the distance divided by 10. The squares overflow int once a
    // coordinate difference passes 46340.
    this.integerSqrt(this.velocityX * this.velocityX + this.velocityY * this.velocityY);
    // Scales the direction to speedScale pixels per tick, in units of 1/10000 pixel. Example: a
    // (30, 40) difference sums to 2500, giving scaledDistance 5, velocityX 84000, velocityY 112000.
    // That is 8.4 and 11.2 pixels per tick, a length of 14.
    this.velocityX = this.velocityX * this.speedScale * 1000 / this.scaledDistance;
    this.velocityY = this.velocityY * this.speedScale * 1000 / this.scaledDistance;
    // X takes the sign of toX - fromX. Y takes the opposite sign of toY - fromY, so a target at a
    // larger y gives a negative velocityY.
    if (fromX > toX) {
      this.velocityX = -this.velocityX;
    }

    if (fromY < toY) {
      this.velocityY = -this.velocityY;
    }

  }

  /**
   * walkSpeed and scrollSpeed apply only while onPlatform; update calls these two.
   */
  private void moveHorizontal() {
    // Facing values other than 0 and 1 leave x unchanged.
    if (stats[2] == 0) {
      stats[8] -= this.walkSpeed;
    } else if (stats[2] == 1) {
      stats[8] += this.walkSpeed;
    }

  }

  private void applyScroll() {
    stats[9] += this.scrollSpeed;
  }

  /**
   * Adds accelX first, then moves x by stats[26] along the facing, so a negative speed moves
   * against the facing.
   */
  public final void moveByVelocityX() {
    this.accelerateX();
    if (stats[2] == 0) {
      stats[8] -= stats[26];
    } else if (stats[2] == 1) {
      stats[8] += stats[26];
    }

    // In states 4 and 5 while attacking, a forward speed from 1 to 7 loses 1 on each call with an
    // even stats[30]. With accelX 0, speed 3 across stats[30] values 2, 3, 4, 5, 6 becomes 2, 2,
    // 1, 1, 0.
    if (stats[26] < 8 && stats[26] > 0 && attacking && stats[1] >= 4 && stats[1] <= 5 && stats[30] % 2 == 0) {
      --stats[26];
      if (stats[26] <= 0) {
        stats[26] = 0;
      }
    }

  }

  /**
   * Adds accelY, then limits it. Above 12 the next additions use 2, and above 25 the speed is cut
   * to 25 with accelY 0, so 24 plus 4 gives 28, cut to 25.
   */
  public final void applyVelocity() {
    this.accelerateY();
    if (stats[27] > 12) {
      accelY = 2;
    }

    if (stats[27] > 25) {
      stats[27] = 25;
      accelY = 0;
    }

    stats[9] += stats[27];
    // A kind 0 fighter in state 22 or 24 without inSpecial moves this once and then loses its
    // vertical speed.
    if (stats[0] == 0 && (stats[1] == 22 || stats[1] == 24) && !inSpecial) {
      stats[27] = 0;
    }

  }

  private void accelerateX() {
    stats[26] += accelX;
  }

  private void accelerateY() {
    stats[27] += accelY;
  }

  /**
   * Copies values into stats by index, skipping facing and position (indices 2, 8 and 9) so that
   * setDirection and placeAt keep theirs. Index 0 is copied first, so the new kind decides the
   * doubling: kinds 2 to 24 double indices 3 and 7, turning 5 into 10. values must not be longer
   * than stats.
   */
  public final void loadStats(int[] values) {
    for(int i = 0; i < values.length; ++i) {
      if (i != 2 && i != 8 && i != 9) {
        stats[i] = values[i];
        if (stats[0] > 1 && stats[0] < 25 && (i == 3 || i == 7)) {
          stats[i] *= 2;
        }
      }
    }

    // Allocates tileRules for kind 0 and frameTimers for kinds 25 and 26; other kinds keep
    // whatever arrays they had.
    if (stats[0] == 0) {
      tileRules = new int[42];
    } else if (stats[0] == 25 || stats[0] == 26) {
      frameTimers = new int[12];
    }

    stats[46] = stats[3];
  }

  /**
   * Sets the position, the earlier position and the respawn point to the same spot, so the first
   * collision sweep covers no distance. Home moves only when setHomeFlag is true.
   */
  public final void placeAt(int x, int y, boolean setHomeFlag) {
    stats[8] = x;
    stats[9] = y;
    stats[47] = x;
    stats[48] = y;
    stats[39] = x;
    stats[40] = y;
    if (setHomeFlag) {
      this.homeX = x;
      this.homeY = y;
    }

  }

  /**
   * Tests this fighter against the other's box 1 for frame other.stats[31], insetting this fighter
   * by 4 pixels on the sides and the top. A state 14 fighter, or an all-zero box, never matches.
   * On a match, x is placed from the other's unmirrored right offset (26 instead of 22 for kind
   * 59), and accelY, the stood flags and jumpCount reset.
   */
  public final boolean collidesWith(Fighter other) {
    if (stats[1] != 14 && (other.hitboxes[other.stats[31]][1][0] != 0 || other.hitboxes[other.stats[31]][1][1] != 0 || other.hitboxes[other.stats[31]][1][2] != 0 || other.hitboxes[other.stats[31]][1][3] != 0) && stats[8] + stats[10] - 4 >= other.stats[8] + other.hitboxes[other.stats[31]][1][0] + other.stats[2] * (other.stats[10] - other.hitboxes[other.stats[31]][1][0] - other.hitboxes[other.stats[31]][1][2]) && stats[8] + 4 <= other.stats[8] + other.hitboxes[other.stats[31]][1][2] + other.stats[2] * (other.stats[10] - other.hitboxes[other.stats[31]][1][0] - other.hitboxes[other.stats[31]][1][2]) && stats[9] >= other.stats[9] + other.hitboxes[other.stats[31]][1][1] && stats[9] - stats[11] + 4 <= other.stats[9] + other.hitboxes[other.stats[31]][1][3]) {
      stats[8] = other.stats[8] + other.hitboxes[other.stats[31]][1][2] - 22 + stats[2] * 3;
      if (other.stats[0] == 59) {
        stats[8] = other.stats[8] + other.hitboxes[other.stats[31]][1][2] - 26 + stats[2] * 3;
      }

      accelY = 0;
      this.stoodOnSolid = false;
      this.stoodOnSpecial = false;
      this.jumpCount = 0;
      return true;
    } else {
      return false;
    }
  }

  /**
   * Tests the tiles this fighter crosses against the ids in tiles, by mode. Mode 2 sweeps rows
   * upward from the earlier top to the current top in level.overlay. Mode 3 sweeps rows downward
   * from the feet by the vertical speed in level.overlay. Modes 0 and 1 check the tile columns the
   * side crossed in level.tiles. It returns true on the first match, and only modes 2 and 3 with
   * adjust 1 move x.
   */
  public final boolean checkTiles(Level level, int[] tiles, int collisionMode, int adjust) {
    // Nothing is tested unless the top is below y 0 and no further down than row level.height.
    if ((stats[9] - stats[11]) / 16 <= level.height && stats[9] - stats[11] > 0) {
      int row;
      int column;
      int ti;
      if (collisionMode == 2) {
        row = (stats[9] - stats[27] - stats[11]) / 16;

        while(row >= (stats[9] - stats[11]) / 16 && row >= 0) {
          for(column = (stats[8] + 8) / 16; column <= (stats[8] + stats[10] - 8) / 16; ++column) {
            for(ti = 0; ti < tiles.length; ++ti) {
              if (level.overlay[column][row][0] == tiles[ti]) {
                if (adjust == 1) {
                  if (level.overlay[column][row][1] == 0) {
                    // adjust 1 snaps x to the matched column, or one column left when overlay
                    // entry [1] is nonzero, plus 3 for facing 1.
                    stats[8] = column * 16 + stats[2] * 3;
                  } else {
                    stats[8] = (column - 1) * 16 + stats[2] * 3;
                  }
                }

                return true;
              }
            }
          }

          --row;
        }
      } else if (collisionMode == 3) {
        for(row = stats[9] / 16; row <= (stats[9] + stats[27]) / 16; ++row) {
          for(column = (stats[8] + 8) / 16; column <= (stats[8] - 8 + stats[10]) / 16; ++column) {
            for(ti = 0; ti < tiles.length; ++ti) {
              if (level.overlay[column][row][0] == tiles[ti]) {
                if (adjust == 1) {
                  if (level.overlay[column][row][1] == 0) {
                    stats[8] = column * 16 + stats[2] * 3;
                  } else {
                    stats[8] = (column - 1) * 16 + stats[2] * 3;
                  }

                  // Outside inSpecial, pauseLimit comes from the distance to the tile edge.
                  // Falling with y 100 onto row 6 gives (112 - 100) / 10 + 1 = 2. Rising with y
                  // 100 in row 6 gives (100 - 96) / 4 + 2 = 3.
                  if (!inSpecial) {
                    if (stats[27] > 0) {
                      pauseLimit = ((row + 1) * 16 - stats[9]) / 10 + 1;
                    } else if (stats[27] < 0) {
                      pauseLimit = (stats[9] - row * 16) / 4 + 2;
                    }
                  }

                  jumpCount = 0;
                }

                return true;
              }
            }
          }
        }
      } else if (collisionMode == 0) {
        // Here row holds the x tile index and column the y tile index. With stats[26] at 0 or
        // more, the scan runs from the tile at x + stats[26] back to the tile at x + 1. The
        // vertical range skips a few pixels at the feet and the head and depends on the sign of
        // stats[27].
        if (stats[26] >= 0) {
          for(row = (stats[8] + stats[26]) / 16; row >= 0 && row >= (stats[8] + 1) / 16; --row) {
            if (stats[27] <= 0) {
              for(column = (stats[9] - 2) / 16; column >= (stats[9] - stats[11] + 5) / 16; --column) {
                for(ti = 0; ti < tiles.length; ++ti) {
                  if (level.tiles[row][column][0] == tiles[ti] && level.tiles[row][column][2] == 0) {
                    return true;
                  }
                }
              }
            } else {
              for(column = (stats[9] - stats[11] + 4) / 16; column <= (stats[9] - 2) / 16; ++column) {
                for(ti = 0; ti < tiles.length; ++ti) {
                  if (level.tiles[row][column][0] == tiles[ti] && level.tiles[row][column][2] == 0) {
                    return true;
                  }
                }
              }
            }
          }
        } else {
          for(row = (stats[8] + stats[10] + stats[26]) / 16; row < level.tiles.length && row <= (stats[8] + stats[10]) / 16; ++row) {
            if (stats[27] <= 0) {
              for(column = (stats[9] - 2) / 16; column >= (stats[9] - stats[11] + 5) / 16; --column) {
                for(ti = 0; ti < tiles.length; ++ti) {
                  if (level.tiles[row][column][0] == tiles[ti] && level.tiles[row][column][2] == 0) {
                    return true;
                  }
                }
              }
            } else {
              for(column = (stats[9] - stats[11] + 4) / 16; column <= (stats[9] - 1) / 16; ++column) {
                for(ti = 0; ti < tiles.length; ++ti) {
                  if (level.tiles[row][column][0] == tiles[ti] && level.tiles[row][column][2] == 0) {
                    return true;
                  }
                }
              }
            }
          }
        }
      } else if (collisionMode == 1) {
        // Mode 1 mirrors mode 0, scanning from the right edge for a non-negative speed and from
        // the left edge otherwise.
        if (stats[26] >= 0) {
          for(row = (stats[8] + stats[10] - stats[26]) / 16; row < level.tiles.length && row <= (stats[8] + stats[10] - 1) / 16; ++row) {
            if (stats[27] <= 0) {
              for(column = (stats[9] - 2) / 16; column >= (stats[9] - stats[11] + 5) / 16; --column) {
                for(ti = 0; ti < tiles.length; ++ti) {
                  if (level.tiles[row][column][0] == tiles[ti] && level.tiles[row][column][2] == 0) {
                    return true;
                  }
                }
              }
            } else {
              for(column = (stats[9] - stats[11] + 4) / 16; column <= (stats[9] - 1) / 16; ++column) {
                for(ti = 0; ti < tiles.length; ++ti) {
                  if (level.tiles[row][column][0] == tiles[ti] && level.tiles[row][column][2] == 0) {
                    return true;
                  }
                }
              }
            }
          }
        } else {
          for(row = (stats[8] - stats[26]) / 16; row >= 0 && row >= stats[8] / 16; --row) {
            if (stats[27] <= 0) {
              for(column = (stats[9] - 2) / 16; column >= (stats[9] - stats[11] + 5) / 16; --column) {
                for(ti = 0; ti < tiles.length; ++ti) {
                  if (level.tiles[row][column][0] == tiles[ti] && level.tiles[row][column][2] == 0) {
                    return true;
                  }
                }
              }
            } else {
              for(column = (stats[9] - stats[11] + 4) / 16; column <= (stats[9] - 2) / 16; ++column) {
                for(ti = 0; ti < tiles.length; ++ti) {
                  if (level.tiles[row][column][0] == tiles[ti] && level.tiles[row][column][2] == 0) {
                    return true;
                  }
                }
              }
            }
          }
        }
      }
    }

    return false;
  }

  /**
   * Advances the pause by one call. When the count reaches pauseLimit, it ends the pause, clears
   * attacking and returns to state 0. A pauseLimit of 0 or 1 ends it on the first call, and 3 ends
   * it on the third.
   */
  public final void tickPause() {
    if (inSpecial) {
      ++pauseCounter;
      if (pauseCounter >= pauseLimit) {
        inSpecial = false;
        attacking = false;
        stats[1] = 0;
        pauseCounter = 0;
      }
    }

  }

  /**
   * Clamps the fighter into the level and resolves one direction picked by facing: 2 for ceilings,
   * 3 for floors, 0 and 1 for the two sides. Each sweep starts from the earlier position in
   * stats[47] and stats[48]. It then handles falling below the level and the camera limits. It
   * returns true for a ceiling hit, a landing, a wall contact and some edge clamps.
   */
  public final boolean resolveWallCollision(int facing) {
    // Keeps the right edge inside the last column and x at or above 0 before any tile lookup.
    if ((stats[8] + stats[10]) / 16 > this.level.width - 1) {
      stats[8] = level.width * 16 - stats[10];
    }

    if (stats[8] < 0) {
      stats[8] = 0;
    }

    // Tile checks run only while the fighter or its earlier position is above the level bottom and
    // the state is not 22, 24 or 25.
    if ((stats[48] < level.height * 16 || stats[9] < level.height * 16) && stats[1] != 22 && stats[1] != 25 && stats[1] != 24) {
      // A top above y 0 is pushed down to 0 with downward acceleration 8.
      if (stats[9] - stats[11] < 0) {
        stats[9] = stats[11];
        accelY = 8;
        stats[27] = 0;
      }

      int row;
      int column;
      int k;
      // Ceiling check: scans rows from the earlier top up to the current top. A blocking tile
      // stops the rise when the tile under it does not block or is flagged. The top then rests on
      // that tile's underside: row 5 with height 32 gives y 96 + 32 = 128, with speed 0 and
      // acceleration 3 downward.
      if (facing == 2) {
        row = (stats[48] - stats[11]) / 16;

        while(true) {
          if (row < (stats[9] - stats[11]) / 16 || row < 0) {
            break;
          }

          if (row < this.level.height) {
            for(column = (stats[8] + 2) / 16; column <= (stats[8] + stats[10] - 2) / 16; ++column) {
              // Columns are clamped into the level before indexing.
              if (column < 0) {
                column = 0;
              } else if (column > this.level.width - 1) {
                column = this.level.width - 1;
              }

              // stageInfo[stage][3] selects the tile set and with it which ids block a rise: 4 to
              // 14 for set 0, 0 to 8 for set 2, 15 to 21 and 24 for set 3, and 3 to 7 for set 4.
              // Set 1 has no ceilings.
              if (level.stageInfo[game.stage][3] == 0) {
                if (this.level.tiles[column][row][2] == 0 && this.level.tiles[column][row][0] >= 4 && this.level.tiles[column][row][0] <= 14) {
                  if (level.tiles[column][row + 1][2] == 0) {
                    if (this.level.tiles[column][row + 1][0] < 4 || this.level.tiles[column][row + 1][0] > 14) {
                      stats[9] = (row + 1) * 16 + stats[11];
                      accelY = 3;
                      stats[27] = 0;
                      return true;
                    }
                  } else if (this.level.tiles[column][row + 1][2] != 0) {
                    stats[9] = (row + 1) * 16 + stats[11];
                    accelY = 3;
                    stats[27] = 0;
                    return true;
                  }
                }
              } else if (level.stageInfo[game.stage][3] == 2) {
                if (this.level.tiles[column][row][2] == 0 && this.level.tiles[column][row][0] >= 0 && this.level.tiles[column][row][0] <= 8) {
                  if (level.tiles[column][row + 1][2] == 0) {
                    if (this.level.tiles[column][row + 1][0] == -1 || this.level.tiles[column][row + 1][0] > 8) {
                      stats[9] = (row + 1) * 16 + stats[11];
                      accelY = 3;
                      stats[27] = 0;
                      return true;
                    }
                  } else if (this.level.tiles[column][row + 1][2] != 0) {
                    stats[9] = (row + 1) * 16 + stats[11];
                    accelY = 3;
                    stats[27] = 0;
                    return true;
                  }
                }
              } else if (level.stageInfo[game.stage][3] == 3) {
                if (this.level.tiles[column][row][2] == 0 && (this.level.tiles[column][row][0] >= 15 && this.level.tiles[column][row][0] <= 21 || this.level.tiles[column][row][0] == 24)) {
                  if (level.tiles[column][row + 1][2] == 0) {
                    if (this.level.tiles[column][row + 1][0] < 15 || this.level.tiles[column][row + 1][0] > 21 && this.level.tiles[column][row + 1][0] < 24) {
                      stats[9] = (row + 1) * 16 + stats[11];
                      accelY = 3;
                      stats[27] = 0;
                      return true;
                    }
                  } else if (this.level.tiles[column][row + 1][2] != 0) {
                    stats[9] = (row + 1) * 16 + stats[11];
                    accelY = 3;
                    stats[27] = 0;
                    return true;
                  }
                }
              } else if (level.stageInfo[game.stage][3] == 4 && this.level.tiles[column][row][2] == 0 && this.level.tiles[column][row][0] >= 3 && this.level.tiles[column][row][0] <= 7) {
                if (level.tiles[column][row + 1][2] == 0) {
                  if (this.level.tiles[column][row + 1][0] <= 2 || this.level.tiles[column][row + 1][0] >= 8) {
                    stats[9] = (row + 1) * 16 + stats[11];
                    accelY = 3;
                    stats[27] = 0;
                    return true;
                  }
                } else if (this.level.tiles[column][row + 1][2] != 0) {
                  stats[9] = (row + 1) * 16 + stats[11];
                  accelY = 3;
                  stats[27] = 0;
                  return true;
                }
              }
            }
          }

          --row;
        }
      } else if (facing == 3) {
        // While onPlatform this always returns true. Only type 0 with platformType 27 can land, and
        // only on tile set 4.
        if (this.onPlatform) {
          if (stats[0] == 0 && this.platformType == 27) {
            for(row = (stats[48] - 6) / 16 + 1; row <= stats[9] / 16; ++row) {
              if (row >= this.level.height) {
                return true;
              }

              for(column = (stats[8] + 4) / 16; column <= (stats[8] - 4 + stats[10]) / 16; ++column) {
                if (column < 0) {
                  column = 0;
                } else if (column > this.level.width - 1) {
                  column = this.level.width - 1;
                }

                // This riding branch keeps scanning after a landing instead of returning, and
                // records the respawn point at the column centre, column * 16 + 8.
                if (level.stageInfo[game.stage][3] == 4 && this.level.tiles[column][row][2] == 0 && this.level.tiles[column][row][0] >= 0 && this.level.tiles[column][row][0] <= 7) {
                  if (level.tiles[column][row - 1][2] == 0) {
                    if (this.level.tiles[column][row - 1][0] == -1 || this.level.tiles[column][row - 1][0] >= 8) {
                      if (stats[27] >= 0) {
                        stats[9] = row * 16;
                        accelY = 0;
                        stats[27] = 0;
                      }

                      stats[39] = column * 16 + 8;
                      stats[40] = stats[9];
                      attacking = false;
                      jumpCount = 0;
                    }
                  } else if (this.level.tiles[column][row - 1][2] != 0) {
                    if (stats[27] >= 0) {
                      stats[9] = row * 16;
                      accelY = 0;
                      stats[27] = 0;
                    }

                    stats[39] = column * 16 + 8;
                    stats[40] = stats[9];
                    attacking = false;
                    jumpCount = 0;
                  }
                }
              }
            }
          } else {
            jumpCount = 0;
          }

          return true;
        } else {
          // Floor check: scans rows from just below the earlier feet down to the current feet.
          // Within each row it scans columns from the earlier x toward the current x, so the first
          // crossed tile wins. A landing tile is in the set's floor range with entry [2] at 0, and
          // the tile above it is empty (-1), outside the range, or flagged. Earlier feet 100 and
          // feet 118 scan rows 6 and 7, and a landing in row 7 gives y 112.
          for(row = (stats[48] - 6) / 16 + 1; row <= stats[9] / 16; ++row) {
            if (row >= this.level.height) {
              break;
            }

            // Moving toward larger x, the respawn point is stored 8 pixels left of the landing
            // column; moving the other way, 8 pixels right of it.
            if (stats[8] >= stats[47]) {
              for(column = (stats[47] + 4) / 16; column <= (stats[8] - 4 + stats[10]) / 16; ++column) {
                if (column < 0) {
                  column = 0;
                } else if (column > this.level.width - 1) {
                  column = this.level.width - 1;
                }

                if (level.stageInfo[game.stage][3] == 0) {
                  // Floor ranges per set: 0 to 14 for set 0 (0 to 15 for kind 57), 0 to 7 for sets
                  // 1 and 4, 0 to 10 for set 2, and 0 to 21 plus 24 for set 3. Set 0 records
                  // stoodOnSolid for ids 0 to 6.
                  if (this.level.tiles[column][row][2] == 0 && (stats[0] != 57 && this.level.tiles[column][row][0] >= 0 && this.level.tiles[column][row][0] <= 14 || stats[0] == 57 && this.level.tiles[column][row][0] >= 0 && this.level.tiles[column][row][0] <= 15)) {
                    if (level.tiles[column][row - 1][2] == 0) {
                      if (this.level.tiles[column][row - 1][0] == -1 || this.level.tiles[column][row - 1][0] > 14) {
                        if (this.level.tiles[column][row][0] >= 0 && this.level.tiles[column][row][0] <= 6) {
                          stoodOnSolid = true;
                        } else {
                          stoodOnSolid = false;
                        }

                        // Only a fighter moving down or at rest is snapped to the tile top. A
                        // rising one keeps its position but still records the respawn point and
                        // returns true.
                        if (stats[27] >= 0) {
                          stats[9] = row * 16;
                          accelY = 0;
                          stats[27] = 0;
                        }

                        stats[39] = column * 16 - 8;
                        stats[40] = stats[9];
                        attacking = false;
                        jumpCount = 0;
                        return true;
                      }
                    } else if (this.level.tiles[column][row - 1][2] != 0) {
                      if (this.level.tiles[column][row][0] >= 0 && this.level.tiles[column][row][0] <= 6) {
                        stoodOnSolid = true;
                      } else {
                        stoodOnSolid = false;
                      }

                      if (stats[27] >= 0) {
                        stats[9] = row * 16;
                        accelY = 0;
                        stats[27] = 0;
                      }

                      stats[39] = column * 16 - 8;
                      stats[40] = stats[9];
                      attacking = false;
                      jumpCount = 0;
                      return true;
                    }
                  }
                } else if (level.stageInfo[game.stage][3] == 1) {
                  if (this.level.tiles[column][row][2] == 0 && this.level.tiles[column][row][0] >= 0 && this.level.tiles[column][row][0] <= 7) {
                    if (level.tiles[column][row - 1][2] == 0) {
                      if (this.level.tiles[column][row - 1][0] == -1 || this.level.tiles[column][row - 1][0] > 7) {
                        if (stats[27] >= 0) {
                          stats[9] = row * 16;
                          accelY = 0;
                          stats[27] = 0;
                        }

                        stats[39] = column * 16 - 8;
                        stats[40] = stats[9];
                        attacking = false;
                        jumpCount = 0;
                        return true;
                      }
                    } else if (this.level.tiles[column][row - 1][2] != 0) {
                      if (stats[27] >= 0) {
                        stats[9] = row * 16;
                        accelY = 0;
                        stats[27] = 0;
                      }

                      stats[39] = column * 16 - 8;
                      stats[40] = stats[9];
                      attacking = false;
                      jumpCount = 0;
                      return true;
                    }
                  }
                } else if (level.stageInfo[game.stage][3] == 2) {
                  if (this.level.tiles[column][row][2] == 0 && this.level.tiles[column][row][0] >= 0 && this.level.tiles[column][row][0] <= 10) {
                    if (level.tiles[column][row - 1][2] == 0) {
                      if (this.level.tiles[column][row - 1][0] == -1 || this.level.tiles[column][row - 1][0] > 10) {
                        // Set 2 records stoodOnSpecial from the landing tile's id.
                        if (this.level.tiles[column][row][0] < 2) {
                          this.stoodOnSpecial = true;
                        } else {
                          this.stoodOnSpecial = false;
                        }

                        if (stats[27] >= 0) {
                          stats[9] = row * 16;
                          accelY = 0;
                          stats[27] = 0;
                        }

                        stats[39] = column * 16 - 8;
                        stats[40] = stats[9];
                        attacking = false;
                        jumpCount = 0;
                        return true;
                      }
                    } else if (this.level.tiles[column][row - 1][2] != 0) {
                      if (this.level.tiles[column][row][0] < 8) {
                        this.stoodOnSpecial = true;
                      } else {
                        this.stoodOnSpecial = false;
                      }

                      if (stats[27] >= 0) {
                        stats[9] = row * 16;
                        accelY = 0;
                        stats[27] = 0;
                      }

                      stats[39] = column * 16 - 8;
                      stats[40] = stats[9];
                      attacking = false;
                      jumpCount = 0;
                      return true;
                    }
                  }
                } else if (level.stageInfo[game.stage][3] == 3) {
                  if (this.level.tiles[column][row][2] == 0 && (this.level.tiles[column][row][0] >= 0 && this.level.tiles[column][row][0] <= 21 || this.level.tiles[column][row][0] == 24)) {
                    if (level.tiles[column][row - 1][2] == 0) {
                      if (this.level.tiles[column][row - 1][0] == -1 || this.level.tiles[column][row - 1][0] > 21 && this.level.tiles[column][row - 1][0] < 24) {
                        if (stats[27] >= 0) {
                          stats[9] = row * 16;
                          accelY = 0;
                          stats[27] = 0;
                        }

                        stats[39] = column * 16 - 8;
                        stats[40] = stats[9];
                        attacking = false;
                        jumpCount = 0;
                        return true;
                      }
                    } else if (this.level.tiles[column][row - 1][2] != 0) {
                      if (stats[27] >= 0) {
                        stats[9] = row * 16;
                        accelY = 0;
                        stats[27] = 0;
                      }

                      stats[39] = column * 16 - 8;
                      stats[40] = stats[9];
                      attacking = false;
                      jumpCount = 0;
                      return true;
                    }
                  }
                } else if (level.stageInfo[game.stage][3] == 4 && this.level.tiles[column][row][2] == 0 && this.level.tiles[column][row][0] >= 0 && this.level.tiles[column][row][0] <= 7) {
                  if (level.tiles[column][row - 1][2] == 0) {
                    if (this.level.tiles[column][row - 1][0] == -1 || this.level.tiles[column][row - 1][0] >= 8) {
                      if (stats[27] >= 0) {
                        stats[9] = row * 16;
                        accelY = 0;
                        stats[27] = 0;
                      }

                      stats[39] = column * 16 - 8;
                      stats[40] = stats[9];
                      attacking = false;
                      jumpCount = 0;
                      return true;
                    }
                  } else if (this.level.tiles[column][row - 1][2] != 0) {
                    if (stats[27] >= 0) {
                      stats[9] = row * 16;
                      accelY = 0;
                      stats[27] = 0;
                    }

                    stats[39] = column * 16 - 8;
                    stats[40] = stats[9];
                    attacking = false;
                    jumpCount = 0;
                    return true;
                  }
                }
              }
            } else {
              for(column = (stats[47] - 4 + stats[10]) / 16; column >= (stats[8] + 4) / 16; --column) {
                if (column < 0) {
                  column = 0;
                } else if (column > this.level.width - 1) {
                  column = this.level.width - 1;
                }

                if (level.stageInfo[game.stage][3] == 0) {
                  if (this.level.tiles[column][row][2] == 0 && (stats[0] != 57 && this.level.tiles[column][row][0] >= 0 && this.level.tiles[column][row][0] <= 14 || stats[0] == 57 && this.level.tiles[column][row][0] >= 0 && this.level.tiles[column][row][0] <= 15)) {
                    if (level.tiles[column][row - 1][2] == 0) {
                      if (this.level.tiles[column][row - 1][0] == -1 || this.level.tiles[column][row - 1][0] > 14) {
                        if (this.level.tiles[column][row][0] >= 0 && this.level.tiles[column][row][0] <= 6) {
                          stoodOnSolid = true;
                        } else {
                          stoodOnSolid = false;
                        }

                        if (stats[27] >= 0) {
                          stats[9] = row * 16;
                          accelY = 0;
                          stats[27] = 0;
                        }

                        stats[39] = column * 16 + 8;
                        stats[40] = stats[9];
                        attacking = false;
                        jumpCount = 0;
                        return true;
                      }
                    } else if (this.level.tiles[column][row - 1][2] != 0) {
                      if (this.level.tiles[column][row][0] >= 0 && this.level.tiles[column][row][0] <= 6) {
                        stoodOnSolid = true;
                      } else {
                        stoodOnSolid = false;
                      }

                      if (stats[27] >= 0) {
                        stats[9] = row * 16;
                        accelY = 0;
                        stats[27] = 0;
                      }

                      stats[39] = column * 16 + 8;
                      stats[40] = stats[9];
                      attacking = false;
                      jumpCount = 0;
                      return true;
                    }
                  }
                } else if (level.stageInfo[game.stage][3] == 1) {
                  if (this.level.tiles[column][row][2] == 0 && this.level.tiles[column][row][0] >= 0 && this.level.tiles[column][row][0] <= 7) {
                    if (level.tiles[column][row - 1][2] == 0) {
                      if (this.level.tiles[column][row - 1][0] == -1 || this.level.tiles[column][row - 1][0] > 7) {
                        if (stats[27] >= 0) {
                          stats[9] = row * 16;
                          accelY = 0;
                          stats[27] = 0;
                        }

                        stats[39] = column * 16 + 8;
                        stats[40] = stats[9];
                        attacking = false;
                        jumpCount = 0;
                        return true;
                      }
                    } else if (this.level.tiles[column][row - 1][2] != 0) {
                      if (stats[27] >= 0) {
                        stats[9] = row * 16;
                        accelY = 0;
                        stats[27] = 0;
                      }

                      stats[39] = column * 16 + 8;
                      stats[40] = stats[9];
                      attacking = false;
                      jumpCount = 0;
                      return true;
                    }
                  }
                } else if (level.stageInfo[game.stage][3] == 2) {
                  if (this.level.tiles[column][row][2] == 0 && this.level.tiles[column][row][0] >= 0 && this.level.tiles[column][row][0] <= 10) {
                    if (level.tiles[column][row - 1][2] == 0) {
                      if (this.level.tiles[column][row - 1][0] == -1 || this.level.tiles[column][row - 1][0] > 10) {
                        if (this.level.tiles[column][row][0] < 2) {
                          this.stoodOnSpecial = true;
                        } else {
                          this.stoodOnSpecial = false;
                        }

                        if (stats[27] >= 0) {
                          stats[9] = row * 16;
                          accelY = 0;
                          stats[27] = 0;
                        }

                        stats[39] = column * 16 + 8;
                        stats[40] = stats[9];
                        attacking = false;
                        jumpCount = 0;
                        return true;
                      }
                    } else if (this.level.tiles[column][row - 1][2] != 0) {
                      if (this.level.tiles[column][row][0] < 8) {
                        this.stoodOnSpecial = true;
                      } else {
                        this.stoodOnSpecial = false;
                      }

                      if (stats[27] >= 0) {
                        stats[9] = row * 16;
                        accelY = 0;
                        stats[27] = 0;
                      }

                      stats[39] = column * 16 + 8;
                      stats[40] = stats[9];
                      attacking = false;
                      jumpCount = 0;
                      return true;
                    }
                  }
                } else if (level.stageInfo[game.stage][3] == 3) {
                  if (this.level.tiles[column][row][2] == 0 && (this.level.tiles[column][row][0] >= 0 && this.level.tiles[column][row][0] <= 21 || this.level.tiles[column][row][0] == 24)) {
                    if (level.tiles[column][row - 1][2] == 0) {
                      if (this.level.tiles[column][row - 1][0] == -1 || this.level.tiles[column][row - 1][0] > 21 && this.level.tiles[column][row - 1][0] < 24) {
                        if (stats[27] >= 0) {
                          stats[9] = row * 16;
                          accelY = 0;
                          stats[27] = 0;
                        }

                        stats[39] = column * 16 + 8;
                        stats[40] = stats[9];
                        attacking = false;
                        jumpCount = 0;
                        return true;
                      }
                    } else if (this.level.tiles[column][row - 1][2] != 0) {
                      if (stats[27] >= 0) {
                        stats[9] = row * 16;
                        accelY = 0;
                        stats[27] = 0;
                      }

                      stats[39] = column * 16 + 8;
                      stats[40] = stats[9];
                      attacking = false;
                      jumpCount = 0;
                      return true;
                    }
                  }
                } else if (level.stageInfo[game.stage][3] == 4 && this.level.tiles[column][row][2] == 0 && this.level.tiles[column][row][0] >= 0 && this.level.tiles[column][row][0] <= 7) {
                  if (level.tiles[column][row - 1][2] == 0) {
                    if (this.level.tiles[column][row - 1][0] == -1 || this.level.tiles[column][row - 1][0] >= 8) {
                      if (stats[27] >= 0) {
                        stats[9] = row * 16;
                        accelY = 0;
                        stats[27] = 0;
                      }

                      stats[39] = column * 16 + 8;
                      stats[40] = stats[9];
                      attacking = false;
                      jumpCount = 0;
                      return true;
                    }
                  } else if (this.level.tiles[column][row - 1][2] != 0) {
                    if (stats[27] >= 0) {
                      stats[9] = row * 16;
                      accelY = 0;
                      stats[27] = 0;
                    }

                    stats[39] = column * 16 + 8;
                    stats[40] = stats[9];
                    attacking = false;
                    jumpCount = 0;
                    return true;
                  }
                }
              }
            }
          }
        }
      } else if (facing == 0) {
        // Left side: when moving toward smaller x, scans x tiles from the earlier x down to the
        // current x. A blocking tile puts x at that tile's right edge, (row + 1) * 16. Speed stops
        // unless the state is 20, 29 or 30 or attacking holds. A tile whose overlay id equals a
        // nonzero avoidTile is skipped.
        if (stats[47] >= stats[8]) {
          for(row = (stats[47] + 1) / 16; row >= 0 && row >= stats[8] / 16; --row) {
            if (row < 0) {
              row = 0;
            } else if (row > this.level.width - 1) {
              row = this.level.width - 1;
            }

            // With the earlier y at or below the current y, rows are scanned from the feet upward;
            // otherwise from the head downward.
            if (stats[48] >= stats[9]) {
              for(k = (stats[9] - 4) / 16; k >= (stats[9] - stats[11] + 5) / 16; --k) {
                if (k < this.level.height) {
                  if (level.stageInfo[game.stage][3] == 0) {
                    if (this.level.tiles[row][k][2] != 0 || this.level.tiles[row][k][0] < 4 || this.level.tiles[row][k][0] > 14 || this.avoidTile != 0 && this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] == this.avoidTile) {
                      continue;
                    }

                    stats[8] = (row + 1) * 16;
                    if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                      stats[26] = 0;
                      accelX = 0;
                    }

                    return true;
                  }

                  if (level.stageInfo[game.stage][3] == 2) {
                    if (this.level.tiles[row][k][2] != 0 || this.level.tiles[row][k][0] < 0 || this.level.tiles[row][k][0] > 8 || this.avoidTile != 0 && this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] == this.avoidTile) {
                      continue;
                    }

                    stats[8] = (row + 1) * 16;
                    if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                      stats[26] = 0;
                      accelX = 0;
                    }

                    return true;
                  }

                  if (level.stageInfo[game.stage][3] == 3) {
                    if (this.level.tiles[row][k][2] == 0 && (this.level.tiles[row][k][0] >= 15 && this.level.tiles[row][k][0] <= 21 || this.level.tiles[row][k][0] == 24) && (this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] != this.avoidTile)) {
                      stats[8] = (row + 1) * 16;
                      if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                        stats[26] = 0;
                        accelX = 0;
                      }

                      return true;
                    }
                    continue;
                  }

                  if (level.stageInfo[game.stage][3] == 4 && this.level.tiles[row][k][2] == 0 && this.level.tiles[row][k][0] >= 3 && this.level.tiles[row][k][0] <= 7 && (this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] != this.avoidTile)) {
                    stats[8] = (row + 1) * 16;
                    if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                      stats[26] = 0;
                      accelX = 0;
                    }

                    return true;
                  }
                }
              }
            } else {
              for(k = (stats[9] - stats[11] + 4) / 16; k <= (stats[9] - 4) / 16; ++k) {
                if (k < this.level.height) {
                  if (level.stageInfo[game.stage][3] == 0) {
                    if (this.level.tiles[row][k][2] != 0 || this.level.tiles[row][k][0] < 4 || this.level.tiles[row][k][0] > 14 || this.avoidTile != 0 && this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] == this.avoidTile) {
                      continue;
                    }

                    stats[8] = (row + 1) * 16;
                    if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                      stats[26] = 0;
                      accelX = 0;
                    }

                    return true;
                  }

                  if (level.stageInfo[game.stage][3] == 2) {
                    if (this.level.tiles[row][k][2] == 0 && this.level.tiles[row][k][0] >= 0 && this.level.tiles[row][k][0] <= 8 && (this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] != this.avoidTile)) {
                      stats[8] = (row + 1) * 16;
                      if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                        stats[26] = 0;
                        accelX = 0;
                      }

                      return true;
                    }
                    continue;
                  }

                  if (level.stageInfo[game.stage][3] == 3) {
                    if (this.level.tiles[row][k][2] == 0 && (this.level.tiles[row][k][0] >= 15 && this.level.tiles[row][k][0] <= 21 || this.level.tiles[row][k][0] == 24) && (this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] != this.avoidTile)) {
                      stats[8] = (row + 1) * 16;
                      if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                        stats[26] = 0;
                        accelX = 0;
                      }

                      return true;
                    }
                    continue;
                  }

                  if (level.stageInfo[game.stage][3] == 4 && this.level.tiles[row][k][2] == 0 && this.level.tiles[row][k][0] >= 3 && this.level.tiles[row][k][0] <= 7 && (this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] != this.avoidTile)) {
                    stats[8] = (row + 1) * 16;
                    if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                      stats[26] = 0;
                      accelX = 0;
                    }

                    return true;
                  }
                }
              }
            }
          }

          // Past the left edge x is held at 2, and only kinds other than 0 report it as a hit.
          if (stats[8] < 2) {
            stats[8] = 2;
            if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30) {
              stats[26] = 0;
              accelX = 0;
            }

            if (stats[0] != 0) {
              return true;
            }
          }
        } else {
          // Moving toward larger x while facing 0, the right edge is checked instead, and x
          // becomes the tile's left edge minus the width. Kind 57 on set 0 tests the tile one row
          // above instead.
          for(row = (stats[47] + stats[10] - 1) / 16; row < this.level.tiles.length && row <= (stats[8] + stats[10] - 1) / 16; ++row) {
            if (row < 0) {
              row = 0;
            } else if (row > this.level.width - 1) {
              row = this.level.width - 1;
            }

            if (stats[48] >= stats[9]) {
              for(k = (stats[9] - 4) / 16; k >= (stats[9] - stats[11] + 5) / 16; --k) {
                if (k < this.level.height) {
                  if (level.stageInfo[game.stage][3] == 0) {
                    if (stats[0] == 57) {
                      if (this.level.tiles[row][k - 1][2] == 0 && this.level.tiles[row][k - 1][0] >= 4 && this.level.tiles[row][k - 1][0] <= 14) {
                        stats[8] = row * 16 - stats[10];
                        stats[26] = 0;
                        accelX = 0;
                        return true;
                      }
                      continue;
                    }

                    if (this.level.tiles[row][k][2] != 0 || this.level.tiles[row][k][0] < 4 || this.level.tiles[row][k][0] > 14 || this.avoidTile != 0 && this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] == this.avoidTile) {
                      continue;
                    }

                    stats[8] = row * 16 - stats[10];
                    if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                      stats[26] = 0;
                      accelX = 0;
                    }

                    return true;
                  }

                  if (level.stageInfo[game.stage][3] == 2) {
                    if (this.level.tiles[row][k][2] != 0 || this.level.tiles[row][k][0] < 0 || this.level.tiles[row][k][0] > 8 || this.avoidTile != 0 && this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] == this.avoidTile) {
                      continue;
                    }

                    stats[8] = row * 16 - stats[10];
                    if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                      stats[26] = 0;
                      accelX = 0;
                    }

                    return true;
                  }

                  if (level.stageInfo[game.stage][3] == 3) {
                    if (this.level.tiles[row][k][2] == 0 && (this.level.tiles[row][k][0] >= 15 && this.level.tiles[row][k][0] <= 21 || this.level.tiles[row][k][0] == 24) && (this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] != this.avoidTile)) {
                      stats[8] = row * 16 - stats[10];
                      if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                        stats[26] = 0;
                        accelX = 0;
                      }

                      return true;
                    }
                    continue;
                  }

                  if (level.stageInfo[game.stage][3] == 4 && this.level.tiles[row][k][2] == 0 && this.level.tiles[row][k][0] >= 3 && this.level.tiles[row][k][0] <= 7 && (this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] != this.avoidTile)) {
                    stats[8] = row * 16 - stats[10];
                    if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                      stats[26] = 0;
                      accelX = 0;
                    }

                    return true;
                  }
                }
              }
            } else {
              for(k = (stats[9] - stats[11] + 4) / 16; k <= (stats[9] - 4) / 16 && k < this.level.height; ++k) {
                if (level.stageInfo[game.stage][3] == 0) {
                  if (this.level.tiles[row][k][2] != 0 || this.level.tiles[row][k][0] < 4 || this.level.tiles[row][k][0] > 14 || this.avoidTile != 0 && this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] == this.avoidTile) {
                    continue;
                  }

                  stats[8] = row * 16 - stats[10];
                  if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                    stats[26] = 0;
                    accelX = 0;
                  }

                  return true;
                }

                if (level.stageInfo[game.stage][3] == 2) {
                  if (this.level.tiles[row][k][2] != 0 || this.level.tiles[row][k][0] < 0 || this.level.tiles[row][k][0] > 8 || this.avoidTile != 0 && this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] == this.avoidTile) {
                    continue;
                  }

                  stats[8] = row * 16 - stats[10];
                  if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                    stats[26] = 0;
                    accelX = 0;
                  }

                  return true;
                }

                if (level.stageInfo[game.stage][3] == 3) {
                  if (this.level.tiles[row][k][2] == 0 && (this.level.tiles[row][k][0] >= 15 && this.level.tiles[row][k][0] <= 21 || this.level.tiles[row][k][0] == 24) && (this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] != this.avoidTile)) {
                    stats[8] = row * 16 - stats[10];
                    if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                      stats[26] = 0;
                      accelX = 0;
                    }

                    return true;
                  }
                  continue;
                }

                if (level.stageInfo[game.stage][3] == 4 && this.level.tiles[row][k][2] == 0 && this.level.tiles[row][k][0] >= 3 && this.level.tiles[row][k][0] <= 7 && (this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] != this.avoidTile)) {
                  stats[8] = row * 16 - stats[10];
                  if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                    stats[26] = 0;
                    accelX = 0;
                  }

                  return true;
                }
              }
            }
          }

          // The right edge keeps 2 pixels from the level's end.
          if (stats[8] + stats[10] + 2 > this.level.width * 16) {
            stats[8] = this.level.width * 16 - 2 - stats[10];
            if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30) {
              stats[26] = 0;
              accelX = 0;
            }
          }
        }
      } else if (facing == 1) {
        // Right side mirrors the left side: moving toward larger x it checks the right edge,
        // otherwise the left edge.
        if (stats[8] >= stats[47]) {
          for(row = (stats[47] + stats[10] - 1) / 16; row < this.level.tiles.length && row <= (stats[8] + stats[10]) / 16; ++row) {
            if (row < 0) {
              row = 0;
            } else if (row > this.level.width - 1) {
              row = this.level.width - 1;
            }

            if (stats[48] >= stats[9]) {
              for(k = (stats[9] - 4) / 16; k >= (stats[9] - stats[11] + 5) / 16; --k) {
                if (k < this.level.height) {
                  if (level.stageInfo[game.stage][3] == 0) {
                    if (this.level.tiles[row][k][2] != 0 || this.level.tiles[row][k][0] < 4 || this.level.tiles[row][k][0] > 14 || this.avoidTile != 0 && this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] == this.avoidTile) {
                      continue;
                    }

                    stats[8] = row * 16 - stats[10];
                    if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                      stats[26] = 0;
                      accelX = 0;
                    }

                    return true;
                  }

                  if (level.stageInfo[game.stage][3] == 2) {
                    if (this.level.tiles[row][k][2] != 0 || this.level.tiles[row][k][0] < 0 || this.level.tiles[row][k][0] > 8 || this.avoidTile != 0 && this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] == this.avoidTile) {
                      continue;
                    }

                    stats[8] = row * 16 - stats[10];
                    if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                      stats[26] = 0;
                      accelX = 0;
                    }

                    return true;
                  }

                  if (level.stageInfo[game.stage][3] == 3) {
                    if (this.level.tiles[row][k][2] == 0 && (this.level.tiles[row][k][0] >= 15 && this.level.tiles[row][k][0] <= 21 || this.level.tiles[row][k][0] == 24) && (this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] != this.avoidTile)) {
                      stats[8] = row * 16 - stats[10];
                      if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                        stats[26] = 0;
                        accelX = 0;
                      }

                      return true;
                    }
                    continue;
                  }

                  if (level.stageInfo[game.stage][3] == 4 && this.level.tiles[row][k][2] == 0 && this.level.tiles[row][k][0] >= 3 && this.level.tiles[row][k][0] <= 7 && (this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] != this.avoidTile)) {
                    stats[8] = row * 16 - stats[10];
                    if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                      stats[26] = 0;
                      accelX = 0;
                    }

                    return true;
                  }
                }
              }
            } else {
              for(k = (stats[9] - stats[11] + 4) / 16; k <= (stats[9] - 4) / 16; ++k) {
                if (k < this.level.height) {
                  if (level.stageInfo[game.stage][3] == 0) {
                    if (this.level.tiles[row][k][2] != 0 || this.level.tiles[row][k][0] < 4 || this.level.tiles[row][k][0] > 14 || this.avoidTile != 0 && this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] == this.avoidTile) {
                      continue;
                    }

                    stats[8] = row * 16 - stats[10];
                    if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                      stats[26] = 0;
                      accelX = 0;
                    }

                    return true;
                  }

                  if (level.stageInfo[game.stage][3] == 2) {
                    if (this.level.tiles[row][k][2] != 0 || this.level.tiles[row][k][0] < 0 || this.level.tiles[row][k][0] > 8 || this.avoidTile != 0 && this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] == this.avoidTile) {
                      continue;
                    }

                    stats[8] = row * 16 - stats[10];
                    if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                      stats[26] = 0;
                      accelX = 0;
                    }

                    return true;
                  }

                  if (level.stageInfo[game.stage][3] == 3) {
                    if (this.level.tiles[row][k][2] == 0 && (this.level.tiles[row][k][0] >= 15 && this.level.tiles[row][k][0] <= 21 || this.level.tiles[row][k][0] == 24) && (this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] != this.avoidTile)) {
                      stats[8] = row * 16 - stats[10];
                      if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                        stats[26] = 0;
                        accelX = 0;
                      }

                      return true;
                    }
                    continue;
                  }

                  if (level.stageInfo[game.stage][3] == 4 && this.level.tiles[row][k][2] == 0 && this.level.tiles[row][k][0] >= 3 && this.level.tiles[row][k][0] <= 7 && (this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] != this.avoidTile)) {
                    stats[8] = row * 16 - stats[10];
                    if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                      stats[26] = 0;
                      accelX = 0;
                    }

                    return true;
                  }
                }
              }
            }
          }

          // Kinds other than 0 report the right limit as a hit, the mirror of the facing 0 case.
          if (stats[8] + stats[10] + 2 > this.level.width * 16) {
            stats[8] = this.level.width * 16 - 2 - stats[10];
            if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30) {
              stats[26] = 0;
              accelX = 0;
            }

            if (stats[0] != 0) {
              return true;
            }
          }
        } else {
          for(row = (stats[47] + 1) / 16; row >= 0 && row >= stats[8] / 16; --row) {
            if (row < 0) {
              row = 0;
            } else if (row > this.level.width - 1) {
              row = this.level.width - 1;
            }

            if (stats[48] >= stats[9]) {
              for(k = (stats[9] - 4) / 16; k >= (stats[9] - stats[11] + 5) / 16; --k) {
                if (k < this.level.height) {
                  if (level.stageInfo[game.stage][3] == 0) {
                    if (this.level.tiles[row][k][2] != 0 || this.level.tiles[row][k][0] < 4 || this.level.tiles[row][k][0] > 14 || this.avoidTile != 0 && this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] == this.avoidTile) {
                      continue;
                    }

                    stats[8] = (row + 1) * 16;
                    if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                      stats[26] = 0;
                      accelX = 0;
                    }

                    return true;
                  }

                  if (level.stageInfo[game.stage][3] == 2) {
                    if (this.level.tiles[row][k][2] != 0 || this.level.tiles[row][k][0] < 0 || this.level.tiles[row][k][0] > 8 || this.avoidTile != 0 && this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] == this.avoidTile) {
                      continue;
                    }

                    stats[8] = (row + 1) * 16;
                    if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                      stats[26] = 0;
                      accelX = 0;
                    }

                    return true;
                  }

                  if (level.stageInfo[game.stage][3] == 3) {
                    if (this.level.tiles[row][k][2] == 0 && (this.level.tiles[row][k][0] >= 15 && this.level.tiles[row][k][0] <= 21 || this.level.tiles[row][k][0] == 24) && (this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] != this.avoidTile)) {
                      stats[8] = (row + 1) * 16;
                      if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking && !attacking) {
                        stats[26] = 0;
                        accelX = 0;
                      }

                      return true;
                    }
                    continue;
                  }

                  if (level.stageInfo[game.stage][3] == 4 && this.level.tiles[row][k][2] == 0 && this.level.tiles[row][k][0] >= 3 && this.level.tiles[row][k][0] <= 7 && (this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] != this.avoidTile)) {
                    stats[8] = (row + 1) * 16;
                    if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                      stats[26] = 0;
                      accelX = 0;
                    }

                    return true;
                  }
                }
              }
            } else {
              for(k = (stats[9] - stats[11] + 4) / 16; k <= (stats[9] - 4) / 16; ++k) {
                if (k < this.level.height) {
                  if (level.stageInfo[game.stage][3] == 0) {
                    if (this.level.tiles[row][k][2] != 0 || this.level.tiles[row][k][0] < 4 || this.level.tiles[row][k][0] > 14 || this.avoidTile != 0 && this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] == this.avoidTile) {
                      continue;
                    }

                    stats[8] = (row + 1) * 16;
                    if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                      stats[26] = 0;
                      accelX = 0;
                    }

                    return true;
                  }

                  if (level.stageInfo[game.stage][3] == 2) {
                    if (this.level.tiles[row][k][2] != 0 || this.level.tiles[row][k][0] < 0 || this.level.tiles[row][k][0] > 8 || this.avoidTile != 0 && this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] == this.avoidTile) {
                      continue;
                    }

                    stats[8] = (row + 1) * 16;
                    if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                      stats[26] = 0;
                      accelX = 0;
                    }

                    return true;
                  }

                  if (level.stageInfo[game.stage][3] == 3) {
                    if (this.level.tiles[row][k][2] == 0 && (this.level.tiles[row][k][0] >= 15 && this.level.tiles[row][k][0] <= 21 || this.level.tiles[row][k][0] == 24) && (this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] != this.avoidTile)) {
                      stats[8] = (row + 1) * 16;
                      if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                        stats[26] = 0;
                        accelX = 0;
                      }

                      return true;
                    }
                    continue;
                  }

                  if (level.stageInfo[game.stage][3] == 4 && this.level.tiles[row][k][2] == 0 && this.level.tiles[row][k][0] >= 3 && this.level.tiles[row][k][0] <= 7 && (this.avoidTile == 0 || this.avoidTile != 0 && this.level.overlay[row][k][0] != this.avoidTile)) {
                    stats[8] = (row + 1) * 16;
                    if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30 && !attacking) {
                      stats[26] = 0;
                      accelX = 0;
                    }

                    return true;
                  }
                }
              }
            }
          }

          if (stats[8] < 2) {
            stats[8] = 2;
            if (stats[1] != 20 && stats[1] != 29 && stats[1] != 30) {
              stats[26] = 0;
              accelX = 0;
            }
          }
        }
      }
    }

    // Dropping out the bottom costs a kind 0 fighter 10 of stats[3], starts stats[32] at 25 if any
    // remains, and returns it to the respawn point. Other kinds enter state 14.
    if ((stats[9] - stats[11]) / 16 >= this.level.height) {
      if (stats[0] == 0) {
        stats[3] -= 10;
        if (stats[3] > 0) {
          stats[32] = 25;
        }

        stats[8] = stats[39];
        stats[9] = stats[40];
        stats[47] = stats[39];
        stats[48] = stats[40];
      } else {
        stats[1] = 14;
      }
    }

    // Kinds 0, 21, 22 and 24 stay inside the camera's minX and right margin. Kinds other than 0
    // report the clamp only on the side they face.
    if (stats[0] == 0 || stats[0] == 21 || stats[0] == 22 || stats[0] == 24) {
      if (stats[8] < game.scrollCamera.minX) {
        stats[8] = game.scrollCamera.minX;
        if (stats[0] != 0 && stats[2] == 0) {
          return true;
        }
      } else if (stats[8] + stats[10] > this.level.width * 16 - game.scrollCamera.marginRight) {
        stats[8] = this.level.width * 16 - game.scrollCamera.marginRight - stats[10];
        if (stats[0] != 0 && stats[2] == 1) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Reports whether the other fighter's box 0 overlaps this fighter's box 1, both mirrored by
   * facing. The x test passes when the other's left edge lies within this box or this box's left
   * edge lies within the other's, which covers every overlap. A hit records the other's facing in
   * savedDirection for the knockback states.
   */
  public final boolean checkHit(Fighter other) {
    if (other.stats[1] != 14 && other.stats[1] != 18 && (other.hitboxes[other.stats[31]][0][0] != 0 || other.hitboxes[other.stats[31]][0][1] != 0 || other.hitboxes[other.stats[31]][0][2] != 0 || other.hitboxes[other.stats[31]][0][3] != 0) && (stats[8] + this.hitboxes[this.stats[31]][1][2] + stats[2] * (stats[10] - this.hitboxes[this.stats[31]][1][0] - this.hitboxes[this.stats[31]][1][2]) >= other.stats[8] + other.hitboxes[other.stats[31]][0][0] + other.stats[2] * (other.stats[10] - other.hitboxes[other.stats[31]][0][0] - other.hitboxes[other.stats[31]][0][2]) && stats[8] + this.hitboxes[this.stats[31]][1][0] + stats[2] * (stats[10] - this.hitboxes[this.stats[31]][1][0] - this.hitboxes[this.stats[31]][1][2]) <= other.stats[8] + other.hitboxes[other.stats[31]][0][0] + other.stats[2] * (other.stats[10] - other.hitboxes[other.stats[31]][0][0] - other.hitboxes[other.stats[31]][0][2]) || stats[8] + this.hitboxes[this.stats[31]][1][0] + stats[2] * (stats[10] - this.hitboxes[this.stats[31]][1][0] - this.hitboxes[this.stats[31]][1][2]) <= other.stats[8] + other.hitboxes[other.stats[31]][0][2] + other.stats[2] * (other.stats[10] - other.hitboxes[other.stats[31]][0][0] - other.hitboxes[other.stats[31]][0][2]) && stats[8] + this.hitboxes[this.stats[31]][1][0] + stats[2] * (stats[10] - this.hitboxes[this.stats[31]][1][0] - this.hitboxes[this.stats[31]][1][2]) >= other.stats[8] + other.hitboxes[other.stats[31]][0][0] + other.stats[2] * (other.stats[10] - other.hitboxes[other.stats[31]][0][0] - other.hitboxes[other.stats[31]][0][2])) && stats[9] + this.hitboxes[this.stats[31]][1][1] <= other.stats[9] + other.hitboxes[other.stats[31]][0][3] && stats[9] + this.hitboxes[this.stats[31]][1][3] >= other.stats[9] + other.hitboxes[other.stats[31]][0][1]) {
      this.savedDirection = other.stats[2];
      return true;
    } else {
      return false;
    }
  }

  public final boolean resolveFighterContact(Fighter other, int collisionMode) {
    // With inCombat set, the player counts as standing in mode 3 with no position change.
    if (other.stats[0] == 0 && game.spriteController.inCombat && collisionMode == 3) {
      return true;
    } else {
      if (other.stats[1] != 14 && other.stats[1] != 18 && (other.hitboxes[other.stats[31]][1][0] != 0 || other.hitboxes[other.stats[31]][1][1] != 0 || other.hitboxes[other.stats[31]][1][2] != 0 || other.hitboxes[other.stats[31]][1][3] != 0)) {
        if (collisionMode == 2) {
          if (other.stats[0] != 27) {
            // Mode 2: when the top is inside the other's box and the feet are below its bottom,
            // the top is put at that bottom and vertical speed is cleared, except for kind 31.
            if (stats[8] + stats[10] - 4 >= other.stats[8] + other.hitboxes[other.stats[31]][1][0] + other.stats[2] * (other.stats[10] - other.hitboxes[other.stats[31]][1][0] - other.hitboxes[other.stats[31]][1][2]) && stats[8] + 2 <= other.stats[8] + other.hitboxes[other.stats[31]][1][2] + other.stats[2] * (other.stats[10] - other.hitboxes[other.stats[31]][1][0] - other.hitboxes[other.stats[31]][1][2]) && stats[9] - stats[11] < other.stats[9] + other.hitboxes[other.stats[31]][1][3] && stats[9] > other.stats[9] + other.hitboxes[other.stats[31]][1][3]) {
              if (stats[0] != 31) {
                stats[9] = other.stats[9] + other.hitboxes[other.stats[31]][1][3] + stats[11];
                stats[27] = 0;
              }

              return true;
            }
          } else if (stats[8] + stats[10] - 4 >= other.stats[8] + other.hitboxes[other.stats[31]][1][0] + other.stats[2] * (other.stats[10] - other.hitboxes[other.stats[31]][1][0] - other.hitboxes[other.stats[31]][1][2]) && stats[8] + 2 <= other.stats[8] + other.hitboxes[other.stats[31]][1][2] + other.stats[2] * (other.stats[10] - other.hitboxes[other.stats[31]][1][0] - other.hitboxes[other.stats[31]][1][2]) && stats[9] - stats[11] + 2 < other.stats[9] + other.hitboxes[other.stats[31]][1][3] && stats[9] > other.stats[9] + other.hitboxes[other.stats[31]][1][1]) {
            // Under kind 27 the rise is only slowed to -2 rather than stopped.
            if (stats[27] < -2) {
              stats[27] = -2;
            }

            return true;
          }
        } else if (collisionMode == 3) {
          if (stats[0] == 0 && other.stats[0] == 27) {
            if (stats[8] + stats[10] - 4 > other.stats[8] + other.hitboxes[other.stats[31]][1][0] + other.stats[2] * (other.stats[10] - other.hitboxes[other.stats[31]][1][0] - other.hitboxes[other.stats[31]][1][2]) && stats[8] + 4 < other.stats[8] + other.hitboxes[other.stats[31]][1][2] + other.stats[2] * (other.stats[10] - other.hitboxes[other.stats[31]][1][0] - other.hitboxes[other.stats[31]][1][2]) && stats[9] >= other.stats[9] + other.hitboxes[other.stats[31]][1][1] && stats[9] < other.stats[9] + other.hitboxes[other.stats[31]][1][3]) {
              // A kind 0 fighter already below the kind 27 top, on both the earlier and the
              // current y, gets a sink speed of 1 instead of being lifted. Otherwise it is set on
              // the top.
              if (stats[48] + 1 > other.stats[9] + other.hitboxes[other.stats[31]][1][1] && stats[9] + 1 > other.stats[9] + other.hitboxes[other.stats[31]][1][1]) {
                stats[27] = 1;
              } else {
                stats[9] = other.stats[9] + other.hitboxes[other.stats[31]][1][1];
                stats[27] = 0;
                attacking = false;
              }

              accelY = 0;
              stoodOnSolid = false;
              stoodOnSpecial = false;
              jumpCount = 0;
              return true;
            }
          } else if (stats[8] + stats[10] - 4 > other.stats[8] + other.hitboxes[other.stats[31]][1][0] + other.stats[2] * (other.stats[10] - other.hitboxes[other.stats[31]][1][0] - other.hitboxes[other.stats[31]][1][2]) && stats[8] + 4 < other.stats[8] + other.hitboxes[other.stats[31]][1][2] + other.stats[2] * (other.stats[10] - other.hitboxes[other.stats[31]][1][0] - other.hitboxes[other.stats[31]][1][2]) && stats[9] >= other.stats[9] + other.hitboxes[other.stats[31]][1][1] && (stats[48] - 4 <= other.stats[48] + other.hitboxes[other.stats[34]][1][1] || stats[48] - 4 <= other.stats[9] + other.hitboxes[other.stats[31]][1][1])) {
            // Landing on other kinds puts the feet on the box top unless this is kind 31. The
            // earlier-y test accepts feet that started at most 4 pixels below the top.
            if (stats[0] != 31) {
              stats[9] = other.stats[9] + other.hitboxes[other.stats[31]][1][1];
              accelY = 0;
            }

            stats[27] = 0;
            stoodOnSolid = false;
            stoodOnSpecial = false;
            attacking = false;
            jumpCount = 0;
            return true;
          }
        } else if (collisionMode == 0) {
          // Mode 0, first test: the earlier right edge was right of the other's right side and the
          // left edge is now at or inside it, so x is pushed out to that right side.
          if (stats[47] + stats[10] - 2 > other.stats[8] + other.hitboxes[other.stats[31]][1][2] + other.stats[2] * (other.stats[10] - other.hitboxes[other.stats[31]][1][0] - other.hitboxes[other.stats[31]][1][2]) && stats[8] <= other.stats[8] + other.hitboxes[other.stats[31]][1][2] + other.stats[2] * (other.stats[10] - other.hitboxes[other.stats[31]][1][0] - other.hitboxes[other.stats[31]][1][2]) && stats[9] - 2 >= other.stats[9] + other.hitboxes[other.stats[31]][1][1] && stats[9] - stats[11] + 4 <= other.stats[9] + other.hitboxes[other.stats[31]][1][3]) {
            // Against kind 27, a fighter already well below the top only loses forward speed,
            // while one that is still moving is set on the top.
            if (other.stats[0] == 27) {
              if (stats[48] - 4 > other.stats[9] + other.hitboxes[other.stats[31]][1][1] && stats[9] - 4 > other.stats[9] + other.hitboxes[other.stats[31]][1][1]) {
                stats[26] = 0;
              } else if (stats[26] != 0) {
                stats[9] = other.stats[9] + other.hitboxes[other.stats[31]][1][1];
                stats[27] = 0;
                attacking = false;
              }
            } else {
              if (stats[1] != 31 && !attacking) {
                stats[26] = 0;
              }

              if (stats[0] != 31) {
                stats[8] = other.stats[8] + other.hitboxes[other.stats[31]][1][2];
              }
            }

            return true;
          }

          // Second test: the other's right side was ahead of the earlier right edge and the right
          // edge now overlaps its left side. x is placed left of it, leaving 3 pixels of overlap.
          if (stats[47] + stats[10] - 4 < other.stats[8] + other.hitboxes[other.stats[31]][1][2] + other.stats[2] * (other.stats[10] - other.hitboxes[other.stats[31]][1][0] - other.hitboxes[other.stats[31]][1][2]) && stats[8] + stats[10] - 3 > other.stats[8] + other.hitboxes[other.stats[31]][1][0] + other.stats[2] * (other.stats[10] - other.hitboxes[other.stats[31]][1][0] - other.hitboxes[other.stats[31]][1][2]) && stats[9] - 2 >= other.stats[9] + other.hitboxes[other.stats[31]][1][1] && stats[9] - stats[11] + 4 <= other.stats[9] + other.hitboxes[other.stats[31]][1][3]) {
            if (other.stats[0] == 27) {
              if (stats[48] - 4 > other.stats[9] + other.hitboxes[other.stats[31]][1][1] && stats[9] - 4 > other.stats[9] + other.hitboxes[other.stats[31]][1][1]) {
                stats[26] = 0;
              } else if (stats[26] != 0) {
                stats[9] = other.stats[9] + other.hitboxes[other.stats[31]][1][1];
                stats[27] = 0;
                attacking = false;
              }
            } else {
              if (stats[1] != 31 && !attacking) {
                stats[26] = 0;
              }

              if (stats[0] != 31) {
                stats[8] = other.stats[8] + other.hitboxes[other.stats[31]][1][0] - stats[10] + 3;
              }
            }

            return true;
          }
        } else if (collisionMode == 1) {
          // Mode 1 runs the same two pushes in the opposite order.
          if (stats[47] < other.stats[8] + other.hitboxes[other.stats[31]][1][0] + other.stats[2] * (other.stats[10] - other.hitboxes[other.stats[31]][1][0] - other.hitboxes[other.stats[31]][1][2]) && stats[8] + stats[10] - 4 >= other.stats[8] + other.hitboxes[other.stats[31]][1][0] + other.stats[2] * (other.stats[10] - other.hitboxes[other.stats[31]][1][0] - other.hitboxes[other.stats[31]][1][2]) && stats[9] - 2 >= other.stats[9] + other.hitboxes[other.stats[31]][1][1] && stats[9] - stats[11] + 4 <= other.stats[9] + other.hitboxes[other.stats[31]][1][3]) {
            if (other.stats[0] == 27) {
              if (stats[48] - 4 > other.stats[9] + other.hitboxes[other.stats[31]][1][1] && stats[9] - 4 > other.stats[9] + other.hitboxes[other.stats[31]][1][1]) {
                stats[26] = 0;
              } else if (stats[26] != 0) {
                stats[9] = other.stats[9] + other.hitboxes[other.stats[31]][1][1];
                stats[27] = 0;
                attacking = false;
              }
            } else {
              if (stats[1] != 31 && !attacking) {
                stats[26] = 0;
              }

              if (stats[0] != 31) {
                stats[8] = other.stats[8] + other.hitboxes[other.stats[31]][1][0] - stats[10] + 3;
              }
            }

            return true;
          }

          if (stats[47] > other.stats[8] + other.hitboxes[other.stats[31]][1][0] + other.stats[2] * (other.stats[10] - other.hitboxes[other.stats[31]][1][0] - other.hitboxes[other.stats[31]][1][2]) && stats[8] < other.stats[8] + other.hitboxes[other.stats[31]][1][2] + other.stats[2] * (other.stats[10] - other.hitboxes[other.stats[31]][1][0] - other.hitboxes[other.stats[31]][1][2]) && stats[9] - 2 >= other.stats[9] + other.hitboxes[other.stats[31]][1][1] && stats[9] - stats[11] + 4 <= other.stats[9] + other.hitboxes[other.stats[31]][1][3]) {
            if (other.stats[0] == 27) {
              if (stats[48] - 4 > other.stats[9] + other.hitboxes[other.stats[31]][1][1] && stats[9] - 4 > other.stats[9] + other.hitboxes[other.stats[31]][1][1]) {
                stats[26] = 0;
              } else if (stats[26] != 0) {
                stats[9] = other.stats[9] + other.hitboxes[other.stats[31]][1][1];
                stats[27] = 0;
                attacking = false;
              }
            } else {
              if (stats[1] != 31 && !attacking) {
                stats[26] = 0;
              }

              if (stats[0] != 31) {
                stats[8] = other.stats[8] + other.hitboxes[other.stats[31]][1][2];
              }
            }

            return true;
          }
        }
      }

      return false;
    }
  }

  /**
   * box holds absolute left, top, right and bottom, and padding shrinks this fighter's extent
   * before the test. With x 100, width 32 and paddingX 4, the span 104 to 128 is tested against
   * box[0] to box[2].
   */
  public final boolean overlapsBox(int[] box, int paddingX, int paddingY) {
    return stats[8] + stats[10] - paddingX >= box[0] && stats[8] + paddingX <= box[2] && stats[9] - paddingY >= box[1] && stats[9] - stats[11] + paddingY <= box[3];
  }

  /**
   * Switches to targetState only past the patrol bound in the facing direction. Facing 0 needs x
   * at most homeX + (stats[35] - 1) * stats[13] * 16, and facing 1 needs x at least homeX +
   * stats[35] * stats[13] * 16. With homeX 160, stats[35] 1 and stats[13] 3, the switch happens at
   * x 160 or less facing 0, or 208 or more facing 1.
   */
  private void enterState(int targetState) {
    if (stats[2] == 0) {
      if (stats[8] <= this.homeX + (stats[35] - 1) * stats[13] * 16) {
        stats[1] = targetState;
        stats[30] = 0;
      }
    } else if (stats[2] == 1 && stats[8] >= this.homeX + stats[35] * stats[13] * 16) {
      stats[30] = 0;
      stats[1] = targetState;
    }

    // Being in state 15 after the check, whether just entered or already there, zeroes all motion.
    if (stats[1] == 15) {
      stats[26] = 0;
      stats[27] = 0;
      accelX = 0;
      accelY = 0;
    }

  }
}
