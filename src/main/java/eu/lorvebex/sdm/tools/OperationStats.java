/*
 * Holds an operation's start and end values plus an extras Bundle; getSummary formats the start
 * value and the end-minus-start duration into a localized string.
 */
package eu.lorvebex.sdm.tools;

import android.content.Context;
import android.os.Bundle;

import com.sdclearmast.sm.R;

public final class OperationStats {
   public long startTime = 0;
   public long endTime = 0;
   public Bundle extras = new Bundle();

   public final String getSummary(Context context) {
      final long duration = (this.endTime - this.startTime);
      return context.getString(R.string.operation_result, this.startTime, duration);
   }
}
