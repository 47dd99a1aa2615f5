/*
 * Runs one synchronisation in two halves, first sending local changes to the server and then
 * pulling server changes into the client, each half doing an initial, a data and a confirmation
 * request in that order. A DataVersionProvider taken from the configuration, keyed by action plus
 * sub-action key, records which local versions were sent and which server timestamps were
 * received. Subclasses supply the local side: the rows to send, the insert of received rows with
 * pre- and post-hooks, and the Cache that holds received data between the data and confirmation
 * requests. setConfiguration must come before run, since every step uses the provider.
 */
package moco.p2s.client.protocol.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import moco.p2s.client.CurrentSynchro;
import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.configuration.Cache;
import moco.p2s.client.configuration.Configuration;
import moco.p2s.client.configuration.DataVersionProvider;
import moco.p2s.client.protocol.SuperProtocol;
import moco.p2s.client.protocol.data.toClient.ToClientConfirmationRequest;
import moco.p2s.client.protocol.data.toClient.ToClientDataRequest;
import moco.p2s.client.protocol.data.toClient.ToClientInitalRequest;
import moco.p2s.client.protocol.data.toClient.ToClientTask;
import moco.p2s.client.protocol.data.toServer.ToServerConfirmationRequest;
import moco.p2s.client.protocol.data.toServer.ToServerDataRequest;
import moco.p2s.client.protocol.data.toServer.ToServerInitalRequest;
import moco.p2s.client.protocol.data.toServer.ToServerTask;
import moco.p2s.client.protocol.interfaces.ConfigProtocol;

public abstract class DataProtocol extends SuperProtocol implements ConfigProtocol {

	public static final String DATA_PRTOTOCOL = "data";
	public static final String SUB_ACTION_KEY = "sub-action-key";
	
	protected DataVersionProvider dataVersionProvider;
	protected List<ToServerTask> toServerTasks = new ArrayList<ToServerTask>();
	/**
	 * Stays null until the to-client initial request fills it, so the order of steps in run
	 * matters.
	 */
	protected List<ToClientTask> toClientTasks;
	protected List<Long> toServerDataVersions;
	protected String subActionKey = "";
	protected Cache cache;
	
	
	
	@Override
	public void setConfiguration(Configuration configuration) {
		dataVersionProvider = configuration.getDataVersionProvider();
	}

	@Override
	public void setParams(Map<String, String> params) {
		super.setParams(params);
		if (params != null) {
			subActionKey = params.get(SUB_ACTION_KEY);
		}
		if (subActionKey == null) {
			subActionKey = "";
		}
	}
	
	protected String getVersionProviderKey() {
		// Joined without a separator, so action A with sub-action B gives the key AB.
		return getAction() + subActionKey;
	}
	
	@Override
	public void run() {
		toServerDoInitalRequest();
		toServerDoDataRequests();
		toServerDoConfirmationRequest();

		toClientDoInitialRequest();
		toClientDoDataRequests();
		toClientDoConfirmationRequests();
	}

	/**
	 * Reserves a negative data version, stamps it on the received rows while storing them, then
	 * confirms to the server. The confirmation is sent even after a failure, carrying the error
	 * text, and the exception is rethrown afterwards. Only a successful read links the version to
	 * the server timestamp.
	 */
	private void toClientDoConfirmationRequests() {
		long timeStampForThisSync = dataVersionProvider.getNextNegativeDataVersion(getVersionProviderKey());
		Exception toClientReadCacheException = null;
		String toClientReadCategoreMessage = null;
		try {
			toClientReadCache(timeStampForThisSync);
		} catch (Exception e) {
			toClientReadCategoreMessage = e.getMessage();
			// getMessage may be null, and the toString fallback keeps the text non-null, which is
			// what marks a failure below.
			if (toClientReadCategoreMessage == null) {
				toClientReadCategoreMessage = e.toString();
			}
			toClientReadCacheException = e;
		}
		ToClientConfirmationRequest toClientConfirmationRequest = new ToClientConfirmationRequest(this);
		toClientConfirmationRequest.doRequest(toClientReadCategoreMessage);
		if (toClientReadCategoreMessage != null) {
			throw new RuntimeException(toClientReadCacheException);
		}
		dataVersionProvider.setTimestampToDataVersion(getVersionProviderKey(), timeStampForThisSync, toClientConfirmationRequest.getServerTimestamp());
	}

	/**
	 * Each cached object carries the definitions, the rows and a to_client_task. Rows get
	 * mod_stamp set before insert and empty lists are skipped. The post-process hook runs once,
	 * with null on success or with the exception before it propagates.
	 */
	private void toClientReadCache(Long toClientDataVersion) throws Exception {
		Cache cache = getCache();
		String toClientTaskKey = "to_client_task";
		toClientInsertDataPreProcess();
		try {
			Serializable readObjectFromCache = cache.readObjectFromCache();
			while (readObjectFromCache != null) {
				JSONObject jsonObject = (JSONObject)readObjectFromCache;
				DataList dataList = new DataList(jsonObject);
				dataList.setModStamp(toClientDataVersion);
				ToClientTask toClientTask = (ToClientTask)jsonObject.get(toClientTaskKey);
				if (dataList.size() > 0) {
					toClientInsertData(dataList,toClientTask);
				}
				readObjectFromCache = cache.readObjectFromCache();
			}
			toClientInsertDataPostProcess(null);
		} catch (Exception e) {
			toClientInsertDataPostProcess(e);
			throw e;
		}
	}

	protected abstract void toClientInsertDataPreProcess();
	protected abstract DataList toServerGetDataList(ToServerTask toServerTask);
	protected abstract void toClientInsertData(DataList dataList, ToClientTask toClientTask);
	protected abstract void toClientInsertDataPostProcess(Exception dataException);
	protected abstract Cache initalizeCache() ;

	private void toClientDoDataRequests() {
		Cache cache = getCache();
		int actualTaskNumber = 0;
		int numberOfTasks = toClientTasks.size();
		// Counts tasks from 1, so the second of five reports 2 and 5, and each task repeats data
		// requests into the cache until hasMore is false.
		for(ToClientTask toClientTask : toClientTasks) {
			actualTaskNumber++;
			CurrentSynchro.get().fireStatusEvent(actualTaskNumber, numberOfTasks);
			ToClientDataRequest dataRequest;
			do {
				dataRequest = new ToClientDataRequest(toClientTask,this);
				dataRequest.doRequest(cache);
			} while (dataRequest.hasMore());
		}
	}
	
	/**
	 * Created once on first use, so the data requests and the later cache read share one instance.
	 */
	protected Cache getCache() {
		if (cache == null) {
			cache = initalizeCache(); 
		}
		return cache;
	}
	
	private void toClientDoInitialRequest() {
		ToClientInitalRequest toClientInitalRequest = new ToClientInitalRequest(this);
		toClientInitalRequest.setExcludeTimestamps(dataVersionProvider.getExcludeServerInsertTimestamps(getVersionProviderKey()));
		toClientInitalRequest.setLastSynchroTimestamp(dataVersionProvider.getLastToClientServerTimestamps(getVersionProviderKey()));
		toClientInitalRequest.doRequest();
		this.toClientTasks = toClientInitalRequest.getToClientTasks();
	}

	private void toServerDoConfirmationRequest() {
		ToServerConfirmationRequest toServerConfirmationRequest = new ToServerConfirmationRequest(this);
		toServerConfirmationRequest.doRequest();
		if (toServerConfirmationRequest.getServerInsertTimestamp() != null) {
			dataVersionProvider.setTimestampToDataVersions(getVersionProviderKey(), toServerDataVersions, toServerConfirmationRequest.getServerInsertTimestamp());
		}
	}

	private void toServerDoDataRequests() {
		int doneTasks = 0;
		int numberOfTasks = toServerTasks.size();
		for(ToServerTask toServerTask: toServerTasks) {
			doneTasks++;
			CurrentSynchro.get().fireStatusEvent(doneTasks, numberOfTasks);
			ToServerDataRequest dataRequest;
			DataList tableDataList;
			// Asks the subclass for a fresh list each round and stops when it returns null or
			// clears moreDataAvailable; a null list is still sent once.
			do {
				dataRequest = new ToServerDataRequest(this,toServerTask);
				tableDataList = toServerGetDataList(toServerTask);
				dataRequest.setDataList(tableDataList);
				dataRequest.doRequest();
			} while(tableDataList != null && tableDataList.isMoreDataAvailable());
			
		}
	}

	private void toServerDoInitalRequest() {
		ToServerInitalRequest toServerInitalRequest = new ToServerInitalRequest(this);
		toServerDataVersions = dataVersionProvider.getDataVersionsThatHasNotBeenSynched(getVersionProviderKey());
		dataVersionProvider.getNextPositiveDataVersion(getVersionProviderKey());
		toServerInitalRequest.setDataVersions(toServerDataVersions);
		toServerInitalRequest.doRequest();
		this.toServerTasks = toServerInitalRequest.getToServerTasks();
	}
	
	@Override
	public String getProtocolId() {
		return DATA_PRTOTOCOL;
	}

}
