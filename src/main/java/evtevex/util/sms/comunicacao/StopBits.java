/*
 * Enumerates stop-bit settings: codigo is what PortaSerial parses as an int for the port setting,
 * stop holds the bit count as a number, and descricao is the display text with a decimal comma, as
 * in "1,5".
 */
package evtevex.util.sms.comunicacao;

import evtevex.util.sms.utils.SmsEnum;

public enum StopBits implements SmsEnum {
	
	S1("1", 1d, "1"),
	S15("2", 1.5d, "1,5"),
	S2("3", 2d, "2");
	
	private String codigo;
	private Double stop;
	private String descricao;
	
	private static StopBits[] stopBits = {S1, S15, S2};
	
	StopBits(String codigo, Double stop, String descricao){
		this.codigo = codigo;
		this.stop = stop;
		this.descricao = descricao;
	}
	
	public static StopBits[] getStopBits(){
		return stopBits;
	}
	
	public String getCodigo() {
		return codigo;
	}

	public Double getStop() {
		return stop;
	}

	public String getDescricao() {
		return descricao;
	}

	public Object getTextValue() {
		return getCodigo();
	}

	public static SmsEnum getTipoPadrao() {
		return S1;
	}

	/**
	 * A null or unknown code gives null; getTipo("3") gives S2.
	 */
	public SmsEnum getTipo(Object tipo) {
		String stop = (String) tipo;
		for(StopBits v : stopBits)
			if(v.getCodigo().equals(stop))
				return v;
		return null;
	};
	
	public String toString(){
		return getDescricao();
	}
}
