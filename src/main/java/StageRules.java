/*
 * Drives the player's state machine for a stage using data tables and contact tests against
 * grouped fighters. update() runs the zone's timed events and then the event table, and either can
 * set player.stats[1] from rule checks, zone stat ranges, a random roll or entity hits.
 * updateStates() handles landing on a platform, falling off one and contact with grouped fighters,
 * and updateActions() reacts to wall collisions. All of them share player.stats and the
 * onPlatform, platformType and platformSlot fields, so a state set by one pass is the state the
 * next pass switches on.
 */
import java.util.Random;

// stage rules and logic definitions
// player stats used here: [1] state, [2] direction, [25] zone, [30] state timer
public final class StageRules
{
	// level ranges
	public int levelRanges[][] = {
		{10, 20}, {20, 40}, {40, 60},
		{60, 90}, {90, 120}, {120, 150},
		{150, 200}, {200, 250}, {250, 300},
		{300, 400}
	};

	// entity groups checked for collisions
	public int groupIds[][] = {
		{27, 37, 38, 42, 50, 58, 48},      // group id 0: contact entities
		{27, 38, 42, 48, 58, 70},                   // group id 1
		{7, 11, 27, 30, 37, 38, 42, 44, 45, 47, 48, 50, 51, 54, 55, 57, 58, 60, 63, 65}                     // group id 2: platforms
	};

	/**
	 * Each ruleTargets row is {entity group, direction}; each ruleChecks row is {mode, index into
	 * ruleTargets}.
	 */
	public int ruleTargets[][];
	public int ruleChecks[][];
	/**
	 * One row per zone id, made of triples {stat index, max, min} that checkZone tests.
	 */
	public int zoneRequirements[][];
	/**
	 * Indexed by zone (stats[25]); each event is {new state, required state, period, chance
	 * percent, direction or 2 for any, zone requirement id or -1}.
	 */
	public int timedEvents[][][];

	public Fighter player;
	/**
	 * entities[g] holds the fighters of group id g; null groups are skipped where the loops test
	 * for them.
	 */
	public Fighter entities[][];

	/**
	 * Rows are {zone or -1, new state or -1, rule index or -1, entity group or -1, required state
	 * or -1, direction or 2}.
	 */
	public int eventTable[][];

	public Random random;

	public StageRules(Fighter player, Fighter entities[][], AssetLoader loader, Random seedGen)
	{
		this.player = player;
		this.entities = entities;

		this.random = seedGen;
	}

	public final void setRules(int targets[][], int checks[][])
	{
		ruleTargets = targets;
		ruleChecks = checks;
	}

	/**
	 * Tests only entities[group][0]. Mode 1 passes when resolveWallCollision(direction) returns
	 * true, and mode 0 passes when it returns false. Any other mode fails. For directions below 2
	 * that fighter must also face that direction: target {12, 1} in mode 1 needs
	 * entities[12][0].stats[2] == 1 and a true wall check.
	 */
	private boolean checkRule(int index)
	{
		if(ruleChecks[index][0] == 1)
		{
			if(ruleTargets[ruleChecks[index][1]][1] < 2)
			{
				if(entities[ruleTargets[ruleChecks[index][1]][0]][0].stats[2] == ruleTargets[ruleChecks[index][1]][1] && entities[ruleTargets[ruleChecks[index][1]][0]][0].resolveWallCollision(ruleTargets[ruleChecks[index][1]][1]))
					return true;
			}
			else
			{
				if(entities[ruleTargets[ruleChecks[index][1]][0]][0].resolveWallCollision(ruleTargets[ruleChecks[index][1]][1]))
					return true;
			}
		}
		else if(ruleChecks[index][0] == 0)
		{
			if(ruleTargets[ruleChecks[index][1]][1] < 2)
			{
				if(entities[ruleTargets[ruleChecks[index][1]][0]][0].stats[2] == ruleTargets[ruleChecks[index][1]][1] && !entities[ruleTargets[ruleChecks[index][1]][0]][0].resolveWallCollision(ruleTargets[ruleChecks[index][1]][1]))
					return true;
			}
			else
			{
				if(!entities[ruleTargets[ruleChecks[index][1]][0]][0].resolveWallCollision(ruleTargets[ruleChecks[index][1]][1]))
					return true;
			}
		}

		return false;
	}

	public final void setEvents(int timedEvents[][][], int eventTable[][], int zoneRequirements[][])
	{
		this.timedEvents = timedEvents;
		this.eventTable = eventTable;
		this.zoneRequirements = zoneRequirements;
	}

	/**
	 * Passes only if every triple holds min <= stat <= max. With {3, 100, 50}, a stats[3] of 60
	 * passes and 40 returns false at once. A null table or an empty row gives false.
	 */
	private boolean checkZone(int zoneID)
	{
		if(zoneRequirements != null)
		{
			for(int i = 0; i < zoneRequirements[zoneID].length; i += 3)
			{
				if(player.stats[zoneRequirements[zoneID][i]] <= zoneRequirements[zoneID][i+1] && player.stats[zoneRequirements[zoneID][i]] >= zoneRequirements[zoneID][i+2])
				{
					if(i >= zoneRequirements[zoneID].length - 3)
						return true;
				}
				else
				{
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * Skipped in state 14. Rows are tried in order and the first that fires ends the scan, so
	 * earlier rows take precedence.
	 */
	private void runEventTable()
	{
		if(eventTable != null && player.stats[1] != 14)
		{
			for(int i = 0; i < eventTable.length; i++)
			{
				if((eventTable[i][0] == -1 || player.stats[25] == eventTable[i][0]) &&
					(eventTable[i][4] == -1 || player.stats[1] == eventTable[i][4]) &&
					(eventTable[i][5] == 2 || player.stats[2] == eventTable[i][5]))
				{
					if(eventTable[i][2] != -1)
					{
						if(eventTable[i][3] != -1)
						{
							// triggerEntities runs only after the rule passes because &&
							// short-circuits. Since it can change stats[3] and entity states,
							// swapping the operands would apply hits even when the rule fails.
							if(checkRule(eventTable[i][2]) && triggerEntities(eventTable[i][3]))
							{
								if(eventTable[i][1] != -1)
								{
									// A new state restarts stats[28], stats[29] and the timer
									// stats[30]. With a new state of -1 the row still ends the
									// scan, but the state is left unchanged.
									player.stats[1] = eventTable[i][1];
									player.stats[29] = 0;
									player.stats[28] = 0;
									player.stats[30] = 0;
								}
								
								break;
							}
						}
						else
						{
							if(checkRule(eventTable[i][2]))
							{
								if(eventTable[i][1] != -1)
								{
									player.stats[1] = eventTable[i][1];
									player.stats[29] = 0;
									player.stats[28] = 0;
									player.stats[30] = 0;
								}
																
								break;
							}
						}
					}
					else
					{
						if(eventTable[i][3] != -1)
						{
							if(triggerEntities(eventTable[i][3]))
							{
								if(eventTable[i][1] != -1)
								{
									player.stats[1] = eventTable[i][1];
									player.stats[29] = 0;
									player.stats[28] = 0;
									player.stats[30] = 0;
								}
																
								break;
							}
						}
						// else no rule and no entity id specified
					}
				}
			}
		}
	}

	/**
	 * An event fires when the timer is a nonzero multiple of its period, the state and facing
	 * match, and the roll passes. The first event that fires resets the timer, sets the new state
	 * and ends the scan.
	 */
	private void runTimedEvents()
	{
		// can handle 0 count without exceptions

		for(int i = 0; i < timedEvents[player.stats[25]].length; i++)
		{
			// The roll is computed last, so random is only drawn when every other test holds.
			// Math.abs(nextInt() % 100) lies in 0..99, so a chance of 30 passes on 31 of those 100
			// values, and a chance of 100 skips the roll entirely.
			if(player.stats[30] != 0 && (player.stats[30] % timedEvents[player.stats[25]][i][2]) == 0 && player.stats[1] == timedEvents[player.stats[25]][i][1] && (timedEvents[player.stats[25]][i][4] == 2 || timedEvents[player.stats[25]][i][4] == player.stats[2]) && (timedEvents[player.stats[25]][i][3] == 100 || (Math.abs(random.nextInt() % 100) <= timedEvents[player.stats[25]][i][3])))
			{
				// With a zone id set, a failing checkZone lets later events still be tried.
				if(timedEvents[player.stats[25]][i][5] == -1)
				{
					player.stats[30] = 0;

					player.stats[1] = timedEvents[player.stats[25]][i][0];

					// Entering state 31 also sets stats[26] and stats[27] to -12 and -6, the same
					// values updateActions uses when it enters state 31.
					if(player.stats[1] == 31)
					{
						player.stats[26] = -12;
						player.stats[27] = -6;
					}
						
					break;
				}
				else
				{
					// run zone check for requirements
					if(checkZone(timedEvents[player.stats[25]][i][5]))
					{
						player.stats[30] = 0;

						player.stats[1] = timedEvents[player.stats[25]][i][0];

						if(player.stats[1] == 31)
						{
							player.stats[26] = -12;
							player.stats[27] = -6;
						}
							
						break;
					}
				}
			}
		}
	}

	/**
	 * Timed events run first, so the event table's state filter sees any state a timed event just
	 * set.
	 */
	public final void update()
	{
		runTimedEvents();
		runEventTable();
	}

	/**
	 * Only fighters with inView set and not in state 14 count. The first fighter that counts
	 * ends the search.
	 */
	private boolean triggerEntities(int entityID)
	{
		// returns true if entity triggered

		if(entities[entityID] != null)
		{
			// For group 37, a hit from a fighter in state 5 or 7 returns true even while stats[32]
			// is positive. For other groups except 56, a hit returns true only when the damage is
			// applied.
			for(int i = 0; i < entities[entityID].length; i++)
			{
				if(entities[entityID][i].inView && entities[entityID][i].stats[1] != 14)
				{
					if(entityID == 37)
					{
						if((entities[entityID][i].stats[1] == 5 ||
							entities[entityID][i].stats[1] == 7) && player.checkHit(entities[entityID][i]))
						{
							// A hit removes 10 from stats[3] and sets stats[32] to 25. Further
							// hits leave stats[3] alone until stats[32] is back at 0 or below.
							if(player.stats[32] <= 0)
							{
								player.stats[3] -= 10;
								player.stats[32] = 25;

								player.onPlatform = false;
							}

							return true;
						}
					}
					else if(player.checkHit(entities[entityID][i]))
					{
						// Group 56 never returns true: a hit on a fighter in state 0 puts it in
						// state 8 with its timer reset, and the search moves on.
						if(entityID == 56)
						{
							if(entities[entityID][i].stats[1] == 0)
							{
								entities[entityID][i].stats[1] = 8;
								entities[entityID][i].stats[30] = 0;
								continue;
							}
						}
						else if(player.stats[32] <= 0)
						{
							player.stats[3] -= 10;
							player.stats[32] = 25;

							player.onPlatform = false;

							if(entityID == 11)
							{

								// stats[33] limits this to once: the player's stats[8] becomes the
								// entity's stats[8] plus 15, motion is zeroed, and the entity gets
								// stats[24] = 1 and stats[25] = 2.
								if(player.stats[33] == 0)
								{
									player.stats[8] = entities[entityID][i].stats[8] + 15;
									player.stats[26] = 0;
									player.stats[27] = 0;
									player.accelX = 0;
									player.accelY = 0;

									entities[entityID][i].stats[24] = 1;
									entities[entityID][i].stats[25] = 2;

									player.stats[33] = 1;
								}
							}
							else if(entityID == 70)
							{
								// A hit group 70 fighter is put in state 1 with its timer reset.
								entities[entityID][i].stats[1] = 1;
								entities[entityID][i].stats[30] = 0;
							}

							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Platform checks use direction 3. onPlatform is set true on landing, and platformType/platformSlot
	 * then hold the group and index of that platform. Those fields are read only while onPlatform is
	 * true.
	 */
	public final void updateStates()
	{
		int i, j;

		// States not listed in any case are left untouched here.
		switch(player.stats[1])
		{
			case 0:
			case 3:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 31:
			case 34:

				// Landing also needs stats[27] > 0. On landing, states 7 to 12 and 31 are kept and
				// any other state becomes 0.
				if(!player.onPlatform)
				{
					// land on a platform while moving down
					for(i = 0; i < groupIds[2].length; ++i)
					{
						if(entities[groupIds[2][i]] == null)
							continue;

						for(j = 0; j < entities[groupIds[2][i]].length; ++j)
						{
							if(entities[groupIds[2][i]][j].inView && player.stats[27] > 0 && player.resolveFighterContact(entities[groupIds[2][i]][j], 3))
							{
								player.onPlatform = true;
								player.platformSlot = j;
								player.platformType = groupIds[2][i];

								if(player.stats[1] != 31 && (player.stats[1] > 12 || player.stats[1] < 7))
									player.stats[1] = 0;

								break;
							}
						}
					}
				}
				else if(player.onPlatform && !player.game.spriteController.inCombat &&
					(!entities[player.platformType][player.platformSlot].inView ||
					entities[player.platformType][player.platformSlot].stats[1] == 18 ||
					!player.resolveFighterContact(entities[player.platformType][player.platformSlot], 3)))
				{
					// platform lost, fall
					player.onPlatform = false;
					// The platform is dropped only when inCombat is unset and the platform leaves
					// view, reaches state 18 or no longer touches from below. The fall starts with
					// accelY 5, and only group 27 is retried, this time accepting stats[27] of 0.
					// After such a landing, accelY returns to 0 for states outside 7 to 12 other
					// than 31.
					player.accelY = 5;

					// check for a platform underneath
					if(entities[27] != null)
					{
						for(i = 0; i < entities[27].length; ++i)
						{
							if(entities[27][i].inView && player.stats[27] >= 0 && player.resolveFighterContact(entities[27][i], 3))
							{
								player.onPlatform = true;
								player.platformSlot = i;
								player.platformType = 27;

								if(player.stats[1] != 31 && (player.stats[1] > 12 || player.stats[1] < 7))
									player.accelY = 0;

								break;
							}
						}
					}

					// States 7 to 11 and 31 are kept; every other state, 12 included, becomes 5.
					if(player.stats[1] != 31 && !player.onPlatform && (player.stats[1] > 11 || player.stats[1] < 7))
						player.stats[1] = 5;
				}

				// contact group collisions
				for(i = 0; i < groupIds[0].length; ++i)
				{
					if(entities[groupIds[0][i]] == null)
						continue;

					for(j = 0; j < entities[groupIds[0][i]].length; j++)
					{
						// This reduces to: group 37 fighters count only in state 0, and every
						// other group always counts. Contact is tested in the facing direction
						// stats[2].
						if(entities[groupIds[0][i]][j].inView && !(groupIds[0][i] == 37 && !(groupIds[0][i] == 37 && entities[groupIds[0][i]][j].stats[1] == 0)))
							player.resolveFighterContact(entities[groupIds[0][i]][j], player.stats[2]);
					}
				}
				break;

			case 4:
			case 21:

				// A group 27 contact in direction 2 only records platformType and platformSlot,
				// without setting onPlatform. Contact with any other group sets state 5 and zeroes
				// stats[27]. The break ends only that group's scan.
				for(i = 0; i < groupIds[1].length; ++i)
				{
					if(entities[groupIds[1][i]] == null)
						continue;

					for(j = 0; j < entities[groupIds[1][i]].length; j++)
					{
						if(entities[groupIds[1][i]][j].inView && player.resolveFighterContact(entities[groupIds[1][i]][j], 2))
						{
							if(groupIds[1][i] == 27)
							{
								player.platformType = 27;
								player.platformSlot = j;
							}
							else
							{
								player.stats[1] = 5;
								player.stats[27] = 0;
							}

							break;
						}
					}
				}

				// contact group collisions
				for(i = 0; i < groupIds[0].length; ++i)
				{
					if(entities[groupIds[0][i]] == null)
						continue;

					for(j = 0; j < entities[groupIds[0][i]].length; j++)
					{
						// Contact is resolved before the stats[0] == 40 test, so it applies to
						// every in-view fighter that passes the group 37 filter. Only a matching
						// fighter in state 0 or 11 is set to 11.
						if(!(groupIds[0][i] == 37 && !(groupIds[0][i] == 37 && entities[groupIds[0][i]][j].stats[1] == 0)) && entities[groupIds[0][i]][j].inView && player.resolveFighterContact(entities[groupIds[0][i]][j], player.stats[2]) && entities[groupIds[0][i]][j].stats[0] == 40 && (entities[groupIds[0][i]][j].stats[1] == 0 || entities[groupIds[0][i]][j].stats[1] == 11))
						{
							entities[groupIds[0][i]][j].stats[1] = 11;
							break;
						}
					}
				}

				break;

			case 14:
			case 18:
			case 26:
			case 27:
			case 28:
			case 32:
			case 33:

				// Unlike the first case, landing has no stats[27] test and keeps the state. Losing
				// the platform sets state 5 without retrying group 27.
				if(!player.onPlatform)
				{
					for(i = 0; i < groupIds[2].length; ++i)
					{
						if(entities[groupIds[2][i]] == null)
							continue;

						for(j = 0; j < entities[groupIds[2][i]].length; j++)
						{
							if(entities[groupIds[2][i]][j].inView && player.resolveFighterContact(entities[groupIds[2][i]][j], 3))
							{
								player.onPlatform = true;
								player.platformSlot = j;
								player.platformType = groupIds[2][i];

								break;
							}
						}
					}
				}
				else if(player.onPlatform && !player.game.spriteController.inCombat &&
					(!entities[player.platformType][player.platformSlot].inView ||
					entities[player.platformType][player.platformSlot].stats[1] == 18 ||
					!player.resolveFighterContact(entities[player.platformType][player.platformSlot], 3)))
				{
					player.onPlatform = false;
					player.stats[1] = 5;
				}

				// contact group collisions
				for(i = 0; i < groupIds[0].length; ++i)
				{
					if(entities[groupIds[0][i]] == null)
						continue;

					for(j = 0; j < entities[groupIds[0][i]].length; j++)
					{
						if(entities[groupIds[0][i]][j].inView && !(groupIds[0][i] == 37 && !(groupIds[0][i] == 37 && entities[groupIds[0][i]][j].stats[1] == 0)))
							player.resolveFighterContact(entities[groupIds[0][i]][j], player.stats[2]);
					}
				}
				break;

			case 20:
			case 29:
			case 30:

				if(!player.onPlatform)
				{
					for(i = 0; i < groupIds[2].length; ++i)
					{
						if(entities[groupIds[2][i]] == null)
							continue;

						for(j = 0; j < entities[groupIds[2][i]].length; j++)
						{
							if(entities[groupIds[2][i]][j].inView && player.resolveFighterContact(entities[groupIds[2][i]][j], 3))
							{
								player.onPlatform = true;
								player.platformSlot = j;
								player.platformType = groupIds[2][i];
								player.stats[1] = 0;

								break;
							}
						}
					}
				}
				else if(player.onPlatform && (!entities[player.platformType][player.platformSlot].inView || entities[player.platformType][player.platformSlot].stats[1] == 18 || !player.resolveFighterContact(entities[player.platformType][player.platformSlot], 3)))
				{
					// Unlike the other branches, losing the platform here does not wait on
					// player.game.spriteController.inCombat.
					player.onPlatform = false;
					player.accelY = 5;

					// check for a platform underneath
					if(entities[27] != null)
					{
						for(i = 0; i < entities[27].length; ++i)
						{
							if(entities[27][i].inView && player.stats[27] >= 0 && player.resolveFighterContact(entities[27][i], 3))
							{
								player.onPlatform = true;
								player.platformSlot = i;
								player.platformType = 27;

								if(player.stats[1] != 31 && (player.stats[1] > 12 || player.stats[1] < 7))
									player.accelY = 0;

								break;
							}
						}
					}

					// Here any state becomes 5 if nothing was found below.
					if(!player.onPlatform)
						player.stats[1] = 5;
				}

				// contact group collisions, skipping groups 37, 38, 58 and 42
				for(i = 0; i < groupIds[0].length; ++i)
				{
					// Of group 0, only ids 27, 50 and 48 pass this filter.
					if(entities[groupIds[0][i]] == null || groupIds[0][i] == 37 || groupIds[0][i] == 38 || groupIds[0][i] == 58 || groupIds[0][i] == 42)
						continue;

					for(j = 0; j < entities[groupIds[0][i]].length; j++)
					{
						if(entities[groupIds[0][i]][j].inView && player.resolveFighterContact(entities[groupIds[0][i]][j], player.stats[2]) && entities[groupIds[0][i]][j].stats[0] == 40 && (entities[groupIds[0][i]][j].stats[1] == 0 || entities[groupIds[0][i]][j].stats[1] == 11))
						{
							entities[groupIds[0][i]][j].stats[1] = 11;
							break;
						}
					}
				}
				break;
		}
	}

	/**
	 * Every branch clears onPlatform when the player hits a wall in its facing direction and no
	 * longer touches the platform below.
	 */
	public final void updateActions()
	{
		// check map wall collision

		switch(player.stats[1])
		{
			case 0:
			case 3:
			case 5:
			case 12:
			case 14:
			case 28:
			case 32:
			case 33:
			case 34:

				// The downward check runs in states 5, 12 and 14, but only state 5 switches to 6
				// with its timer reset.
				if((player.stats[1] == 5 || player.stats[1] == 12 || player.stats[1] == 14) && player.resolveWallCollision(3) && player.stats[1] == 5)
				{
					player.stats[1] = 6;
					player.stats[30] = 0;
				}

				if(player.resolveWallCollision(player.stats[2]) && player.onPlatform && !player.resolveFighterContact(entities[player.platformType][player.platformSlot], 3))
					player.onPlatform = false;

				break;

			case 4:
			case 21:

				// A direction 2 hit ends states 4 and 21 in state 5 and copies stats[9] into
				// stats[35].
				if(player.resolveWallCollision(2))
				{
					player.stats[1] = 5;
					player.stats[35] = player.stats[9];
				}

				if(player.resolveWallCollision(player.stats[2]) && player.onPlatform && !player.resolveFighterContact(entities[player.platformType][player.platformSlot], 3))
					player.onPlatform = false;

				break;

			case 6:
			case 31:

				if(player.resolveWallCollision(player.stats[2]) && player.onPlatform && !player.resolveFighterContact(entities[player.platformType][player.platformSlot], 3))
					player.onPlatform = false;

				break;

			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 16:
			case 17:
			case 26:
			case 27:

				// Here a direction 2 hit only copies stats[9] into stats[35], and the result of
				// the direction 3 call is ignored.
				if(player.resolveWallCollision(2))
					player.stats[35] = player.stats[9];

				player.resolveWallCollision(3);

				if(player.resolveWallCollision(player.stats[2]) && player.onPlatform && !player.resolveFighterContact(entities[player.platformType][player.platformSlot], 3))
					player.onPlatform = false;

				break;

			case 20:
			case 30:

				// A drop to state 5 here can be overridden to 31 by the facing check in the same
				// call, which also sets stats[26] and stats[27] to -12 and -6 and resets the
				// timer.
				if(!player.resolveWallCollision(3))
				{
					player.stats[1] = 5;
					player.stats[30] = 0;
				}

				if(player.resolveWallCollision(player.stats[2]))
				{
					player.stats[1] = 31;
					player.stats[26] = -12;
					player.stats[27] = -6;
					player.stats[30] = 0;

					if(player.onPlatform && !player.resolveFighterContact(entities[player.platformType][player.platformSlot], 3))
						player.onPlatform = false;
				}

				break;
		}
	}
}
