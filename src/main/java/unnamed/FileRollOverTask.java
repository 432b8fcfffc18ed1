/*
 * Runnable that logs a time-based roll over and asks the FileRoller to roll its file over. When
 * rollFileOver reports false, it cancels further time-based roll overs. Any exception is logged
 * through FileLogger instead of being thrown.
 */
package unnamed;

import android.content.Context;

public class FileRollOverTask implements Runnable
{
	private final FileRoller roller;
	private final Context context;

	public FileRollOverTask(Context context, FileRoller roller)
	{
		this.context = context;
		this.roller = roller;
	}

	@Override
	public void run()
	{
		try
		{
			String logMessage = "Performing time based file roll over.";
			FileLogger.logInfo(context, logMessage);
			if (!roller.rollFileOver())
			{
				roller.cancelTimeBasedFileRollOver();
			}
		}
		catch (Exception e)
		{
			FileLogger.logError(context, "Failed to roll over file", e);
		}
	}

}
