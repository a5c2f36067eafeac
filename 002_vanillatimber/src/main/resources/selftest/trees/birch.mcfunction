fill -2 4 -2 2 5 2 minecraft:birch_leaves
fill -1 6 -1 1 6 1 minecraft:birch_leaves
fill -1 7 0 1 7 0 minecraft:birch_leaves
fill 0 7 -1 0 7 1 minecraft:birch_leaves
fill 0 0 0 0 6 0 minecraft:birch_log
