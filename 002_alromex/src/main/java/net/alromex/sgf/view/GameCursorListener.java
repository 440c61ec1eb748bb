/*
 * Empty callbacks for GameCursor events; subclasses override only those they need, and GameCursor
 * calls each after firing the matching property change.
 */
package net.alromex.sgf.view;

import java.util.List;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;

public class GameCursorListener {
        public void gameChanged(Game game) {}

        public void currentNodeChanged(Node oldNode, Node newNode) {}

        public void currentPathChanged(List<Node> oldPath, List<Node> newPath) {}

        public void nextColorChanged(int newColor) {}

        public void generationChanged(DiagramGeneration gen) {}

        public void stopEdit() {}
}
