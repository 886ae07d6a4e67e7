/*
 * Lists HL7 error conditions, each with a numeric code and a description that is empty for every
 * constant. getValueByCode maps a code back to its constant.
 */
package evtevex.laboratorio.interfaceamento.padroes.hl7.message;

public enum ErrorCondition {

	MESSAGE_ACCEPTED(0,""),
	SEGMENT_SEQUENCE_ERROR(100,""),
	REQUIRED_FIELD_MISSING(101,""),
	DATA_TYPE_ERROR(102,""),
	TABLE_VALUE_NOT_FOUND(103,""),
	UNSUPPORTED_MESSAGE_TYPE(200,""),
	UNSUPPORTED_EVENT_CODE(201,""),
	UNSUPPORTED_PROCESSING_ID(202,""),
	UNSUPPORTED_VERSION_ID(203,""),
	UNKNOWN_KEY_IDENTIFIER(204,""),
	DUPLICATE_KEY_IDENTIFIER(205,""),
	APPLICATION_RECORD_LOCKED(206,""),
	APPLICATION_INTERNAL_ERROR(207,"");
	
	private int code;
	private String descricao;
	
	private ErrorCondition(int code, String descricao) {
		this.code = code;
		this.descricao = descricao;
	}

	public int getCode() {
		return code;
	}

	public String getDescricao() {
		return descricao;
	}
	
	/**
	 * Linear scan over the codes: for example 101 gives REQUIRED_FIELD_MISSING, and a code not
	 * listed, such as 300, gives null.
	 */
	public static ErrorCondition getValueByCode(int code) {
		for(ErrorCondition errorCondition : values()) {
			if(errorCondition.getCode() == code) {
				return errorCondition;
			}
		}
		return null;
	}
	
}
