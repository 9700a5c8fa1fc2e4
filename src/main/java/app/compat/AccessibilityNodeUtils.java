package app.compat;

import android.graphics.Rect;
import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import app.transport.RuntimeHelper;
import vn.zenrivex.voice.TextSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree walks over accessibility windows and nodes.
 */
public abstract class AccessibilityNodeUtils {

	/** Node visits allowed per walk (bounded cost). */
	private static final int SCROLL_SCAN_LIMIT = 4000;

	/** Depth cap for every root walk. */
	private static final int SCROLL_DEPTH_LIMIT = 80;

	/**
	 * Finds the largest visible node under {@code node} that can
	 * scroll forward or down, keeping the best one by area.
	 *
	 * @param node     node to walk, may be null
	 * @param depth    current depth
	 * @param best     receives the largest scrollable node
	 * @param bestArea area of the node in {@code best}
	 * @param visited  node counter, caps the walk
	 */
	public static void findLargestScrollable(AccessibilityNodeInfo node,
	                                         int depth,
	                                         AccessibilityNodeInfo[] best,
	                                         long[] bestArea,
	                                         int[] visited) {
		if (node == null || depth > SCROLL_DEPTH_LIMIT
				|| visited[0]++ > SCROLL_SCAN_LIMIT) {
			return;
		}
		if (!node.isVisibleToUser()) {
			return;
		}
		if (node.isScrollable()) {
			final Rect bounds = new Rect();
			node.getBoundsInScreen(bounds);
			final long area = (long) bounds.width()
					* (long) bounds.height();
			for (final AccessibilityNodeInfo.AccessibilityAction
					action : node.getActionList()) {
				final int id = action.getId();
				if (id == AccessibilityNodeInfo
						.ACTION_SCROLL_FORWARD
						|| id == AccessibilityNodeInfo
						.AccessibilityAction.ACTION_SCROLL_DOWN
						.getId()) {
					if (area > bestArea[0]) {
						bestArea[0] = area;
						best[0] = node;
					}
					break;
				}
			}
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			findLargestScrollable(node.getChild(i), depth + 1,
					best, bestArea, visited);
		}
	}

	/**
	 * Picks the best application window from the service's window
	 * list, skipping windows of {@code ownPackage}. When no window
	 * is found, the fallback root is used unless it belongs to
	 * {@code ownPackage}.
	 *
	 * @param windows window list of the service, may be null
	 * @param fallbackRoot active window root, may be null
	 * @param ownPackage package that is never chosen
	 * @return chosen root, package and screen bounds; null when none
	 */
	public static RuntimeHelper findActiveWindowRoot(List windows,
	                                                        AccessibilityNodeInfo fallbackRoot,
	                                                        String ownPackage) {
		RuntimeHelper best = null;
		long bestRank = -1L;
		if (windows != null) {
			for (Object object : windows) {
				final AccessibilityWindowInfo window =
						(AccessibilityWindowInfo) object;
				if (window.getType() != AccessibilityWindowInfo
						.TYPE_APPLICATION) {
					continue;
				}
				final AccessibilityNodeInfo node =
						window.getRoot();
				if (node == null) {
					continue;
				}
				final String packageName =
						String.valueOf(node.getPackageName());
				if (packageName.equals(ownPackage)) {
					continue;
				}
				final Rect bounds = new Rect();
				window.getBoundsInScreen(bounds);
				// Focused windows rank first, then active ones,
				// then larger ones.
				long rank = (long) bounds.width()
						* (long) bounds.height();
				if (window.isFocused()) {
					rank += 1L << 40;
				}
				if (window.isActive()) {
					rank += 1L << 39;
				}
				if (rank > bestRank) {
					bestRank = rank;
					best = new RuntimeHelper();
					best.owner = node;
					best.primary = packageName;
					((Rect) best.secondary).set(bounds);
				}
			}
		}
		if (best == null && fallbackRoot != null
				&& !ownPackage.equals(String.valueOf(
				fallbackRoot.getPackageName()))) {
			best = new RuntimeHelper();
			best.owner = fallbackRoot;
			best.primary = String.valueOf(
					fallbackRoot.getPackageName());
			fallbackRoot.getBoundsInScreen((Rect) best.secondary);
		}
		return best;
	}

	/**
	 * Collects visible, non-password nodes that carry text, with
	 * their screen bounds. A leaf without text uses its content
	 * description, unless it is clickable and the description has
	 * at most 25 characters.
	 *
	 * @param node    node to walk, may be null
	 * @param depth   current depth
	 * @param out     accumulating target list
	 * @param visited node counter, caps the walk
	 */
	public static void collectSpeakableNodes(AccessibilityNodeInfo node,
	                                         int depth,
	                                         ArrayList out,
	                                         int[] visited) {
		if (node == null || depth > SCROLL_DEPTH_LIMIT
				|| visited[0]++ > SCROLL_SCAN_LIMIT) {
			return;
		}
		if (!node.isVisibleToUser() || node.isPassword()) {
			return; // invisible branches and passwords pruned
		}
		final Rect box = new Rect();
		node.getBoundsInScreen(box);
		if (box.width() <= 1 || box.height() <= 1) {
			return; // nothing to grasp or touch
		}
		final CharSequence rawText = node.getText();
		final String text = rawText == null
				? "" : rawText.toString();
		final int children = node.getChildCount();
		String label = text;
		if (label.trim().isEmpty()) {
			final CharSequence description = node.getContentDescription();
			final String desc = description != null
					? description.toString().trim()
					: "";
			if (!desc.isEmpty()
					&& children == 0
					&& !(node.isClickable() && desc.length() <= 25)) {
				label = desc;
			}
		}
		final boolean heading = Build.VERSION.SDK_INT
				>= Build.VERSION_CODES.P && node.isHeading();
		if (!label.trim().isEmpty()) {
			out.add(new TextSegment(
					label, box.left, box.top, box.right, box.bottom,
					node.isClickable(),
					node.isEditable(), heading));
		}
		for (int i = 0; i < children; i++) {
			final AccessibilityNodeInfo child = node.getChild(i);
			if (child != null) {
				collectSpeakableNodes(child,
						depth + 1, out, visited);
			}
		}
	}
}
