/*
 * Runs a horizontally scrolling strip of MenuItem buttons. setItems lays out the strip.
 * handleInput turns keys and pointer drags into a selection, a scroll target and a fling speed.
 * updateScroll eases toward those targets and fires the chosen item after a short delay. render
 * draws the buttons shifted by the eased scroll. Scroll state is static, so all instances share
 * it. onMessage with id 1000 rebuilds the entries from OptionsMenu after removing one ChatLog.
 */
package app.strings;

import javax.microedition.lcdui.Image;

public final class ScrollMenu implements ActionListener {
   private int startX;
   private int startY;
   /**
    * Pointer x for the last three drag frames, newest first; their differences give the fling
    * speed on release.
    */
   private int touchHistory[] = new int[3];
   /**
    * X where the current press began, or -1000 once a long press or tap has used it up.
    */
   private int lastTouch;
   private boolean dragging;
   /**
    * Target scroll in pixels, clamped to 0..maxScroll. displayScroll is the drawn position, which
    * eases toward this target.
    */
   private static int scrollOffset;
   private static int displayScroll;
   private static int maxScroll;
   /**
    * Speed in hundredths of a pixel per update, decayed by updateScroll.
    */
   private int flingVelocity;
   private int dragFrames;
   private int visibleHeight;
   /**
    * Horizontal spacing of each button, 60 pixels after setItems.
    */
   private int itemHeight;
   /**
    * Updates left before the selected entry fires; while it is positive, GameState.menuEnabled is
    * forced off.
    */
   private int pauseTimer;
   /**
    * True when a press stopped a running fling, so that press neither selects nor flings.
    */
   private boolean wasDragged;
   /**
    * Strip width used for pointer hit tests, capped at screen width minus 2.
    */
   private int maxDragY;
   /**
    * Resting y of the strip; startY slides toward it.
    */
   private int bottomY;
   private SyncVector entries;
   public int selectedIndex;
   private static Image normalBackground;
   private static Image selectedBackground;
   /**
    * Counter that setItems sets to 50 and updateScroll halves on every update.
    */
   private static int fadeTimer;
   private static String normalImagePath;
   private static String selectedImagePath;
   private MenuItem exitItem;
   private MenuItem backItem;
   private int scrollStep;
   private int scrollMomentum;
   /**
    * When set, closing the menu sends one network action for the message box selection.
    */
   public boolean pendingSend;
   public boolean active;
   /**
    * While positive, a pointer release outside the strip does not close the menu.
    */
   public byte cooldown;
   /**
    * Blocks closing, both by key or exit tap and by a release outside the strip.
    */
   boolean busy;
   /**
    * Rebuilt on every handleInput call; holds an edit action for the selected entry when one
    * applies.
    */
   private MenuItem hoverItem;

   public ScrollMenu() {
      this.hoverItem = null;
      // The exit button exists only without pointer support. It sits 71 pixels left of the right
      // edge, at screenHeight minus HudScreen.buttonHeight plus 1.
      this.exitItem = GameCanvas.pointerSupported ? null : new MenuItem(StringTable.exitLabel, 0, GameCanvas.screenWidth - 71, GameCanvas.screenHeight - HudScreen.buttonHeight + 1);
      this.backItem = new MenuItem(StringTable.backLabel, 0);
   }

   private static void initStrings() {
      normalImagePath = decodeString(new byte[0]);
      selectedImagePath = decodeString(new byte[0]);
   }

   @Override
   public final void onMessage(int msgType, Object data) {
      // Id 1000 carries a ChatLog to delete. It is removed from OptionsMenu, and the entries are
      // rebuilt from the logs that remain.
      if (msgType == 1000) {
         ChatLog log = (ChatLog)data;
         this.entries.removeAllElements();
         OptionsMenu.getInstance().removeName(log.name);
         OptionsMenu.getInstance().items.removeElement(log);

         int index;
         for(index = 0; index < OptionsMenu.getInstance().items.size(); ++index) {
            log = (ChatLog)OptionsMenu.getInstance().items.elementAt(index);
            // Each remaining log becomes an entry with id 12001 and its list index as data. The
            // add and remove entries always follow at the end.
            this.entries.addElement(new MenuItem(log.name, null, 12001, Integer.valueOf(index)));
         }

         this.entries.addElement(new MenuItem(StringTable.addLabel, null, 12006, null));
         this.entries.addElement(new MenuItem(StringTable.removeLabel, null, 12008, null));

         for(index = 0; index < this.entries.size(); ++index) {
            MenuItem item;
            // Labels wider than the spacing minus 8 pixels (52 at 60) are wrapped into lines,
            // which render stacks.
            if (Fonts.fontCaption.measureText((item = (MenuItem)this.entries.elementAt(index)).label) > this.itemHeight - 8) {
               item.lines = Fonts.fontCaption.wrapTextToArray(item.label, this.itemHeight - 8);
            }
         }

         // This bound can be negative when the entries fit on screen. scrollOffset is clamped to
         // it first and to 0 last, so the offset still ends at 0.
         maxScroll = this.entries.size() * this.itemHeight - GameCanvas.screenWidth;
         // Places the right edge of the selected column at screen centre. With 60-pixel columns,
         // selection 5 and width 240, the target is 300+60-120 = 240.
         scrollOffset = this.selectedIndex * this.itemHeight + this.itemHeight - GameCanvas.screenWidth / 2;
         if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
         }

         if (scrollOffset < 0) {
            scrollOffset = 0;
         }

         // At the first or last entry, the drawn scroll jumps straight to the target instead of
         // easing.
         if (this.selectedIndex == this.entries.size() - 1 || this.selectedIndex == 0) {
            displayScroll = scrollOffset;
         }
      }

   }

   public final void updateScroll() {
      // Each update adds one hundredth of the velocity and keeps 9/10 of it. So 1000 moves 10
      // pixels, then 900 moves 9, and once it drops below 100 it stops. Hitting a bound only
      // clamps the target; easing then carries the drawn position there.
      if (this.flingVelocity != 0 && !this.dragging) {
         scrollOffset += this.flingVelocity / 100;
         if (scrollOffset < 0) {
            scrollOffset = 0;
         } else if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
         } else {
            displayScroll = scrollOffset;
         }

         this.flingVelocity = this.flingVelocity * 9 / 10;
         if (this.flingVelocity < 100 && this.flingVelocity > -100) {
            this.flingVelocity = 0;
         }
      }

      // Ease the displayed scroll position towards the target offset
      if (displayScroll != scrollOffset && !this.dragging) {
         // Four times the gap is added to a carried remainder. Whole sixteenths move the drawn
         // position and the low 4 bits carry over. A gap of 10 gives 40, a 2-pixel move and 8 left
         // over, so about a quarter of the gap closes each update.
         this.scrollStep = scrollOffset - displayScroll << 2;
         this.scrollMomentum += this.scrollStep;
         displayScroll += this.scrollMomentum >> 4;
         this.scrollMomentum &= 15;
      }

      int step;
      // Slides startY toward bottomY by half the remaining distance, at least 1 pixel each update.
      // A gap of 40 goes 20, 10, 5, 3, 2, 1, 0.
      if ((step = this.startY) > this.bottomY) {
         if ((step = step - this.bottomY >> 1) <= 0) {
            step = 1;
         }

         this.startY -= step;
      }

      if (fadeTimer != 0) {
         // Halving from 50 reaches 0 after six updates: 25, 12, 6, 3, 1, 0.
         fadeTimer >>= 1;
         if (fadeTimer < 0) {
            fadeTimer = 0;
         }
      }

      // The menu flag is cleared on every tick of the countdown. When the countdown reaches 0, the
      // strip deactivates and the selected entry, if there is one, fires once.
      if (this.pauseTimer > 0) {
         --this.pauseTimer;
         GameState.menuEnabled = false;
         if (this.pauseTimer == 0) {
            this.active = false;
            MenuItem item;
            if (this.selectedIndex >= 0 && (item = (MenuItem)this.entries.elementAt(this.selectedIndex)) != null) {
               item.fire();
            }
         }
      }

   }

   // Decodes an obfuscated string; returns "" when the trailing checksum does not match
   private static String decodeString(byte[] data) {
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      int index;
      for(index = 0; index < length; ++index) {
         decoded[index] = (byte)((data[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
      }

      int checksum = 0;

      for(index = 0; index < length; ++index) {
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   /**
    * Resets the send and busy state and clears the tooltip and banner even for an empty list. An
    * empty list otherwise leaves the previous entries and layout in place.
    */
   public final void setItems(SyncVector items) {
      this.busy = false;
      this.pendingSend = false;
      Tooltip.current = null;
      MessageBanner2.clear();
      if (items.size() != 0) {
         // The given vector itself is kept, and wrapped lines are stored on its items.
         this.entries = items;
         this.itemHeight = 60;
         this.visibleHeight = 60;

         for(int index = 0; index < items.size(); ++index) {
            MenuItem item;
            if (Fonts.fontCaption.measureText((item = (MenuItem)items.elementAt(index)).label) > this.itemHeight - 8) {
               item.lines = Fonts.fontCaption.wrapTextToArray(item.label, this.itemHeight - 8);
            }
         }

         // Centres the strip: 3 items of 60 on a 240 screen start at 30. Five items would give
         // -30, so the start is pinned to 1 and scrolling covers the rest.
         this.startX = (GameCanvas.screenWidth - items.size() * this.itemHeight) / 2;
         if (this.startX <= 0) {
            this.startX = 1;
         }

         // Rests the strip above the title area, and 3 pixels higher again on pointer devices.
         this.bottomY = GameCanvas.screenHeight - this.visibleHeight - (PanelDraw.titleHeight + 1);
         if (GameCanvas.pointerSupported) {
            this.bottomY -= 3;
         }

         this.startY = this.bottomY;
         this.active = true;
         this.selectedIndex = 0;
         maxScroll = this.entries.size() * this.itemHeight - GameCanvas.screenWidth;
         if (maxScroll < 0) {
            maxScroll = 0;
         }

         scrollOffset = 0;
         displayScroll = 0;
         fadeTimer = 50;
         // Hit-test width is the strip width minus 1, no wider than the screen minus 2.
         this.maxDragY = items.size() * this.itemHeight - 1;
         if (this.maxDragY > GameCanvas.screenWidth - 2) {
            this.maxDragY = GameCanvas.screenWidth - 2;
         }

         if (GameCanvas.pointerSupported) {
            // Pointer devices start with nothing highlighted until a tap or long press picks an
            // entry.
            this.selectedIndex = -1;
         }

      }
   }

   /**
    * Key handling is one else-if chain (previous, next, fire, back, close), so at most one of them
    * acts per call. After that, the edit hover is rebuilt, a key move re-centres the scroll, and
    * the pointer section handles drag, tap, long press or close.
    */
   public final void handleInput() {
      if (this.active) {
         if (this.cooldown > 0) {
            --this.cooldown;
         }

         boolean moved = false;
         int delta;
         // Key slots 2 or 4 step back and 8 or 6 step forward, wrapping at both ends of the list.
         if (!GameCanvas.keyPressed[2] && !GameCanvas.keyPressed[4]) {
            if (!GameCanvas.keyPressed[8] && !GameCanvas.keyPressed[6]) {
               if (GameCanvas.keyPressed[5]) {
                  // A hover action goes to GameState when GameState is its listener, and otherwise
                  // to this menu's onMessage. Without a hover, the selected entry fires two
                  // updates later through pauseTimer.
                  if (this.hoverItem != null) {
                     if (this.hoverItem.id > 0) {
                        if (this.hoverItem.listener == GameState.getInstance()) {
                           GameState.getInstance().handleAction(this.hoverItem.id, this.hoverItem.data);
                        } else {
                           this.onMessage(this.hoverItem.id, this.hoverItem.data);
                        }
                     }
                  } else {
                     this.pauseTimer = 2;
                  }
               } else if (GameCanvas.keyPressed[12]) {
                  // The back item is delivered only if its id is positive; otherwise back acts
                  // like fire on the selection.
                  if (this.backItem.id > 0) {
                     this.onMessage(this.backItem.id, this.backItem.data);
                  } else {
                     this.pauseTimer = 2;
                  }
               } else {
                  // Closing is refused while busy. A pending send goes out once and its flag is
                  // cleared, so it is not repeated.
                  if (!this.busy && (GameCanvas.keyPressed[13] || HudScreen.isTapped(this.exitItem))) {
                     this.active = false;
                     MessageBanner2.clear();
                     if (this.pendingSend) {
                        Network.getInstance().sendAction((byte)1, Player.getSession().profile.info.serverId, GameCanvas.messageBox.selectedIndex, 0);
                        this.pendingSend = false;
                     }
                  }
               }
            } else {
               moved = true;
               ++this.selectedIndex;
               if (this.selectedIndex > this.entries.size() - 1) {
                  this.selectedIndex = 0;
               }
            }
         } else {
            moved = true;
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
               this.selectedIndex = this.entries.size() - 1;
            }
         }

         this.hoverItem = null;
         // The edit hover appears only for key-driven menus with a selection, and only when the
         // entry's OptionsMenu log has priority 2. Firing it sends id 1000 back to onMessage,
         // which deletes that log.
         if (GameState.menuEnabled && !GameCanvas.pointerSupported && this.selectedIndex != -1) {
            MenuItem selected = (MenuItem)this.entries.elementAt(this.selectedIndex);
            ChatLog log;
            if ((log = OptionsMenu.getInstance().findItem(selected.label)) != null && log.priority == 2) {
               this.hoverItem = new MenuItem(StringTable.editLabel, this, 1000, log);
            }
         }

         if (moved) {
            // Same centring rule as in onMessage, applied only when a key moved the selection.
            scrollOffset = this.selectedIndex * this.itemHeight + this.itemHeight - GameCanvas.screenWidth / 2;
            if (scrollOffset > maxScroll) {
               scrollOffset = maxScroll;
            }

            if (scrollOffset < 0) {
               scrollOffset = 0;
            }

            if (this.selectedIndex == this.entries.size() - 1 || this.selectedIndex == 0) {
               displayScroll = scrollOffset;
            }
         }

         // The else branch runs only when the pointer was released outside the strip with no
         // cooldown, no busy flag and no drag, and that closes the menu.
         if (this.cooldown > 0 || this.busy || !GameCanvas.pointerReleased || GameCanvas.isPointerIn(this.startX, this.bottomY, this.maxDragY, this.visibleHeight) || this.dragging) {
            if (GameCanvas.pointerPressed) {
               // A press inside the strip starts a drag and fills the history with the press x, so
               // the first deltas are zero.
               if (!this.dragging && GameCanvas.isPointerIn(this.startX, this.bottomY, this.maxDragY, this.visibleHeight)) {
                  for(int index = 0; index < this.touchHistory.length; ++index) {
                     this.touchHistory[index] = GameCanvas.pointerX;
                  }

                  this.lastTouch = GameCanvas.pointerX;
                  this.dragging = true;
                  // A press that lands during a fling only stops it; wasDragged keeps that press
                  // from selecting or flinging.
                  this.wasDragged = this.flingVelocity != 0;
                  this.flingVelocity = 0;
               } else if (this.dragging) {
                  this.dragFrames++;
                  // Holding still for more than 5 frames at the press x selects the column under
                  // the finger. Setting lastTouch to -1000 makes this happen only once.
                  if (this.dragFrames > 5 && this.lastTouch == GameCanvas.pointerX && !this.wasDragged) {
                     this.lastTouch = -1000;
                     this.selectedIndex = (scrollOffset + GameCanvas.pointerX - this.startX) / this.itemHeight;
                  }

                  delta = GameCanvas.pointerX - this.touchHistory[0];
                  // Any movement drops the selection, so a moving drag never fires an entry.
                  if (delta != 0 && this.selectedIndex != -1) {
                     this.selectedIndex = -1;
                  }

                  for(int shift = this.touchHistory.length - 1; shift > 0; --shift) {
                     this.touchHistory[shift] = this.touchHistory[shift - 1];
                  }

                  this.touchHistory[0] = GameCanvas.pointerX;
                  // The target follows the finger within bounds. The drawn position follows freely
                  // and moves at half speed past either end, so the strip can overshoot and then
                  // ease back.
                  scrollOffset -= delta;
                  if (scrollOffset < 0) {
                     scrollOffset = 0;
                  }

                  if (scrollOffset > maxScroll) {
                     scrollOffset = maxScroll;
                  }

                  if (displayScroll < 0 || displayScroll > maxScroll) {
                     delta /= 2;
                  }

                  displayScroll -= delta;
               }
            }

            if (GameCanvas.pointerReleased && this.dragging) {
               delta = GameCanvas.pointerX - this.touchHistory[0];
               GameCanvas.pointerReleased = false;
               int velocity;
               // A tap is a release that moved under 20 pixels in the last frame and from the
               // press point. The column comes from the drawn scroll: scroll 120, x 100 and startX
               // 30 give (120+100-30)/60 = 3. It fires after 10 updates.
               if (TrigMath.abs(delta) < 20 && TrigMath.abs(GameCanvas.pointerX - this.lastTouch) < 20 && !this.wasDragged) {
                  this.flingVelocity = 0;
                  scrollOffset = displayScroll;
                  if (scrollOffset > maxScroll) {
                     scrollOffset = maxScroll;
                  }
                  this.lastTouch = -1000;
                  this.selectedIndex = (scrollOffset + GameCanvas.pointerX - this.startX) / this.itemHeight;
                  this.dragFrames = 0;
                  this.pauseTimer = 10;
               } else if (this.selectedIndex != -1 && this.dragFrames > 5) {
                  this.dragFrames = 0;
                  this.pauseTimer = 1;
               } else if (this.selectedIndex == -1 && !this.wasDragged) {
                  // A plain drag released past an end snaps the target back to that end. Otherwise
                  // the total movement over the last frames decides whether to fling.
                  if (displayScroll < 0) {
                     scrollOffset = 0;
                  } else if (displayScroll > maxScroll) {
                     scrollOffset = maxScroll;
                  } else {
                     velocity = 0;
                     // The sum equals pointerX minus the oldest history entry. Only swipes of more
                     // than 10 pixels fling, and always at the capped speed: 30 pixels to the
                     // right becomes 10, a velocity of -1000, lowering the offset by 10 on the
                     // next update.
                     if ((velocity = GameCanvas.pointerX - this.touchHistory[0] + (this.touchHistory[0] - this.touchHistory[1]) + (this.touchHistory[1] - this.touchHistory[2])) > 10) {
                        velocity = 10;
                     } else if (velocity < -10) {
                        velocity = -10;
                     } else {
                        velocity = 0;
                     }

                     this.flingVelocity = -velocity * 100;
                  }
               }

               this.dragging = false;
               this.dragFrames = 0;
               GameCanvas.pointerReleased = false;
            }

            // Key state is cleared after every call that keeps the strip open.
            GameCanvas.resetKeys();
            GameCanvas.clearKeyDown();
         } else {
            this.lastTouch = 0;
            this.dragFrames = 0;
            this.dragging = false;
            this.active = false;
            GameCanvas.pointerReleased = false;
         }
      }
   }

   public final void render(ScaledGraphics g) {
      try {
         // Resets any translation to the origin, then shifts left by the drawn scroll so columns
         // can be placed in strip coordinates.
         g.translateScaled(-g.getOriginX(), -g.getOriginY());
         g.translateScaled(-displayScroll, 0);
         String[] lines;
         int top;
         // Both branches draw the same way, except that without pointer support everything sits 23
         // pixels higher.
         if (GameCanvas.pointerSupported) {
            for(int column = 0; column < this.entries.size(); ++column) {
               if (column == this.selectedIndex) {
                  g.drawScaledImage(selectedBackground, this.startX + column * this.itemHeight + 1, this.startY + 1, 0);
               } else {
                  g.drawScaledImage(normalBackground, this.startX + column * this.itemHeight + 1, this.startY + 1, 0);
               }

               if ((lines = ((MenuItem)this.entries.elementAt(column)).lines) == null) {
                  (lines = new String[1])[0] = ((MenuItem)this.entries.elementAt(column)).label;
               }

               // Text lines are 14 pixels apart and centred in the 60-pixel height; two lines
               // start (60-28)/2+1 = 17 below startY.
               top = this.startY + (this.visibleHeight - lines.length * 14) / 2 + 1;

               for(int line = 0; line < lines.length; ++line) {
                  if (GameState.menuEnabled) {
                     // Names known to OptionsMenu blink: frames whose counter mod 10 is 6 to 9 use
                     // the button font, and the rest use the caption font.
                     if (OptionsMenu.getInstance().containsName(lines[line])) {
                        if (GameCanvas.frameCounter % 10 > 5) {
                           Fonts.fontButton.drawText(g, lines[line], this.startX + column * this.itemHeight + this.itemHeight / 2 - 2, top + line * 14, 2);
                        } else {
                           Fonts.fontCaption.drawText(g, lines[line], this.startX + column * this.itemHeight + this.itemHeight / 2 - 2, top + line * 14, 2);
                        }
                     } else {
                        Fonts.fontCaption.drawText(g, lines[line], this.startX + column * this.itemHeight + this.itemHeight / 2 - 2, top + line * 14, 2);
                     }
                  } else {
                     Fonts.fontCaption.drawText(g, lines[line], this.startX + column * this.itemHeight + this.itemHeight / 2 - 2, top + line * 14, 2);
                  }
               }
            }
         } else {
            for(int column = 0; column < this.entries.size(); ++column) {
               if (column == this.selectedIndex) {
                  g.drawScaledImage(selectedBackground, this.startX + column * this.itemHeight + 1, this.startY + 1 - 23, 0);
               } else {
                  g.drawScaledImage(normalBackground, this.startX + column * this.itemHeight + 1, this.startY + 1 - 23, 0);
               }

               if ((lines = ((MenuItem)this.entries.elementAt(column)).lines) == null) {
                  (lines = new String[1])[0] = ((MenuItem)this.entries.elementAt(column)).label;
               }

               top = this.startY + (this.visibleHeight - lines.length * 14) / 2 + 1 - 23;

               for(int line = 0; line < lines.length; ++line) {
                  if (GameState.menuEnabled) {
                     if (OptionsMenu.getInstance().containsName(lines[line])) {
                        if (GameCanvas.frameCounter % 10 > 5) {
                           Fonts.fontButton.drawText(g, lines[line], this.startX + column * this.itemHeight + this.itemHeight / 2 - 2, top + line * 14, 2);
                        } else {
                           Fonts.fontCaption.drawText(g, lines[line], this.startX + column * this.itemHeight + this.itemHeight / 2 - 2, top + line * 14, 2);
                        }
                     } else {
                        Fonts.fontCaption.drawText(g, lines[line], this.startX + column * this.itemHeight + this.itemHeight / 2 - 2, top + line * 14, 2);
                     }
                  } else {
                     Fonts.fontCaption.drawText(g, lines[line], this.startX + column * this.itemHeight + this.itemHeight / 2 - 2, top + line * 14, 2);
                  }
               }
            }
         }

         // Resets the translation again so that later drawing starts from the origin.
         g.translateScaled(-g.getOriginX(), -g.getOriginY());
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   static {
      // The paths must be decoded before the two background images are loaded from them.
      initStrings();
      normalBackground = GameCanvas.loadImage(normalImagePath);
      selectedBackground = GameCanvas.loadImage(selectedImagePath);
      new SyncVector();
   }
}
