/*
 * Shows a horizontal row of 60-pixel Button tiles chosen by keys or by tapping, long-pressing and
 * swiping. setItems lays the row out and opens it. Each frame, handleInput reads keys and pointer
 * state, and updateScroll decays any fling, eases the drawn offset toward the target and counts
 * down to firing the chosen button. paint draws the tiles shifted by the drawn offset.
 * scrollOffset is the target position and displayOffset the drawn one; both, with maxScroll and
 * momentum, are static and shared by every instance, and handleAction rebuilds the row when a tab
 * is dismissed.
 */
package game;

import javax.microedition.lcdui.Image;

public final class ScrollMenu implements Listener {
   private SyncList menuItems;
   public int selectedIndex;
   private int menuY;
   private int itemWidth;
   private int rowHeight;
   private int viewLeft;
   private int viewBottom;
   /**
    * Largest scroll position: row width minus screen width, floored at 0 by setItems.
    */
   private static int maxScroll;
   private static int scrollOffset;
   /**
    * Sub-pixel remainder of the easing step, in sixteenths of a pixel.
    */
   private int scrollFraction;
   private int scrollDelta;
   private static int displayOffset;
   /**
    * Set to 50 by setItems and halved by each updateScroll until 0.
    */
   private static int momentum;
   private Button actionItem;
   private static Image normalImage;
   private static Image selectedImage;
   private Button touchArea;
   public boolean active;
   /**
    * While set, key 13, the close button and an outside tap cannot close the menu.
    */
   boolean finished;
   /**
    * Frames to wait before an outside tap may close the menu; counted down in handleInput.
    */
   public byte cooldown;
   /**
    * When the menu is closed by key 13 or the close button, a set flag sends a shop request first.
    */
   public boolean confirmed;
   private boolean dragging;
   /**
    * Holds the pointer x where a drag began, or -1000 once a tile was chosen, so the long-press
    * test cannot match again.
    */
   private int dragStartY;
   private int dragFrames;
   /**
    * Width of the touch strip: row width minus 1, capped at screen width minus 2.
    */
   private int viewHeight;
   /**
    * Fling speed in hundredths of a pixel per frame.
    */
   private int flingVelocity;
   /**
    * Last three pointer x values, newest at index 0.
    */
   private int[] pointerHistory;
   private boolean wasFlinging;
   /**
    * Frames left before the selected button fires.
    */
   private int autoScrollTimer;
   /**
    * Dismiss button built for the current selection and read by the select key on the next
    * handleInput call.
    */
   private Button pendingAction;
   private static String normalImageName;
   private static String selectedImageName;

   static {
      // initStrings must run before loadImage reads the two image names.
      initStrings();
      normalImage = MainCanvas.loadImage(normalImageName);
      selectedImage = MainCanvas.loadImage(selectedImageName);
      new SyncList();
   }

   public ScrollMenu() {
      this.actionItem = new Button(StringTable.backLabel, 0);
      // Touch devices get no close button; otherwise it is placed 71 px left of the right edge and
      // buttonHeight - 1 px above the bottom.
      this.touchArea = MainCanvas.touchDevice ? null : new Button(StringTable.closeLabel, 0, MainCanvas.screenWidth - 71, MainCanvas.screenHeight - GameScreen2.buttonHeight + 1);
      this.pendingAction = null;
      this.pointerHistory = new int[3];
   }

   private static void initStrings() {
      normalImageName = decodeString(new byte[]{});
      selectedImageName = decodeString(new byte[]{});
   }

   @Override
   public final void handleAction(int action, Object data) {
      // Action 1000 comes from the dismiss button built in handleInput: it removes the tab from
      // MenuModel, rebuilds the row from the remaining tabs plus settings and exit, and recentres
      // the selection.
      if(action == 1000) {
         TextLog entry = (TextLog)data;
         this.menuItems.removeAllElements();
         MenuModel.getInstance().removeOption(entry.title);
         MenuModel.getInstance().tabs.removeElement(entry);

         int index;
         TextLog tab;
         for(index = 0; index < MenuModel.getInstance().tabs.size(); ++index) {
            tab = (TextLog)MenuModel.getInstance().tabs.elementAt(index);
            // Tab buttons carry action 12001 and their list index as data.
            this.menuItems.addElement(new Button(tab.title, (Listener)null, 12001, Integer.valueOf(index)));
         }

         this.menuItems.addElement(new Button(StringTable.settingsLabel, (Listener)null, 12006, (Object)null));
         this.menuItems.addElement(new Button(StringTable.exitLabel, (Listener)null, 12008, (Object)null));

         for(index = 0; index < this.menuItems.size(); ++index) {
            Button item = (Button)this.menuItems.elementAt(index);
            // Labels wider than the tile minus an 8 px margin are wrapped into lines.
            if(Sender.fontK.measureWidth(item.label) > this.itemWidth - 8) {
               item.lines = Sender.fontK.wrapLines(item.label, this.itemWidth - 8);
            }
         }

         // Unlike setItems, this value is not floored at 0; when the row fits the screen it is
         // negative and the clamps below leave scrollOffset at 0.
         maxScroll = this.menuItems.size() * this.itemWidth - MainCanvas.screenWidth;
         // Places the selected tile's right edge at the screen centre: itemWidth 60, screen width
         // 240 and index 2 give 2 * 60 + 60 - 120 = 60.
         scrollOffset = this.selectedIndex * this.itemWidth + this.itemWidth - MainCanvas.screenWidth / 2;
         if(scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
         }

         if(scrollOffset < 0) {
            scrollOffset = 0;
         }

         // At either end the drawn offset jumps straight to the target instead of easing.
         if(this.selectedIndex == this.menuItems.size() - 1 || this.selectedIndex == 0) {
            displayOffset = scrollOffset;
         }

      }
   }

   public final void updateScroll() {
      if(this.flingVelocity != 0 && !this.dragging) {
         // A fling moves the target by velocity / 100 pixels; only an in-range result is copied to
         // the drawn offset, so at the edges the easing below takes over.
         scrollOffset += this.flingVelocity / 100;
         if(scrollOffset < 0) {
            scrollOffset = 0;
         } else if(scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
         } else {
            displayOffset = scrollOffset;
         }

         // Decays by a tenth each frame and stops below one pixel per frame: 1000 moves 10, then
         // 9, 8, 7 pixels and so on.
         this.flingVelocity = this.flingVelocity * 9 / 10;
         if(this.flingVelocity < 100 && this.flingVelocity > -100) {
            this.flingVelocity = 0;
         }
      }

      if(displayOffset != scrollOffset && !this.dragging) {
         // Fixed-point easing covers a quarter of the gap per frame: a gap of 100 gives 400, a
         // move of 25 and remainder 0; a gap of 75 then gives 300, a move of 18 and remainder 12.
         // The arithmetic shift and mask keep negative gaps consistent.
         this.scrollDelta = scrollOffset - displayOffset << 2;
         this.scrollFraction += this.scrollDelta;
         displayOffset += this.scrollFraction >> 4;
         this.scrollFraction &= 15;
      }

      if(this.menuY > this.viewBottom) {
         int step;
         // Slides the row up by half the remaining distance, at least one pixel, until it reaches
         // viewBottom.
         if((step = this.menuY - this.viewBottom >> 1) <= 0) {
            step = 1;
         }

         this.menuY -= step;
      }

      // Halves a positive momentum each frame: 50, 25, 12, 6, 3, 1, 0.
      if(momentum != 0 && (momentum >>= 1) < 0) {
         momentum = 0;
      }

      if(this.autoScrollTimer > 0) {
         --this.autoScrollTimer;
         // Game.playing is held false while the countdown runs.
         Game.playing = false;
         if(this.autoScrollTimer == 0) {
            this.active = false;
            Button item;
            // When the count reaches 0 the menu closes and the chosen button fires, unless nothing
            // is selected (-1).
            if(this.selectedIndex >= 0 && ((item = (Button)this.menuItems.elementAt(this.selectedIndex)) != null)) {
               item.fire();
            }
         }
      }

   }

   // Decodes an obfuscated string; an empty string is returned when the checksum does not match.
   private static String decodeString(byte[] data) { try {
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = {};

      for(int index = 0; index < length; ++index) {
         decoded[index] = (byte)(((data[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255)) & 255);
      }

      int checksum = 0;

      for(int index = 0; index < length; ++index) {
         checksum = checksum * 31 + (decoded[index] & 255) & 0xffff;
      }

      // The trailing two bytes are compared as a big-endian 16-bit value against the rolling hash
      // of the decoded bytes.
      if(checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   } catch (RuntimeException failSoft) { return ""; }
   }

   /**
    * An empty list only resets the flags, popup and banner; the previous items and layout stay and
    * active is not changed.
    */
   public final void setItems(SyncList items) {
      this.finished = false;
      this.confirmed = false;
      MessagePopup.current = null;
      Banner2.reset();
      if(items.size() != 0) {
         this.menuItems = items;
         // Tiles are 60 by 60 pixels, so labels wrap at 52 pixels.
         this.itemWidth = this.rowHeight = 60;

         for(int index = 0; index < items.size(); ++index) {
            Button item = (Button)items.elementAt(index);
            if(Sender.fontK.measureWidth(item.label) > this.itemWidth - 8) {
               item.lines = Sender.fontK.wrapLines(item.label, this.itemWidth - 8);
            }
         }

         // Centres the row horizontally: 3 tiles on a 240 px screen give (240 - 180) / 2 = 30; a
         // row wider than the screen starts at 1.
         this.viewLeft = (MainCanvas.screenWidth - items.size() * this.itemWidth) / 2;
         if(this.viewLeft <= 0) {
            this.viewLeft = 1;
         }

         // viewBottom is the row's top edge: screen height minus tile height minus headerHeight +
         // 1; touch devices raise it 3 more pixels.
         this.viewBottom = MainCanvas.screenHeight - this.rowHeight - (DialogRenderer.headerHeight + 1);
         if(MainCanvas.touchDevice) {
            this.viewBottom -= 3;
         }

         this.menuY = this.viewBottom;
         this.active = true;
         this.selectedIndex = 0;
         maxScroll = this.menuItems.size() * this.itemWidth - MainCanvas.screenWidth;
         if(maxScroll < 0) {
            maxScroll = 0;
         }

         scrollOffset = 0;
         displayOffset = 0;
         momentum = 50;
         this.viewHeight = items.size() * this.itemWidth - 1;
         if(this.viewHeight > MainCanvas.screenWidth - 2) {
            this.viewHeight = MainCanvas.screenWidth - 2;
         }

         if(MainCanvas.touchDevice) {
            // Touch devices start with nothing selected, so only a tap or long press picks a tile.
            this.selectedIndex = -1;
         }

      }
   }

   /**
    * Does nothing while inactive. Keys are handled first, then the dismiss button is rebuilt, the
    * scroll target follows key moves, and last the pointer is handled as press, drag or release.
    */
   public final void handleInput() {
      if(this.active) {
         if(this.cooldown > 0) {
            --this.cooldown;
         }

         boolean moved = false;
         // keyPressed 2 or 4 moves the selection back and 8 or 6 forward, both wrapping round; 5,
         // 12 and 13 are checked only when no move key is down.
         if(!MainCanvas.keyPressed[2] && !MainCanvas.keyPressed[4]) {
            if(!MainCanvas.keyPressed[8] && !MainCanvas.keyPressed[6]) {
               if(MainCanvas.keyPressed[5]) {
                  // The select key uses the dismiss button built on the previous call when one
                  // exists; otherwise it fires the selected tile after a two-frame countdown.
                  if(this.pendingAction != null) {
                     if(this.pendingAction.actionCode > 0) {
                        if(this.pendingAction.listener == Game.getInstance()) {
                           Game.getInstance().handleAction(this.pendingAction.actionCode, this.pendingAction.data);
                        } else {
                           this.handleAction(this.pendingAction.actionCode, this.pendingAction.data);
                        }
                     }
                  } else {
                     this.autoScrollTimer = 2;
                  }
               } else if(MainCanvas.keyPressed[12]) {
                  // Key 12 runs actionItem's code here, or fires the selected tile when that code
                  // is not positive.
                  if(this.actionItem.actionCode > 0) {
                     this.handleAction(this.actionItem.actionCode, this.actionItem.data);
                  } else {
                     this.autoScrollTimer = 2;
                  }
               } else if(!this.finished && (MainCanvas.keyPressed[13] || GameScreen2.isButtonHit(this.touchArea))) {
                  this.active = false;
                  Banner2.reset();
                  // Sends the local player's selected mover type, or 0 without one, with the shop
                  // panel's selected index, then clears the flag.
                  if(this.confirmed) {
                     NetworkClient.getInstance().sendShopRequest((byte)1, (Player.getLocalPlayer().selectedMover != null ? Player.getLocalPlayer().selectedMover.info.typeId : 0), MainCanvas.shopPanel.selectedIndex, 0);
                     this.confirmed = false;
                  }
               }
            } else {
               moved = true;
               ++this.selectedIndex;
               if(this.selectedIndex > this.menuItems.size() - 1) {
                  this.selectedIndex = 0;
               }
            }
         } else {
            moved = true;
            --this.selectedIndex;
            if(this.selectedIndex < 0) {
               this.selectedIndex = this.menuItems.size() - 1;
            }
         }

         // Rebuilt on every call, so it always matches the selection left by this call's keys.
         this.pendingAction = null;
         TextLog entry;
         // Only non-touch devices, while playing, get a dismiss action, and only for a tab whose
         // state is 2.
         if(Game.playing && !MainCanvas.touchDevice && this.selectedIndex != -1 && ((entry = MenuModel.getInstance().findTab(((Button)this.menuItems.elementAt(this.selectedIndex)).label)) != null) && entry.state == 2) {
            this.pendingAction = new Button(StringTable.dismissLabel, this, 1000, entry);
         }

         if(moved) {
            scrollOffset = this.selectedIndex * this.itemWidth + this.itemWidth - MainCanvas.screenWidth / 2;
            if(scrollOffset > maxScroll) {
               scrollOffset = maxScroll;
            }

            if(scrollOffset < 0) {
               scrollOffset = 0;
            }

            if(this.selectedIndex == this.menuItems.size() - 1 || this.selectedIndex == 0) {
               displayOffset = scrollOffset;
            }
         }

         // A release outside the strip, with no drag under way, the cooldown spent and finished
         // clear, closes the menu and consumes the release; keys are then left uncleared.
         if(this.cooldown <= 0 && !this.finished && MainCanvas.releasePending && !MainCanvas.isPointerInRect(this.viewLeft, this.viewBottom, this.viewHeight, this.rowHeight) && !this.dragging) {
            this.dragStartY = 0;
            this.dragFrames = 0;
            this.dragging = false;
            this.active = false;
            MainCanvas.releasePending = false;
         } else {
            if(MainCanvas.pointerDown) {
               // A press inside the strip starts a drag: history is seeded with the current x so
               // the first delta is 0, and any running fling is stopped but remembered.
               if(!this.dragging && MainCanvas.isPointerInRect(this.viewLeft, this.viewBottom, this.viewHeight, this.rowHeight)) {
                  for(int index = 0; index < this.pointerHistory.length; ++index) {
                     this.pointerHistory[index] = MainCanvas.pointerX;
                  }

                  this.dragStartY = MainCanvas.pointerX;
                  this.dragging = true;
                  this.wasFlinging = this.flingVelocity != 0;
                  this.flingVelocity = 0;
               } else if(this.dragging) {
                  ++this.dragFrames;
                  // Holding still at the start point for more than 5 frames, with no fling
                  // interrupted, selects the tile under the pointer: scroll 60, pointer x 100 and
                  // viewLeft 1 give 159 / 60 = 2.
                  if(this.dragFrames > 5 && this.dragStartY == MainCanvas.pointerX && !this.wasFlinging) {
                     this.dragStartY = -1000;
                     this.selectedIndex = (scrollOffset + MainCanvas.pointerX - this.viewLeft) / this.itemWidth;
                  }

                  int delta;
                  // Any movement since the last frame cancels a selection.
                  if((delta = MainCanvas.pointerX - this.pointerHistory[0]) != 0 && this.selectedIndex != -1) {
                     this.selectedIndex = -1;
                  }

                  for(int index = this.pointerHistory.length - 1; index > 0; --index) {
                     this.pointerHistory[index] = this.pointerHistory[index - 1];
                  }

                  this.pointerHistory[0] = MainCanvas.pointerX;
                  // The target is clamped, but beyond either end the drawn offset follows the
                  // finger at half speed, and easing pulls it back after release.
                  scrollOffset -= delta;
                  if(scrollOffset < 0) {
                     scrollOffset = 0;
                  }

                  if(scrollOffset > maxScroll) {
                     scrollOffset = maxScroll;
                  }

                  if(displayOffset < 0 || displayOffset > maxScroll) {
                     delta /= 2;
                  }

                  displayOffset -= delta;
               }
            }

            if(MainCanvas.releasePending && this.dragging) {
               int releaseDelta = MainCanvas.pointerX - this.pointerHistory[0];
               int velocity;
               MainCanvas.releasePending = false;
               // A release within 20 px of both the last frame and the drag start, with no fling
               // interrupted, is a tap: it selects the tile under the pointer and fires it after
               // 10 frames.
               if(MathUtil.absolute(releaseDelta) < 20 && MathUtil.absolute(MainCanvas.pointerX - this.dragStartY) < 20 && !this.wasFlinging) {
                  this.flingVelocity = 0;
                  scrollOffset = displayOffset;
                  if(scrollOffset > maxScroll) {
                     scrollOffset = maxScroll;
                  }

                  this.dragStartY = -1000;
                  this.selectedIndex = (scrollOffset + MainCanvas.pointerX - this.viewLeft) / this.itemWidth;
                  this.dragFrames = 0;
                  this.autoScrollTimer = 10;
               } else if(this.selectedIndex != -1 && this.dragFrames > 5) {
                  this.dragFrames = 0;
                  this.autoScrollTimer = 1;
               } else if(this.selectedIndex == -1 && !this.wasFlinging) {
                  // A swipe that ended past an end only snaps the target back to that end.
                  if(displayOffset < 0) {
                     scrollOffset = 0;
                  } else if(displayOffset > maxScroll) {
                     scrollOffset = maxScroll;
                  } else {
                     // The sum reduces to pointerX minus the oldest history entry, the movement
                     // over the last three frames; more than 10 px either way gives a fixed fling
                     // of 1000 against the finger's direction, anything smaller none.
                     if((velocity = MainCanvas.pointerX - this.pointerHistory[0] + (this.pointerHistory[0] - this.pointerHistory[1]) + (this.pointerHistory[1] - this.pointerHistory[2])) > 10) {
                        velocity = 10;
                     } else if(velocity < -10) {
                        velocity = -10;
                     } else {
                        velocity = 0;
                     }

                     this.flingVelocity = -velocity * 100;
                  }
               }

               this.dragging = false;
               this.dragFrames = 0;
               MainCanvas.releasePending = false;
            }

            // Consumes this frame's key presses and held keys so they are not handled again.
            MainCanvas.clearKeys();
            MainCanvas.clearKeyHeld();
         }
      }
   }

   public final void paint(ScaledGraphics g) {
      try {
         if(normalImage == null) {
            // Empty 58 by 58 images are created when loading returned null, so drawImage always
            // gets an image.
            normalImage = Image.createImage(58, 58);
         }

         if(selectedImage == null) {
            selectedImage = Image.createImage(58, 58);
         }

         // Clears any existing translation, then shifts left by the drawn offset so tiles can be
         // placed in row coordinates.
         g.translate(-g.getOffsetX(), -g.getOffsetY());
         g.translate(-displayOffset, 0);
         int index;
         String[] lines;
         int textY;
         int line;
         // Both branches draw the same way, except that non-touch devices draw tiles and text 23
         // px higher.
         if(MainCanvas.touchDevice) {
            for(index = 0; index < this.menuItems.size(); ++index) {
               if(index == this.selectedIndex) {
                  g.drawImage(selectedImage, this.viewLeft + index * this.itemWidth + 1, this.menuY + 1, 0);
               } else {
                  g.drawImage(normalImage, this.viewLeft + index * this.itemWidth + 1, this.menuY + 1, 0);
               }

               if((lines = ((Button)this.menuItems.elementAt(index)).lines) == null) {
                  lines = new String[]{((Button)this.menuItems.elementAt(index)).label};
               }

               // Centres the text block in the tile at 14 px per line: two lines give (60 - 28) /
               // 2 + 1 = 17 px below menuY.
               textY = this.menuY + (this.rowHeight - lines.length * 14) / 2 + 1;

               for(line = 0; line < lines.length; ++line) {
                  if(Game.playing) {
                     if(MenuModel.getInstance().hasOption(lines[line])) {
                        // While playing, labels that MenuModel reports as options blink, using
                        // fontM on frames whose count mod 10 is 6 to 9 and fontK otherwise.
                        if(MainCanvas.frameCounter % 10 > 5) {
                           Sender.fontM.drawText(g, lines[line], this.viewLeft + index * this.itemWidth + this.itemWidth / 2 - 2, textY + line * 14, 2);
                        } else {
                           Sender.fontK.drawText(g, lines[line], this.viewLeft + index * this.itemWidth + this.itemWidth / 2 - 2, textY + line * 14, 2);
                        }
                     } else {
                        Sender.fontK.drawText(g, lines[line], this.viewLeft + index * this.itemWidth + this.itemWidth / 2 - 2, textY + line * 14, 2);
                     }
                  } else {
                     Sender.fontK.drawText(g, lines[line], this.viewLeft + index * this.itemWidth + this.itemWidth / 2 - 2, textY + line * 14, 2);
                  }
               }
            }
         } else {
            for(index = 0; index < this.menuItems.size(); ++index) {
               if(index == this.selectedIndex) {
                  g.drawImage(selectedImage, this.viewLeft + index * this.itemWidth + 1, this.menuY + 1 - 23, 0);
               } else {
                  g.drawImage(normalImage, this.viewLeft + index * this.itemWidth + 1, this.menuY + 1 - 23, 0);
               }

               if((lines = ((Button)this.menuItems.elementAt(index)).lines) == null) {
                  lines = new String[]{((Button)this.menuItems.elementAt(index)).label};
               }

               textY = this.menuY + (this.rowHeight - lines.length * 14) / 2 + 1 - 23;

               for(line = 0; line < lines.length; ++line) {
                  if(Game.playing) {
                     if(MenuModel.getInstance().hasOption(lines[line])) {
                        if(MainCanvas.frameCounter % 10 > 5) {
                           Sender.fontM.drawText(g, lines[line], this.viewLeft + index * this.itemWidth + this.itemWidth / 2 - 2, textY + line * 14, 2);
                        } else {
                           Sender.fontK.drawText(g, lines[line], this.viewLeft + index * this.itemWidth + this.itemWidth / 2 - 2, textY + line * 14, 2);
                        }
                     } else {
                        Sender.fontK.drawText(g, lines[line], this.viewLeft + index * this.itemWidth + this.itemWidth / 2 - 2, textY + line * 14, 2);
                     }
                  } else {
                     Sender.fontK.drawText(g, lines[line], this.viewLeft + index * this.itemWidth + this.itemWidth / 2 - 2, textY + line * 14, 2);
                  }
               }
            }
         }

         // Restores the untranslated origin for later drawing.
         g.translate(-g.getOffsetX(), -g.getOffsetY());
      } catch (Exception e) {
         // A drawing exception is printed and the rest of the frame is skipped.
         e.printStackTrace();
      }
   }
}
