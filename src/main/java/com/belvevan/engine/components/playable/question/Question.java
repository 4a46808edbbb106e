/*
 * Models a question with a title, a message, a variableName and an ordered list of answers, and
 * converts it to and from JSON. The decoding constructor and encodeJSON both let PlayableComponent
 * handle its own fields first, then use the same four keys, so what one writes the other reads
 * back.
 */
package com.belvevan.engine.components.playable.question;

import com.belvevan.engine.components.playable.PlayableComponent;
import com.belvevan.engine.json.JSONCoder;
import com.belvevan.engine.json.JSONCoding;

import java.util.ArrayList;
import java.util.List;

public class Question extends PlayableComponent implements JSONCoding {

    public static String JSONTypeName = "question";

    public String title;
    public String message;
    public String variableName;

    public List<Answer> answers = new ArrayList<Answer>();

    public Question(JSONCoder decoder)
    {
        super(decoder);

        this.title = decoder.decodeStringForKeyWithDefault("title", "");
        this.message = decoder.decodeStringForKeyWithDefault("message", "");
        this.variableName = decoder.decodeStringForKeyWithDefault("variableName", "");

        // Replaces the empty list from the field initializer with the list decoded for
        // Answer.class under "answers".
        this.answers = decoder.decodeArrayOfType(Answer.class, "answers");
    }

    public Question(String title, String message, String variableName)
    {
        this.title = title;
        this.message = message;
        this.variableName = variableName;
        // Questions built in code are marked required; the decoding constructor leaves that field
        // to super(decoder).
        this.required = true;
    }

    public void addAnswer(Answer answer)
    {
        answers.add(answer);
    }

    @Override
    public void encodeJSON(JSONCoder encoder) {
        super.encodeJSON(encoder);

        encoder.encodeString(title, "title");
        encoder.encodeString(message, "message");
        encoder.encodeString(variableName, "variableName");

        encoder.encodeArray(answers, "answers");
    }
}
