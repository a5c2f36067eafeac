fill -2 2 -2 2 2 2 minecraft:spruce_leaves
fill -1 3 -1 1 3 1 minecraft:spruce_leaves
fill -2 4 -2 2 4 2 minecraft:spruce_leaves
fill -1 5 -1 1 6 1 minecraft:spruce_leaves
fill -1 7 0 1 7 0 minecraft:spruce_leaves
fill 0 7 -1 0 7 1 minecraft:spruce_leaves
fill 0 8 0 0 9 0 minecraft:spruce_leaves
fill 0 0 0 0 7 0 minecraft:spruce_log
