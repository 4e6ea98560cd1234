package hass.kortoba.screenrecorder.bubble;

/**
 * The coordinator that a BubbleBaseLayout stores. Nothing calls a member of it yet.
 */
class BubblesLayoutCoordinator {
}
