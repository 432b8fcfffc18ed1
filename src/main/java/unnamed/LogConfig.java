/*
 * Works out the log level from the app environment flags each time it is asked.
 */
package unnamed;

import com.philips.dreammapper.utils.AppConfig;

public class LogConfig
{

    public static enum LogLevel
    {
        TEST, DEVELOPMENT, SILENT;
    }

    public static LogLevel currentMode;

    /**
     * Recomputes on every call and overwrites the shared currentMode. Only a debuggable,
     * non-silent environment yields DEVELOPMENT, all else yields SILENT, and TEST is never
     * returned here.
     */
    public static LogLevel getLogLevel()
    {

        if(AppConfig.environment.isDebuggable())
        {
            if(AppConfig.environment.isSilent())
            {
                currentMode = LogLevel.SILENT;
            }
            else
            {
                currentMode = LogLevel.DEVELOPMENT;
            }
        }
        else
        {
            currentMode = LogLevel.SILENT;
        }
        return currentMode;

    }

}
