/*
 * Moves rows between a JDBC database and the synchronization steps driven by the DataProtocol base
 * class. setConfiguration has to be called first, because the cache, the connection provider and
 * the insert statement builder all read the stored configuration. run borrows one connection for
 * the whole base run and returns it afterwards. The to-server hook runs a task's SQL into a
 * DataList, and the to-client hooks wrap the inserts in one transaction: autocommit off, one
 * insert per row, then a commit or a rollback.
 */
package moco.p2s.client.protocol.data.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import moco.p2s.client.configuration.Cache;
import moco.p2s.client.configuration.Configuration;
import moco.p2s.client.configuration.DatabaseConnectionProvider;
import moco.p2s.client.configuration.DatabaseType;
import moco.p2s.client.protocol.data.Data;
import moco.p2s.client.protocol.data.DataDefinitionList;
import moco.p2s.client.protocol.data.DataList;
import moco.p2s.client.protocol.data.DataProtocol;
import moco.p2s.client.protocol.data.toClient.ToClientTask;
import moco.p2s.client.protocol.data.toServer.ToServerTask;

/**
 * Generic default database (jdbc) protocol
 *
 */
public class DefaultDatabaseDataProtocol extends DataProtocol
{
	/**
	 * Set only for the duration of run, and shared by every hook the base run calls.
	 */
	protected Connection connection;

	protected DatabaseConnectionProvider databaseConnectionProvider;

	protected Cache cache;

	protected Configuration configuration;

	/**
	 * @see DataProtocol#setConfiguration(Configuration)
	 */
	@Override
	public void setConfiguration(Configuration configuration)
	{
		super.setConfiguration(configuration);
		this.configuration = configuration;
		// The provider is taken here rather than in run, so run depends on this method having been
		// called.
		this.databaseConnectionProvider = this.configuration.getDatabaseConnectionProvider();
	}

	/**
	 * @see DataProtocol#initalizeCache()
	 */
	@Override
	protected Cache initalizeCache()
	{
		this.cache = this.configuration.getCache();
		this.cache.close();
		return cache;
	}

	/**
	 * @see DataProtocol#run()
	 */
	@Override
	public void run()
	{
		try
		{
			// The finally block hands the connection back even when the base run throws.
			this.connection = databaseConnectionProvider.getDatabaseConnection();
			super.run();
		} finally
		{
			this.databaseConnectionProvider.releaseDatabaseConnection(connection);
		}
	}

	/**
	 * @see DataProtocol#toServerGetDataList(ToServerTask)
	 */
	@Override
	protected DataList toServerGetDataList(ToServerTask toServerTask)
	{
		Statement statement = null;
		DataList elements;

		try
		{
			statement = connection.createStatement();
			ResultSet resultSet = statement.executeQuery(toServerTask.getSql());

			// The list is built before the statement is closed, because closing a JDBC Statement
			// also closes its ResultSet.
			elements = new DataList(resultSet);
			statement.close();
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		} finally
		{
			if (statement != null)
			{
				try
				{
					statement.close();
				} catch (SQLException e)
				{

				}
			}
		}
		return elements;
	}

	/**
	 * @see DataProtocol#toClientInsertDataPreProcess()
	 */
	@Override
	protected void toClientInsertDataPreProcess()
	{
		try
		{
			// With autocommit off, every row inserted before the post-process step is committed or
			// rolled back as a single unit.
			connection.setAutoCommit(false);
		} catch (SQLException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * @see DataProtocol#toClientInsertData(DataList, ToClientTask)
	 */
	@Override
	protected void toClientInsertData(DataList elements, ToClientTask toClientTask)
	{
		PreparedStatement preparedStatement = null;
		try
		{
			String query = generateInsertOrReplaceStatement(toClientTask, elements.getDataDefinitionList());

			preparedStatement = connection.prepareStatement(query);

			// The definition count fixes the parameter count, so each Data row must supply at
			// least that many values.
			int count = elements.getDataDefinitionList().size();

			for (Data element : elements)
			{
				for (int i = 0; i < count; i++)
				{
					// JDBC parameters start at 1, so with three definitions, values 0, 1 and 2 go
					// to parameters 1, 2 and 3.
					preparedStatement.setObject(i + 1, element.get(i));
				}
				preparedStatement.execute();
			}
			preparedStatement.close();
		} catch (SQLException e)
		{
			throw new RuntimeException(e);
		} finally
		{
			if (preparedStatement != null)
			{
				try
				{
					preparedStatement.close();
				} catch (SQLException e)
				{

				}
			}
		}

	}

	/**
	 * Generate the insert/replace statement for the elementList (please
	 * generate it any way that every database recognizes). Override this method
	 * in that case.
	 * 
	 * @param toClientTask
	 *            The toClientTask which should be executed
	 * @param elementList
	 *            The list of elements (or columns/definitions)
	 * @return The generated insert/replace statement
	 */
	protected String generateInsertOrReplaceStatement(ToClientTask toClientTask, DataDefinitionList elementList)
	{
		// The statement text depends on the configured database type.
		return DatabaseType.getInsertStatement(configuration.getDatabaseType(), toClientTask.getTable(), elementList);
	}

	/**
	 * @see DataProtocol#toClientInsertDataPostProcess(Exception)
	 */
	@Override
	protected void toClientInsertDataPostProcess(Exception exception)
	{
		// A null exception marks a successful insert phase. Any other value rolls the transaction
		// back, and a failure of that rollback is ignored.
		if (exception == null)
		{
			try
			{
				connection.commit();
			} catch (SQLException e)
			{
				throw new RuntimeException(e);
			}
		} else
		{
			try
			{
				connection.rollback();
			} catch (SQLException e)
			{
			}
		}
	}
}
