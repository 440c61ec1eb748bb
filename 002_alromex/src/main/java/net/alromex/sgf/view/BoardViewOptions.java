package net.alromex.sgf.view;

/**
 * Options for turning board references into text. Passed through to the diagram; there are no
 * options yet, so null can be given as well.
 */
public class BoardViewOptions {
}
