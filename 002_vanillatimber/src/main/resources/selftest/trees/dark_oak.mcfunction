fill -2 4 -2 3 5 3 minecraft:dark_oak_leaves
fill -1 6 -1 2 6 2 minecraft:dark_oak_leaves
fill 0 0 0 1 5 1 minecraft:dark_oak_log
