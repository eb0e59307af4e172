/*
 * Reads a text file into its lines; a file that cannot be read is logged and gives no lines.
 */
package com.renvalor.util;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileUtil
{
    private static final Logger s_logger = LogManager.getLogger(FileUtil.class);

    public static List<String> readFileContents(String path)
    {
        try
        {
            return Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            s_logger.error("Failed to read file " + path + ": " + ExceptionUtil.getBriefDetails(e));
            return new ArrayList<>();
        }
    }
}
