fill -2 3 -2 2 4 2 minecraft:oak_leaves
fill -1 5 -1 1 5 1 minecraft:oak_leaves
fill -1 6 0 1 6 0 minecraft:oak_leaves
fill 0 6 -1 0 6 1 minecraft:oak_leaves
fill 0 0 0 0 4 0 minecraft:oak_log
