/* Stand-in for the game-side framework's two-button confirm dialog (the module only holds one). */
package com.torvinor.framework.view

import android.app.AlertDialog
import android.content.Context

class EnsureTwoBtnDialog(context: Context) : AlertDialog(context)
