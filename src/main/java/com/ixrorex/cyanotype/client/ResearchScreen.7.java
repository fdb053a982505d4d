package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.ClientConfig;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.TreeImage;
import com.ixrorex.cyanotype.menu.ResearchMenu;
import com.ixrorex.cyanotype.registry.ModRegistry;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;

import org.lwjgl.glfw.GLFW;

public class ResearchScreen extends class_465<ResearchMenu> {
   private ResearchTree working;

   private enum Tool {
      MOVE,
      LINK,
      EDIT,
      AUTO,
      DELETE,
      IMAGE
   }
   private boolean dirty = false;
   private final Set<String> selected = new HashSet<>();
   private double zoom = 1.0;
   private double panX = 0.0;
   private double panY = 0.0;
   private Tool tool = Tool.MOVE;
   private boolean dragging;
   private boolean moved;
   private boolean marquee;
   private boolean pressWasSelected;
   private int pressBtn;
   private double pressX;
   private double pressY;
   private double pressWX;
   private double pressWY;
   private double mqX0;
   private double mqY0;
   private double mqX1;
   private double mqY1;
   private final Map<String, int[]> dragStart = new HashMap<>();
   private ResearchNode pressNode;
   private TreeImage pressImage;
   private int imgX0;
   private int imgY0;
   private Popup popup;
   private String pinnedId;
   private ResearchNode panelLast;

   private double panelT = 0.0;
   private int panelScroll = 0;
   private boolean panelBarDrag;
   private int panelContent;
   private int panelBodyH;
   private int panelBodyY;
   private ResearchNode holdNode;
   private boolean leftHeld;
   private String holdVisId;
   private double holdShown = 0.0;
   private boolean camReturn;
   private RevealAnim anim;
   private NodeDetailPopup panelDetail;
   private boolean socketInv;

   private int panelExtraPx = -1;
   private boolean panelResize;
   private double resizeX0;
   private int resizeE0;

   private int panelOffX = 0;
   private int panelOffY = 0;
   private boolean panelMove;
   private ResearchNode panelDetailNode;
   private int panelDetailW;
   private int panelDetailVer;
   private int panelContentCache;
   private long panelDetailAt;
   private String focusId;

   /** Progress ring around a square of half-size h: a faint outline, then the filled
    * edges clockwise from the top-left corner, up to frac of the perimeter. */
   private void ring(class_332 g, int h, double frac, int color) {
      int t = 2;
      g.method_49601(-h, -h, 2 * h, 2 * h, 1157627903);
      // The perimeter is 8h, so frac 0.5 with h 10 gives len 40: the top edge (20) fills
      // completely and the right edge takes the other 20.
      double len = frac * 8.0 * (double)h;
      double seg = Math.min(len, (double)(2 * h));
      g.method_25294(-h, -h, (int)Math.round((double)(-h) + seg), -h + t, color);
      // Each edge consumes 2h of the remaining length; stopping once it runs out keeps later edges
      // undrawn rather than drawn with a negative span.
      len -= (double)(2 * h);
      if (len <= 0.0) {
         return;
      }
      seg = Math.min(len, (double)(2 * h));
      g.method_25294(h - t, -h, h, (int)Math.round((double)(-h) + seg), color);
      len -= (double)(2 * h);
      if (len <= 0.0) {
         return;
      }
      seg = Math.min(len, (double)(2 * h));
      // The bottom edge grows leftward from the right corner, so its start is h minus the filled
      // span to keep the fill clockwise.
      g.method_25294((int)Math.round((double)h - seg), h - t, h, h, color);
      len -= (double)(2 * h);
      if (len <= 0.0) {
         return;
      }
      seg = Math.min(len, (double)(2 * h));
      // The left edge grows upward from the bottom, closing the ring back at the top-left corner.
      g.method_25294(-h, (int)Math.round((double)h - seg), -h + t, h, color);
   }

   /** Handles a click inside the pinned panel: resize handle, scrollbar, title bar move,
    * detail content, header buttons and the hold button. */
   private boolean panelClicked(double amx, double amy, int btn) {
      ResearchNode n = this.working == null ? null : this.working.node(this.pinnedId);
      if (n == null) {
         return false;
      } else {
         double mx = this.toLx(amx);
         double my = this.toLy(amy);
         int pw = this.panelLW();
         boolean done;
         if (btn == 0) {
            // The resize handle is a 16 by 32 strip at the panel's left edge, centered vertically,
            // matching the chevron drawn in renderPanel.
            if (mx >= 4.0 && mx < 20.0 && my >= (double)this.panelLH() / 2.0 - 16.0 && my < (double)this.panelLH() / 2.0 + 16.0) {
               this.panelResize = true;
               this.resizeX0 = amx;
               this.resizeE0 = this.panelExtra();
               return true;
            }

            // The scrollbar only takes clicks when content overflows the body; otherwise the strip
            // falls through to the buttons below.
            if (this.panelContent > this.panelBodyH && mx >= (double)(pw - 14) && mx < (double)(pw - 2) && my >= (double)this.panelBodyY && my < (double)(this.panelBodyY + this.panelBodyH)) {
               this.panelBarDrag = true;
               this.panelBarTo(amy);
               return true;
            }

            // The title bar stops 62 px short of the right edge so the three 16 px header buttons
            // there stay clickable instead of starting a move.
            if (my >= 0.0 && my < 26.0 && mx >= 0.0 && mx < (double)(pw - 62)) {
               this.panelMove = true;
               return true;
            }

            // Detail content is only tested above the hold button so clicks on the button are not
            // swallowed by the flow.
            if (this.panelDetail != null && my < (double)this.holdRect()[1] && this.panelDetail.clickCheck(mx, my)) {
               return true;
            }

            if (mx >= (double)(pw - 24) && mx < (double)(pw - 8) && my >= 7.0 && my < 23.0) {
               Sounds.play(ModRegistry.UI_CLOSE);
               this.pinnedId = null;
               return true;
            }

            if (mx >= (double)(pw - 42) && mx < (double)(pw - 26) && my >= 7.0 && my < 23.0) {
               Sounds.play(ModRegistry.UI_CLICK);
               this.openPopup(new NodeDetailPopup(this, n));
               return true;
            }

            if (mx >= (double)(pw - 60) && mx < (double)(pw - 44) && my >= 7.0 && my < 23.0) {
               this.toggleFav(n);
               return true;
            }

            int[] hb = this.holdRect();
            if (mx >= (double)hb[0] && mx < (double)(hb[0] + hb[2]) && my >= (double)hb[1] && my < (double)(hb[1] + hb[3])) {
               done = this.canComplete(n);
               if (done) {
                  this.startHold(n, true);
               } else if (!this.isDone(n)) {
                  Sounds.play(!this.isAvailable(n) ? ModRegistry.LOCK_DENY : ModRegistry.UI_ERROR);
               }
            }
         }

         // Any click inside the panel is consumed, even one that hits nothing, so it never reaches
         // the tree behind.
         return true;
      }
   }

   /** Drags the panel scrollbar so the handle centers under the cursor. */
   private void panelBarTo(double my) {
      int bh = this.panelBodyH;
      // The handle length is proportional to the visible fraction, with a 14 px floor: body 100
      // and content 400 gives 25.
      int sh = Math.max(14, bh * bh / Math.max(1, this.panelContent));
      double f = (this.toLy(my) - (double)this.panelBodyY - (double)sh / 2.0) / (double)Math.max(1, bh - sh);
      // The fraction is clamped to 0..1 so dragging past either end pins the scroll at 0 or at
      // content minus body height.
      this.panelScroll = (int)Math.round(Math.max(0.0, Math.min(1.0, f)) * (double)Math.max(0, this.panelContent - bh));
   }

   /** The side panel: drawn scaled, with a resize handle on its left when pinned,
    * the shared detail flow with scroll/scrollbar, and a hold button to complete. */
   private void renderPanel(class_332 g, int amx, int amy) {
      ResearchNode n = this.working != null && this.pinnedId != null ? this.working.node(this.pinnedId) : null;
      boolean pinnedMode = n != null;
      // With nothing pinned the panel keeps showing the last node while panelT animates it out.
      n = n != null ? n : this.panelLast;
      if (n != null && !(this.panelT <= 0.01)) {
         double k = this.panelK();
         int ax = this.panelX();
         int ay = this.panelY();
         this.panelW();
         this.panelH();
         int pw = this.panelLW();
         int ph = this.panelLH();
         int mx = (int)Math.floor(this.toLx((double)amx));
         int my = (int)Math.floor(this.toLy((double)amy));
         long now = class_156.method_658();
         g.method_51448().method_22903();
         // The panel sits at depth 100 over the tree, but drops to 20 when a popup is open so the
         // popup draws above it.
         g.method_51448().method_46416(0.0F, 0.0F, this.popup != null ? 20.0F : 100.0F);
         g.method_44379(this.vx(), this.vy(), this.vx() + this.vw(), this.vy() + this.vh());
         g.method_51448().method_22903();
         g.method_51448().method_46416((float)ax, (float)ay, 0.0F);
         g.method_51448().method_22905((float)k, (float)k, 1.0F);
         UiFx.nine(g, Popup.PANEL, 0, 0, pw, ph, 32, 8, true);
         UiFx.header(g, this.field_22793, 0, 0, pw, this.trq("gui.cyanotype.research").getString(), now, pinnedMode ? UiFx.CY3 : UiFx.CY_DIM);
         if (pinnedMode) {
            int hy = ph / 2;
            boolean hot = this.panelResize || mx >= 4 && mx < 20 && my >= hy - 16 && my < hy + 16;
            int ac = hot ? UiFx.LINE_WHITE : UiFx.CY4;

            for(int r = -4; r <= 4; ++r) {
               g.method_25294(8 + Math.abs(r), hy + r, 10 + Math.abs(r), hy + r + 1, ac);
            }
         }

         if (pinnedMode) {
            boolean hx = mx >= pw - 42 && mx < pw - 26 && my >= 7 && my < 23;
            boolean hc = mx >= pw - 24 && mx < pw - 8 && my >= 7 && my < 23;
            g.method_52706(hx ? UiButton.HOVER : UiButton.BTN, pw - 42, 7, 16, 16);
            g.method_52706(spr("icon_expand"), pw - 42, 7, 16, 16);
            boolean hp = mx >= pw - 60 && mx < pw - 44 && my >= 7 && my < 23;
            g.method_52706(this.isFav(n) ? UiButton.ACTIVE : (hp ? UiButton.HOVER : UiButton.BTN), pw - 60, 7, 16, 16);
            g.method_52706(spr("icon_pin"), pw - 60, 7, 16, 16);
            g.method_52706(hc ? UiButton.HOVER : UiButton.BTN, pw - 24, 7, 16, 16);
            g.method_52706(spr("icon_close"), pw - 24, 7, 16, 16);
         }

         int bx = 8;
         int by = 28;
         int bw = pw - 16;
         // The body leaves 28 px for the header, an 8 px bottom margin and 36 px for the hold
         // button.
         int bh = ph - 28 - 8 - 36;
         // Combining both version counters means a change to either progress or the tree rebuilds
         // the cached detail.
         int dver = ClientData.progressVersion * 31 + ClientData.treeVersion;
         NodeDetailPopup d = this.panelDetail;
         int content = this.panelContentCache;
         // The detail is rebuilt when the node, width or data version changes, and at least every
         // 400 ms otherwise, so time-dependent content refreshes.
         if (d == null || this.panelDetailNode != n || this.panelDetailW != bw || this.panelDetailVer != dver || now - this.panelDetailAt > 400L) {
            d = new NodeDetailPopup(this, n);
            this.panelDetail = d;
            // Passing a null graphics measures the flow's height without drawing it.
            content = d.flow(null, 0, 0, bw);
            this.panelContentCache = content;
            this.panelDetailNode = n;
            this.panelDetailW = bw;
            this.panelDetailVer = dver;
            this.panelDetailAt = now;
         }

         this.panelContent = content;
         this.panelBodyH = bh;
         this.panelBodyY = by;
         // The scroll is clamped every frame because content height or body height may have shrunk
         // since the last scroll.
         this.panelScroll = Math.max(0, Math.min(this.panelScroll, Math.max(0, content - bh)));
         // The scissor is given in screen pixels, so the local body rectangle is scaled by k and
         // offset by the panel origin.
         g.method_44379(ax + (int)Math.round((double)bx * k), ay + (int)Math.round((double)by * k), ax + (int)Math.round((double)(bx + bw) * k), ay + (int)Math.round((double)(by + bh) * k));
         d.flow(g, bx, by - this.panelScroll, bw);
         g.method_44380();
         if (content > bh) {
            int sh = Math.max(14, bh * bh / content);
            // The handle position maps scroll 0..content-bh onto 0..bh-sh; the max(1) guards the
            // divide when the two are equal.
            int sy = by + (bh - sh) * this.panelScroll / Math.max(1, content - bh);
            UiFx.scrollbar(g, pw - 9, by, bh, sy, sh, this.panelBarDrag);
         }

         this.drawHoldButton(g, n, pinnedMode, mx, my, now);
         // Pops are in reverse of the pushes: the scaled transform, then the viewport scissor,
         // then the depth offset.
         g.method_51448().method_22909();
         g.method_44380();
         g.method_51448().method_22909();
      }
   }

   /** The panel's hold-to-complete button. */
   private void drawHoldButton(class_332 g, ResearchNode n, boolean pinnedMode, int mx, int my, long now) {
      int[] hb = this.holdRect();
      boolean done = this.doneNow(n);
      boolean avail = this.isAvailable(n);
      boolean aff = this.affordable(n);
      class_2561 label = done ? this.trq("gui.cyanotype.status_done") : (!avail && this.isDead(n) ? class_2561.method_43471("gui.cyanotype.status_blocked") : (!avail ? class_2561.method_43471("gui.cyanotype.status_locked") : (!aff ? class_2561.method_43471("gui.cyanotype.missing_req") : this.trq("gui.cyanotype.status_click"))));
      boolean can = pinnedMode && !done && avail && aff;
      // Progress is only shown for the node whose hold is being visualised, so switching nodes
      // never shows another node's fill.
      double hp = n.id.equals(this.holdVisId) ? this.holdShown : 0.0;
      if (can && hp > 0.001) {
         UiFx.bar(g, hb[0], hb[1], hb[2], hb[3], hp, 0, now, true);
         g.method_51439(this.field_22793, label, hb[0] + (hb[2] - this.field_22793.method_27525(label)) / 2, hb[1] + 8, -1, true);
      } else {
         boolean hov = can && mx >= hb[0] && mx < hb[0] + hb[2] && my >= hb[1] && my < hb[1] + hb[3];
         g.method_52706(!can ? UiButton.DISABLED : (hov ? UiButton.HOVER : UiButton.BTN), hb[0], hb[1], hb[2], hb[3]);
         int col = done ? UiFx.CY3 : (!can ? UiFx.DISABLED : UiFx.LINE_WHITE);
         g.method_51439(this.field_22793, label, hb[0] + (hb[2] - this.field_22793.method_27525(label)) / 2, hb[1] + 8, col, false);
      }
   }

   /** Resets the camera to zoom 1, centered; ignored while a reveal animation runs. */
   private void resetView() {
      if (this.anim == null) {
         this.zoom = 1.0;
         this.panX = 0.0;
         this.panY = 0.0;
      }
   }

   /** Fits all visible nodes in view. */
   private void fitAll() {
      ResearchTree t = this.working;
      if (t != null && this.anim == null) {
         double minX = -14.0;
         double maxX = 14.0;
         double minY = -14.0;
         double maxY = 14.0;

         for(ResearchNode n : t.nodes) {
            if (this.nodeVisible(n)) {
               minX = Math.min(minX, (double)(n.x - 16));
               maxX = Math.max(maxX, (double)(n.x + 16));
               minY = Math.min(minY, (double)(n.y - 16));
               maxY = Math.max(maxY, (double)(n.y + 16));
            }
         }

         // Bounds start at plus or minus 14 so an empty or single-node tree still gets a finite
         // extent; 30 px margins each side, zoom clamped to 0.25..1.5.
         this.zoom = Math.max(0.25, Math.min(1.5, Math.min((double)(this.vw() - 60) / (maxX - minX), (double)(this.vh() - 60) / (maxY - minY))));
         this.panX = -(minX + maxX) / 2.0 * this.zoom;
         this.panY = -(minY + maxY) / 2.0 * this.zoom;
      }
   }

   private void zoomAt(double mx, double my, double factor) {
      if (this.anim == null) {
         this.focusId = null;
         double nz = Math.max(0.25, Math.min(2.5, this.zoom * factor));
         // The world point under the cursor is computed at the old zoom, then the pan is solved so
         // that point stays under the cursor at the new zoom.
         double wx = (mx - this.cx()) / this.zoom;
         double wy = (my - this.cy()) / this.zoom;
         this.zoom = nz;
         this.panX = mx - wx * nz - ((double)this.vx() + (double)this.vw() / 2.0);
         this.panY = my - wy * nz - ((double)this.vy() + (double)this.vh() / 2.0);
      }
   }

   /** Whether the left Alt key is held. */
   private static boolean leftAltDown() {
      // 342 is the GLFW key code for left Alt, and 1 is GLFW_PRESS.
      return GLFW.glfwGetKey(class_310.method_1551().method_22683().method_4490(), 342) == 1;
   }

   private static int snap(double v) {
      // Rounds to the nearest multiple of 4: 5 gives 4, 6 gives 8.
      return Math.round((float)v / 4.0F) * 4;
   }

   public boolean method_25402(double mx, double my, int btn) {
      if (btn == 0) {
         // leftHeld is set before any routing so the hold state is tracked even when a popup or
         // the panel consumes the press.
         this.leftHeld = true;
      }

      if (this.popup != null) {
         return this.popup.mouseClicked(mx, my, btn);
      } else if (this.panelInteractive(mx, my)) {
         return this.panelClicked(mx, my, btn);
      } else if (this.inViewport(mx, my) && !this.overWidget(mx, my) && this.slotAt(mx, my) == null) {
         if (this.anim != null) {
            return true;
         } else {
            // In the image tool the node hit is discarded, so pressing over a node selects the
            // image beneath instead.
            this.pressNode = this.nodeAt(mx, my);
            this.pressImage = null;
            if (btn == 0 && ClientData.dev && this.tool == ResearchScreen.Tool.IMAGE && this.working != null) {
               this.pressNode = null;
               this.pressImage = this.imageAt(mx, my);
               if (this.pressImage != null) {
                  this.imgX0 = this.pressImage.x;
                  this.imgY0 = this.pressImage.y;
                  this.pressWX = (mx - this.cx()) / this.zoom;
                  this.pressWY = (my - this.cy()) / this.zoom;
               }
            }

            this.dragging = true;
            this.moved = false;
            this.marquee = false;
            this.pressWasSelected = false;
            this.pressBtn = btn;
            this.pressX = mx;
            this.pressY = my;
            this.dragStart.clear();
            if (btn == 0 && this.pressNode != null && !ClientData.dev) {
               this.pinnedId = this.pressNode.id;
               if (this.canComplete(this.pressNode)) {
                  this.startHold(this.pressNode, false);
               }
            }

            if (btn == 0 && ClientData.dev && this.tool == ResearchScreen.Tool.MOVE && this.working != null) {
               if (this.pressNode != null) {
                  if (this.method_25441()) {
                     // Ctrl-click toggles: remove returns false when the node was absent, and only
                     // then is it added.
                     if (!this.selected.remove(this.pressNode.id)) {
                        this.selected.add(this.pressNode.id);
                     }
                  } else if (!this.selected.contains(this.pressNode.id)) {
                     this.selected.clear();
                     this.selected.add(this.pressNode.id);
                     Sounds.play(ModRegistry.NODE_SELECT);
                  } else {
                     // Pressing an already selected node keeps the whole selection so it can be
                     // dragged together.
                     this.pressWasSelected = true;
                  }

                  if (this.selected.contains(this.pressNode.id)) {
                     for(ResearchNode n : this.working.nodes) {
                        if (this.selected.contains(n.id)) {
                           // Start positions of every selected node are recorded so the drag
                           // offsets them all from where they began, not incrementally.
                           this.dragStart.put(n.id, new int[]{n.x, n.y});
                        }
                     }

                     this.pressWX = (mx - this.cx()) / this.zoom;
                     this.pressWY = (my - this.cy()) / this.zoom;
                  }
               } else if (this.method_25442()) {
                  this.marquee = true;
                  this.mqX1 = this.mqX0 = mx;
                  this.mqY1 = this.mqY0 = my;
               }
            }

            return true;
         }
      } else {
         return super.method_25402(mx, my, btn);
      }
   }

   public boolean method_25403(double mx, double my, int btn, double dx, double dy) {
      if (this.popup != null) {
         return this.popup.mouseDragged(mx, my, btn, dx, dy);
      } else if (this.panelBarDrag) {
         this.panelBarTo(my);
         return true;
      } else if (this.panelResize) {
         // Dragging left widens the panel: the extra width grows by how far the cursor moved left
         // of the press.
         this.panelExtraPx = this.resizeE0 + (int)Math.round(this.resizeX0 - mx);
         return true;
      } else if (this.panelMove) {
         this.panelOffX = this.panelDX() + (int)Math.round(dx);
         this.panelOffY = this.panelDY() + (int)Math.round(dy);
         return true;
      } else if (!this.dragging) {
         return super.method_25403(mx, my, btn, dx, dy);
      } else {
         this.camReturn = false;
         // The drag threshold is 6 px for dev tools other than MOVE and 3 px otherwise, so small
         // jitter still counts as a click.
         if (!this.moved && Math.hypot(mx - this.pressX, my - this.pressY) > (double)(ClientData.dev && this.tool != ResearchScreen.Tool.MOVE ? 6 : 3)) {
            this.moved = true;
            if ((!this.dragStart.isEmpty() || this.pressImage != null) && this.pressBtn == 0) {
               // Undo is pushed once, at the moment a real drag begins, and only when something is
               // being moved.
               this.pushUndo();
            }
         }

         if (this.marquee) {
            this.mqX1 = mx;
            this.mqY1 = my;
            return true;
         } else if (this.pressImage != null && this.pressBtn == 0) {
            if (this.moved) {
               // The offset is measured from the press point in world units and snapped, so the
               // image moves in 4 unit steps relative to its start.
               this.pressImage.x = this.imgX0 + snap((mx - this.cx()) / this.zoom - this.pressWX);
               this.pressImage.y = this.imgY0 + snap((my - this.cy()) / this.zoom - this.pressWY);
               this.dirty = true;
            }

            return true;
         } else {
            if (!this.dragStart.isEmpty() && this.pressBtn == 0) {
               if (this.moved) {
                  int ddx = snap((mx - this.cx()) / this.zoom - this.pressWX);
                  int ddy = snap((my - this.cy()) / this.zoom - this.pressWY);

                  for(ResearchNode n : this.working.nodes) {
                     int[] s = this.dragStart.get(n.id);
                     if (s != null) {
                        n.x = s[0] + ddx;
                        n.y = s[1] + ddy;
                     }
                  }

                  this.dirty = true;
               }
            } else {
               // a manual pan drops the focus
               this.focusId = null;
               this.panX += dx;
               this.panY += dy;
            }

            return true;
         }
      }
   }

   public boolean method_25406(double mx, double my, int btn) {
      if (btn == 0) {
         this.leftHeld = false;
         this.holdNode = null;
      }

      if (btn == 0) {
         if (this.panelResize) {
            // The new width is saved only when a resize ends, not on every drag step.
            ClientConfig.setPanelExtra(this.panelExtra());
         }

         this.panelBarDrag = false;
         this.panelMove = false;
         this.panelResize = false;
      }

      if (this.popup != null) {
         return this.popup.mouseReleased(mx, my, btn);
      } else if (!this.dragging) {
         return super.method_25406(mx, my, btn);
      } else {
         this.dragging = false;
         if (this.marquee) {
            this.marquee = false;
            // Without Ctrl the marquee replaces the selection; with Ctrl it adds to it.
            if (!this.method_25441()) {
               this.selected.clear();
            }

            double x0 = Math.min(this.mqX0, this.mqX1);
            double x1 = Math.max(this.mqX0, this.mqX1);
            double y0 = Math.min(this.mqY0, this.mqY1);
            double y1 = Math.max(this.mqY0, this.mqY1);

            for(ResearchNode n : this.working.nodes) {
               // Nodes are tested by their centre in screen space, so a node is caught only when
               // its centre lies inside the box.
               double nx = this.cx() + (double)n.x * this.zoom;
               double ny = this.cy() + (double)n.y * this.zoom;
               if (nx >= x0 && nx <= x1 && ny >= y0 && ny <= y1) {
                  this.selected.add(n.id);
               }
            }
         } else if (!this.moved) {
            if (ClientData.dev && this.tool == ResearchScreen.Tool.IMAGE && this.pressBtn == 0 && this.working != null) {
               if (this.pressImage != null) {
                  this.openPopup(new ImageEditPopup(this, this.working, this.pressImage, 0, 0));
               } else {
                  this.openPopup(new ImageEditPopup(this, this.working, null, snap((mx - this.cx()) / this.zoom), snap((my - this.cy()) / this.zoom)));
               }
            } else if (this.pressNode != null) {
               if (this.pressBtn == 0 && (!ClientData.dev || this.tool == ResearchScreen.Tool.MOVE)) {
                  this.pinnedId = this.pressNode.id;
               }

               boolean sock = this.pressBtn == 0 && this.socketClick(this.pressNode);
               // The socket inventory closes on a non-socket click only when nothing is on the
               // cursor, so a carried item is not stranded.
               if (!sock && this.socketInv && ((ResearchMenu)this.field_2797).method_34255().method_7960()) {
                  this.closeSocketInv();
               }

               if (this.pressBtn == 0 && !sock) {
                  this.onNodeClick(this.pressNode);
               } else if (this.pressBtn == 1 && ClientData.dev) {
                  this.openPopup(new NodeDetailPopup(this, this.pressNode));
               }
            } else if (this.pressBtn == 0) {
               if (this.socketInv && ((ResearchMenu)this.field_2797).method_34255().method_7960()) {
                  this.closeSocketInv();
               }

               this.pinnedId = null;
               if (ClientData.dev && this.tool == ResearchScreen.Tool.MOVE && !this.method_25441()) {
                  this.selected.clear();
               }
            }
         } else if (!this.dragStart.isEmpty() && this.pressBtn == 0) {
            // After a drag of nodes the layout is relaxed once on release, not on every move.
            this.relax();
         }

         this.dragStart.clear();
         this.pressNode = null;
         this.pressImage = null;
         return true;
      }
   }

   public boolean method_25401(double mx, double my, double sx, double sy) {
      if (this.popup != null) {
         return this.popup.mouseScrolled(mx, my, sx, sy);
      } else if (this.inPanel(mx, my)) {
         // Scrolling here may go out of range; renderPanel clamps it on the next frame.
         this.panelScroll -= (int)(sy * 16.0);
         return true;
      } else {
         if (this.inViewport(mx, my)) {
            if (this.anim != null) {
               return true;
            }

            if (this.method_25441() && leftAltDown()) {
               // 0.8928571428571428 is 1 / 1.12, so one step in and one step out return to the
               // same zoom.
               this.zoomAt(mx, my, sy > 0.0 ? 1.12 : 0.8928571428571428);
            } else if (this.method_25442()) {
               this.panX += sy * 16.0;
            } else {
               this.panY += sy * 16.0;
            }

            return true;
         } else {
            return super.method_25401(mx, my, sx, sy);
         }
      }
   }

   public boolean method_25400(char c, int mods) {
      return this.popup != null ? this.popup.charTyped(c, mods) : super.method_25400(c, mods);
   }

   /**
    * Lets the dev editing keys (Delete, Backspace with a selection, and the Ctrl
    * shortcuts) through to key handling; Backspace deletes the selection directly.
    */
   boolean devKey(int key, int scan, int mods) {
      if (ClientData.dev
         && this.popup == null
         && this.anim == null
         && this.working != null) {
         boolean ctrl = this.method_25441();
         // 261 is Delete and 259 is Backspace; Backspace counts only when something is selected.
         boolean del = key == 261 || key == 259 && !this.selected.isEmpty();
         boolean edit = ctrl && (
            key == 65 || key == 67 || key == 88 || key == 86 || key == 90 || key == 89 || key == 68 || key == 83
         );
         if (!del && !edit) {
            return false;
         }
         if (key == 259) {
            this.deleteSelection();
            return true;
         }
         return this.method_25404(key, scan, mods);
      }
      return false;
   }
}
