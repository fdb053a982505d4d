/*
 * Handles a player putting an item into, or taking it back out of, one SOCKET task of a research
 * node. The request must name a tree matching the open ResearchMenu's input, a valid SOCKET task
 * index, and a node that is both open and available. Otherwise it does nothing. The stored stack
 * and the task's value live in ProgressData under the task key. Placing stores exactly the
 * required count and sets the value to 1. Taking clears both and gives the stack back. After a
 * change, progress is synced, and placing may try to complete the node.
 */
package com.ixrorex.cyanotype.data;

import com.ixrorex.cyanotype.menu.ResearchMenu;
import com.ixrorex.cyanotype.network.ModNetwork;
import com.ixrorex.cyanotype.util.ItemUtil;

import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class SocketService {
  private SocketService() {}

  /** Place (take=false) the player's carried stack into a SOCKET task, storing
   *  exactly the required count. Take (take=true) returns the stored stack to
   *  the player. */
  public static void handle(class_3222 p, String treeId, String nodeId, int idx, boolean take) {
    ResearchTree tree = TreeManager.get(treeId); if (tree == null) return;
    // Works only while the player has a ResearchMenu open whose input matches this tree.
    if (!(p.field_7512 instanceof ResearchMenu menu) || !tree.matches(menu.getInput())) return;
    ResearchNode node = tree.node(nodeId);
    if (node == null || idx < 0 || idx >= node.tasks.size()
        || node.tasks.get(idx).kind() != NodeTask.Kind.SOCKET) return;
    ProgressData pd = ProgressData.get(p.method_5682());
    Set<String> done = pd.done(p.method_5667(), treeId);
    long now = p.method_5682().method_30002().method_8510();
    // Both the player's open check and the tree's availability check must pass before anything is
    // moved.
    if (!pd.open(p.method_5667(), node, treeId, done, now) || !tree.isAvailable(node, done)) return;

    String key = NodeTask.key(treeId, nodeId, idx);
    class_1799 inside = pd.socketItem(p.method_5667(), key);
    if (take) {
      // An empty socket gives nothing back. Otherwise the socket and its value are cleared before
      // the stack is handed over.
      if (inside.method_7960()) return;
      pd.setSocket(p.method_5667(), key, class_1799.field_8037);
      pd.setTaskValue(p.method_5667(), key, 0);
      ItemUtil.give(p, inside);
    } else {
      if (!inside.method_7960()) {   // already filled: only make sure it counts
        if (pd.taskValue(p.method_5667(), key) < 1) {
          pd.setTaskValue(p.method_5667(), key, 1);
          ModNetwork.syncProgress(p);
        }
        return;
      }
      NodeTask t = node.tasks.get(idx);
      // A missing, zero or negative count becomes 1.
      int count = Math.max(1, t.argInt(1, 1));
      class_1799 carried = menu.method_34255();
      // A wrong item or too small a stack shows the red wrong-item message and changes nothing.
      if (carried.method_7960() || !Match.item(carried, t.arg(0))
          || carried.method_7947() < count) {
        p.method_7353(class_2561.method_43471("message.cyanotype.socket_wrong")
            .method_27692(class_124.field_1061), true);
        return;
      }
      class_1799 put = carried.method_7971(count);       // store exactly the demand
      // If the whole carried stack was used, the cursor is set to the empty stack.
      menu.method_34254(carried.method_7960() ? class_1799.field_8037 : carried);
      pd.setSocket(p.method_5667(), key, put);
      pd.setTaskValue(p.method_5667(), key, 1);
    }
    // Sync runs after both a take and a place.
    ModNetwork.syncProgress(p);
    // A third argument of "manual" (trimmed, any case) stops auto-completion after placing.
    if (!take && node.tasks.get(idx).arg(2).trim().equalsIgnoreCase("manual")) return;
    if (!take) ResearchService.trySilent(p, tree, node); // item placed - try to complete the node
  }
}
