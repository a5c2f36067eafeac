// Stand-in for Brigadier's CommandExceptionType: marks the kinds of syntax errors.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
