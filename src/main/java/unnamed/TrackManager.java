/*
 * Drives the per-seat panels held in tracks. It loads each seat's resource frame, fills the
 * panel's portrait, text and icons from the seat's unit, and switches seats between playing and
 * stopped. A seat counts as active while its panel's paused field is true. Playing and stopping go
 * through applyTrack, which re-registers the seat's frames on trackRanges. Afterwards the shared
 * effect 22 is moved as a +1 or -1 flag that noTrackFlagSet polls. Most loops cover indexes
 * 0..trackCount-2 and leave the last track out.
 */
package unnamed;

import ca.lanredex.flight.AnimatedSprite;
import ca.lanredex.flight.CString;
import ca.lanredex.flight.Container;
import ca.lanredex.flight.Encoder;
import ca.lanredex.flight.FrameTrack;
import ca.lanredex.flight.GameStateScreen;
import ca.lanredex.flight.ImageSprite;
import ca.lanredex.flight.RangedDispatcher;
import ca.lanredex.flight.RenderDelegate;
import ca.lanredex.flight.TextBlock;
import ca.lanredex.flight.TileSprite;

public final class TrackManager {
   public int trackCount;
   public BaseScene[] tracks = null;
   public FrameTrack mainSprite;
   public RangedDispatcher mainSpriteSlot;
   public FrameTrack[] trackFrames;
   public RangedDispatcher trackRanges;
   public FrameTrack[] trackFrameSets;
   public CString defaultLabel;
   public RenderDelegate restoreFont;
   public RenderDelegate defaultFont;
   public boolean dirty;

   /**
    * trackCount starts at -1, so the loops bounded by it run zero times until it is set.
    */
   public TrackManager() {
      this.trackFrames = null;
      this.trackFrameSets = null;
      this.trackCount = -1;
   }

   public final MenuScreen getCurrentTrack() {
      return (MenuScreen)this.tracks[UnitGroup.maxSlots()];
   }

   /**
    * Works on each panel flagged ready. It copies the first image slot of the panel's frame in as
    * the background and looks up the unit's portrait string, storing it on the unit and showing a
    * copy. It then shows the unit's hp and picks one of two icon triples by unit.isBlocked(),
    * which also shows or hides child 9. The two lookup frames are released and ready is cleared.
    */
   public final void updateTracks(GameContext context) {
      int last = this.trackCount - 1;

      for(int index = 0; index < last; ++index) {
         GameMenuScreen track = (GameMenuScreen)this.tracks[index];
         if(track.ready) {
            Encoder background = (Encoder)track.context.image.getSlot(0);
            ((AnimatedSprite)((Container)track.root.getChild(3)).getChild(0)).setSheet(background);
            SpriteFrame portraitFrame = ResourceLoader.getFrame(2719827);
            GameStateScreen portraits = portraitFrame.image;
            Controller controller = (Controller)context.trackSet.getUnit(track.stateId);
            // portrait images start at offset 28 in the resource
            CString portrait = (CString)portraits.getSlot(controller.getSize() + 28);
            context.trackSet.getUnit(track.stateId).levelString = portrait;
            ((TextBlock)track.root.getChild(10)).setText(new CString(portrait));
            Unit unit = context.trackSet.getUnit(track.stateId);
            track.showMessage(unit.hp);
            boolean featured = unit.isBlocked();
            SpriteFrame iconFrame = ResourceLoader.getFrame(1441836);
            GameStateScreen icons = iconFrame.image;
            TileSprite firstIcon = (TileSprite)track.root.getChild(0);
            TileSprite secondIcon = (TileSprite)track.root.getChild(1);
            TileSprite thirdIcon = (TileSprite)track.root.getChild(2);
            int firstImage;
            int secondImage;
            int thirdImage;
            if(featured) {
               firstImage = 170;
               secondImage = 171;
               thirdImage = 172;
            } else {
               firstImage = 167;
               secondImage = 168;
               thirdImage = 169;
            }

            firstIcon.setFrame((ImageSprite)icons.getSlot(firstImage));
            secondIcon.setFrame((ImageSprite)icons.getSlot(secondImage));
            thirdIcon.setFrame((ImageSprite)icons.getSlot(thirdImage));
            ((TileSprite)track.root.getChild(9)).setVisible(featured);
            ResourceLoader.release(iconFrame);
            track.ready = false;
            ResourceLoader.release(portraitFrame);
         }
      }

      this.dirty = false;
   }

   /**
    * Chooses the seat's resource by the controller's getSize() value 0..21, and any other value
    * keeps the first resource. The frame is loaded only when the panel is ready, after clearing
    * the references of any earlier frame.
    */
   public final void setTrackState(Unit unit, byte index) {
      int resource = 1605681;
      switch(((Controller)unit).getSize()) {
      case 0:
         resource = 1605681;
         break;
      case 1:
         resource = 1638450;
         break;
      case 2:
         resource = 1671219;
         break;
      case 3:
         resource = 1703988;
         break;
      case 4:
         resource = 1736757;
         break;
      case 5:
         resource = 1769526;
         break;
      case 6:
         resource = 1802295;
         break;
      case 7:
         resource = 1835064;
         break;
      case 8:
         resource = 1867833;
         break;
      case 9:
         resource = 1900602;
         break;
      case 10:
         resource = 1933371;
         break;
      case 11:
         resource = 1966140;
         break;
      case 12:
         resource = 1998909;
         break;
      case 13:
         resource = 2031678;
         break;
      case 14:
         resource = 2064447;
         break;
      case 15:
         resource = 2097216;
         break;
      case 16:
         resource = 2129985;
         break;
      case 17:
         resource = 2162754;
         break;
      case 18:
         resource = 2195523;
         break;
      case 19:
         resource = 2228292;
         break;
      case 20:
         resource = 2261061;
         break;
      case 21:
         resource = 2293830;
         break;
      default:
         break;
      }

      GameMenuScreen track = (GameMenuScreen)this.tracks[index];
      if(track.ready) {
         if(track.context != null) {
            track.clearReferences();
         }

         track.context = ResourceLoader.getFrame(resource);
      }

   }

   /**
    * True when every panel but the last is either not ready or has its frame loaded. It stops at
    * the first panel still loading.
    */
   public final boolean allTracksDone() {
      boolean allDone = true;
      int last = this.trackCount - 1;

      for(int index = 0; index < last; ++index) {
         GameMenuScreen track = (GameMenuScreen)this.tracks[index];
         boolean loaded = true;
         if(track.ready) {
            loaded = ResourceLoader.isFrameReady(track.context);
         }

         if(!loaded) {
            allDone = false;
            break;
         }
      }

      return allDone;
   }

   /**
    * Applies the change to every seat except skipped, where -1 skips none, as long as the seat's
    * unit is not dead. A negative message makes each seat show its own unit's hp. Effect 22 is
    * moved once at the end, +1 for playing and -1 for stopping.
    */
   public final void startTracks(boolean playing, byte skipped, int message) {
      UnitGroup units = GameApp.getInstance().state.session.getGameModel().trackSet;
      int flag = 1;
      if(!playing) {
         flag = -1;
      }

      int last = this.trackCount - 1;

      for(int index = 0; index < last; ++index) {
         if(index != skipped) {
            byte trackIndex = (byte)index;
            Unit unit = units.getUnit(trackIndex);
            if(!unit.isDead()) {
               int trackMessage;
               if(message >= 0) {
                  trackMessage = message;
               } else {
                  trackMessage = unit.hp;
               }

               this.applyTrack(trackIndex, playing, trackMessage, false);
            }
         }
      }

      setTrackFlag((byte)flag);
   }

   /**
    * Single-seat form of startTracks: it applies the change, then moves effect 22 once.
    */
   public final void playTrack(byte index, boolean playing, int message, boolean restore) {
      int flag = 1;
      if(!playing) {
         flag = -1;
      }

      this.applyTrack(index, playing, message, restore);
      setTrackFlag((byte)flag);
   }

   /**
    * Detaches effect 22 first, which playTrack and startTracks then move again. When playing, a
    * negative message shows the default label instead of a number, and restore selects the restore
    * font. When stopping, only paused is cleared and message and restore are ignored.
    */
   public final void applyTrack(byte index, boolean playing, int message, boolean restore) {
      GameApp.getInstance().state.effects.detach((byte)22);
      CString label = null;
      RenderDelegate font = this.defaultFont;
      if(playing) {
         if(message < 0) {
            label = this.defaultLabel;
         }

         if(restore) {
            font = this.restoreFont;
         }
      }

      GameMenuScreen track = (GameMenuScreen)this.tracks[index];
      if(playing) {
         if(label != null) {
            track.controller.setText(label);
         } else {
            track.showMessage(message);
         }

         track.paused = true;
         track.controller.owner.setFont(font);
      } else {
         track.paused = false;
      }

      this.trackRanges.removeListener(this.trackFrameSets[index]); // one range per seat
      this.trackRanges.addRange(this.trackFrameSets[index], 0, 250);
   }

   public static void setTrackFlag(byte flag) {
      GameApp.getInstance().state.effects.moveTo((byte)22, flag, 4);
   }

   /**
    * Effect 22 is always detached, but it is moved to -1 only when at least one seat was stopped.
    */
   public final void stopActiveTracks() {
      boolean stopped = false;
      GameApp.getInstance().state.effects.detach((byte)22);
      int last = this.trackCount - 1;

      for(int index = 0; index < last; ++index) {
         GameMenuScreen track = (GameMenuScreen)this.tracks[(byte)index];
         if(track.paused) {
            this.applyTrack((byte)index, false, -1, false);
            stopped = true;
         }
      }

      if(stopped) {
         setTrackFlag((byte)-1);
      }

   }

   public final boolean anyTrackActive() {
      int last = this.trackCount - 1;

      for(int index = 0; index < last; ++index) {
         if(this.isTrackActive((byte)index)) {
            return true;
         }
      }

      return false;
   }

   /**
    * The panel's paused field is what marks a seat as active here.
    */
   public final boolean isTrackActive(byte index) {
      GameMenuScreen track = (GameMenuScreen)this.tracks[index];
      return track.paused;
   }

   /**
    * True once effect 22 has ended, which stepMachine waits for after starting or stopping a
    * track.
    */
   public static boolean noTrackFlagSet() {
      return !GameApp.getInstance().state.effects.isActive((byte)22);
   }

   public final void setTrackTarget(byte index, Unit unit) {
      this.tracks[index].onPick(unit);
   }

   public final void highlight(int index) {
      // a unit that is not at the table (index -1) has no seat to mark
      if(index >= 0) {
         this.enableTrack((byte)index);
      }
   }

   /**
    * Marks the panel finished, rewinds its sprite to frame 0 and locks it; disableTrack only
    * unlocks it.
    */
   public final void enableTrack(byte index) {
      BaseScene track = this.tracks[index];
      track.finished = true;
      track.sprite.setFrame(0);
      track.setLocked(true);
   }

   public final void disableTrack(byte index) {
      this.tracks[index].setLocked(false);
   }

   /**
    * Unlike the other trackCount loops, this one covers every track, including the last.
    */
   public final void resetTracks(byte state) {
      for(int index = 0; index < this.trackCount; ++index) {
         this.tracks[(byte)index].handleCommand(state, false);
      }

   }

   public final void dispatchEvent(byte index, byte event, ReelState reelState) {
      this.tracks[index].onEvent(event, reelState);
   }

   /**
    * Bounded by the match table's size rather than trackCount, and it leaves out that table's last
    * index. Each panel rebuilds its nodes before its view is refreshed.
    */
   public final void updateAllTracks() {
      int last = MatchState2.getInstance().table.size - 1;

      for(int index = 0; index < last; ++index) {
         byte trackIndex = (byte)index;
         ((GameMenuScreen)this.tracks[trackIndex]).buildNodes();
         ((GameMenuScreen)this.tracks[trackIndex]).updateView();
      }

   }

   public final void pauseTrack(byte index) {
      this.tracks[index].handleCommand((byte)2, false);
   }

   public final void resumeTrack(byte index) {
      this.tracks[index].handleCommand((byte)0, false);
   }

   /**
    * Points the main sprite at the seat's target and moves effect 13. The seat at maxSlots() gets
    * priority 10 and every other seat gets 2.
    */
   public final void selectTrack(byte index) {
      BaseScene track = this.tracks[index];
      this.mainSprite.setTarget(track.target);
      int priority = 2;
      if(index == UnitGroup.maxSlots()) {
         priority = 10;
      }

      GameApp.getInstance().state.effects.moveTo((byte)13, (byte)1, priority);
   }

   /**
    * Starts or stops all seats, skipping none, each showing its unit's hp.
    */
   public final void setPlaying(boolean playing) {
      this.startTracks(playing, (byte)-1, -1);
   }

   /**
    * Same as playTrack, using the default font.
    */
   public final void startTrack(byte index, boolean playing, int message) {
      this.playTrack(index, playing, message, false);
   }
}
