package com.belvevan.engine;

public class Constants {

	/**
	 * Prefix that is applied to all engine set variable names in the variable store
	 */
	public static final String VariableStoreVariablePrefix = "DTR_";

	/**
	 * Resolves to "DTR_AUDIO_DESCRIPTION" through the shared prefix.
	 */
	public static final String VariableStoreAudioDescriptionVariableName = VariableStoreVariablePrefix + "AUDIO_DESCRIPTION";
}
