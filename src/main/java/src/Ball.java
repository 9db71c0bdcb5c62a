/*
 * Moves one ball across the playfield as a 3D sprite, one step per update call. Each step applies
 * wall pushes, pulls from the paddle, curving and the paddle bounce or catch, then tests bricks
 * against the next position and handles misses below the paddle. Size and speed are static and
 * shared by every ball, and adjustSize also moves the paddle's contact line in Field. saveState
 * and restoreState keep per-slot snapshots chosen by Slot.index, and restoreState recycles a ball
 * whose restored height is the -500 start value.
 */
package src;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;

public final class Ball extends Sprite3D {
	/**
	 * Kept at length speed by normalizeVelocity; addVectors returns new arrays, so this field is
	 * often reassigned and any reference held to the old array goes stale.
	 */
	float[] velocity;
	/**
	 * Absolute components, refreshed only on ticks without a wall push; the bottom-shield bounce
	 * reuses the vertical one, which may therefore date from an earlier tick.
	 */
	private float[] absVelocity;
	float[] position;
	private int intX;
	private int intY;
	int frame;
	/**
	 * Zero while the ball is live; after a miss it counts up each tick and the ball is recycled at
	 * 60, while restoreState counts it back down.
	 */
	int deadTicks;
	private float spin;
	/**
	 * Sign picks the curve direction and magnitude is ticks left; update moves it one step toward
	 * zero.
	 */
	private int spinTimer;
	int frameDelay;
	/**
	 * Zero is the plain ball; any other value t shows specialFrames[t-1] until frameDelay runs
	 * out.
	 */
	int specialType;
	/**
	 * sizeStep stays within 0..4, so radius = 2 + sizeStep stays within 2..6; speed stays within
	 * 4..10.
	 */
	static int sizeStep = 2;
	static int radius = 4;
	static int speed = 6;
	boolean wasBouncing;
	private static Image2D[] frames;
	private static Image2D[] specialFrames;
	private static Image2D grayFrame;
	private static Appearance appearance;

	/**
	 * When above 1, trail particles are spawned only every maxShots ticks, counted by shotCounter.
	 */
	private static int maxShots;
	private int shotCounter;
	private boolean alternate;
	boolean caught;
	int catchOffset;

	// Per-slot snapshots used by saveState/restoreState
	private float[][] savedVelocities;
	private float[][] savedPositions;
	private float[] savedSpins;
	private int[] savedSpinTimers;

	static {
		int frameCount = Assets.frameNames.length;
		Image sheet = Utils.loadImage("/res/Ball.png");
		frames = new Image2D[frameCount];
		for (int k = 0; k < frameCount; k++) {
			// Each frame is cropped from the one sheet, one per frame name.
			frames[k] = new Image2D(Image2D.RGBA, Utils.cropFrame(sheet, k, true));
		}
		// One image fewer than the delay table, since type 0 uses the normal frames.
		specialFrames = loadFrames("Ball_Special_", Tables.ballDelays.length - 1, 1);
		grayFrame = new Image2D(Image2D.RGBA, Utils.loadImage("/res/Ball_bw.png"));
		appearance = new Appearance();
		CompositingMode mode = new CompositingMode();
		mode.setBlending(CompositingMode.ALPHA);
		appearance.setCompositingMode(mode);
		maxShots = 1;
	}

	// Accepts the first frame to use for this ball
	public Ball(int frameIndex) {
		// All balls share one Appearance, so the depth-write and layer settings below affect every
		// ball.
		super(true, frames[frameIndex], appearance);
		velocity = new float[]{1.0F, 9.0F};
		absVelocity = new float[2];
		position = new float[]{0.0F, -500.0F};
		deadTicks = 0;
		spin = 0.0F;
		spinTimer = 0;
		frameDelay = 0;
		specialType = 0;
		wasBouncing = false;
		shotCounter = 1;
		alternate = false;
		caught = false;
		catchOffset = 1;
		savedVelocities = new float[60][2];
		savedPositions = new float[60][2];
		savedSpins = new float[60];
		savedSpinTimers = new int[60];
		setFrame(frameIndex);
		// With radius 4 the sprite is scaled to 12 units.
		setScale(radius * 3, radius * 3, radius * 3);
		velocity[0] = 1.0F;
		velocity[1] = 9.0F;
		// (1, 9) has length about 9.06, so at speed 6 the factor is about 0.66, giving roughly
		// (0.66, 5.96).
		normalizeVelocity();
		position[1] = -500.0F;
		// The slot is saved while y is still -500, so restoring it later recycles this ball.
		saveState();
		position[0] = Field.playerX;
		setTranslation(position[0], position[1], 5.0F);
		specialType = 0;
		getAppearance().getCompositingMode().setDepthWriteEnable(false);
		getAppearance().setLayer(5);
		deadTicks = 0;
	}

	public final void setFrame(int frameNo) {
		frame = frameNo;
		updateImage();
	}

	public final void updateImage() {
		// The gray image takes precedence over both special and normal frames while flag 30 is
		// set.
		if (GameState.flags[30] > 0) {
			setImage(grayFrame);
		} else {
			if (specialType == 0) {
				setImage(frames[frame]);
			} else {
				setImage(specialFrames[specialType - 1]);
			}

		}
	}

	public final void update() {
		int numColliders;

		// A special look lasts frameDelay ticks and then reverts to the plain ball.
		if (specialType != 0) {
			if (frameDelay > 0) {
				frameDelay--;
			} else {
				setSpecial(0);
			}
		}
		if (deadTicks == 0) {
			if (Settings.effectsEnabled && GameState.phase == 2) {
				if (maxShots > 1) {
					if (shotCounter < maxShots) {
						shotCounter++;
					} else {
						shotCounter = 1;
						GameState.spawnParticle(Utils.sparkColors[frame], 8, true,
								Utils.randomOffset(3, true), Utils.randomOffset(3, true),
								Utils.randomOffset(3, true), position[0], position[1], 5.0F,
								alternate ? 3.0F : 6.0F, false);
						alternate = !alternate;
					}
				} else {
					// Runs once; the alternate flag switches the particle size between 3 and 6 on
					// each spawn.
					for (int k = 0; k < 1; k++) {
						GameState.spawnParticle(Utils.sparkColors[frame], 8, true,
								Utils.randomOffset(3, true), Utils.randomOffset(3, true),
								Utils.randomOffset(3, true), position[0], position[1], 5.0F,
								alternate ? 3.0F : 6.0F, false);
						alternate = !alternate;
					}
				}
			}

			if (!caught) {
				position[0] += velocity[0];
				position[1] += velocity[1];
				intX = (int) position[0];
				intY = (int) position[1];
				boolean hitWall = false;
				// Flag 22 adds 0.75 to y, away from the paddle, and counts as a push, so this tick
				// skips renormalising and the speed may grow.
				if (GameState.flags[22] > 0) {
					velocity = addVectors(new float[]{0.0F, 0.75F},
							new float[]{velocity[0], velocity[1]});
					hitWall = true;
				}

				if (position[0] < -80.0F) {
					// Soft side walls push back by an eighth of the overshoot; at x = -88, (-80 +
					// 88) >> 3 = 1 is added to vx, and at x = 85, -5 >> 3 floors to -1.
					velocity = addVectors(velocity, new float[]{(-80 - intX) >> 3, 0.0F});
					hitWall = true;
				} else if (position[0] > 80.0F) {
					velocity = addVectors(velocity, new float[]{(80 - intX) >> 3, 0.0F});
					hitWall = true;
				}

				// Bounds keeps the widest x and the highest y reached.
				if (intX < Bounds.minX) {
					Bounds.minX = intX;
				}
				if (intX > Bounds.maxX) {
					Bounds.maxX = intX;
				}
				if (position[1] > 220.0F) {
					velocity = addVectors(velocity, new float[]{0.0F, (220 - intY) >> 3});
					hitWall = true;
				}
				if (intY > Bounds.maxY) {
					Bounds.maxY = intY;
				}

				float length;
				// Flag 24 pulls a ball heading toward the paddle, within 100 units of point
				// (playerX, 0), toward that point; at distance 50 the pull is 10 before
				// renormalising, so only the direction changes.
				if (GameState.flags[24] > 0 && position[1] > 7.0F && position[1] <= 100.0F) {
					if (velocity[1] < 0.0F && (length = Utils
							.magnitude(Math.abs(position[0] - Field.playerX), position[1])) <= 100.0F) {
						float impact = (100.0F - length) / 5.0F;
						float[] pullVector = new float[]{Field.playerX - position[0], -position[1]};
						float mag = Utils.magnitude(pullVector[0], pullVector[1]);
						pullVector[0] = pullVector[0] / mag * impact;
						pullVector[1] = pullVector[1] / mag * impact;
						velocity = addVectors(velocity, pullVector);
						normalizeVelocity();
					}
				}

				// Flag 25 pushes away from the same point whatever the heading; at distance 75 the
				// push is sqrt(25)/5 = 1.
				if (GameState.flags[25] > 0 && position[1] <= 100.0F) {
					if ((length = Utils.magnitude(Math.abs(position[0] - Field.playerX), position[1]))
							<= 100.0F) {
						float impact = (float) Math.sqrt(100.0F - length) / 5.0F;
						float[] pullVector = new float[]{position[0] - Field.playerX, position[1]};
						float mag = Utils.magnitude(pullVector[0], pullVector[1]);
						pullVector[0] = pullVector[0] / mag * impact;
						pullVector[1] = pullVector[1] / mag * impact;
						velocity = addVectors(velocity, pullVector);
						normalizeVelocity();
					}
				}

				if (spinTimer != 0) {
					spinTimer += spinTimer > 0 ? -1 : 1;
					if (!hitWall) {
						// Curving applies only at y >= 55 and on ticks with no wall push; it
						// shifts the next point sideways by spin along the perpendicular of
						// velocity, and the sign of spinTimer picks the side.
						if (position[1] >= 55.0F) {
							float[] rotated;

							rotated = new float[]{position[0] + velocity[0],
									position[1] + velocity[1]};

							// A zero-length velocity is skipped here to avoid dividing by zero.
							if ((length = Utils.magnitude(velocity[0], velocity[1])) != 0.0F) {
								if (spinTimer < 0) {
									rotated = new float[]{
											rotated[0] - spin * velocity[1] / length,
											rotated[1] + spin * velocity[0] / length};
								} else {
									rotated = new float[]{
											rotated[0] + spin * velocity[1] / length,
											rotated[1] - spin * velocity[0] / length};
								}
								velocity[0] = rotated[0] - position[0];
								velocity[1] = rotated[1] - position[1];
							}
							normalizeVelocity();
							hitWall = true;
						}
					}
				}
				if (!hitWall) {
					absVelocity[0] = Math.abs(velocity[0]);
					absVelocity[1] = Math.abs(velocity[1]);
					// Keeps the path from going flat: (5.95, 0.8) becomes (5.95, 1.6) before
					// rescaling; a vy of exactly 0 stays 0.
					if (absVelocity[1] < 1.0F) {
						velocity[1] *= 2.0F;
						normalizeVelocity();
					}
					// Pushes on the previous tick may have changed the length, so it is restored
					// now.
					if (wasBouncing) {
						normalizeVelocity();
					}
				}
				wasBouncing = hitWall;
				// The predicted next position drives both the paddle test and the swept brick
				// test.
				float nextX = position[0] + velocity[0];
				float nextY = position[1] + velocity[1];

				{
					int nextIntY = (int) nextY;
					// Contact needs the next y at or below the paddle line, the ball above 0 and
					// moving down, and its x within paddleHalf of the player.
					if (nextIntY <= Field.paddleY) {
						if (position[1] > 0.0F && velocity[1] < 0.0F
								&& Math.abs(Field.playerX - intX) < Field.paddleHalf) {
							if (GameState.hasCombo()) {
								GameState.comboCount = Math.max(1, GameState.comboCount);
							}
							// Catch mode holds only one ball at a time, tracked by the shared
							// Field.ballCaught.
							if (GameState.flags[3] != 0 && !Field.ballCaught) {
								GameState.hitCount++;
								caught = true;
								catchOffset = intX - Field.playerX;
								Field.ballCaught = true;
							} else {
								bounce();
							}
						}
					}
				}
				// A brick is hit when, on each axis, the move crosses the facing edge in the
				// direction of travel or the centre gap is within the half size; the ball plane z
				// = 5 must lie inside the brick's depth.
				int hitIndex = -1;
				numColliders = GameState.bricks.size();
				float bestXRatio = 5.0F;
				float bestYRatio = 5.0F;
				for (int i = 0; i < numColliders; i++) {
					Brick brick;
					if ((brick = (Brick) GameState.bricks.elementAt(i)).state == 0) {
						int bx = brick.position[0] + brick.speed[0];
						int by = brick.position[1] + brick.speed[1];
						int bz = brick.position[2];
						// With radius 4 this is the plain centre distance; a larger radius shrinks
						// it and widens the hit area.
						float diffX = Math.abs(position[0] - bx) - radius + 4.0F;
						float diffY = Math.abs(position[1] - by) - radius + 4.0F;
						int hitLeft = isBetween(position[0], nextX, bx - brick.halfSize[0])
								&& velocity[0] > 0.0F ? 1 : 0;
						int hitRight = isBetween(position[0], nextX, bx + brick.halfSize[0])
								&& velocity[0] < 0.0F ? 1 : 0;
						int hitUp = isBetween(position[1], nextY, by - brick.halfSize[1])
								&& velocity[1] > 0.0F ? 1 : 0;
						int hitDown = isBetween(position[1], nextY, by + brick.halfSize[1])
								&& velocity[1] < 0.0F ? 1 : 0;
						int overlapX = hitLeft == 0 && hitRight == 0 && !(diffX <= brick.halfSize[0])
								? 0
								: 1;
						int overlapY = hitUp == 0 && hitDown == 0 && !(diffY <= brick.halfSize[1])
								? 0
								: 1;
						if (overlapX != 0 && overlapY != 0) {

							if (5 >= bz && 5 <= bz + brick.halfSize[2]) {
								float xRatio = Math.abs(position[0] - brick.position[0])
										/ brick.halfSize[0];
								float yRatio = Math.abs(position[1] - brick.position[1])
										/ brick.halfSize[1];

								// A brick replaces the current pick if either ratio is smaller
								// than the best so far; ratios of 5 or more on both axes are never
								// picked.
								if (xRatio < bestXRatio || yRatio < bestYRatio) {
									hitIndex = i;
									bestXRatio = xRatio;
									bestYRatio = yRatio;
								}
							}
						}
					}
				}

				// Types 0 and 1 reflect off the brick and call its hit; type 2 destroys it and
				// keeps the velocity, so the ball passes through.
				if (hitIndex != -1) {
					switch (specialType) {
						case 0:
							GameState.bounceCount++;
							Brick brick = (Brick) GameState.bricks.elementAt(hitIndex);
							reflect(bestXRatio, bestYRatio, brick.position[0],
									brick.position[1]);
							normalizeVelocity();
							brick.hit(this);
							break;

						case 1:
							GameState.bounceCount++;
							Brick hitBrick = (Brick) GameState.bricks.elementAt(hitIndex);
							reflect(bestXRatio, bestYRatio, hitBrick.position[0],
									hitBrick.position[1]);
							normalizeVelocity();
							hitBrick.hit(this);
							break;

						case 2:
							GameState.bounceCount++;
							((Brick) GameState.bricks.elementAt(hitIndex)).destroy();
							break;

						default:
							break;
					}
				}

				// Flag 2 acts as bottom-shield charges that send the ball back upward; with none
				// left, a ball that passes y = -10 counts a miss, is hidden and starts deadTicks.
				if (position[1] < 0.0F) {
					if (GameState.flags[2] > 0) {
						velocity[1] = absVelocity[1];
						GameState.flags[2]--;
						if (GameState.flags[2] == 0) {
							Bounds.reset();
						}
					} else {
						if (position[1] < -10.0F) {
							GameState.missCount++;
							if (Settings.effectsEnabled) {
								for (int i = 0; i < 6; i++) {
									GameState.spawnParticle(Utils.sparkColors[frame],
											15 + ((i % 5) << 2), true, Utils.randomOffset(7, true),
											Utils.randomOffset(7, true), Utils.randomOffset(15, false),
											position[0], position[1], 5.0F, 5 + ((i % 4) << 1), true);
								}
							}
							setRenderingEnable(false);
							deadTicks++;
						}
					}
				}
			} else {
				// A caught ball rides the paddle at its catch offset until release.
				position[0] = Field.playerX + catchOffset;
				position[1] = Field.paddleY;
			}
			setTranslation(position[0], position[1], 5.0F);

		} else {
			deadTicks++;
			if (deadTicks >= 60) {
				GameState.recycleBall(this);
			}
		}
	}

	// Reflects a straight upward vector about a normal that depends on where the paddle was hit
	private void bounce() {
		GameState.hitCount++;
		float[] incoming = {0.0F, -10.0F};
		float[] normal = {this.position[1] + 7.0F, (Field.playerX - this.position[0]) / 3.0F};
		float[] result = new float[2];
		float dot = 2.0F * (incoming[0] * normal[0] + incoming[1] * normal[1]) / (normal[0]
				* normal[0] + normal[1] * normal[1]);
		result[0] = dot * normal[0] - incoming[0];
		result[1] = dot * normal[1] - incoming[1];
		this.velocity = result;
		if (this.velocity[1] < 0.0F) {
			this.velocity[0] = this.velocity[0] < 0.0F ? -10.0F : 10.0F;
			this.velocity[1] = 1.0F;
		}
		this.spinTimer = 0;
		this.normalizeVelocity();
	}

	/**
	 * Rescales velocity to length speed while keeping its direction, as in the constructor
	 * example.
	 */
	public final void normalizeVelocity() {
		float factor;
		try {
			factor = (float) (speed / Math
					.sqrt(velocity[0] * velocity[0] + velocity[1] * velocity[1]));
		} catch (Exception e) {
			factor = 0.0F;
		}
		velocity[0] *= factor;
		velocity[1] *= factor;
	}

	/**
	 * The axis with the larger ratio is the side the ball is farther out on; only that component
	 * is flipped to point away from the pivot. Ratios x = 1.1 and y = 0.4 flip vx.
	 */
	private void reflect(float ratioX, float ratioY, int pivotX, int pivotY) {
		if (ratioX > ratioY) {
			if (position[0] > pivotX) {
				velocity[0] = Math.abs(velocity[0]);
			} else {
				velocity[0] = -Math.abs(velocity[0]);
			}
		} else if (position[1] > pivotY) {
			velocity[1] = Math.abs(velocity[1]);
		} else {
			velocity[1] = -Math.abs(velocity[1]);
		}
	}

	/**
	 * Inclusive, and the two end points may come in either order.
	 */
	private static boolean isBetween(float first, float second, float value) {
		return value >= Math.min(first, second) && value <= Math.max(first, second);
	}

	/**
	 * The result has a's length, so b must be at least as long.
	 */
	public static float[] addVectors(float[] a, float[] b) {
		float[] result = new float[a.length];
		for (int i = 0; i < a.length; i++)
			result[i] = a[i] + b[i];
		return result;
	}

	/**
	 * Loads prefix1.png up to prefix<count>.png from /res/.
	 */
	private static Image2D[] loadFrames(String prefix, int count, int unused) {
		Image2D[] images = new Image2D[count];
		for (int k = 0; k < count; k++)
			images[k] = new Image2D(Image2D.RGBA, Utils.loadImage("/res/" + prefix + (k + 1) + ".png"));
		return images;
	}

	/**
	 * Moving the contact line with the radius keeps the paddle test at y = 7 + radius; for example
	 * radius 5 gives paddleY 12.
	 */
	public static void adjustSize(boolean grow) {
		if (grow) {
			sizeStep += sizeStep < 4 ? 1 : 0;
		} else {
			sizeStep -= sizeStep > 0 ? 1 : 0;
		}
		radius = 2 + sizeStep;

		Field.paddleHalf = Field.baseWidth / 2 + radius;
		Field.paddleY = 7 + radius;
	}

	/**
	 * Choosing the type already shown extends it by its delay; a different type restarts the
	 * countdown from that type's delay.
	 */
	public final void setSpecial(int type) {
		if (this.specialType == type)
			frameDelay += Tables.ballDelays[type];
		else
			frameDelay = Tables.ballDelays[type];
		specialType = type;
		updateImage();
	}

	/**
	 * With repeat set the step is applied twice; speed 9 increased twice stops at 10.
	 */
	public static void adjustSpeed(boolean repeat, boolean increase) {
		while (true) {
			if (increase) {
				speed += speed < 10 ? 1 : 0;
			} else {
				speed -= speed > 4 ? 1 : 0;
			}
			if (!repeat)
				break;
			repeat = false;
			continue;
		}

	}

	/**
	 * Every caught ball leaves the paddle. One released while the paddle moves curves that way.
	 */
	public static void release() {
		for (int i = GameScreen.balls.size() - 1; i >= 0; i--) {
			Ball ball = (Ball) GameScreen.balls.elementAt(i);
			if (ball.caught) {
				ball.caught = false;
				// bounce uses the ball's current position, so the catch offset decides the launch
				// angle.
				ball.bounce();
				if (GameScreen.paddleMove != 0) {
					ball.spin = 0.5F;
					ball.spinTimer = GameScreen.paddleMove < 0 ? -50 : 50;
				}
			}
		}
		Field.ballCaught = false;
	}

	// Destroys every standing brick, so the level ends as cleared
	public static void skip() {
		for (int i = 0; i < GameState.bricks.size(); i++) {
			Brick brick = (Brick) GameState.bricks.elementAt(i);
			if (brick.state == 0)
				brick.destroy();
		}
	}

	/**
	 * Field's paddle values are left as they are; only adjustSize updates them.
	 */
	public static void resetParams() {
		sizeStep = 2;
		radius = 4;
		speed = 6;
	}

	/**
	 * Slot.index must be within 0..59, the size of the snapshot arrays.
	 */
	public final void saveState() {
		savedPositions[Slot.index][0] = position[0];
		savedPositions[Slot.index][1] = position[1];
		savedVelocities[Slot.index][0] = velocity[0];
		savedVelocities[Slot.index][1] = velocity[1];
		savedSpins[Slot.index] = spin;
		savedSpinTimers[Slot.index] = spinTimer;
	}

	/**
	 * Returns true when the ball was recycled, so the caller should stop using it. A dead ball
	 * steps deadTicks back and is shown again when the count reaches 0; a live one widens Bounds
	 * as update does.
	 */
	public final boolean restoreState() {
		position[0] = savedPositions[Slot.index][0];
		position[1] = savedPositions[Slot.index][1];
		intX = (int) position[0];
		intY = (int) position[1];
		velocity[0] = savedVelocities[Slot.index][0];
		velocity[1] = savedVelocities[Slot.index][1];
		spin = savedSpins[Slot.index];
		spinTimer = savedSpinTimers[Slot.index];
		setTranslation(position[0], position[1], 5.0F);
		if (deadTicks > 0) {
			deadTicks--;
			if (deadTicks == 0)
				setRenderingEnable(true);
		} else {
			if (intX < Bounds.minX) {
				Bounds.minX = intX;
			}
			if (intX > Bounds.maxX) {
				Bounds.maxX = intX;
			}
			if (intY > Bounds.maxY) {
				Bounds.maxY = intY;
			}
		}
		if (position[1] == -500.0F) {
			GameState.recycleBall(this);
			return true;
		}
		return false;
	}
}
