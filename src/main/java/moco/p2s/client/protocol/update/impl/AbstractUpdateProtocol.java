package moco.p2s.client.protocol.update.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import moco.p2s.client.FileHelper;
import moco.p2s.client.configuration.Configuration;
import moco.p2s.client.configuration.DataVersionProvider;
import moco.p2s.client.configuration.DatabaseConnectionProvider;
import moco.p2s.client.protocol.data.Data;
import moco.p2s.client.protocol.data.DataDefinition;
import moco.p2s.client.protocol.data.DataDefinitionList;
import moco.p2s.client.protocol.data.DataList;
import moco.p2s.client.protocol.data.Datatype;
import moco.p2s.client.protocol.interfaces.ConfigProtocol;
import moco.p2s.client.protocol.update.UpdateProtocol;

public abstract class AbstractUpdateProtocol extends UpdateProtocol implements ConfigProtocol
{
    DatabaseConnectionProvider connectionProvider;
    DataVersionProvider dataVersionProvider;

    @Override
    protected void resetDatabase()
    {
        dataVersionProvider.reset();
        Connection connection = connectionProvider.getDatabaseConnection();

        final String[] types =
        { "TABLE" };

        ArrayList<String> tables = new ArrayList<String>();
        try {
            DatabaseMetaData meta = connection.getMetaData();
            ResultSet res = meta.getTables(connection.getCatalog(), null, null, types);
            while (res.next()) {
                tables.add(res.getString("TABLE_NAME"));
            }
            res.close();

            Statement stmt = null;
            connection.setAutoCommit(false);
            try
            {
                stmt = connection.createStatement();
                boolean end = false;
                int lastRuns = -1, same = 0;
                SQLException e = null;
                // repeat the deletes until one pass succeeds; give up after 10 identical outcomes in a row
                while (!end) {
                    end = true;
                    int exception = 0;
                    try {
                        for (String table : tables)
                        {
                            stmt.execute("DELETE FROM " + table);
                        }
                    } catch (SQLException ex) {
                        exception = 1;
                        e = ex;
                        end = false;
                    }
                    if (exception == lastRuns) {
                        same++;
                    } else {
                        same = 0;
                    }
                    if (same == 10)
                    {
                        throw new RuntimeException("Database could not be reseted", e);
                    }
                    lastRuns = exception;
                }
                stmt.close();

                connection.commit();
            } finally {
                if (stmt != null)
                {
                    stmt.close();
                }
                connection.rollback();
            }
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            connectionProvider.releaseDatabaseConnection(connection);
        }
    }

    @Override
    protected DataList updateDatabase(String sql) {
        if (isSelectStatment(sql)) {
            return executeSelectStatement(sql);
        } else {
            return executeUpdateStatement(sql);
        }
    }

    private boolean isSelectStatment(String sql) {
        Pattern pattern = Pattern.compile("^\\W*select", Pattern.CASE_INSENSITIVE);
        return pattern.matcher(sql).find();
    }

    private DataList executeUpdateStatement(String sql) {
        Connection connection = null;
        Statement stmt = null;
        try {
            connection = connectionProvider.getDatabaseConnection();
            stmt = connection.createStatement();
            int updated = stmt.executeUpdate(sql);
            DataDefinitionList dataDefinitons = new DataDefinitionList();
            dataDefinitons.add(new DataDefinition("results", Datatype.number));
            DataList dataList = new DataList(dataDefinitons);
            Data data = new Data(dataDefinitons);
            data.put(dataDefinitons.get(0), updated);
            dataList.add(data);
            stmt.close();
            connection.commit();
            return dataList;

        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (stmt != null)
                {
                    stmt.close();
                }
            } catch (SQLException e) {
                throw new RuntimeException(e);
            } finally {
                if (connection != null)
                {
                    connectionProvider.releaseDatabaseConnection(connection);
                }
            }
        }
    }

    private DataList executeSelectStatement(String sql) {
        Connection connection = null;
        Statement stmt = null;
        try {
            connection = connectionProvider.getDatabaseConnection();
            stmt = connection.createStatement();
            ResultSet res = stmt.executeQuery(sql);
            DataList dataList = new DataList(res);
            stmt.close();
            connection.commit();
            return dataList;

        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (stmt != null)
                {
                    stmt.close();
                }
            } catch (SQLException e) {
                throw new RuntimeException(e);
            } finally {
                if (connection != null)
                {
                    connectionProvider.releaseDatabaseConnection(connection);
                }
            }
        }
    }

    @Override
    protected void downloadFile(String destPath, String filename, File responseFile)
    {
        if (!destPath.endsWith("/"))
        {
            destPath = destPath + "/";
        }
        File targetDirectory = new File(destPath.replace("/", File.separator) + filename.replace("/", File.separator));
        if (targetDirectory.exists()) {
            throw new RuntimeException("The File \"" + targetDirectory.getAbsolutePath() + "\" does allready exists.");
        }
        File dirPath = targetDirectory.getParentFile();
        if (!dirPath.exists()) {
            if (!dirPath.mkdirs())
            {
                throw new RuntimeException("The Target Directory could not be created: \""
                    + dirPath.getAbsolutePath() + "\"");
            }
        }

        File destinationFile = new File(destPath.replace("/", File.separator) + filename.replace("/", File.separator));

        if (!responseFile.renameTo(destinationFile)) {
            try
            {
                FileHelper.copyFile(responseFile, destinationFile);
                responseFile.delete();
            }
            catch (IOException e) {
                throw new RuntimeException("The the Temp File could not be moved to: \"" + targetDirectory.getAbsolutePath()
                    + "\"", e);
            }
        }
    }

    @Override
    protected void deleteFiles(String fileName, List<String> deletedFiles, List<String> undeletedFiles)
    {
        String destPath = fileName.substring(0, fileName.lastIndexOf("/"));
        fileName = fileName.substring(fileName.lastIndexOf("/") + 1);

        List<File> files = findWildcatFiles(new File(destPath.replace("/", File.separator)), fileName);

        for (File file : files)
        {
            if (file.delete())
            {
                deletedFiles.add(file.getAbsolutePath());
            }
            else
            {
                undeletedFiles.add(file.getAbsolutePath());
            }
        }
        if (undeletedFiles.size() > 0)
        {
            throw new RuntimeException("Not all Files could be deleted.");
        }
    }

    @Override
    protected void runCommand(List<String> cmd, StringBuilder output)
    {
        int exitCode;
        ProcessBuilder processBuilder = new ProcessBuilder(cmd);
        processBuilder.redirectErrorStream(true);
        Process process;
        try {
            process = processBuilder.start();
        }
        catch (IOException e)
        {
            throw new RuntimeException("Command could not be started.", e);
        }

        try
        {
            String line;
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((line = stdInput.readLine()) != null)
            {
                output.append(line);
                output.append("\n");
            }
            stdInput.close();
        }
        catch (IOException e)
        {
            throw new RuntimeException("Output Streams of the Command could not be read.", e);
        }
        try
        {

            exitCode = process.waitFor();
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException("Waiting for Command finish has been Interrupted.", e);
        }
        if (exitCode != 0)
        {
            throw new RuntimeException("Execution of the Command, had been finished with the ReturnCode: " + exitCode);
        }
    }

    public static List<File> findWildcatFiles(File basePath, String fileName)
    {
        List<File> list = new ArrayList<File>();

        if (basePath.exists() && basePath.isDirectory())
        {
            for (File file : basePath.listFiles(new WildcatFileFilter(fileName)))
            {
                // directory contents come before the directory itself
                if (file.isDirectory())
                {
                    list.addAll(findWildcatFiles(file, null));
                }
                list.add(file);
            }
        }
        return list;
    }

    private static class WildcatFileFilter implements FilenameFilter {

        String wildcatFileName;
        public WildcatFileFilter(String fileName)
        {
            if (fileName != null)
            {
                fileName = escapeRegex(fileName);
                fileName = fileName.replaceAll("\\\\\\*", ".*?");
                wildcatFileName = "^" + fileName + "$";
            }
            else
            {
                wildcatFileName = null;
            }
        }

        private String escapeRegex(String val)
        {
            String escape = "([\\\\\\*\\+\\?\\|\\{\\[\\(\\)\\]\\}\\^\\$\\.\\# ])";
            return val.replaceAll(escape, "\\\\$1");
        }

        @Override
        public boolean accept(File dir, String name)
        {
            if (wildcatFileName == null)
            {
                return true;
            }
            return name.matches(wildcatFileName);
        }

    }

    @Override
    public void setConfiguration(Configuration configuration) {
        connectionProvider = configuration.getDatabaseConnectionProvider();
        dataVersionProvider = configuration.getDataVersionProvider();
    }
}
