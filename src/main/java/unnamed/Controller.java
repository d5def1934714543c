/*
 * Drives one step of a battle animation per frame. The type byte picks what update and paint do:
 * play a unit animation, shake or move a portrait, float a label, run an AttackTask or apply a
 * stat change. createFromSpec turns a ScriptAction into a type-1 root. On its first update the
 * root parses the spec payload into a chain of child controllers that advanceChildren runs
 * strictly one after another, watching each child's finished flag. buildSteps converts the
 * sub-actions into controllers kept in pending, which are handed to the scene when the root
 * starts, or in eff, which are given to the root's AttackTask.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Controller
{

public BattleScreen scene;
/**
 * Index of the child now being advanced; it only moves forward.
 */
private int childIndex;
/**
 * Per-type data: a Sequence for type 5, an AttackTask for 8, an ItemEntry for 3, and an int[] of
 * {attribute, value} for 10.
 */
private Object payload;
public ScriptAction spec;
/**
 * Controllers from type-34 sub-actions; a type-1 root adds them to the scene as separate effects
 * when it starts.
 */
private Vector pending;
/**
 * Controllers for the other sub-actions, passed to the AttackTask the root builds.
 */
private Vector eff;
byte type;
Hero actor;
/**
 * Frames to wait before update acts; -1 and 0 both mean no wait.
 */
int delay;
/**
 * Frame counter for types 4 and 7; for types 1 and 2 it only records that the child list has been
 * built.
 */
int phase;
/**
 * Target offset for type-7 moves and rest offset for type-4 shakes.
 */
private int tx;
private int ty;
private boolean finished;
private Controller[] children;

public Controller(BattleScreen sc, byte tp)
{
  childIndex = 0;
  type = 0;
  delay = -1;
  finished = false;
  scene = sc;
  type = tp;
}

public void update()
{
  // A delayed controller only counts down, so a delay of 4 postpones it by four calls.
  if(delay > 0)
  {
    delay--;
    return;
  }
  switch(type)
  {
  default:
    break;

  // Plays one unit animation from a Sequence. It finishes when the loops run out, when another
  // animation has replaced it, or at once when there is no hero or portrait.
  case 5: // '\005'
    if(payload == null || !(payload instanceof Sequence))
    {
      finished = true;
      return;
    }
    Sequence effect = (Sequence)payload;
    Sequence effect2 = effect;
    boolean flag5 = true;
    Sprite sprite = null;
    if(effect.hero == null)
    {
      flag5 = true;
    } else
    {
      sprite = effect.hero.portrait;
      if(sprite == null)
      {
        flag5 = true;
      } else
      {
        // set when the animation has no loops left to play
        boolean stopped = false;
        // First frame only: start the animation, shift the portrait by stepSize, and record the
        // animation id so later frames can tell when it has been replaced.
        if(effect.pendingInit)
        {
          boolean flag7 = sprite.selectAnimation(effect.animId);
          // If the animation could not be selected, a positive loop count is cut to one.
          if(!flag7 && effect.stepValue > 0)
            effect.stepValue = 1;
          sprite.setLoops(effect.stepValue);
          if(effect.stepValue <= 0)
          {
            stopped = true;
          } else
          {
            effect.lastAnim = sprite.getAnimationId();
            sprite.setOffset(sprite.offsetX + effect.stepSize, sprite.offsetY);
            effect.pendingInit = false;
            // Animation 12 also attaches an overlay copy, taken from moveSprite when flipped and
            // from highlightSprite otherwise.
            if(effect.animId == 12)
            {
              Sprite sprite3 = effect.flipped ? effect.scene.moveSprite : effect.scene.highlightSprite;
              Sprite sprite5 = Sprite.copyWithOverlay(sprite3, true);
              if(sprite5 != null)
              {
                Controller.addOverlay(sprite5, 1, effect.hero);
                sprite5.setOffset(sprite.offsetX, (sprite.offsetY - sprite.getHeight() / 2) + sprite5.getHeight() / 2 + 5);
              }
            }
          }
        }
        if(stopped)
        {
          flag5 = true;
        } else
        {
          int animIdNow = sprite.getAnimationId();
          // While it is still the same animation, it finishes only when no loops remain. It then
          // switches to killAnim (-99 keeps the current one) and undoes the stepSize shift.
          if(animIdNow >= 0 && effect.lastAnim >= 0 && animIdNow == effect.lastAnim)
          {
            int remaining = sprite.getLoops();
            if(remaining <= 0)
            {
              if(effect.killAnim != -99)
                sprite.selectAnimationFrame(effect.killAnim, -1);
              sprite.setOffset(sprite.offsetX - effect.stepSize, sprite.offsetY);
              flag5 = true;
            } else
            {
              flag5 = false;
            }
          } else
          {
            // The animation changed under this controller, so the shift is undone and it ends.
            sprite.setOffset(sprite.offsetX - effect.stepSize, sprite.offsetY);
            flag5 = true;
          }
        }
      }
    }
    if(flag5)
    {
      Sequence en = effect2;
      if(en != null)
      {
        Hero h = en.hero;
        Sprite sp = h.portrait;
        // If the portrait is still looping and the Sequence asks for clearing, looping stops. The
        // hero's sprite is then frozen and left in the hero's tags at the portrait's position.
        if(h != null && sp != null && sp.isLooping() && en.clearOnDone)
        {
          sp.setLooping(false);
          Sprite ghost = h.sprite;
          if(ghost != null)
          {
            ghost.selectAnimationFrame(1, 1);
            ghost.setPaused(true);
            ghost.setOffset(sp.offsetX, sp.offsetY);
            h.tags.addElement(ghost);
          }
        }
      }
      finished = true;
    }
    return;

  // Shake: phase counts down from its start value (6 in buildSteps). Odd phases offset x by +2 and
  // even ones by -2, with a random y jitter. A start of 6 gives five jittered frames, and the
  // sixth restores (tx, ty) and finishes.
  case 4: // '\004'
    if(actor == null || actor.portrait == null)
    {
      finished = true;
      return;
    }
    phase--;
    int offX = 0;
    int offY = 0;
    if(phase > 0)
    {
      offX = (phase & 1) != 0 ? 2 : -2;
      offY = Util.randomInt(-1, 1);
    }
    actor.portrait.setOffset(tx + offX, ty + offY);
    if(phase <= 0)
    {
      actor.portrait.setOffset(tx, ty);
      finished = true;
    }
    return;

  case 6: // '\006'
    if(actor != null && actor.portrait != null)
      actor.portrait.setLooping(true);
    finished = true;
    return;

  // Move: each frame passes both coordinates through Util.approach toward (tx, ty). Once phase
  // passes 15 the portrait is placed on the target, so a move lasts at most 16 frames.
  case 7: // '\007'
    if(actor == null || actor.portrait == null)
    {
      finished = true;
      return;
    }
    int gx = tx;
    int gy = ty;
    actor.portrait.offsetX = (short)Util.approach(actor.portrait.offsetX, gx, true);
    actor.portrait.offsetY = (short)Util.approach(actor.portrait.offsetY, gy, true);
    phase++;
    if(phase > 15)
      actor.portrait.setOffset(gx, gy);
    if(actor.portrait.offsetX == gx && actor.portrait.offsetY == gy)
      finished = true;
    return;

  case 8: // '\b'
    if(payload == null)
    {
      finished = true;
      return;
    }
    if(!(payload instanceof AttackTask))
    {
      finished = true;
      return;
    }
    AttackTask task = (AttackTask)payload;
    if(task.advance())
      finished = true;
    return;

  // Applies data[0] as the attribute id and data[1] as the value; buildSteps sends 91 or 92 with
  // the signed amount. The scene is told to sync when the unit is the player or the unit attached
  // to the player.
  case 10: // '\n'
    if(payload == null || actor == null)
    {
      finished = true;
      return;
    }
    int data[] = (int[])payload;
    if(data != null && data.length >= 2)
      actor.setAttribute(data[0], data[1]);
    boolean isPlr1 = false;
    if(actor == GameActions.player)
      isPlr1 = true;
    else
    if(actor == GameActions.player.getAttached())
      isPlr1 = true;
    if(isPlr1)
      scene.sendSync((byte)2);
    finished = true;
    return;

  // Floating label. On the first frame with an owner, it is anchored 24 pixels above the owner's
  // portrait, or 60 for fonts 2001 and 2002. owner is then cleared so the anchor is taken only
  // once.
  case 3: // '\003'
    if(payload == null)
    {
      finished = true;
      return;
    }
    if(!(payload instanceof ItemEntry))
    {
      finished = true;
      return;
    }
    ItemEntry item = (ItemEntry)payload;
    ItemEntry entry = item;
    ItemEntry itemrt = item;
    if(item.owner != null)
    {
      Hero host = itemrt.owner;
      if(host != null)
      {
        Sprite sp = host.portrait;
        if(sp != null)
        {
          int baseY = sp.offsetY - 24;
          if(entry.fontId == 2001 || entry.fontId == 2002)
            baseY = sp.offsetY - 60;
          entry.count = (short)sp.offsetX;
          entry.state = baseY;
        }
      }
      entry.owner = null;
    }
    // width is the horizontal speed; sw is half of an estimated text width (per-character width
    // times length).
    entry.posX += entry.width;
    if(entry.font != null && entry.label != null && entry.width != 0)
    {
      int sw = (entry.font.isAltMode(entry.fontOffset) * entry.label.length()) >> 1;
      // bounce back from the screen edges
      if(entry.width > 0)
      {
        int eff = entry.count + entry.posX + sw;
        // The speed is reversed and doubled, so 1 becomes -2 at the right edge.
        if(eff >= MainCanvas.screenWidth)
          entry.width = -(entry.width << 1);
      } else
      {
        int eff = entry.count + entry.posX - sw;
        if(eff <= 0)
          entry.width = -(entry.width << 1);
      }
    }
    // height is the vertical speed and grows by one each frame while falling. At the ground (12,
    // or 0 for labels without sideways motion), the speed is halved and reversed, and four bounce
    // frames follow before the label finishes. For example, speed 4 becomes -2, then -1, 0 and 1
    // over those frames.
    entry.posY += entry.height;
    boolean done2 = false;
    if(entry.bounce > 0)
    {
      entry.height++;
      entry.bounce--;
      if(entry.bounce == 0)
        done2 = true;
    } else
    {
      int ground = 12;
      if(entry.width == 0)
        ground = 0;
      if(entry.posY >= ground)
      {
        entry.height = -entry.height / 2;
        entry.bounce = 4;
      } else
      {
        entry.height++;
      }
    }
    if(done2)
      finished = true;
    return;

  // Retreat: the first frame builds show, animation 8, a move 50 pixels past the unit's own screen
  // edge at its slot height, and animation 4. A hold value (argY) of 0 instead adds one
  // animation-8 effect to the scene and ends at once.
  case 2: // '\002'
    if(scene == null || spec == null)
    {
      finished = true;
      return;
    }
    if(phase == 0)
    {
      phase++;
      try
      {
        byte ownerIndex = spec.argX;
        byte hold = spec.argY;
        actor = scene.getUnitAt(ownerIndex);
        if(actor == null)
        {
          finished = true;
          return;
        }
        Vector fx = new Vector();
        if(hold == 0)
        {
          Controller vanish = Controller.createSequence(scene, ownerIndex, 8, 4, 20, 0, false);
          scene.addEffect(vanish);
          finished = true;
          return;
        }
        fx.addElement(Controller.createShow(scene, ownerIndex));
        fx.addElement(Controller.createSequence(scene, ownerIndex, 8, -99, 1, 0, false));
        int ty2 = 0;
        ty2 = scene.getSlotCoord(ownerIndex, 1);
        int tx2 = 0;
        if(BattleController.isLeftSide(ownerIndex))
          tx2 = -50;
        else
          tx2 = MainCanvas.screenWidth + 50;
        fx.addElement(Controller.createMove(scene, ownerIndex, tx2, ty2));
        fx.addElement(Controller.createSequence(scene, ownerIndex, 4, -99, -1, 0, false));
        setChildren(fx);
      }
      catch(Exception exe)
      {
        // After a failure there are no children, so on the next frame advanceChildren reports done
        // and the controller finishes.
        break;
      }
      return;
    }
    // When the chain is done, the unit returns to its slot, and if it is the player in battlefield
    // mode 0 the battle ends.
    if(advanceChildren())
    {
      if(actor != null && actor.portrait != null)
      {
        snapToPosition(actor);
        actor.portrait.setLooping(false);
      }
      finished = true;
      BattleController battle = scene.getBattlefield();
      if(battle != null && battle.getMode() == 0 && actor != null && actor == GameActions.player)
        scene.endBattle();
    }
    return;

  // Action: the first frame parses spec.payload and builds the child chain. Later frames advance
  // that chain and finish with the actor snapped back to its slot.
  case 1: // '\001'
    if(scene == null || spec == null || spec.payload == null)
    {
      finished = true;
      return;
    }
    if(phase == 0)
    {
      phase++;
      ByteArrayInputStream bin = new ByteArrayInputStream(spec.payload);
      DataInputStream in = new DataInputStream(bin);
      try
      {
        byte ownerIndex = spec.argX;
        // The payload holds, in this order: target index, flag byte, optional slot byte, step
        // kind, attack kind, an unsigned short value, an optional second short and optional UTF
        // text. Flag bits 1, 4 and 2, tested through Util.hasBit, say which optional fields are
        // present.
        byte targetRaw = in.readByte();
        byte targetType = in.readByte();
        byte slot2 = -1;
        if(Util.hasBit(1, targetType))
          slot2 = in.readByte();
        Hero explicitTargets[] = null;
        byte expanded[] = null;
        // With a slot byte, the battlefield expands the target into several unit indexes.
        if(slot2 >= 0)
        {
          expanded = scene.getBattlefield().findTargets(ownerIndex, targetRaw, slot2);
          if(expanded != null)
          {
            explicitTargets = new Hero[expanded.length];
            for(int i = 0; i < expanded.length; i++)
              explicitTargets[i] = scene.getUnitAt(expanded[i]);

          }
        }
        byte steps = in.readByte();
        byte kind = in.readByte();
        int value = in.readShort() & 0xffff;
        int value2 = 0;
        if(Util.hasBit(4, targetType))
          value2 = in.readShort() & 0xffff;
        String line = null;
        if(Util.hasBit(2, targetType))
          line = in.readUTF();
        actor = scene.getUnitAt(ownerIndex);
        if(actor == null || actor.portrait == null)
        {
          finished = true;
          return;
        }
        // A steps value of 2 places the actor at the screen centre before it acts.
        if(steps == 2)
        {
          int ox = MainCanvas.centerX;
          int oy = MainCanvas.centerY;
          actor.portrait.setOffset(ox, oy);
        }
        // Unit types 3, 4, 6 and 7 show the optional text as a tooltip a third of the screen wide
        // with a countdown of 20. Other Unit actors refresh their graphic link instead.
        if(actor.getType() == 3 || actor.getType() == 6 || actor.getType() == 4 || actor.getType() == 7)
        {
          int life = 0;
          int layout = 1;
          int alignMask = 1;
          int maxWidth = MainCanvas.screenWidth / 3;
          Hero target = actor;
          String text = line;
          Hero xe = target;
          if(text != null && text.trim().length() > 0)
          {
            xe.layout = new Tooltip(text, maxWidth, alignMask, layout, life == 1);
            xe.layout.setCountdown(20);
          }
        } else
        if(actor instanceof Unit)
        {
          Unit u = (Unit)actor;
          u.updateGraphicLink();
        }
        // Type-34 effects start now, alongside this chain rather than inside it.
        if(pending != null)
        {
          for(int i = 0; i < pending.size(); i++)
          {
            Controller fx = (Controller)pending.elementAt(i);
            scene.addEffect(fx);
          }

        }
        actor.portrait.setSolid(true);
        Hero initTarget = scene.getUnitAt(targetRaw);
        // Without expanded targets, the single target index is used.
        if(explicitTargets == null || explicitTargets.length <= 0)
          explicitTargets = (new Hero[] {
            initTarget
          });
        Vector steps2 = new Vector();
        // A steps value of 1 is a melee: animation 5, a move beside the target, the strike,
        // animation 8, and a move back. Otherwise animation 5 plays before the strike only when
        // GameTables.getLowBits(kind) is 0.
        if(steps == 1)
        {
          Controller attack = Controller.createSequence(scene, ownerIndex, 5, 6, 1, 0, false);
          steps2.addElement(attack);
          int tx1 = 0;
          int ty1 = 0;
          tx1 = scene.getSlotCoord(targetRaw, 0);
          ty1 = scene.getSlotCoord(targetRaw, 1);
          short curX = scene.getSlotCoord(actor.rank2, 0);
          // stop beside the target instead of on top of it
          if(curX > tx1)
            tx1 += 50;
          else
          if(curX < tx1)
            tx1 -= 50;
          // For example, an actor slot at x 200 and a target at x 80 give a stop at x 130.
          Controller rush = Controller.createMove(scene, ownerIndex, tx1, ty1);
          steps2.addElement(rush);
        } else
        if(GameTables.getLowBits(kind) == 0)
        {
          Controller sound = Controller.createSequence(scene, ownerIndex, 5, -99, 1, 0, false);
          steps2.addElement(sound);
        }
        Controller taskAction = new Controller(scene, (byte)8);
        taskAction.payload = new AttackTask(scene, actor, explicitTargets, steps, kind, value, value2, eff);
        steps2.addElement(taskAction);
        if(steps == 1)
        {
          Controller sound2 = Controller.createSequence(scene, ownerIndex, 8, -99, 1, 0, false);
          steps2.addElement(sound2);
          int tx1 = 0;
          int ty1 = 0;
          tx1 = scene.getSlotCoord(ownerIndex, 0);
          ty1 = scene.getSlotCoord(ownerIndex, 1);
          Controller back = Controller.createMove(scene, ownerIndex, tx1, ty1);
          steps2.addElement(back);
        }
        Controller flash = Controller.createSequence(scene, ownerIndex, 4, -99, -1, 0, false);
        steps2.addElement(flash);
        setChildren(steps2);
      }
      catch(Exception ioe) { }
      finally
      {
        // Closes the stream whether parsing finished or threw.
        Util.closeQuietly(in);
      }
      return;
    }
    if(advanceChildren())
    {
      snapToPosition(actor);
      finished = true;
    }
    return;
  }
}

/**
 * Only type-3 labels draw anything, and not while their delay runs.
 */
public void paint(Graphics g)
{
  switch(type)
  {
  case 3: // '\003'
    if(payload == null || !(payload instanceof ItemEntry))
      return;
    if(delay > 0)
      return;
    ItemEntry entry = (ItemEntry)payload;
    int offsetX = 0;
    int offsetY = 0;
    Graphics g2 = g;
    ItemEntry entry2 = entry;
    int height = GameUtil.fontHeight;
    if(entry2.font != null)
      height = entry2.font.getCountAt(entry2.fontOffset);
    int cx = offsetX + entry2.count + entry2.posX;
    int cy = offsetY + entry2.state + entry2.posY;
    // Icon-only labels (miss, block, offset) draw just the image at the label position.
    if(entry2.label == null)
    {
      GameUtil.drawAnchored(g2, entry2.image, cx, cy, 33);
      return;
    }
    // Without a sprite font, the text is drawn in the system font over a filled box one pixel
    // wider on each side.
    if(entry2.font == null)
    {
      int wstr = GameUtil.font.stringWidth(entry2.label);
      int bx = cx - (wstr >> 1) - 1;
      int by = cy - GameUtil.fontHeight;
      g2.setColor(0x395959);
      g2.fillRect(bx, by, wstr + 2, GameUtil.fontHeight);
      g2.setColor(0xffff00);
      g2.drawString(entry2.label, bx + 1, by, 0);
    } else
    {
      // With a sprite font, any icon is drawn near the left edge of the estimated text width, then
      // the text itself is drawn.
      if(entry2.image != null)
      {
        int estimatedWidth = entry2.font.isAltMode(entry2.fontOffset) * entry2.label.length();
        int left = cx - (estimatedWidth >> 1) + 3;
        int top = cy - height / 2;
        GameUtil.drawAnchored(g2, entry2.image, left, top, 3);
      }
      UiPainter.drawSheetText(g2, entry2.font, entry2.fontOffset, entry2.label, cx, cy, 0, 33);
    }
    return;
  }
}

public final boolean isFinished()
{
  return finished;
}

public final void finish()
{
  finished = true;
}

/**
 * Returns the portrait to the unit's slot coordinates and clears solid, undoing setSolid(true)
 * from the start of a type-1 action.
 */
private void snapToPosition(Hero hero)
{
  if(scene == null)
    return;
  if(hero == null || hero.portrait == null)
    return;
  short sx = scene.getSlotCoord(hero.rank2, 0);
  short sy = scene.getSlotCoord(hero.rank2, 1);
  hero.portrait.setOffset(sx, sy);
  hero.portrait.setSolid(false);
}

/**
 * Returns true only when nothing is left to run, and a null child costs one frame. When a child
 * finishes, the next one gets its first update in the same frame, so there are no idle frames
 * between steps.
 */
private boolean advanceChildren()
{
  if(children == null || childIndex < 0 || childIndex >= children.length)
    return true;
  if(children[childIndex] == null)
  {
    childIndex++;
    return false;
  }
  children[childIndex].update();
  if(children[childIndex].finished)
  {
    childIndex++;
    if(childIndex < children.length)
      children[childIndex].update();
  }
  return false;
}

/**
 * Null entries from factories that found no unit are kept here and skipped by advanceChildren.
 */
private void setChildren(Vector list)
{
  children = new Controller[list.size()];
  for(int i = 0; i < list.size(); i++)
    children[i] = (Controller)list.elementAt(i);

}

/**
 * Like the other factories, this returns null when the scene or the unit at the index is missing.
 */
private static Controller createMove(BattleScreen scene, int unitIndex, int x, int y)
{
  if(scene == null)
    return null;
  Hero target = scene.getUnitAt(unitIndex);
  if(target == null)
    return null;
  Controller move = new Controller(scene, (byte)7);
  move.actor = target;
  move.tx = x;
  move.ty = y;
  return move;
}

private static Controller createShow(BattleScreen scene, int unitIndex)
{
  if(scene == null)
    return null;
  Hero target = scene.getUnitAt(unitIndex);
  if(target == null)
    return null;
  Controller show = new Controller(scene, (byte)6);
  show.actor = target;
  return show;
}

// Type-34 steps are started before the attack; the others are handed to the attack task.
public static Controller createFromSpec(BattleScreen scene, ScriptAction spec)
{
  if(scene == null)
    return null;
  if(spec == null)
    return null;
  Controller root = new Controller(scene, (byte)1);
  root.spec = spec;
  ScriptAction res[] = spec.children;
  BattleScreen sc = scene;
  Controller rootRt = root;
  if(sc != null)
  {
    ScriptAction children[] = res;
    if(children != null && children.length > 0)
    {
      // One counter per unit index (0..33) is shared by all non-34 sub-actions, so labels on the
      // same unit are staggered. Type-34 sub-actions get no counter.
      byte hold[] = new byte[34];
      if(rootRt.eff == null)
        rootRt.eff = new Vector();
      if(rootRt.pending == null)
        rootRt.pending = new Vector();
      for(int i = 0; i < children.length; i++)
      {
        ScriptAction cmdSpec = children[i];
        if(cmdSpec == null)
          continue;
        if(cmdSpec.type == 34)
          buildSteps(sc, cmdSpec, null, rootRt.pending);
        else
          buildSteps(sc, cmdSpec, hold, rootRt.eff);
      }

    }
  }
  return root;
}

private static final Controller createLabel(BattleScreen scene, String label, Hero owner, int fontId, int startX, int speedX, int speedY, Image icon)
{
  // The entry starts with owner set, so its first update anchors it at the owner's portrait.
  Controller action = new Controller(scene, (byte)3);
  ItemEntry entry = new ItemEntry(owner, fontId, 0, label, speedX, speedY);
  entry.image = icon;
  action.payload = entry;
  return action;
}

/**
 * Negative values use font 2000, vertical argument -4, and sideways drift away from the unit's
 * side. Zero or more uses 2001, -3 and no drift. critical then sets 2002 and isDamage sets 2003
 * with the scene's icon, each overriding the last. For example, -35 on a left-side unit gives text
 * "35", font 2000 and drift -1.
 */
private static Controller createValueLabel(BattleScreen scene, int value, int unitIndex, boolean isDamage, boolean critical)
{
  if(scene == null)
    return null;
  Hero target = scene.getUnitAt(unitIndex);
  if(target == null)
    return null;
  if(target.portrait == null)
    return null;
  int direction = BattleController.isLeftSide(unitIndex) ? -1 : 1;
  int fontId = 2000;
  int subId = -4;
  if(value >= 0)
  {
    fontId = 2001;
    subId = -3;
    direction = 0;
  }
  if(critical)
    fontId = 2002;
  int absValue = value >= 0 ? value : -value;
  Image icon = null;
  if(isDamage)
  {
    icon = scene.drawIcon;
    fontId = 2003;
  }
  return createLabel(scene, absValue + "", target, fontId, 0, direction, subId, icon);
}

private static Controller createSequence(BattleScreen scene, int unitIndex, int animId, int stepValue, int loops, int clearFlag, boolean autoClear)
{
  // Delegates to the eight-argument form with flipped false.
  return createSequence(scene, unitIndex, animId, stepValue, loops, clearFlag, false, false);
}

private static Controller createSequence(BattleScreen scene, int unitIndex, int animId, int stepValue, int loops, int clearFlag, boolean autoClear, boolean flipped)
{
  if(scene == null)
    return null;
  Hero target = scene.getUnitAt(unitIndex);
  if(target == null)
    return null;
  Controller action = new Controller(scene, (byte)5);
  Sequence seq = new Sequence(scene, target, animId, stepValue, loops, clearFlag, autoClear);
  seq.flipped = flipped;
  action.payload = seq;
  return action;
}

/**
 * Configures the given sprite itself as a paused one-loop overlay at the unit's portrait. It is
 * locked for units not on the left side and appended to the unit's tags.
 */
public static void addOverlay(Sprite template, int loops, Hero target)
{
  if(target == null || target.portrait == null)
    return;
  if(template == null)
    return;
  if(target.tags == null)
    target.tags = new Vector();
  Sprite tag = template;
  tag.setPlaying(true);
  tag.setPaused(true);
  tag.setLoops(1);
  tag.setOffset(target.portrait.offsetX, target.portrait.offsetY);
  boolean left = BattleController.isLeftSide(target.rank2);
  if(!left)
    tag.setLocked(true);
  target.tags.addElement(tag);
}

/**
 * Ids 1303 and 1225 give copies of the scene's highlight and move sprites. Any other id is
 * searched among the tags of unit indexes 0..33, and the first match is copied; no match returns
 * null.
 */
protected static Sprite findOverlay(BattleScreen scene, int id)
{
  if(scene == null)
    return null;
  if(id == 1303)
  {
    Sprite template = scene.highlightSprite;
    return Sprite.copyWithOverlay(template, true);
  }
  if(id == 1225)
  {
    Sprite template = scene.moveSprite;
    return Sprite.copyWithOverlay(template, true);
  }
  for(int i = 0; i < 34; i++)
  {
    Hero hero = scene.getUnitAt(i);
    if(hero != null)
    {
      Vector tags = hero.tags;
      if(tags != null)
      {
        int count = tags.size();
        for(int j = 0; j < count; j++)
        {
          Sprite sprite = (Sprite)tags.elementAt(j);
          if(sprite != null && sprite.getId() == id)
            return Sprite.copyWithOverlay(sprite, true);
        }

      }
    }
  }

  return null;
}

/**
 * Turns one sub-action into controllers in fx, with labels inserted at the front. Bits of
 * stepCount choose the parts: 32 shake, 16 show, 2 value display (with 16384 miss, 64 critical, 4
 * damage icon, 8 and 128 for the hit animation, 256 zero label), 512 taunt and 1 range. An
 * exception keeps whatever was already added.
 */
public static void buildSteps(BattleScreen scene, ScriptAction spec, byte hold[], Vector fx)
{
  if(spec == null)
    return;
  if(scene == null)
    return;
  if(fx == null)
    return;
  try
  {
    byte unitIndex = spec.argX;
    int phase = spec.stepCount;
    int value = spec.targetId;
    int templateId = spec.extra;
    boolean isDamage = BattleController.hasFlag(phase, 4);
    boolean isCharge = BattleController.hasFlag(phase, 8);
    boolean showValue = BattleController.hasFlag(phase, 2);
    boolean showIcon = BattleController.hasFlag(phase, 16);
    boolean shouldRemove = BattleController.hasFlag(phase, 32);
    boolean isCritical = BattleController.hasFlag(phase, 64);
    boolean isRange = BattleController.hasFlag(phase, 1);
    boolean hideBackend = BattleController.hasFlag(phase, 128);
    boolean forceCharge = BattleController.hasFlag(phase, 256);
    boolean taunt = BattleController.hasFlag(phase, 512);
    boolean missShow = BattleController.hasFlag(phase, 16384);
    // A positive extra id attaches an overlay, reused from the scene when one is found and loaded
    // otherwise.
    if(templateId > 0)
    {
      Sprite template = findOverlay(scene, templateId);
      if(template == null)
        template = Sprite.loadWithFlag(templateId, true);
      addOverlay(template, 1, scene.getUnitAt(unitIndex));
    }
    if(shouldRemove)
    {
      Controller action = null;
      if(scene == null)
      {
        action = null;
      } else
      {
        Hero unit = scene.getUnitAt(unitIndex);
        if(unit == null || unit.portrait == null)
        {
          action = null;
        } else
        {
          // shakes the unit around its current position
          Controller removeSeq = new Controller(scene, (byte)4);
          removeSeq.actor = unit;
          removeSeq.phase = 6;
          removeSeq.tx = unit.portrait.offsetX;
          removeSeq.ty = unit.portrait.offsetY;
          action = removeSeq;
        }
      }
      // Null is appended when the unit or its portrait is missing.
      fx.addElement(action);
    }
    if(showIcon)
      fx.addElement(createShow(scene, unitIndex));
    if(showValue)
    {
      if(missShow)
      {
        Image missTemplate = UiPainter.missImage;
        Controller labelAction = createLabel(scene, null, scene.getUnitAt(unitIndex), -1, 0, 0, -1, missTemplate);
        applyHold(labelAction, hold, unitIndex);
        fx.addElement(labelAction);
        return;
      }
      // For a non-zero value, a label goes to the front unless it is critical and non-negative. A
      // type-10 controller carrying {91 or 92, value} then applies the change.
      if(value != 0)
      {
        int header = value;
        int kind = isCritical ? 92 : 91;
        if(!isCritical || header < 0)
        {
          Controller labelAction = createValueLabel(scene, header, unitIndex, isDamage, isCritical);
          applyHold(labelAction, hold, unitIndex);
          fx.insertElementAt(labelAction, 0);
        }
        Controller statAction = new Controller(scene, (byte)10);
        int initBase[] = new int[2];
        initBase[0] = kind;
        initBase[1] = header;
        statAction.actor = scene.getUnitAt(unitIndex);
        statAction.payload = initBase;
        fx.addElement(statAction);
      } else
      if(forceCharge)
      {
        Controller labelAction = createValueLabel(scene, value, unitIndex, isDamage, isCritical);
        if(labelAction != null)
        {
          ItemEntry iteme = (ItemEntry)labelAction.payload;
          iteme.fontId = 2000;
          iteme.font = UiPainter.getSheet(iteme.fontId);
        }
        applyHold(labelAction, hold, unitIndex);
        fx.insertElementAt(labelAction, 0);
      }
      // Hit animation 12 plays for non-critical values that are negative or have bit 128 or 256
      // set; bit 128 also selects the flipped overlay.
      if(!isCritical && (value < 0 || hideBackend || forceCharge))
        fx.addElement(createSequence(scene, unitIndex, 12, 4, 1, 0, isCharge, hideBackend));
      return;
    }
    if(taunt)
    {
      fx.addElement(createSequence(scene, unitIndex, 12, 4, 1, 0, true, false));
      return;
    }
    // With no value display and no taunt, a ranged action gets the offset image and others the
    // block image. Non-ranged actions first play animation 8, passing -3 as the clearFlag argument
    // for left-side units and 3 for the rest.
    Image taunt_eff = isRange ? UiPainter.offsetImage : UiPainter.blockImage;
    if(!isRange)
    {
      int range = 3;
      if(BattleController.isLeftSide(unitIndex))
        range = -3;
      fx.addElement(createSequence(scene, unitIndex, 8, 4, 10, range, false));
    }
    Controller statAction = createLabel(scene, null, scene.getUnitAt(unitIndex), -1, 0, 0, -1, taunt_eff);
    applyHold(statAction, hold, unitIndex);
    fx.addElement(statAction);
  }
  catch(Exception ex) { }
}

// Staggers labels stacked on the same unit: later ones start later and with a different lift.
private static final void applyHold(Controller action, byte hold[], int unitIndex)
{
  if(action == null)
    return;
  if(hold == null)
    return;
  if(unitIndex < 0 || unitIndex >= hold.length)
    return;
  // For example, the third staggered label on a unit reads step 2, so it waits 4 frames and its
  // vertical speed drops by 2.
  byte step = hold[unitIndex];
  action.delay = step << 1;
  int offsetY = -step;
  Controller act = action;
  if(act.payload != null && act.payload instanceof ItemEntry)
  {
    ItemEntry entry = (ItemEntry)act.payload;
    entry.height += offsetY;
  }
  hold[unitIndex]++;
}

}
