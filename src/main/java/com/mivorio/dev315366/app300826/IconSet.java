package com.mivorio.dev315366.app300826;

/**
 * A set of icons, the owner of its IconSetEntry items; nothing in the app builds one yet.
 */
final class IconSet {
}
