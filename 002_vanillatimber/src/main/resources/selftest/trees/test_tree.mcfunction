fill -2 3 -2 2 4 2 vanilla_timber:test_leaves
fill -1 5 -1 1 5 1 vanilla_timber:test_leaves
fill -1 6 0 1 6 0 vanilla_timber:test_leaves
fill 0 6 -1 0 6 1 vanilla_timber:test_leaves
fill 0 0 0 0 4 0 vanilla_timber:test_log
setblock 1 2 0 vanilla_timber:test_branch[axis=x]
setblock -2 2 0 vanilla_timber:test_vine[up=true]
setblock 2 2 0 vanilla_timber:test_hanging
setblock 0 2 -2 vanilla_timber:test_fruit
setblock 0 2 2 vanilla_timber:test_cast
