/*
 * Runs a question-and-answer exchange with the server. An empty request fetches a question and its
 * possible answers, the subclass presents them through showQuestion, and the chosen answer goes
 * back in a second request.
 */
package moco.p2s.client.protocol.choose;

import java.util.HashMap;
import java.util.Map;

import moco.p2s.client.communication.SynchroRequest;
import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.protocol.SuperProtocol;

public abstract class ChooseProtocol extends SuperProtocol {

	public static final String PROTOCOL_ID = "choose";
	private static final String question = "question";
	private static final String answers = "answers";
	private static final String answer = "answer";

	@Override
	public void run() {
		JSONObject json = getJsonResponse(new SynchroRequest(new JSONObject()));
		String question = (String) json.get(ChooseProtocol.question);
		if (question != null) {
			HashMap<String, String> answers = new HashMap<String, String>();
			JSONObject jsonAnswers = (JSONObject) json.get(ChooseProtocol.answers);
			// Answer keys must be strings; values are converted with toString.
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) jsonAnswers).entrySet()) {
				answers.put((String) entry.getKey(), entry.getValue().toString());
			}
			// Ask the client and forward his results to the server
			String answer = showQuestion(question, answers);
			// Send the answer
			JSONObject jsonAnswer = new JSONObject();
			jsonAnswer.put(ChooseProtocol.answer, answer);
			getJsonResponse(new SynchroRequest(jsonAnswer));
		}
	}

	@Override
	public String getProtocolId() {
		return ChooseProtocol.PROTOCOL_ID;
	}

	protected abstract String showQuestion(String question, HashMap<String, String> possibleAnswers);

}
