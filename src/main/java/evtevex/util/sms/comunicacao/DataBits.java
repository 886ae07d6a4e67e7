/*
 * Enumerates serial data-bit widths: PortaSerial parses codigo as an int for the port settings,
 * descricao is the display text, and getTipo maps a stored code back to a constant.
 */
package evtevex.util.sms.comunicacao;

import evtevex.util.sms.utils.SmsEnum;

public enum DataBits implements SmsEnum {
	
	D5("5", "5"),
	D6("6", "6"),
	D7("7", "7"),
	D8("8", "8");
	
	private String codigo;
	private String descricao;
	
	private static DataBits[] dataBits = {D5, D6, D7, D8};
	
	DataBits(String codigo, String descricao){
		this.codigo = codigo;
		this.descricao = descricao;
	}
	
	public static DataBits[] getDataBits(){
		return dataBits;
	}
	
	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public Object getTextValue() {
		return getCodigo();
	}

	public static SmsEnum getTipoPadrao() {
		return D8;
	}

	/**
	 * Casts its argument to String; getTipo("7") yields D7, and null or an unknown code yields
	 * null.
	 */
	public SmsEnum getTipo(Object tipo) {
		String data = (String) tipo;
		for(DataBits v : dataBits)
			if(v.getCodigo().equals(data))
				return v;
		return null;
	};
	
	public String toString(){
		return getDescricao();
	}
}
