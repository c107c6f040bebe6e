/* Stand-in for the game-side framework's font server module interface. */
package com.landaren.combo.interf

interface IFontServerModule : IGameLifecycle
