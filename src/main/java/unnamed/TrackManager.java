package unnamed;

public final class TrackManager {
   public int trackCount;
   public BaseScene[] tracks = null;
   public ca.lanredex.flight.ao mainSprite;
   public ca.lanredex.flight.br mainSpriteSlot;
   public ca.lanredex.flight.ao[] trackFrames;
   public ca.lanredex.flight.br trackRanges;
   public ca.lanredex.flight.ao[] trackFrameSets;
   public ca.lanredex.flight.ag defaultLabel;
   public ca.lanredex.flight.y restoreSprite;
   public ca.lanredex.flight.y defaultSprite;
   public boolean dirty;

   public TrackManager() {
      this.trackFrames = null;
      this.trackFrameSets = null;
      this.trackCount = -1;
   }

   public final LocalTrackScreen getCurrentTrack() {
      return (LocalTrackScreen)this.tracks[UnitGroup.lastIndex()];
   }

   public final void updateTracks(GameContext context) {
      int last = this.trackCount - 1;

      for(int index = 0; index < last; ++index) {
         MenuScreen track = (MenuScreen)this.tracks[index];
         if(track.ready) {
            ca.lanredex.flight.q background = (ca.lanredex.flight.q)track.context.image.c(0);
            ((ca.lanredex.flight.ak)((ca.lanredex.flight.bv)track.root.e(3)).e(0)).a(background);
            SpriteFrame portraitFrame = ResourceLoader.acquire(2719827);
            ca.lanredex.flight.aw portraits = portraitFrame.image;
            Controller controller = (Controller)context.trackSet.get(track.unitIndex);
            // portrait images start at offset 28 in the resource
            ca.lanredex.flight.ag portrait = (ca.lanredex.flight.ag)portraits.c(controller.avatarIndex() + 28);
            context.trackSet.get(track.unitIndex).portrait = portrait;
            ((ca.lanredex.flight.bo)track.root.e(10)).a(new ca.lanredex.flight.ag(portrait));
            Unit unit = context.trackSet.get(track.unitIndex);
            track.showMessage(unit.statusMessage);
            boolean featured = unit.isFeatured();
            SpriteFrame iconFrame = ResourceLoader.acquire(1441836);
            ca.lanredex.flight.aw icons = iconFrame.image;
            ca.lanredex.flight.bl firstIcon = (ca.lanredex.flight.bl)track.root.e(0);
            ca.lanredex.flight.bl secondIcon = (ca.lanredex.flight.bl)track.root.e(1);
            ca.lanredex.flight.bl thirdIcon = (ca.lanredex.flight.bl)track.root.e(2);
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

            firstIcon.a((ca.lanredex.flight.n)icons.c(firstImage));
            secondIcon.a((ca.lanredex.flight.n)icons.c(secondImage));
            thirdIcon.a((ca.lanredex.flight.n)icons.c(thirdImage));
            ((ca.lanredex.flight.bl)track.root.e(9)).b(featured);
            ResourceLoader.release(iconFrame);
            track.ready = false;
            ResourceLoader.release(portraitFrame);
         }
      }

      this.dirty = false;
   }

   public final void setTrackState(Unit unit, byte index) {
      int resource = 1605681;
      switch(((Controller)unit).avatarIndex()) {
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

      MenuScreen track = (MenuScreen)this.tracks[index];
      if(track.ready) {
         if(track.context != null) {
            track.clearReferences();
         }

         track.context = ResourceLoader.acquire(resource);
      }

   }

   public final boolean allTracksDone() {
      boolean allDone = true;
      int last = this.trackCount - 1;

      for(int index = 0; index < last; ++index) {
         MenuScreen track = (MenuScreen)this.tracks[index];
         boolean loaded = true;
         if(track.ready) {
            loaded = ResourceLoader.isLoaded(track.context);
         }

         if(!loaded) {
            allDone = false;
            break;
         }
      }

      return allDone;
   }

   public final void startTracks(boolean playing, byte skipped, int message) {
      UnitGroup units = GameApp.getInstance().screen.gameManager.getContext().trackSet;
      int flag = 1;
      if(!playing) {
         flag = -1;
      }

      int last = this.trackCount - 1;

      for(int index = 0; index < last; ++index) {
         if(index != skipped) {
            byte trackIndex = (byte)index;
            Unit unit = units.get(trackIndex);
            if(!unit.isHidden()) {
               int trackMessage;
               if(message >= 0) {
                  trackMessage = message;
               } else {
                  trackMessage = unit.statusMessage;
               }

               this.applyTrack(trackIndex, playing, trackMessage, false);
            }
         }
      }

      setTrackFlag((byte)flag);
   }

   public final void playTrack(byte index, boolean playing, int message, boolean restore) {
      int flag = 1;
      if(!playing) {
         flag = -1;
      }

      this.applyTrack(index, playing, message, restore);
      setTrackFlag((byte)flag);
   }

   public final void applyTrack(byte index, boolean playing, int message, boolean restore) {
      GameApp.getInstance().screen.input.cancel((byte)22);
      ca.lanredex.flight.ag label = null;
      ca.lanredex.flight.y sprite = this.defaultSprite;
      if(playing) {
         if(message < 0) {
            label = this.defaultLabel;
         }

         if(restore) {
            sprite = this.restoreSprite;
         }
      }

      MenuScreen track = (MenuScreen)this.tracks[index];
      if(playing) {
         if(label != null) {
            track.controller.setLabel(label);
         } else {
            track.showMessage(message);
         }

         track.paused2 = true;
         track.controller.owner.a(sprite);
      } else {
         track.paused2 = false;
      }

      FrameAnimator.animate(this.trackFrameSets[index], 0, 250);
   }

   public static void setTrackFlag(byte flag) {
      GameApp.getInstance().screen.input.post((byte)22, flag, 4);
   }

   public final void stopActiveTracks() {
      boolean stopped = false;
      GameApp.getInstance().screen.input.cancel((byte)22);
      int last = this.trackCount - 1;

      for(int index = 0; index < last; ++index) {
         MenuScreen track = (MenuScreen)this.tracks[(byte)index];
         if(track.paused2) {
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

   public final boolean isTrackActive(byte index) {
      MenuScreen track = (MenuScreen)this.tracks[index];
      return track.paused2;
   }

   public static boolean noTrackFlagSet() {
      return !GameApp.getInstance().screen.input.isPending((byte)22);
   }

   public final void setTrackTarget(byte index, Unit unit) {
      this.tracks[index].assignUnit(unit);
   }

   public final void enableTrack(byte index) {
      BaseScene track = this.tracks[index];
      track.finished = true;
      track.sprite.a(0);
      track.setActive(true);
   }

   public final void disableTrack(byte index) {
      this.tracks[index].setActive(false);
   }

   public final void resetTracks(byte state) {
      for(int index = 0; index < this.trackCount; ++index) {
         this.tracks[(byte)index].setState(state, false);
      }

   }

   public final void dispatchEvent(byte index, byte event, ReelState reelState) {
      this.tracks[index].handleEvent(event, reelState);
   }

   public final void updateAllTracks() {
      int last = MatchState2.getInstance().table.count - 1;

      for(int index = 0; index < last; ++index) {
         byte trackIndex = (byte)index;
         ((MenuScreen)this.tracks[trackIndex]).updateStatus();
         ((MenuScreen)this.tracks[trackIndex]).updateDisplay();
      }

   }

   public final void pauseTrack(byte index) {
      this.tracks[index].setState((byte)2, false);
   }

   public final void resumeTrack(byte index) {
      this.tracks[index].setState((byte)0, false);
   }

   public final void selectTrack(byte index) {
      BaseScene track = this.tracks[index];
      this.mainSprite.a(track.focusNode);
      int priority = 2;
      if(index == UnitGroup.lastIndex()) {
         priority = 10;
      }

      GameApp.getInstance().screen.input.post((byte)13, (byte)1, priority);
   }

   public final void setPlaying(boolean playing) {
      this.startTracks(playing, (byte)-1, -1);
   }

   public final void startTrack(byte index, boolean playing, int message) {
      this.playTrack(index, playing, message, false);
   }
}
