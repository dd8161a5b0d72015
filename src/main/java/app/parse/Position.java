/*
 * An enum of three positions: beginning, middle, or after a dot.
 */
package app.parse;

enum Position {
	BEGINNING,
	MIDDLE,
	AFTER_DOT;
}
